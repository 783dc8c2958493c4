/*
 * Maps the polygons table, with one point per row holding an index, latitude and longitude under a
 * primary key id. compareTo orders points by index from highest to lowest.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class Polygon extends ModelAbstract implements Comparable<Polygon> {

	private static final long serialVersionUID = 1L;

	public Polygon() {
		super(NAME);
	}

	public static final String NAME = "polygons";
	public static final String COLUMN_ID = "polygon_id";
	public static final String COLUMN_RESORT_ID = "polygon_resort_id";
	public static final String COLUMN_INDEX = "polygon_index";
	public static final String COLUMN_LATITUDE = "polygon_latitude";
	public static final String COLUMN_LONGITUDE = "polygon_longitude";

	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_INDEX).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LATITUDE).setColumnType(3).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LONGITUDE).setColumnType(3).setDefaultValue("0"));
	}

	@Override
	public Polygon getInstance() {
		return new Polygon();
	}

	@Override
	public int compareTo(Polygon another) {
		// Subtracts this index from the other's, which reverses the natural order. With this at 2
		// and another at 5, the result is 3, a positive value, so the point with index 5 sorts
		// before the one with index 2.
		return another.getInt(COLUMN_INDEX) - this.getInt(COLUMN_INDEX);
	}

}
