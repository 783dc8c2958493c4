/*
 * Describes area_box rows holding a center point, a layer, visibility, region and tracking flags,
 * and timestamps. It also keeps one value that is not a column: a distance that callers set and
 * read through the currently-set-distance accessors. equals and hashCode both depend only on the
 * id column. Two instances loaded for the same row therefore count as the same box in hash sets
 * and maps.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class AreaBox extends ModelAbstract {

	private static final long serialVersionUID = -4885420068152341791L;

	public static final String	NAME					= "area_box";
	
	// Columns
	public static final String	COLUMN_ID				= "area_box_id";
	public static final String	COLUMN_CREATED_AT		= "area_box_created_at";
	public static final String	COLUMN_UPDATED_AT		= "area_box_updated_at";
	
	public static final String	COLUMN_VISIBLE			= "area_box_visible";
	public static final String  COLUMN_IS_REGION		= "area_box_is_region";
	
	public static final String	COLUMN_CENTER_LATITUDE	= "area_box_center_latitude";
	public static final String	COLUMN_CENTER_LONGITUDE	= "area_box_center_longituder";
	
	public static final String	COLUMN_RESORT_AREA_ID	= "area_box_resort_area_id";
	public static final String	COLUMN_SHOULD_TRACK		= "area_box_should_track";
	public static final String	COLUMN_SESSION_RECORD_ID	= "area_box_session_record_id";
	public static final String	COLUMN_LAYER			 = "area_box_layer";

	/**
	 * Not declared in init, so this value lives only on this object and is not among the stored
	 * columns.
	 */
	private double mCurrentDistance;
	
	public double getCurrentlySetDistance() {
		return mCurrentDistance;
	}

	public void setCurrentlySetDistance(double mCurrentlySetDistance) {
		this.mCurrentDistance = mCurrentlySetDistance;
	}



	public AreaBox()
	{
		super(NAME);
		
	}
	
	@Override
	protected void init()
	{
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_RESORT_AREA_ID).setColumnType(0).setDefaultValue("0"));
		// Should-track and session record id default to -1, not the "0" used by the other columns
		// with this type code.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_SHOULD_TRACK).setColumnType(0).setDefaultValue(String.valueOf(-1)));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_SESSION_RECORD_ID).setColumnType(0).setDefaultValue(String.valueOf(-1)));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LAYER).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_CENTER_LATITUDE).setColumnType(3).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_CENTER_LONGITUDE).setColumnType(3).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_CREATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_UPDATED_AT).setColumnType(1).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_VISIBLE).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_IS_REGION).setColumnType(0).setDefaultValue("0"));

	}
	
	@Override
	public AreaBox getInstance()
	{
		// The return type is AreaBox rather than ModelAbstract, so callers get the subtype without
		// a cast.
		return new AreaBox();
	}	


	@Override
	public int hashCode() {
		// Adding 31 to the id keeps the hash consistent with equals, which compares ids only. For
		// example, id 5 gives 36, and every box with id 5 gives that same hash.
		return getInt(COLUMN_ID) + 31;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		// Comparing exact classes means a subclass of AreaBox never equals an AreaBox, even when
		// the ids match.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		
		AreaBox other = (AreaBox) obj;
		
		if(this.getInt(COLUMN_ID) != other.getInt(COLUMN_ID))
		{
			return false;
		}
		
		return true;
	}
	
	
	public int getLayer()
	{
		return this.getInt(COLUMN_LAYER);
	}
	
	public long getUpdatedAt()
	{
		return this.getLong(COLUMN_UPDATED_AT);
	}



	
	
}
