/*
 * Describes adventure_action_item rows, each tied to an AdventureAction through the action id
 * foreign key. A row holds a group, an element, a count, and a location with a radius. init
 * declares the columns and the getters read each one back, with the count and coordinates
 * defaulting to "0" in the table. ActionItemId rows reference this model's id.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class AdventureActionItem extends ModelAbstract {

	private static final long	serialVersionUID				= -6598802800616854682L;
	public static final String	NAME							= "adventure_action_item";

	public static final String	COLUMN_ID						= NAME + "_id";

	public static final String	COLUMN_ACTION_ID				= NAME + "_action_id";

	public static final String	COLUMN_GROUP					= NAME + "_group";

	public static final String	COLUMN_ELEMENT					= NAME + "_element";
	public static final String	COLUMN_COUNT					= NAME + "_count";
	public static final String	COLUMN_LATITUDE					= NAME + "_latitude";
	public static final String	COLUMN_LONGITUDE				= NAME + "_longitude";
	public static final String	COLUMN_RADIUS					= NAME + "_radius";

	public AdventureActionItem() {
		super(NAME);
	}

	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ACTION_ID).setColumnType(0).setForeignKey(AdventureAction.NAME, AdventureAction.COLUMN_ID).setDefaultValue("0"));
		// Group and element are text columns with no default value.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_GROUP).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ELEMENT).setColumnType(2));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_COUNT).setColumnType(0).setDefaultValue("0"));
		// Latitude, longitude and radius share one type code and default to "0". A row stored
		// without a location therefore holds 0,0 with radius 0, the same values a real point at
		// those coordinates would have.
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LATITUDE).setColumnType(3).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LONGITUDE).setColumnType(3).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_RADIUS).setColumnType(3).setDefaultValue("0"));
	}

	@Override
	public ModelAbstract getInstance() {
		return new AdventureActionItem();
	}

	/** getters */

	public int getId() {
		return this.getInt(COLUMN_ID);
	}

	public int getAdventureActionId() {
		return this.getInt(COLUMN_ACTION_ID);
	}

	public String getGroup() {
		return this.getString(COLUMN_GROUP);
	}

	public String getElement() {
		return this.getString(COLUMN_ELEMENT);
	}

	public int getCount() {
		return this.getInt(COLUMN_COUNT);
	}

	public double getLongitude() {
		return this.getDouble(COLUMN_LONGITUDE);
	}

	public double getLatitude() {
		return this.getDouble(COLUMN_LATITUDE);
	}

	public double getRadius() {
		return this.getDouble(COLUMN_RADIUS);
	}
}
