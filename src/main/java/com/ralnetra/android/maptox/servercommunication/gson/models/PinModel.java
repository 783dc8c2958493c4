/*
 * Holds one pin decoded by Gson from server JSON through the @SerializedName keys, and turns it
 * into ContentValues rows for storage. getPinContentValues builds the pin row. It rewrites the
 * rule through prepareForParsing and converts the timestamps to epoch values. getPinDescriptions
 * builds one localized text row per language. The two SaveBoolean fields let the global and hidden
 * flags arrive in either the boolean or the numeric form SaveBoolean handles, and still be stored
 * as 1 or 0. The nested PinGeoPoint carries the optional position, and PinGroup pairs a group id
 * with an icon.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.pojos.PinDifficulty;
import com.ralnetra.android.maptox.util.DateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PinModel {
	
	/**
	 * getPinContentValues compares this with mRuleGroup, and only a rule group equal to 6 marks
	 * the row as location based.
	 */
	public final int LOCATION_BASED_PIN_GROUP = 6;
	
	final public int kPinGroupTopSpeed			= 0;
	final public int kPinGroupAverageSpeed		= 1;
	final public int kPinGroupNumberOfPistes	= 2;
	final public int kPinGroupNumberOfLifts	= 3;
	final public int kPinGroupDistancePistes	= 4;
	final public int kPinGroupDistanceLifts	= 5;
	final public int kPinGroupAltitudePistes	= 6;
	final public int kPinGroupAltitudeLifts	= 7;
	final public int kPinGroupAltitudeTotal	= 8;
	final public int kPinGroupAltitudeReached	= 9;
	final public int kPinGroupLocationBased	= 10;
	final public int kPinGroupScavengerHunt	= 11;
	final public int kPinGroupTimeBased		= 12;
	final public int kPinGroupSpecialPins		= 13;
	final public int kPinGroupOther			= 14;
	
	
	@SerializedName("id")
	private int					mPinId;
	@SerializedName("group_id")
	private int 	 			mGroupId;
	@SerializedName("geoPosition")
	private PinGeoPoint			mGeoPosition;
	@SerializedName("rule")
	private String				mRule;
	/**
	 * Starts as a false SaveBoolean, so a pin whose JSON has no "global" key still stores 0
	 * through getBooleanValue instead of dereferencing null.
	 */
	@SerializedName("global")
	private final SaveBoolean	mGlobal			= new SaveBoolean();
	@SerializedName("hidden")
	private final SaveBoolean	mHidden			= new SaveBoolean();
	/**
	 * Defaults to true, so a pin without this key is stored with deliverable = 1.
	 */
	@SerializedName("deliverable")
	private boolean					mDeliverable	= true;
	@SerializedName("icon_url")
	private String 				mUrl;
	@SerializedName("level")
	private int 				mLevel;
	@SerializedName("level_max")
	private int 				mLevelMax;
	@SerializedName("order")
	private int 				mOrder;
	@SerializedName("points")
	private int 				mPoints;
	@SerializedName("revision")
	private int 				mRevision;
	@SerializedName("rule_group")
	private int 				mRuleGroup;
	@SerializedName("created_at")
	private String				mCreatedAt;
	@SerializedName("updated_at")
	private String				mUpdatedAt;
	@SerializedName("difficulty")
	private PinDifficulty		mDifficulty;
	@SerializedName("category")
	private String				mCategory;
	@SerializedName("description_translations")
	private TranslationStrings mDescription;
	@SerializedName("name_translations")
	private	TranslationStrings mName;
	@SerializedName("archievement_instructions_translations")
	private TranslationStrings mAchievementInstructions;
	@SerializedName("suspended")
	private boolean mSuspended = false;
	@SerializedName("position")
	private int					mPossition;

	Map<String, Integer>	mPinGroups;
	
	public PinModel() {
	}
	
	/**
	 * Returns three rows in the fixed order US, DE, FR, all keyed by mPinId. All three rows are
	 * produced even when every translation object is missing; such rows then hold only the id and
	 * the language.
	 */
	public List<ContentValues> getPinDescriptions() {
		List<ContentValues> pinDescriptions = new ArrayList<ContentValues>();
		ContentValues contentValueEn = getPinDescriptionContentValue("US");
		ContentValues contentValueDE = getPinDescriptionContentValue("DE");
		ContentValues contentValueFR = getPinDescriptionContentValue("FR");
		
		pinDescriptions.add(contentValueEn);
		pinDescriptions.add(contentValueDE);
		pinDescriptions.add(contentValueFR);
		
		return pinDescriptions;
	}
	
	/*
	 * Unescapes doubled single quotes in the rule and restricts the rule
	 * to the given pin id.
	 */
	public static String prepareForParsing(String pinRule, int pinId) {
		// A null or empty rule gives an empty string, not "(() AND id=…)".
		if (TextUtils.isEmpty(pinRule)) return "";
		// Worked example: rule "name=''a''" with pin id 7 becomes "(name='a') AND id=7" here, and
		// the return wraps it again as "((name='a') AND id=7)".
		String rule = "(" + pinRule.replace("''", "'") + ") AND id=" + pinId;
		return "(" + rule + ")";
	}
	
	public int getId() {
		return mPinId;
	}
	
	/**
	 * Builds the pin row. Booleans become 1 or 0, and both timestamps are parsed by DateHelper
	 * with the pattern that ends in a literal 'Z'.
	 */
	public ContentValues getPinContentValues() {
		ContentValues contentValue = new ContentValues();
		contentValue.put("id", mPinId);
		contentValue.put("groupId", mGroupId);
		// Without a position, both coordinate columns are left out of the row rather than set to
		// zero.
		if (mGeoPosition != null) {
			contentValue.put("pins_latitude", mGeoPosition.getLat());
			contentValue.put("pins_longitude", mGeoPosition.getLon());
		}
		contentValue.put("rule", prepareForParsing(mRule, mPinId));
		contentValue.put("global", mGlobal.getBooleanValue() ? 1 : 0);
		contentValue.put("pins_hidden", mHidden.getBooleanValue() ? 1 : 0);
		contentValue.put("deliverable", mDeliverable ? 1 : 0);
		contentValue.put("pins_URL", mUrl);
		contentValue.put("pins_level", mLevel);
		contentValue.put("pins_level_max", mLevelMax);
		contentValue.put("pins_pin_order", mOrder);
		contentValue.put("pins_points", mPoints);
		contentValue.put("pins_revision", mRevision);
		contentValue.put("rulegroup", mRuleGroup);
		// For any other rule group this column is not put at all, so the row carries no value for
		// it.
		if (mRuleGroup == LOCATION_BASED_PIN_GROUP) {
			contentValue.put("column_is_location_based", 1);
		}
		contentValue.put("pins_created_at", DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mCreatedAt));
		contentValue.put("pins_updated_at", DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mUpdatedAt));
		contentValue.put("pins_difficulty", mDifficulty.getIndex());
		contentValue.put("pins_category", mCategory);
		
		return contentValue;
	}

	/**
	 * Each text column is written only if its translation object was present in the JSON. The
	 * language code is passed unchanged to getStringByLocale.
	 */
	private ContentValues getPinDescriptionContentValue(String language) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("pin_description_pin_id", mPinId);
		contentValue.put("pin_description_language", language);
		if (mDescription != null) {
			contentValue.put("pin_description_description", mDescription.getStringByLocale(language));
		}
		if (mName != null) {
			contentValue.put("pin_description_name", mName.getStringByLocale(language));
		}
		if (mAchievementInstructions != null) {
			contentValue.put("pin_description_text_achieved", mAchievementInstructions.getStringByLocale(language));
		}
		return contentValue;
	}
	
	public boolean isSuspended() {
		return mSuspended;
	}
	
	// A pin group id together with its icon
	public class PinGroup {
		/**
		 * As an inner, non-static class, a PinGroup can only be created through an enclosing
		 * PinModel instance.
		 */
		public PinGroup(int c_groupId, String c_icon) {
			groupId = c_groupId;
			icon = c_icon;
		}
		
		public int groupId;
		public String icon;
	}
	
	/**
	 * Position decoded from the "geoPosition" object. Its coordinates stay 0.0 if the latitude or
	 * longitude key is missing.
	 */
	public static class PinGeoPoint {
		@SerializedName("latitude")
		private double mLat;
		@SerializedName("longitude")
		private double mLon;
		
		public double getLat() {
			return mLat;
		}
		
		public double getLon() {
			return mLon;
		}
		
	}
}
