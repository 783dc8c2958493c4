/*
 * Holds one resort area decoded from server JSON. It carries identifiers, translated name, country
 * and region, contact and social links, image URLs, visibility, tracking status, a center point
 * and an outline polygon. Areas nest through mChildAreas, which holds further instances of this
 * same class, so one response decodes into a tree of any depth. Only the image URLs and visibility
 * have setters, which lets them change after parsing. The getters hand back the stored objects
 * themselves.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.pojos.TrackingAreaStatus;

import java.util.List;

public class ResortAreaModel {
	
	@SerializedName("id")
	private int 				mAreaId;
	/**
	 * Stays 0 when the JSON has no parent id.
	 */
	@SerializedName("parent_area_id")
	private int					mParentAreaId;
	@SerializedName("name_translations")
	private TranslationStrings  mName;
	@SerializedName("country_translations")
	private TranslationStrings  mCountry;
	@SerializedName("region_translations")
	private TranslationStrings  mRegion;
	/**
	 * Both timestamps are kept as the raw server strings; no epoch conversion happens in this
	 * class, unlike QuestModel.
	 */
	@SerializedName("created_at")
	private String 				mCreatedAt;
	@SerializedName("updated_at")
	private String 				mUpdatedAt;
	@SerializedName("contact_name")
	private String 				mContactName;
	@SerializedName("contact_email")
	private String 				mContactMail;
	@SerializedName("contact_phone")
	private String 				mContactPhone;
	@SerializedName("facebook_url")
	private String 				mFacebookURL;
	@SerializedName("twitter_url")
	private String 				mTwitterURL;
	@SerializedName("website_url")
	private String 				mWebsiteURL;
	@SerializedName("logo_url")
	private String 				mLogoURL;
	@SerializedName("icon_url")
	private String 				mIconURL;
	@SerializedName("title_image_url")
	private String 				mTitleImageURL;
	@SerializedName("visible")
	private boolean				mIsVisible;
	@SerializedName("tracking")
	private TrackingAreaStatus 	mTracking;
	@SerializedName("center")
	private CoordinatesPoint 	mCenter;
	@SerializedName("outline")
	private CoordinatesPolygon 	mPolygonOutline;
	/**
	 * Null when the key is absent, so callers walking the tree must check it before iterating.
	 */
	@SerializedName("child_areas")
	private List<ResortAreaModel> 	mChildAreas;
	
	public int getAreaId() {
		return mAreaId;
	}
	
	public int getParentAreaId() {
		return mParentAreaId;
	}

	public TranslationStrings getName() {
		return mName;
	}
	
	public TranslationStrings getCountry() {
		return mCountry;
	}
	
	public TranslationStrings getRegion() {
		return mRegion;
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	public String getUpdatedAt() {
		return mUpdatedAt;
	}

	public String getContactName() {
		return mContactName;
	}

	public String getContactMail() {
		return mContactMail;
	}

	public String getContactPhone() {
		return mContactPhone;
	}

	public String getFacebookURL() {
		return mFacebookURL;
	}

	public String getTwitterURL() {
		return mTwitterURL;
	}

	public String getWebsiteURL() {
		return mWebsiteURL;
	}

	public String getLogoURL() {
		return mLogoURL;
	}

	public String getIconURL() {
		return mIconURL;
	}

	public String getTitleImageURL() {
		return mTitleImageURL;
	}

	public TrackingAreaStatus getTracking() {
		return mTracking;
	}
	
	public CoordinatesPoint getCenter() {
		return mCenter;
	}
	
	public CoordinatesPolygon getPolygonOutline() {
		return mPolygonOutline;
	}
	
	/**
	 * Returns the decoded list itself, so changes made through it affect this model.
	 */
	public List<ResortAreaModel> getChildAreas() {
		return mChildAreas;
	}

	public void setLogoURL(String logoURL) {
		this.mLogoURL = logoURL;
	}

	public void setIconURL(String iconURL) {
		this.mIconURL = iconURL;
	}

	public void setTitleImageURL(String titleImageURL) {
		this.mTitleImageURL = titleImageURL;
	}

	public boolean isVisible() {
		return mIsVisible;
	}
	
	public void setIsVisible(boolean isVisible) {
		mIsVisible = isVisible;
	}

	
}
