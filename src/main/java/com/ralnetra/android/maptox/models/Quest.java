/*
 * Maps the quest table. It implements the detail and awarding interfaces Pin also implements, plus
 * area-link and contest-notification ones. Its own columns hold the id, icon URL, points, task
 * counts, timestamps, parent quest id and an ordinal rank. Title and description text come from
 * QuestDescription columns and awarding data from awarding_ columns, neither declared here, so
 * those getters return data only when the loaded row includes them. Interface members with no
 * quest meaning return a constant 0 or null.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;
import com.ralnetra.android.maptox.interfaces.IAreaLinks;
import com.ralnetra.android.maptox.interfaces.IBasePinDetails;
import com.ralnetra.android.maptox.interfaces.IContestQuestNotification;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.servercommunication.gson.models.TranslationStrings;

public class Quest extends ModelAbstract implements IAreaLinks, IBasePinDetails, IPinAwardingCompletedTask, IContestQuestNotification {

	public Quest() {
		super(NAME);
	}

	public static final String NAME = "quest";
	public static final String COLUMN_ID = "quest_id";
	public static final String COLUMN_ICON_URL = "quest_icon_url";
	public static final String COLUMN_POINTS = "quest_points";
	public static final String COLUMN_TOTAL_TASKS = "quest_total_tasks";
	public static final String COLUMN_NUM_OF_TASKS_REQUIRED_TO_WIN = "quest_num_of_tasks_required_to_win";
	public static final String COLUMN_ENDS_AT = "quest_id_ends_at";
	public static final String COLUMN_CREATED_AT = "quest_id_created_at";
	public static final String COLUMN_UPDATED_AT = "quest_id_updated_at";
	public static final String COLUMN_STARTS_AT = "quest_id_starts_at";
	public static final String COLUMN_SUPER_QUEST_ID = "quest_super_quest_id";
	public static final String COLUMN_QUEST_RANK = "quest_ordinal_rank";

	private static final long serialVersionUID = -1914361014039485534L;

	@Override
	protected void init() {
		// The quest id itself is the primary key, unlike Pin, which keys on a separate auto id.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ICON_URL).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_POINTS).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_TOTAL_TASKS).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_NUM_OF_TASKS_REQUIRED_TO_WIN).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_CREATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_UPDATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_STARTS_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ENDS_AT).setColumnType(1).setDefaultValue("0"));
		// A default of 0 marks a quest with no parent; isSubQuest tests for a value above 0.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_SUPER_QUEST_ID).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_QUEST_RANK).setColumnType(0).setDefaultValue("0"));
	}

	@Override
	public Quest getInstance() {
		return new Quest();
	}

	@Override
	public String getName(String locale) {
		return getName();
	}

	@Override
	public String getDescription(String locale) {
		// Returns the achievement-instructions text, not the description column that the
		// no-argument getDescription reads.
		return getString(QuestDescription.COLUMN_ACHIEVEMENT_INSTRUCTIONS);
	}

	@Override
	public String getLogoUrl() {
		return getString(Quest.COLUMN_ICON_URL);
	}

	@Override
	public long getCouponId() {
		return getLong("awarding_coupon_id");
	}

	@Override
	public int getId() {
		return getInt(Quest.COLUMN_ID);
	}

	@Override
	public String getName() {
		return getString(QuestDescription.COLUMN_TITLE);
	}

	/**
	 * A quest is not a pin, so the pin id is 0. getQuestId returns the same column as getId.
	 */
	@Override
	public int getPinId() {
		return 0;
	}

	@Override
	public int getQuestId() {
		return getInt(Quest.COLUMN_ID);
	}

	@Override
	public int getTaskId() {
		return 0;
	}

	@Override
	public int getPoints() {
		return getInt(Quest.COLUMN_POINTS);
	}

	/**
	 * Read state is reported as 0 for quests, while the saved flag and area id still come from the
	 * awarding columns.
	 */
	@Override
	public int isAwardingRead() {
		return 0;
	}

	@Override
	public int isAwardingSaved() {
		return getInt("awarding_is_saved");
	}

	@Override
	public int getAreaId() {
		return getInt("awarding_area_id");
	}

	/**
	 * Neither the user nor the collect time is kept on a quest; both getters return 0.
	 */
	@Override
	public int getUserId() {
		return 0;
	}

	@Override
	public long getCollectTime() {
		return 0;
	}

	@Override
	public String getDescription() {
		return getString(QuestDescription.COLUMN_DESCRIPTION);
	}

	@Override
	public String getIconUrl() {
		return getLogoUrl();
	}

	@Override
	public int getMinLevel() {
		return 0;
	}

	@Override
	public int getMaxLevel() {
		return 0;
	}

	@Override
	public int getAwardingId() {
		return getInt("awarding_id");
	}

	@Override
	public int getSeasonId() {
		return 0;
	}

	public int getOrdinalRank() {
		return getInt(Quest.COLUMN_QUEST_RANK);
	}

	/**
	 * Returns null for quests, so callers of this interface method must handle a missing value.
	 */
	@Override
	public TranslationStrings getFirstRankRewardTranslations() {
		return null;
	}

	public int getNumberOfTotalTasks() {
		return getInt(Quest.COLUMN_TOTAL_TASKS);
	}

	public long getEndingTime() {
		return getLong(Quest.COLUMN_ENDS_AT);
	}

	public long getStartingTime() {
		return getLong(Quest.COLUMN_STARTS_AT);
	}
	
	/**
	 * Reports 0 rather than reading the updated-at column registered in init.
	 */
	@Override
	public long getUpdatedAt() {
		return 0;
	}

	public int getSuperQuestId() {
		return getInt(Quest.COLUMN_SUPER_QUEST_ID);
	}

	/**
	 * True only for a positive parent id. Both 0 (the default) and any negative value count as not
	 * a sub-quest.
	 */
	public boolean isSubQuest() {
		return getSuperQuestId() > 0;
	}

	/**
	 * Quests have no category and return null here, where Pin reads its category column.
	 */
	@Override
	public String getCategory() {
		return null;
	}
	
}
