/*
 * Maps the quest_description table, which holds per-quest text rows. Each row has a title,
 * subtitle, description, achievement instructions and language, keyed by its own id and linked to
 * Quest through the quest id. Quest reads the title, description and achievement-instructions
 * columns by these names.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class QuestDescription extends ModelAbstract {

	public QuestDescription() {
		super(NAME);
	}

	public static final String NAME = "quest_description";
	public static final String COLUMN_ID = "quest_description_id";
	public static final String COLUMN_QUEST_ID = "quest_description_quest_id";
	public static final String COLUMN_TITLE = "quest_description_title";
	public static final String COLUMN_SUBTITLE = "quest_description_subtitle";
	public static final String COLUMN_DESCRIPTION = "quest_description_description";
	public static final String COLUMN_ACHIEVEMENT_INSTRUCTIONS = "quest_description_achievement_instructions";
	public static final String COLUMN_LANGUAGE = "quest_description_language";
	/**
	 * Named quest_rank without the table prefix the other columns use, and separate from Quest's
	 * quest_ordinal_rank column.
	 */
	public static final String COLUMN_QUEST_RANK = "quest_rank";

	private static final long serialVersionUID = -8710244573952764125L;

	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_QUEST_ID).setColumnType(0).setForeignKey(Quest.NAME, Quest.COLUMN_ID).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_TITLE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_SUBTITLE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_DESCRIPTION).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ACHIEVEMENT_INSTRUCTIONS).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LANGUAGE).setColumnType(2));
		// Registered with no default value, unlike the quest id column, which defaults to "0".
		addColumn(getColumnDescriptor().setColumnName(COLUMN_QUEST_RANK).setColumnType(0));
	}

	@Override
	public QuestDescription getInstance() {
		return new QuestDescription();
	}
}
