/*
 * Holds the display data for one resort or area as plain strings: names, images, contact details
 * and social links, filled in field by field by CurrentState from localized area strings.
 */
package com.ralnetra.android.maptox.core.statemachine;

import android.text.TextUtils;

public class BrandedInfoDataModel {
    private String mName;
    private String mRegion;
    private String mCountry;
    private String mTitleImage;
    private String mPremiumImage;
    private String mResortLogoImage;
    private String mContactName;
    private String mPhone;
    private String mMail;
    private String mFacebookURL;
    private String mTwitterURL;
    private String mWebsiteURL;

    public String getName() {
        return mName;
    }

    public String getRegion() {
        return mRegion;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getTitleImage() {
        return mTitleImage;
    }

    public String getPremiumImage() {
        return mPremiumImage;
    }

    public String getResortLogoImage() {
        return mResortLogoImage;
    }

    /**
     * Unlike the other setters, this one refuses to overwrite a non-empty name with an empty one.
     * TextUtils.isEmpty treats null and "" alike, so with mName "Alpha", setName("") or
     * setName(null) keeps "Alpha", while setName("Beta") replaces it; while mName is still empty
     * any value, even null, is stored. CurrentState relies on this when it layers a box's strings
     * over its resort's, so a box without a name keeps the resort name.
     */
    public void setName(String name) {
        if(TextUtils.isEmpty(mName) || !TextUtils.isEmpty(name)) {
            mName = name;
        }
    }

    /**
     * Plain assignment, as in all remaining setters: a null or empty value replaces whatever was
     * stored before.
     */
    public void setRegion(String region) {
        mRegion = region;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setTitleImage(String titleImage) {
        mTitleImage = titleImage;
    }

    public void setPremiumImage(String premiumImage) {
        mPremiumImage = premiumImage;
    }

    public void setResortLogoImage(String resortLogoImage) {
        mResortLogoImage = resortLogoImage;
    }

    public String getContactName() {
        return mContactName;
    }

    public void setContactName(String contactName) {
        mContactName = contactName;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getMail() {
        return mMail;
    }

    public void setMail(String mail) {
        mMail = mail;
    }

    public String getFacebookURL() {
        return mFacebookURL;
    }

    public void setFacebookURL(String facebookURL) {
        mFacebookURL = facebookURL;
    }

    public String getTwitterURL() {
        return mTwitterURL;
    }

    public void setTwitterURL(String twitterURL) {
        mTwitterURL = twitterURL;
    }

    public String getWebsiteURL() {
        return mWebsiteURL;
    }

    public void setWebsiteURL(String websiteURL) {
        mWebsiteURL = websiteURL;
    }
}
