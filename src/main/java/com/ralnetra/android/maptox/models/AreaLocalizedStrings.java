/*
 * Describes area_localized_strings rows holding one language's name, region and country text,
 * linked to a branded_info row by foreign key. compareTo orders instances by their name column, so
 * sorting a list of them orders it by name. getAreaName hands out that column's name for lookups.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class AreaLocalizedStrings extends ModelAbstract implements Comparable<AreaLocalizedStrings>{


	private static final long	serialVersionUID				= 9042248121210686566L;
	public static final String	NAME							= "area_localized_strings";
	
	public static final String	COLUMN_AUTO_ID					= "area_localized_strings_auto_id";
	public static final String  COLUMN_BRANDEN_INFO_ID			= "area_localized_strings_branden_info_id";
	public static final String  COLUMN_LANGUAGE					= "area_localized_strings_language";
	public static final String	COLUMN_NAME						= "area_localized_strings_name";
	
	public static final String COLUMN_REGION					= "area_localized_strings_region";
	public static final String COLUMN_COUNTRY					= "area_localized_strings_country";
	
	
	public AreaLocalizedStrings() {
		super(NAME);
	}

	@Override
	protected void init() 
	{
		addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());
		// The foreign key target is written as literal table and column names rather than
		// constants, so this line has to follow any rename of that table.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_BRANDEN_INFO_ID).setColumnType(0).setForeignKey("branded_info", "branded_info_auto_id").setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LANGUAGE).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_NAME).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_REGION).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_COUNTRY).setColumnType(2));
	}
	
	@Override
	public AreaLocalizedStrings getInstance() 
	{
		return new AreaLocalizedStrings();
	}
	
	
	/**
	 * Compare the items by their names
	 * @param aArea
	 * @return A negative integer, zero, or a positive integer as this object 
	 * is less than, equal to, or greater than the specified object.
	 */
	@Override
	public int compareTo(AreaLocalizedStrings aArea)
	{	
		// Uses String.compareTo, so the order is case-sensitive by character code. For example,
		// "Zermatt" sorts before "alps" because 'Z' is 90 and 'a' is 97. A null name on either
		// side throws NullPointerException.
		return this.getString(COLUMN_NAME).compareTo(aArea.getString(COLUMN_NAME));
	}
	
	/**
	 * Returns the column name constant, not an area's name; the method is static and reads no row.
	 */
	public static String getAreaName()
	{
		return COLUMN_NAME;
	}
	
}
