/*
 * Turns a local store JSON object into ContentValues for three kinds of rows: one main store row,
 * one description row per language, and one link row per sponsorship. Every row carries the
 * store's id, as local_store_id in the main row and as a foreign-key column in the others, so the
 * rows can be joined after insertion. Translated texts come from TranslationStrings looked up by
 * locale code, and the location comes from a nested CoordinatesPoint. Creation and update times
 * are converted from server strings with DateHelper.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.util.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalStoreModel {

    @SerializedName("id")
    private int mId;

    @SerializedName("partner_id")
    private int mPartnerId;

    @SerializedName("area_id")
    private int mAreaId;

    @SerializedName("name")
    private String mName;

    @SerializedName("category")
    private String mCategory;

    /**
     * Parsed as a coordinates object; CoordinatesPoint reads index 0 as latitude and index 1 as
     * longitude.
     */
    @SerializedName("location")
    private CoordinatesPoint mLocation;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("website")
    private String mWebsite;

    @SerializedName("description_translations")
    private TranslationStrings mDescription;

    @SerializedName("category_translations")
    private TranslationStrings mCategoryDescription;

    @SerializedName("hours_translations")
    private TranslationStrings mHours;

    /**
     * Only the sponsorship id of each entry is used, in one link row per entry.
     */
    @SerializedName("sponsorships")
    private List<SponsorshipIdsModel> mSponsorships;

    @SerializedName("created_at")
    private String mCreatedAt;

    @SerializedName("updated_at")
    private String mUpdatedAt;


    /**
     * Always returns three rows in the order US, DE, FR, even when no translations were parsed; in
     * that case each row holds only its language and the store id.
     */
    public List<ContentValues> getLocalStoreDescription() {

        List<ContentValues> localStoreDescription = new ArrayList<>();

        ContentValues contentValueEN = getLocalStoreLocalisedContentValues("US");
        ContentValues contentValueDE = getLocalStoreLocalisedContentValues("DE");
        ContentValues contentValueFR = getLocalStoreLocalisedContentValues("FR");

        localStoreDescription.add(contentValueEN);
        localStoreDescription.add(contentValueDE);
        localStoreDescription.add(contentValueFR);

        return localStoreDescription;

    }

    /**
     * Returns null, not an empty list, when the JSON had no sponsorships key, so callers must
     * check for null. An empty array gives an empty list.
     */
    public List<ContentValues> getSponsorshipIds() {

        if (mSponsorships == null) {
            return null;
        }

        List<ContentValues> localStoreSponsorshipIds = new ArrayList<>();

        for (SponsorshipIdsModel model : mSponsorships) {

            ContentValues contentValueSponsorshipId = getLocalStoreSponsorshipContentValue(model);
            localStoreSponsorshipIds.add(contentValueSponsorshipId);
        }

        return localStoreSponsorshipIds;

    }

    private ContentValues getLocalStoreSponsorshipContentValue(SponsorshipIdsModel model) {

        ContentValues contentValue = new ContentValues();
        contentValue.put("local_store_sponsorship_id", model.getSonsorshipId());
        contentValue.put("local_store_sponsorship_local_store_id", mId);
        return contentValue;
    }

    /**
     * Each translated column is added only when its TranslationStrings object is present; whatever
     * getStringByLocale returns for the locale is stored as is.
     */
    private ContentValues getLocalStoreLocalisedContentValues(String locale) {

        ContentValues contentValue = new ContentValues();

        contentValue.put("local_store_description_language", locale);

        if (mDescription != null) {
            contentValue.put("local_store_description_text", mDescription.getStringByLocale(locale));
        }

        if (mCategoryDescription != null) {
            contentValue.put("local_store_category_description", mCategoryDescription.getStringByLocale(locale));
        }

        if(mHours != null){
            contentValue.put("local_store_hours_text", mHours.getStringByLocale(locale));
        }

        contentValue.put("local_store_description_local_store_id", mId);

        return contentValue;
    }

    /**
     * Builds the main store row. Latitude and longitude are written only when a location object
     * was parsed. A pair whose size is not two gives 0 for both coordinates, through
     * CoordinatesPoint.
     */
    public ContentValues getLocalStoreContentValues() {

        ContentValues contentValue = new ContentValues();

        contentValue.put("local_store_id", mId);
        contentValue.put("local_store_area_id", mAreaId);
        contentValue.put("local_store_email", mEmail);
        contentValue.put("local_store_address", mAddress);

        contentValue.put("local_store_created_at",
                DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mCreatedAt));
        contentValue.put("local_Store_updated_at",
                DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mUpdatedAt));
        contentValue.put("local_store_partner_id", mPartnerId);
        contentValue.put("local_store_phone", mPhone);
        contentValue.put("local_store_website", mWebsite);
        contentValue.put("local_store_name", mName);
        contentValue.put("local_store_category", mCategory);

        if (mLocation != null) {
            contentValue.put("local_store_latitude", mLocation.getLatitude());
            contentValue.put("local_store_longitude", mLocation.getLongitude());
        }

        return contentValue;
    }
}
