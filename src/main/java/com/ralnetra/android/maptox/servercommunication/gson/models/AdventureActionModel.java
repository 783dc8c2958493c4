/*
 * Gson model for one action of an adventure, flattened into ContentValues for a local table.
 * getContentValues() builds the main row, and its two timestamps are converted through DateHelper
 * with a millisecond timestamp pattern. getAdventureActionDescriptionValues() builds one row per
 * locale from the translation objects. Child items are exposed unchanged through getActionItems().
 * Actions sort by ordinal rank through compareTo().
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.util.DateHelper;

import java.io.Serializable;
import java.util.List;

public class AdventureActionModel implements Serializable, Comparable<AdventureActionModel>{

	private static final long	serialVersionUID	= 1727502623638894580L;

	@SerializedName("id")
	private int					mId;

	@SerializedName("adventure_id")
	private int					mAdventureId;

	@SerializedName("action_items")
	private List<AdventureActionItemModel>	mActionItems;

	@SerializedName("instructions_translations")
	private TranslationStrings	mInsructionsTranslations;

	@SerializedName("title_translations")
	private TranslationStrings	mTitleTranslations;

	@SerializedName("preset_comment_translations")
	private PresetCommentTranslations mPresetCommentTranslations;

	@SerializedName("suspended")
	private boolean				mSuspended;

	@SerializedName("ordinal_rank")
	private int					mOrdinalRank;

	@SerializedName("icon_url")
	private String				mIconUrl;

	@SerializedName("takes_place_at")
	private String				mTakesPlaceAt;

	@SerializedName("reward_id")
	private int					mRewardId;

	@SerializedName("status_code")
	private int					mStatusCode;

	@SerializedName("updated_at")
	private String				mUpdatedAt;

	@SerializedName("created_at")
	private String				mCreatedAt;

	public ContentValues getContentValues(){
		ContentValues adventureActionContentValues = new ContentValues();
		adventureActionContentValues.put("adventure_action_id", mId);
		adventureActionContentValues.put("adventure_action_adventure_id", mAdventureId);
		adventureActionContentValues.put("adventure_action_icon_url", mIconUrl);
		// Stored as a boolean value, not as the int 0/1 used for the other flags in this package.
		adventureActionContentValues.put("adventure_action_suspended", mSuspended);
		adventureActionContentValues.put("adventure_action_ordinal_rank", mOrdinalRank);
		adventureActionContentValues.put("adventure_action_takes_place_at", mTakesPlaceAt);
		adventureActionContentValues.put("adventure_action_reward_id", mRewardId);
		adventureActionContentValues.put("adventure_action_status_code", mStatusCode);
		// Both timestamps use the pattern with a quoted literal 'Z', so the trailing Z is matched
		// as text and is not read as a zone offset.
		adventureActionContentValues.put("adventure_action_created_at", DateHelper
				.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",mCreatedAt));
		adventureActionContentValues.put("adventure_action_updated_at", DateHelper
				.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",mUpdatedAt));
		
		return adventureActionContentValues;
	}
	
	/**
	 * The action id is passed in rather than read from mId, so the caller decides which action the
	 * description row belongs to. Call it once per locale to get one row per language.
	 */
	public ContentValues getAdventureActionDescriptionValues(int actionId, String locale){
		
		ContentValues adventureActionDescriptionContentValues = new ContentValues();
		
		adventureActionDescriptionContentValues.put("adventure_action_description_action_id", actionId);
		
		adventureActionDescriptionContentValues.put("adventure_action_description_language", locale);
		
		// Each translated column is added only when its translation object was present in the
		// JSON. A missing object leaves that column out of the row instead of writing null.
		if (mTitleTranslations != null) {
			adventureActionDescriptionContentValues.put("adventure_action_description_title_translation", mTitleTranslations.getStringByLocale(locale));
		}

		if (mInsructionsTranslations != null) {
			adventureActionDescriptionContentValues.put("adventure_action_description_instructions_translation", mInsructionsTranslations.getStringByLocale(locale));
		}

		if (mPresetCommentTranslations != null) {
			adventureActionDescriptionContentValues.put("adventure_action_description_preset_comment", mPresetCommentTranslations.getStringByLocale(locale));
		}
		
		return adventureActionDescriptionContentValues;
	}
	
	public int getId(){
		return mId;
	}

	public List<AdventureActionItemModel> getActionItems(){
		return mActionItems;
	}

	/**
	 * Orders actions by ascending mOrdinalRank. For example, rank 2 against rank 5 gives -1, and
	 * equal ranks give 0. Using comparisons instead of subtraction avoids int overflow on extreme
	 * ranks.
	 */
	@Override
	public int compareTo(AdventureActionModel another) {
		return (mOrdinalRank < another.mOrdinalRank) ? -1: (mOrdinalRank == another.mOrdinalRank) ? 0 : 1;
	}
}
