/*
 * Holds one quest decoded from server JSON and converts it into rows for storage. getContentValues
 * builds the quest row, getQuestAreaIds builds its quest-area links, and getQuestDescriptionValues
 * builds localized texts for a requested language. Date strings are kept raw and turned into epoch
 * values only when read. Start and end use a day-only pattern, while the created and updated
 * stamps use an ISO pattern with milliseconds. Because the class implements Serializable, the
 * nested TaskModel and TranslationStrings objects must also be serializable for an instance to be
 * written.
 */
package com.ralnetra.android.maptox.servercommunication.gson.models;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestModel implements Serializable {
	private static final long serialVersionUID = 1831366893155842210L;

	@SerializedName("tasks")
	private List<TaskModel> 	mTasks;
	@SerializedName("title_translations")
	private TranslationStrings 	mNameTranslations;
	@SerializedName("description_translations")
	private TranslationStrings 	mDescriptionTranslations;
	@SerializedName("starts_at")
	private String 				mStartsAt;
	@SerializedName("ends_at")
	private String 				mEndsAt;
	@SerializedName("icon_url")
	private String		 		mIconUrl;
	@SerializedName("id")
	private int 				mId;
	@SerializedName("subtitle_translations")
	private TranslationStrings 	mSubtitleTranslations;
	@SerializedName("achievement_instructions_translations")
 	private TranslationStrings 	mAchievementInsructionsTranslations;
	@SerializedName("number_of_tasks")
	private int 				mTotalTasks;
	@SerializedName("points")				
	private int 				mPoints;
	@SerializedName("number_of_tasks_required_to_win")
	private int 				mNumberOfTasksRequired;
	/**
	 * A single int that getHighlightedInAreaIds wraps in a list.
	 */
	@SerializedName("highlighted_in_area_id")
	private int 				mHighlightedInAreaIds;
	@SerializedName("ordinal_rank")
	private int 				mQuestRank;

	@SerializedName("created_at")
	private String				mCreatedAt;
	@SerializedName("updated_at")
	private String				mUpdatedAt;
	@SerializedName("area_ids")
	private List<Integer> 		mAreaIds;
	@SerializedName("super_quest_id")
	private int 				mSuperQuestId;
	
	public List<TaskModel> getTasks() {
		return mTasks;
	}
	
	public TranslationStrings getNameTranslations() {
		return mNameTranslations;
	}
	
	public TranslationStrings getDescriptionTranslations() {
		return mDescriptionTranslations;
	}

	/**
	 * Converted again on every call rather than cached; the pattern carries day precision only.
	 */
	public long getStartsAt() {
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mStartsAt);
	}

	public long getEndsAt() {
		return DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mEndsAt);
	}

	public String getLogoUrl() {
		return mIconUrl;
	}

	public int getId() {
		return mId;
	}

	public TranslationStrings getSubtitleTranslations() {
		return mSubtitleTranslations;
	}

	public TranslationStrings getAchievementInsructionsTranslations() {
		return mAchievementInsructionsTranslations;
	}

	public int getTotalTasks() {
		return mTotalTasks;
	}

	public int getPoints() {
		return mPoints;
	}

	public int getNumberOfTasksRequired() {
		return mNumberOfTasksRequired;
	}
	
	/**
	 * Always returns a one-element list; when the JSON has no such key, that element is 0.
	 */
	public List<Integer> getHighlightedInAreaIds() {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(mHighlightedInAreaIds);
		return ids;
	}
	
	public List<Integer> getAreaIds() {
		return mAreaIds;
	}

	/**
	 * Returns null, not an empty list, when Helper.isNotEmpty rejects mAreaIds. Otherwise it
	 * returns one row per area id in list order, duplicates included. Example: area ids [3, 5] on
	 * quest 12 give rows (12, 3) and (12, 5).
	 */
	public List<ContentValues> getQuestAreaIds() {
		List<ContentValues> questAreaIds = null;
		if (Helper.isNotEmpty(mAreaIds)) {
			questAreaIds = new ArrayList<ContentValues>();
			for (Integer areaId : mAreaIds) {
				ContentValues contentValue = getQuestAreaContentValue(areaId);
				questAreaIds.add(contentValue);
			}
		}
		return questAreaIds;
	}

	private ContentValues getQuestAreaContentValue(Integer areaId) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("quest_areas_quest_id", mId);
		contentValue.put("quest_areas_area_id", areaId);
		return contentValue;
	}
	
	/**
	 * Points are stored as a string, so 250 becomes "250", while the task counts stay integers.
	 * Tasks and translations are not part of this row.
	 */
	public ContentValues getContentValues() {
		ContentValues contentValue = new ContentValues();
		contentValue.put("quest_id", mId);
		contentValue.put("quest_icon_url", mIconUrl);
		contentValue.put("quest_num_of_tasks_required_to_win", mNumberOfTasksRequired);
		contentValue.put("quest_total_tasks", mTotalTasks);
		contentValue.put("quest_points", Integer.toString(mPoints));
		contentValue.put("quest_id_created_at", DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mCreatedAt));
		contentValue.put("quest_id_updated_at", DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", mUpdatedAt));
		contentValue.put("quest_id_starts_at", DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mStartsAt));
		contentValue.put("quest_id_ends_at", DateHelper.convertStringDateToEpoch("yyyy-MM-dd", mEndsAt));
		contentValue.put("quest_super_quest_id", mSuperQuestId);
		contentValue.put("quest_ordinal_rank", mQuestRank);
		return contentValue;
	}

	/**
	 * Takes the quest id from the caller, not from mId, and copies mQuestRank into each
	 * description row. Each translated column is put only when its translation object exists.
	 */
	public ContentValues getQuestDescriptionValues(int questId, String languageCode) {
		ContentValues contentValue = new ContentValues();
		contentValue.put("quest_description_quest_id", questId);
		contentValue.put("quest_description_language", languageCode);
		contentValue.put("quest_rank", mQuestRank);
		if (mNameTranslations != null) {
			contentValue.put("quest_description_title", mNameTranslations.getStringByLocale(languageCode));
		}
		if (mSubtitleTranslations != null) {
			contentValue.put("quest_description_subtitle", mSubtitleTranslations.getStringByLocale(languageCode));
		}
		if (mDescriptionTranslations != null) {
			contentValue.put("quest_description_description", mDescriptionTranslations.getStringByLocale(languageCode));
		}
		if (mAchievementInsructionsTranslations != null) {
			contentValue.put("quest_description_achievement_instructions", mAchievementInsructionsTranslations.getStringByLocale(languageCode));
		}
		return contentValue;
	}
	
	public int getSuperQuestId() {
		return mSuperQuestId;
	}

}
