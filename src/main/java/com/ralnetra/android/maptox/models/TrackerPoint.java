/*
 * Maps one recorded point to a tracker_points row. The list constructor fills the tracker id,
 * coordinates and an absolute time from a four-element list, and init registers the columns.
 * compareTo orders points by the index column, which the list constructor sets equal to the time.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;

import java.util.List;

/**
 * Represents row in database that holds single point from tracks recording.
 * Each tracker record can have many points.
 * 
 */
public class TrackerPoint extends ModelAbstract implements
		Comparable<TrackerPoint> {

	// CONSTANTS
	private static final long serialVersionUID = 1L;

	public static final String NAME = "tracker_points";

	public static final String COLUMN_AUTO_ID = "tracker_point_id";

	public static final String COLUMN_TRACKER_ID = "tracker_point_tracker_id";

	public static final String COLUMN_LONGITUDE = "tracker_point_longitude";

	public static final String COLUMN_LATITUDE = "tracker_point_latitude";

	public static final String COLUMN_ALTITUDE = "tracker_point_altitude";

	public static final String COLUMN_TIME = "tracker_point_time";

	public static final String COLUMN_INDEX = "tracker_point_index";
	
	/**
	 * This name starts with tracker_ rather than tracker_point_ like the other column names here.
	 */
	public static final String COLUMN_IS_SAVED = "tracker_is_saved";

	// OTHER METHODS
	public TrackerPoint() {
		super(NAME);
	}

	/**
	 * The list must hold at least four values in the order longitude, latitude, altitude, offset.
	 * Fewer raise IndexOutOfBoundsException, and a null entry fails when unboxed to double.
	 */
	public TrackerPoint(List<Double> point, long timestampFirstPoint, long trackerId)
        throws ColumnNotFoundException {
		super(NAME);
		
		setValue(COLUMN_TRACKER_ID, trackerId);
		double longitude =  point.get(0);
		setValue(COLUMN_LONGITUDE, longitude);
		double latitude =  point.get(1);
		setValue(COLUMN_LATITUDE, latitude);
		double altitude =  point.get(2);
		setValue(COLUMN_ALTITUDE, altitude);
		// fourth value is the offset in seconds from the first point
		long t = (long) (Double.valueOf(point.get(3)) * 1000);
		// With timestampFirstPoint 1000000 and an offset of 2.5007, the cast truncates 2500.7 to
		// 2500, giving a time of 1002500.
		long time =  timestampFirstPoint + t;
		setValue(COLUMN_TIME, time);
		// The index is set to the same value as the time, so sorting such points with compareTo
		// orders them by time.
		setValue(COLUMN_INDEX, time);
		// Points built from a list are flagged with 1, while the column's registered default is 0.
		setValue(COLUMN_IS_SAVED, 1);
	}
	
	@Override
	protected void init() {
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_AUTO_ID)
				.setColumnType(1).setPrimaryKey());
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_TRACKER_ID)
				.setColumnType(1)
				.setForeignKey(Tracker.NAME, Tracker.COLUMN_ID)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_ALTITUDE)
				.setColumnType(3)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_LONGITUDE)
				.setColumnType(3)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_LATITUDE)
				.setColumnType(3)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_TIME)
				.setColumnType(1)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_INDEX)
				.setColumnType(1)
				.setDefaultValue("0"));
		addColumn(getColumnDescriptor()
				.setColumnName(COLUMN_IS_SAVED)
				.setColumnType(0)
				.setDefaultValue("0"));
	}

	@Override
	public TrackerPoint getInstance() {
		return new TrackerPoint();
	}

	@Override
	public int compareTo(TrackerPoint another) {
		// Uses explicit less-than and equality tests instead of subtraction, so two large long
		// indexes cannot overflow into the wrong sign.
		return this.getLong(COLUMN_INDEX) < another.getLong(COLUMN_INDEX) ? -1
				: this.getLong(COLUMN_INDEX) == another.getLong(COLUMN_INDEX) ? 0 : 1;
	}
	
	public double getLatitude() {
		return this.getDouble(COLUMN_LATITUDE);
	}

	public double getLongitude() {
		return this.getDouble(COLUMN_LONGITUDE);
	}
	
}
