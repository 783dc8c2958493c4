/*
 * Describes the adventure table and reads an adventure row's fields back by column name. init
 * declares the columns, with an id that is not auto-incremented. The title, subtitle, description
 * and prerequisites getters read AdventureDescription's column names instead of this table's. They
 * therefore rely on the instance also carrying those columns alongside its own.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class Adventure extends ModelAbstract {

	private static final long serialVersionUID = -7239255983820104967L;

	public static final String NAME = "adventure";

	public static final String COLUMN_ID 			= "adventure_id";  
	public static final String COLUMN_LOGO_URL 				= "adventure_logo_url"; 	
	public static final String COLUMN_ADVENTURE_URL   			= "adventure_adventure_url";
	public static final String COLUMN_TITLE_IMAGE_URL  			= "adventure_title_image_url";
	public static final String COLUMN_STARTS_AT  				= "adventure_starts_at";
	public static final String COLUMN_ENDS_AT  					= "adventure_ends_at";
	public static final String COLUMN_CREATED_AT  				= "adventure_created_at";
	public static final String COLUMN_UPDATED_AT  				= "adventure_updated_at";
	public static final String COLUMN_LOCATION  				= "adventure_location";
	public static final String COLUMN_STATUS_CODE 				= "adventure_status_code";
	public static final String COLUMN_LATITUDE  				= "adventure_latitude";
	public static final String COLUMN_LONGITUDE  				= "adventure_longitude";
	
    
	public Adventure()
	{
		super(NAME);
	}
	
	@Override
	protected void init() 
	{
		// Among the models here, only this key turns auto-increment off, so the id must be set on
		// the row before it is stored. AdventureAction, AdventureDescription and
		// AdventureSponsorshipUrl point their foreign keys at this column, so the value has to
		// stay stable.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey().disableAutoIncrement());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LOGO_URL).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ADVENTURE_URL).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_TITLE_IMAGE_URL).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_STARTS_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ENDS_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_CREATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_UPDATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LOCATION).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_STATUS_CODE).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LATITUDE).setColumnType(3).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LONGITUDE).setColumnType(3).setDefaultValue("0"));
	}


	@Override
	public ModelAbstract getInstance() {
		return new Adventure();
	}

	
	/// Getters ///
		
	public String getLogoUrl() {
		return getString(COLUMN_LOGO_URL);
	}

	public String getAdventureUrl() {
		return getString(COLUMN_ADVENTURE_URL);
	}

	public String getTitleImageUrl() {
		return getString(COLUMN_TITLE_IMAGE_URL);
	}

	/**
	 * This getter and the next three have no matching column in init. They look up the column
	 * names AdventureDescription declares, so they depend on the instance also holding those
	 * columns.
	 */
	public String getTitle() {
		return getString(AdventureDescription.COLUMN_TITLE);
	}

	public String getSubtitle() {
		return getString(AdventureDescription.COLUMN_SUBTITLE);
	}

	/**
	 * The key read here is the literal "quest_description", which AdventureDescription declares
	 * without the "adventure_" prefix its other text columns use.
	 */
	public String getDescription() {
		return getString(AdventureDescription.COLUMN_DESCRIPTION);
	}

	public String getPrerequisites() {
		return getString(AdventureDescription.COLUMN_PREREQUISITES);
	}
	
	public int getStatusCode() {
		return this.getInt(COLUMN_STATUS_CODE);
	}

	/**
	 * Start and end use the same type code as the created and updated columns, default to "0", and
	 * are read as long values.
	 */
	public long getStartsAt() {
		return this.getLong(COLUMN_STARTS_AT);		
	}

	public long getEndsAt() {
		return this.getLong(COLUMN_ENDS_AT);
	}

	public int getId() {
		return this.getInt(COLUMN_ID);
	}
	
	public double getLatitude() {
		return this.getDouble(COLUMN_LATITUDE);
	}
	
	public double getLongitude() {
		return this.getDouble(COLUMN_LONGITUDE);
	}

    
    
}
