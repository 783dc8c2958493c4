/*
 * Maps one row of the action_item_ids table, which links an AdventureActionItem id to an array
 * item id. init declares a generated primary key, a foreign key to AdventureActionItem.COLUMN_ID,
 * and the array item id column; both non-key columns default to "0". getInstance supplies fresh
 * copies, and getElemntId reads the array item id back.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class ActionItemId extends ModelAbstract {

	public static final String NAME 									= "action_item_ids";
	
	public static final String COLUMN_ID 								= NAME + "_primary_id";
	public static final String COLUMN_ACTION_ITEM_ID 					= "action_item_id";
	public static final String COLUMN_ACTION_ITEM_ARRAY_ITEM_IDS 		= "action_item_array_item_ids";
	
	private static final long serialVersionUID = -241471793876520902L;

	public ActionItemId()
	{
		super(NAME);
		
	}
	
	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ACTION_ITEM_ID).setColumnType(0).setForeignKey(AdventureActionItem.NAME, AdventureActionItem.COLUMN_ID).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ACTION_ITEM_ARRAY_ITEM_IDS).setColumnType(0).setDefaultValue("0"));
	}
	
	@Override
	public ModelAbstract getInstance() {
		return new ActionItemId();
	}

	/**
	 * Reads the array item ids column, not COLUMN_ACTION_ITEM_ID; the linked action item id has no
	 * getter here.
	 */
	public int getElemntId() {
		return this.getInt(COLUMN_ACTION_ITEM_ARRAY_ITEM_IDS);
	}
}
