/*
 * Describes adventure_action_description rows, which hold per-language text for one
 * AdventureAction linked by the action id foreign key. It declares columns only and has no
 * getters. AdventureAction.getTitle and getInstructions read its title and instructions column
 * names.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class AdventureActionDescription extends ModelAbstract {

	private static final long	serialVersionUID					= -2975318594377774787L;
	public static final String	NAME								= "adventure_action_description";

	public static final String	COLUMN_ID							= NAME + "_id";

	public static final String	COLUMN_LANGUAGE						= NAME + "_language";
	public static final String	COLUMN_TITLE						= NAME + "_title_translation";
	public static final String	COLUMN_INSTRUCTIONS					= NAME + "_instructions_translation";
	public static final String	COLUMN_PRESET_COMMENT				= NAME + "_preset_comment";

	public static final String	COLUMN_ACTION_ID					= NAME + "_action_id";

	public AdventureActionDescription() {
		super(NAME);
	}

	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ACTION_ID).setColumnType(0).setForeignKey(AdventureAction.NAME, AdventureAction.COLUMN_ID).setDefaultValue("0"));
		// Language, title, instructions and preset comment share the same type code. Only title
		// and instructions are read elsewhere, by AdventureAction; language and preset comment are
		// not read by any shown getter.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LANGUAGE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_TITLE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_INSTRUCTIONS).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_PRESET_COMMENT).setColumnType(2));

	}

	@Override
	public ModelAbstract getInstance() {
		return new AdventureActionDescription();
	}

	
	
	
	
}
