/*
 * Maps the quest_areas link table, pairing a quest id with an area id under an auto id primary
 * key. The quest column refers to Quest's id. The area column refers to area_box_id in the
 * area_box table, both named by string literals.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class QuestAreas extends ModelAbstract {

	public QuestAreas() {
		super(NAME);
	}

	public static final String NAME = "quest_areas";

	public static final String COLUMN_ID = "quest_area_auto_id";
	public static final String COLUMN_QUEST_ID = "quest_areas_quest_id";
	public static final String COLUMN_AREA_ID = "quest_areas_area_id";

	private static final long serialVersionUID = 6579678920908383120L;

	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_QUEST_ID).setColumnType(0).setForeignKey(Quest.NAME, Quest.COLUMN_ID).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_AREA_ID).setColumnType(0).setForeignKey("area_box", "area_box_id").setDefaultValue("0"));
	}

	@Override
	public ModelAbstract getInstance() {
		return new QuestAreas();
	}
}
