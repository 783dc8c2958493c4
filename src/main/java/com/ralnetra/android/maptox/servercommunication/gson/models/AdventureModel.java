/*
 * Gson model for one adventure, holding its translated texts, image URLs, location, dates, actions
 * and sponsorship images. Callers read single values through the getters, which resolve a
 * translation for a given locale or turn a date string into an epoch value through DateHelper.
 * They can also get ContentValues rows for three tables. getContentValues() builds the main
 * adventure row. getAdventureDescriptionContentValues() builds one localized row per call.
 * getSponsorshipUrlsContentValueList() builds one row per sponsorship URL, each keyed by mId.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdventureModel implements Serializable {

	private static final long		serialVersionUID	= 1848460822971550179L;
	@SerializedName("id")
	private int						mId;

	@SerializedName("status_code")
	private String					mStatusCode;

	@SerializedName("title_translations")
	private TranslationStrings		mTitleTranslations;

	@SerializedName("subtitle_translations")
	private TranslationStrings		mSubtitleTranslations;

	@SerializedName("description_translations")
	private TranslationStrings		mDescriptionTranslations;

	@SerializedName("title_image_url")
	private String					mTitleImageUrl;

	@SerializedName("logo_url")
	private String					mLogoUrl;

	@SerializedName("adventure_url")
	private String					mAdventureUrl;

	@SerializedName("location")
	private CoordinatesPoint		mLocation;

	@SerializedName("created_at")
	private String					mCreatedAt;

	@SerializedName("updated_at")
	private String					mUpdatedAt;

	/**
	 * Start and end are plain dates, parsed with "yyyy-MM-dd", unlike the created and updated
	 * timestamps, which use the millisecond pattern.
	 */
	@SerializedName("starts_at")
	private String					mStartsAt;

	@SerializedName("ends_at")
	private String					mEndsAt;

	@SerializedName("actions")
	private List<AdventureActionModel>		mActions;
	
	@SerializedName("prerequisites_translations")
	private TranslationStrings		mPrerequisitesTranslations;
	
	@SerializedName("congratulations_translations")
	private TranslationStrings		mCongratulationsTranslations;
	
	@SerializedName("sponsorship_image_urls")
	private List<String> 			mSponsorshipImageUrls;
	
	public int getId(){
		return mId;
	}
	
	/**
	 * Each translation getter returns null when its translation object is absent, and otherwise
	 * leaves resolution for the locale to TranslationStrings.
	 */
	public String getTitleTranslation(String locale) {
		return mTitleTranslations == null ? null : mTitleTranslations.getStringByLocale(locale);
	}

	public String getSubtitleTranslations(String locale) {
		return mSubtitleTranslations == null ? null : mSubtitleTranslations.getStringByLocale(locale);
	}

	public String getDescriptionTranslations(String locale) {
		return mDescriptionTranslations == null ? null : mDescriptionTranslations.getStringByLocale(locale);
	}

	public List<AdventureActionModel> getActions() {
		return mActions;
	}

	public String getTitleImageUrl() {
		return mTitleImageUrl;
	}
	
	public String getLogoUrl() {
		return mLogoUrl;
	}
	
	public String getAdventureUrl() {
		return mAdventureUrl;
	}
	
	/**
	 * Uses the date-only pattern, so only the date part of the "starts_at" string drives the
	 * result.
	 */
	public long getStartsAt() {
		long startsAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mStartsAt);
		return startsAt;
	}
	
	public long getEndsAt() {
		long endsAt = DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mEndsAt);
		return endsAt;
	}
	
	public String getPrerequisitesTranslations(String locale) {
		return mPrerequisitesTranslations == null ? null : mPrerequisitesTranslations.getStringByLocale(locale);
	}
	
	public String getCongratulationsTranslations(String locale) {
		return mCongratulationsTranslations == null ? null : mCongratulationsTranslations.getStringByLocale(locale);
	}
	
	public List<String> getSponsorshipImageUrls(){
		return mSponsorshipImageUrls;
	}
	
	/**
	 * Same conversion as the "adventure_updated_at" column in getContentValues(), so the getter
	 * and the stored row agree.
	 */
	public long getUpdatedDate(){
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",mUpdatedAt);
	}
	
	public long getCreatedDate(){
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",mCreatedAt);
	}
	
	public String getStatusCode(){
		return mStatusCode;
	}
	
	/**
	 * Holds only language-neutral fields. Translated texts go to a separate table through
	 * getAdventureDescriptionContentValues(), and sponsorship URLs through
	 * getSponsorshipUrlsContentValueList().
	 */
	public ContentValues getContentValues() {

		ContentValues adventureContentValues = new ContentValues();

		adventureContentValues.put("adventure_id", mId);
		adventureContentValues.put("adventure_title_image_url", mTitleImageUrl);
		adventureContentValues.put("adventure_logo_url", mLogoUrl);
		adventureContentValues.put("adventure_adventure_url", mAdventureUrl);
		// Without a "location" in the JSON, both coordinate columns are left out of the row.
		if (mLocation != null) {
			adventureContentValues.put("adventure_latitude", mLocation.getLatitude());
			adventureContentValues.put("adventure_longitude", mLocation.getLongitude());
		}
		adventureContentValues.put("adventure_created_at", DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",mCreatedAt));
		adventureContentValues.put("adventure_updated_at", DateHelper
				.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",mUpdatedAt));
		adventureContentValues.put("adventure_starts_at", DateHelper
				.convertStringDateToEpoch("yyyy-MM-dd", mStartsAt));
		adventureContentValues.put("adventure_ends_at", DateHelper
				.convertStringDateToEpoch("yyyy-MM-dd", mEndsAt));
		adventureContentValues.put("adventure_status_code", mStatusCode);
		
		return adventureContentValues;
	}
	
	/**
	 * The adventure id is passed in rather than read from mId. Each call yields the row for one
	 * locale, and any translation object that is null drops its column.
	 */
	public ContentValues getAdventureDescriptionContentValues(int adventureId,String locale){
		ContentValues descriptionContentValues = new ContentValues();
		descriptionContentValues.put("adventure_description_adventure_id", adventureId);

		descriptionContentValues.put("adventure_language", locale);

		if (mTitleTranslations != null) {
			descriptionContentValues.put("adventure_title_translation", mTitleTranslations.getStringByLocale(locale));
		}

		if (mSubtitleTranslations != null) {
			descriptionContentValues.put("adventure_subtitle_translation", mSubtitleTranslations.getStringByLocale(locale));
		}

		if (mDescriptionTranslations != null) {
			// The description text goes under the key "quest_description", which does not share
			// the "adventure_" prefix of the other keys.
			descriptionContentValues.put("quest_description", mDescriptionTranslations.getStringByLocale(locale));
		}

		if (mPrerequisitesTranslations != null) {
			descriptionContentValues.put("adventure_prerequisites_translations", mPrerequisitesTranslations.getStringByLocale(locale));
		}

		if (mCongratulationsTranslations != null) {
			descriptionContentValues.put("adventure_congratulations_translations", mCongratulationsTranslations.getStringByLocale(locale));
		}
		
		return descriptionContentValues;
	}
	
	public List<ContentValues> getSponsorshipUrlsContentValueList(){
		// Returns null, not an empty list, when Helper.isNotEmpty rejects the URL list. For
		// example, two URLs give two rows, each carrying this adventure's mId.
		List<ContentValues> sponsorshipUrlsContentValuesList = null;
		if (Helper.isNotEmpty(mSponsorshipImageUrls)) {
			// insert sponsorship image urls
			sponsorshipUrlsContentValuesList = new ArrayList<ContentValues>();

			for (String sponsorshipUrl : mSponsorshipImageUrls) {
				ContentValues contentValue = getAdventureSponsorshipUrlContentValues(sponsorshipUrl);
				sponsorshipUrlsContentValuesList.add(contentValue);
			}

		}
		return sponsorshipUrlsContentValuesList;
	}
	
	private ContentValues getAdventureSponsorshipUrlContentValues(String sponsorshipUrl){
		
		ContentValues adventureSponsorshipUrlsContentValues = new ContentValues();
		adventureSponsorshipUrlsContentValues.put("adventure_sponsorship_url_adventure_id", mId);
		adventureSponsorshipUrlsContentValues.put("adventure_sponsorship_url_sponsorship_url", sponsorshipUrl);
		
		return adventureSponsorshipUrlsContentValues;
	}
}
