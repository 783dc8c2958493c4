/*
 * Pushes tracker statistics into a TrackerAdapter as formatted strings, one setValue per tile.
 * clearAdapterValuesData writes placeholder pattern strings, setAdapterValuesData reads seven
 * values from a model by column key, and setAdapterAvgSpeedData updates only the average speed
 * tile. Every public method does nothing when the adapter is null.
 */
package com.lorvidor.android.corelibrary.tracker.ui;

import android.view.View;

import com.dalvezo.orm.ModelAbstract;

import java.text.DecimalFormat;

public abstract class ViewHelper {

	public static void setVisibleTilesUserProfile(TrackerAdapter adapter) {
		if (adapter != null) {
			// INVISIBLE hides the tile but keeps its layout space, unlike GONE.
			adapter.setTileVisibility(TrackerEnumTiles.CURRENT_SPEED, View.INVISIBLE);
		}
	}

	public static void clearAdapterValuesData(TrackerAdapter adapter) {
		if (adapter != null) {
			// The pattern strings act as displayed zeros: "0.0" for distance and "0" for the rest.
			// This matches the precision that setAdapterValuesData uses for each tile.
			String defaultPointValue = TrackerEnumTiles.DECIMAL_ONE_FRACTION_DIGIT;
			String defaultValue = TrackerEnumTiles.DECIMAL_NO_FRACTION_DIGIT;
			adapter.setValue(TrackerEnumTiles.DISTANCE_TOTAL, defaultPointValue);
			adapter.setValue(TrackerEnumTiles.ALTITUDE_TOTAL, defaultValue);
			adapter.setValue(TrackerEnumTiles.TOP_SPEED, defaultValue);
			adapter.setValue(TrackerEnumTiles.AVG_SPEED, defaultValue);
			adapter.setValue(TrackerEnumTiles.ALTITUDE_UP, defaultValue);
			adapter.setValue(TrackerEnumTiles.ALTITUDE_DOWN, defaultValue);
			adapter.setValue(TrackerEnumTiles.TOP_ALTITUDE, defaultValue);
			adapter.setValue(TrackerEnumTiles.CURRENT_SPEED, defaultValue);
		}
	}

	/**
	 * CURRENT_SPEED is not written here and keeps whatever it had. A null dataHolder changes
	 * nothing, so callers that want zeros call clearAdapterValuesData.
	 */
	public static void setAdapterValuesData(TrackerAdapter adapter, ModelAbstract dataHolder) {
		if (adapter != null && dataHolder != null) {
			// No rounding mode is set, so DecimalFormat's default HALF_EVEN applies. An exact
			// 12.25 shows "12.2" here but "12.3" in UserProfileUiHelper.
			DecimalFormat formatDecimal = new DecimalFormat(TrackerEnumTiles.DECIMAL_ONE_FRACTION_DIGIT);
			setDoubleTrackerDoubleValues(adapter, TrackerEnumTiles.DISTANCE_TOTAL, dataHolder.getDouble("tracker_statistics_distance_total"), formatDecimal);
			DecimalFormat formatDecimalNoFraction = new DecimalFormat(TrackerEnumTiles.DECIMAL_FORMAT_NO_FRACTION);
			setDoubleTrackerDoubleValues(adapter, TrackerEnumTiles.ALTITUDE_TOTAL, dataHolder.getDouble("tracker_statistics_altitude_total"), formatDecimalNoFraction);

			// Both speeds are read before any tile is written and then pass through
			// setSpeedTrackerValues, which only forwards them.
			double topSpeed = dataHolder.getDouble("tracker_statistics_top_speed");
			double avgSpeed = dataHolder.getDouble("tracker_statistics_avg_speed");

			setSpeedTrackerValues(topSpeed, TrackerEnumTiles.TOP_SPEED, adapter, formatDecimalNoFraction);
			setSpeedTrackerValues(avgSpeed, TrackerEnumTiles.AVG_SPEED, adapter, formatDecimalNoFraction);

			setDoubleTrackerDoubleValues(adapter, TrackerEnumTiles.ALTITUDE_UP, dataHolder.getDouble("tracker_statistics_altitude_up"), formatDecimalNoFraction);
			setDoubleTrackerDoubleValues(adapter, TrackerEnumTiles.ALTITUDE_DOWN, dataHolder.getDouble("tracker_statistics_altitude_down"), formatDecimalNoFraction);
			setDoubleTrackerDoubleValues(adapter, TrackerEnumTiles.TOP_ALTITUDE, dataHolder.getDouble("tracker_statistics_top_altitude"), formatDecimalNoFraction);
		}
	}

	public static void setAdapterAvgSpeedData(TrackerAdapter adapter, double avgSpeed) {
		if (adapter != null) {
			DecimalFormat formatDecimalNoFraction = new DecimalFormat(TrackerEnumTiles.DECIMAL_FORMAT_NO_FRACTION);
			setSpeedTrackerValues(avgSpeed, TrackerEnumTiles.AVG_SPEED, adapter, formatDecimalNoFraction);
		}
	}

	private static void setSpeedTrackerValues(double value, TrackerEnumTiles trackerEnumTile, TrackerAdapter adapter, DecimalFormat formatDecimal) {
		setDoubleTrackerDoubleValues(adapter, trackerEnumTile, value, formatDecimal);
	}

	/**
	 * Every formatted value reaches the adapter through this one call.
	 */
	private static void setDoubleTrackerDoubleValues(TrackerAdapter adapter, TrackerEnumTiles item, double value, DecimalFormat formatDecimal) {
		adapter.setValue(item, formatDecimal.format(value));
	}
}
