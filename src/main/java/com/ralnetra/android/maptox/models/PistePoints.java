/*
 * Maps the piste_points table, with one row per point of a piste: its index, latitude and
 * longitude. Rows link to Piste by its piste id. compareTo lets a list of points be sorted by
 * index in ascending order.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;

public class PistePoints extends ModelAbstract implements Comparable<PistePoints> {

	private static final long serialVersionUID = 1L;

	public PistePoints() {
		super(NAME);
	}

	public static final String NAME = "piste_points";
	public static final String COLUMN_AUTO_ID = "piste_points_id";
	public static final String COLUMN_PISTE_ID = "piste_points_piste_id";
	public static final String COLUMN_RESORT_ID = "piste_points_resort_id";
	public static final String COLUMN_INDEX = "piste_points_polygon_index";
	public static final String COLUMN_LATITUDE = "piste_points_polygon_latitude";
	public static final String COLUMN_LONGITUDE = "piste_points_polygon_longitude";

	@Override
	protected void init() {
		addColumn(getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(0).setPrimaryKey());
		addColumn(getColumnDescriptor().setColumnName(COLUMN_PISTE_ID).setColumnType(0).setForeignKey(Piste.NAME, Piste.COLUMN_PISTE_ID).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_INDEX).setColumnType(0).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LATITUDE).setColumnType(3).setDefaultValue("0"));
		addColumn(getColumnDescriptor().setColumnName(COLUMN_LONGITUDE).setColumnType(3).setDefaultValue("0"));
	}

	@Override
	public PistePoints getInstance() {
		return new PistePoints();
	}

	@Override
	public int compareTo(PistePoints another) {
		// Compares the index column as longs using explicit branches rather than subtraction. For
		// example, indexes 3 and 7 give -1, so 3 sorts first, and equal indexes give 0.
		return this.getLong(COLUMN_INDEX) < another.getLong(COLUMN_INDEX) ? -1 : this.getLong(COLUMN_INDEX) == another.getLong(COLUMN_INDEX) ? 0 : 1;
	}

}
