/*
 * Describes adventure_description rows carrying per-language text for one Adventure, linked
 * through the adventure id foreign key. Only the id and adventure id columns use NAME as a prefix;
 * the text columns have fixed names that Adventure's getters use directly. Language and
 * congratulations are declared, but no shown getter reads them.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class AdventureDescription extends ModelAbstract {

	private static final long serialVersionUID = -1713948086648364121L;

	public static final String NAME = "adventure_description";
	
	public static final String COLUMN_ID 			= NAME + "_id";
	/**
	 * Adventure.getTitle, getSubtitle, getDescription and getPrerequisites look up these exact
	 * strings, so renaming one here changes what those getters read.
	 */
	public static final String COLUMN_LANGUAGE 			= "adventure_language";	
	public static final String COLUMN_TITLE 			= "adventure_title_translation";	
	public static final String COLUMN_SUBTITLE 			= "adventure_subtitle_translation";	
	public static final String COLUMN_DESCRIPTION 			= "quest_description";	
	public static final String COLUMN_PREREQUISITES 			= "adventure_prerequisites_translations";	
	public static final String COLUMN_CONGRATULATIONS 			= "adventure_congratulations_translations";	
	
	public static final String COLUMN_ADVENTURE_ID 			= NAME + "_adventure_id";
	
	public AdventureDescription()
	{
		super(NAME);
	}
	
	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ADVENTURE_ID).setColumnType(0).setForeignKey(Adventure.NAME, Adventure.COLUMN_ID).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LANGUAGE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_TITLE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_SUBTITLE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_DESCRIPTION).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_PREREQUISITES).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_CONGRATULATIONS).setColumnType(2));
	}
	
	@Override
	public ModelAbstract getInstance() {
		return new AdventureDescription();
	}

}
