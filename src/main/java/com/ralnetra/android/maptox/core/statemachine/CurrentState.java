/*
 * Tracks the resort and area boxes currently in effect, derives from them the session id and the
 * tracking, region and visibility flags, and builds the BrandedInfoDataModel for them from
 * localized strings in the areas database. setResort fixes the resort, publishes its id and builds
 * the base branded info; setBoxes then layers each box's data on top and publishes the resulting
 * session id and tracking flag to SessionManager. Box data is applied only while a resort is set,
 * so setResort must come before setBoxes for box information to take effect.
 */
package com.ralnetra.android.maptox.core.statemachine;

import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;

import java.util.List;

public class CurrentState {

    /**
     * Starts at -2 and afterwards only becomes -1, through resetBrandedInfoForTheSameResort, or a
     * box's session record id.
     */
    private int mSessionId = -2;
    private boolean mShouldTrack;
    private boolean mIsRegion;
    private boolean mIsVisible;
    private AreaBox mResort;
    private AreaBox mBox;

    private BrandedInfoDataModel mCurrentFullBrandedInfo = new BrandedInfoDataModel();

    private AreasDatabaseProcessor mAreaProcessor = new AreasDatabaseProcessor();

    public BrandedInfoDataModel getCurrentFullBrandedInfo() {
        return mCurrentFullBrandedInfo;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public boolean isShouldTrack() {
        return mShouldTrack;
    }

    public boolean isRegion() {
        return mIsRegion;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * A null resort publishes resort id -1 and swaps in an empty branded model. Otherwise the id
     * comes from the box's area_box_resort_area_id column, and the branded info is rebuilt from
     * the resort's own localized strings.
     */
    public void setResort(AreaBox resort) {
        if(resort == null){
            SessionManager.setCurrentResortId(-1);
            mResort = null;
            resetBrandedInfo();
        }else{
            SessionManager.setCurrentResortId(resort.getInt("area_box_resort_area_id"));
            mResort = resort;
            getBasicBrandedInfoForResort();
        }

    }

    public String getResortName() {
        if(mResort == null) return null;
        return mResort.getString("area_localized_strings_name");
    }

    /**
     * Each call first resets to the resort's base state: session id -1, tracking off, then the
     * resort's own box values and branded info applied again. The boxes are then applied in list
     * order, so later boxes override earlier ones. The previous session id is read from
     * SessionManager before the new one is stored, which is why it is returned as the old value. A
     * null list skips the boxes and returns -1.
     */
    public int setBoxes(List<AreaBox> newBoxes) {
        int oldSessionId;
        resetBrandedInfoForTheSameResort();
        if(newBoxes == null){ // reset
            oldSessionId = -1;
        }else{
            for (AreaBox newBox : newBoxes) {
                setBox(newBox);
            }
            oldSessionId = SessionManager.getCurrentSessionId(false);
        }
        SessionManager.setCurrentSessionId(mSessionId, mShouldTrack);
        return oldSessionId;
    }

    private void setBox(AreaBox newBox) {
        // A box equal to the current one is not applied again. A null entry clears mBox without
        // touching the branded info or the flags.
        if (mBox == null || newBox == null || !mBox.equals(newBox)) {
            mBox = newBox;
            if(mBox != null) {
                setBrandedInfoForResortByBox(mBox);
            }
        }
    }

    private void resetBrandedInfoForTheSameResort() {
        mSessionId = -1;
        mShouldTrack = false;
        getBasicBrandedInfoForResort();
    }

    /**
     * With no resort the current model is left as it is. Otherwise it is replaced by a fresh
     * model, so fields from an earlier box do not carry over.
     */
    private void getBasicBrandedInfoForResort(){
        if(mResort != null) {
            mCurrentFullBrandedInfo = new BrandedInfoDataModel();
            setBrandedInfoForResortByBox(mResort);
        }
    }

    private void setBrandedInfoForResortByBox(AreaBox box) {
        if(box != null){
            int boxId = box.getInt("area_box_id");
            // Boxes are ignored while no resort is set. Flags are read as integers greater than
            // zero. A session record id of -1 leaves the current session id unchanged, so a resort
            // whose record id is 7 followed by a box with -1 keeps 7.
            if(mResort != null) {
                AreaLocalizedStrings areaLocalizedStrings = mAreaProcessor.getAreaLocalizedStrings(boxId);
                if(areaLocalizedStrings != null){
                    setBrandedInfo(areaLocalizedStrings);
                    mShouldTrack = box.getInt("area_box_should_track") > 0;
                    mIsRegion = box.getInt("area_box_is_region") > 0;
                    mIsVisible = box.getInt("area_box_visible") > 0;
                    if(box.getInt("area_box_session_record_id") != -1)
                        mSessionId = box.getInt("area_box_session_record_id");
                }
            }
        }
    }

    /**
     * Writes all twelve fields from the lookup. Only the name survives an empty value, because of
     * its setter's guard, so a box whose country is null or empty replaces the resort's country.
     */
    private void setBrandedInfo(AreaLocalizedStrings areaLocalizedStrings) {
        if (areaLocalizedStrings != null) {
            String name = areaLocalizedStrings.getString("area_localized_strings_name");
            mCurrentFullBrandedInfo.setName(name);

            String country = areaLocalizedStrings.getString("area_localized_strings_country");
            mCurrentFullBrandedInfo.setCountry(country);

            String region = areaLocalizedStrings.getString("area_localized_strings_region");
            mCurrentFullBrandedInfo.setRegion(region);

            String titleImage= areaLocalizedStrings.getString("branded_info_title_image");
            mCurrentFullBrandedInfo.setTitleImage(titleImage);

            String premiumImage= areaLocalizedStrings.getString("branded_info_premium_image");
            mCurrentFullBrandedInfo.setPremiumImage(premiumImage);

            String resortLogoImage= areaLocalizedStrings.getString("branded_info_resort_logo_image");
            mCurrentFullBrandedInfo.setResortLogoImage(resortLogoImage);

            String contactName= areaLocalizedStrings.getString("branded_info_contact_name");
            mCurrentFullBrandedInfo.setContactName(contactName);

            String phone= areaLocalizedStrings.getString("branded_info_phone");
            mCurrentFullBrandedInfo.setPhone(phone);

            String mail= areaLocalizedStrings.getString("branded_info_email");
            mCurrentFullBrandedInfo.setMail(mail);

            String facebook= areaLocalizedStrings.getString("branded_info_facebook");
            mCurrentFullBrandedInfo.setFacebookURL(facebook);

            String twitter= areaLocalizedStrings.getString("branded_info_twitter");
            mCurrentFullBrandedInfo.setTwitterURL(twitter);

            String website= areaLocalizedStrings.getString("branded_info_website");
            mCurrentFullBrandedInfo.setWebsiteURL(website);
        }
    }

    private void resetBrandedInfo() {
        mCurrentFullBrandedInfo = new BrandedInfoDataModel();
    }

    public AreaBox getBox() {
        return mBox;
    }

    public AreaBox getResort() {
        return mResort;
    }
}
