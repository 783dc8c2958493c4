/*
 * Describes the adventure_action table, where each action row belongs to one Adventure through a
 * foreign key on the adventure id. Every column name is NAME plus a suffix, which keeps them
 * distinct from other models' columns. Title and instructions come from
 * AdventureActionDescription's column names, so those two getters depend on the instance also
 * holding the description's columns. The other getters read this table's own columns.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class AdventureAction extends ModelAbstract {

	private static final long	serialVersionUID					= 966740620358817096L;
	public static final String	NAME								= "adventure_action";

	public static final String	COLUMN_ID							= NAME + "_id";

	public static final String	COLUMN_ICON_URL						= NAME + "_icon_url";
	public static final String	COLUMN_TAKES_PLACE_AT				= NAME + "_takes_place_at";
	public static final String	COLUMN_SUSPENDED					= NAME + "_suspended";
	public static final String	COLUMN_ORDINAL_RANK					= NAME + "_ordinal_rank";
	public static final String	COLUMN_CREATED_AT					= NAME + "_created_at";
	public static final String	COLUMN_UPDATED_AT					= NAME + "_updated_at";
	public static final String	COLUMN_COMMENT_TRANSLATIONS			= NAME + "_comment_translations";
	
	public static final String  COLUMN_STATUS_CODE 					= NAME + "_status_code";
	public static final String	COLUMN_ADVENTURE_ID					= NAME + "_adventure_id";
	public static final String	COLUMN_REWARD_ID					= NAME + "_reward_id";
	
	public AdventureAction() {
		super(NAME);
	}

	@Override
	protected void init() {
		// Unlike Adventure's id, this is an ordinary primary key. AdventureActionDescription and
		// AdventureActionItem reference it through their foreign keys.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ADVENTURE_ID).setColumnType(0).setForeignKey(Adventure.NAME, Adventure.COLUMN_ID).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ICON_URL).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_STATUS_CODE).setColumnType(0).setDefaultValue("0"));
		// takes_place_at uses the same type code as the text columns, not the one the created and
		// updated timestamps use, and no getter here reads it.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_TAKES_PLACE_AT).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_SUSPENDED).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ORDINAL_RANK).setColumnType(0).setDefaultValue("0"));
		// Reward id carries no foreign key, and its "0" default is what a row stored without a
		// reward holds.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_REWARD_ID).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_CREATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_UPDATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_COMMENT_TRANSLATIONS).setColumnType(2));
	}

	@Override
	public ModelAbstract getInstance() {
		return new AdventureAction();
	}

	
	public String getTitle() {
		return this.getString(AdventureActionDescription.COLUMN_TITLE);
	}

	public String getInstructions() {
		return this.getString(AdventureActionDescription.COLUMN_INSTRUCTIONS);
	}

	public int getId() {
		return this.getInt(COLUMN_ID);
	}

	public int getStatusCode() {
		return this.getInt(COLUMN_STATUS_CODE);
	}

	public int getRewardId() {
		return this.getInt(COLUMN_REWARD_ID);
	}

	public String getIconUrl() {
		return this.getString(COLUMN_ICON_URL);
	}

}
