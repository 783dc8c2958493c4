/*
 * Merges one statistics row from dataHolder into the running totals shown on screen, one column at
 * a time. Distances, vertical metres and total time are summed. Top speed, top altitude and end
 * time keep the larger value, and start time keeps the earlier non-zero value. Every merge reads
 * the current UI value and writes the result back, printing and skipping a
 * ColumnNotFoundException, so repeated calls with each row build an overall summary.
 */
package com.lorvidor.android.corelibrary.tracker.utils;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.lorvidor.android.corelibrary.database.models.TrackerStatistics;

public class TrackerStatisticsUiHelper {

	/**
	 * Accumulate values from dataHolder to uiTrackerStatistics
	 *
	 * @param uiTrackerStatistics
	 *            - what you see in your screen
	 * @param dataHolder
	 *            - formed query containing statistics values
	 */

	public static void accumalateNonAverageStatisticValues(TrackerStatistics uiTrackerStatistics, ModelAbstract dataHolder) {
		maxStatisticValues(uiTrackerStatistics, "tracker_statistics_top_speed", dataHolder);
		sumStatisticDoubleValues(uiTrackerStatistics, "tracker_statistics_altitude_down", dataHolder);
		sumStatisticDoubleValues(uiTrackerStatistics, "tracker_statistics_altitude_up", dataHolder);
		sumStatisticDoubleValues(uiTrackerStatistics, "tracker_statistics_altitude_total", dataHolder);
		sumStatisticDoubleValues(uiTrackerStatistics, "tracker_statistics_distance_total", dataHolder);
		sumStatisticLongValues(uiTrackerStatistics, "tracker_statistics_total_time", dataHolder);

		// First day, morning
		minStatisticLongValues(uiTrackerStatistics, "tracker_statistics_start_time", dataHolder);

		// Last day, evening
		maxStatisticLongValues(uiTrackerStatistics, "tracker_statistics_end_time", dataHolder);

		// All time top altitude
		maxStatisticMaxValues(uiTrackerStatistics, "tracker_statistics_top_altitude", dataHolder);
	}

	/**
	 * Adds the row's value to the running double total; for example, 1.5 on screen plus 0.7 from
	 * the row gives 2.2.
	 */
	private static void sumStatisticDoubleValues(TrackerStatistics trackerStatistics, String column, ModelAbstract dataHolder) {
		double statisticValues = trackerStatistics.getDouble(column);
		statisticValues += dataHolder.getDouble(column);
		try {
			trackerStatistics.setValue(column, statisticValues);
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the double sum but with long arithmetic, used for the milliseconds of total time.
	 */
	private static void sumStatisticLongValues(TrackerStatistics trackerStatistics, String column, ModelAbstract dataHolder) {
		long statisticValues = trackerStatistics.getLong(column);
		statisticValues += dataHolder.getLong(column);
		try {
			trackerStatistics.setValue(column, statisticValues);
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only when the row's value is strictly greater, so ties and smaller values leave the
	 * screen value untouched.
	 */
	private static void maxStatisticValues(TrackerStatistics trackerStatistics, String column, ModelAbstract dataHolder) {
		double statisticValues = trackerStatistics.getDouble(column);

		double newStatisticValues = dataHolder.getDouble(column);

		if (newStatisticValues > statisticValues) {
			try {
				trackerStatistics.setValue(column, newStatisticValues);
			} catch (ColumnNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	// First day, morning (zero values are treated as unset)
	private static void minStatisticLongValues(TrackerStatistics trackerStatistics, String column, ModelAbstract dataHolder) {
		long trackerStatisticValues = trackerStatistics.getLong(column);
		long dataHolderStatisticValues = dataHolder.getLong(column);
		long statisticValues = 0;

		// Equal values, including both 0, are kept as they are.
		if (trackerStatisticValues == dataHolderStatisticValues) {
			statisticValues = trackerStatisticValues;
		} else if (trackerStatisticValues != 0 && dataHolderStatisticValues != 0) {
			// Both values are set, so the earlier one wins; for example, 300 and 200 give 200.
			statisticValues = Math.min(trackerStatisticValues, dataHolder.getLong(column));
		} else {
			// One side is 0 (unset), so the maximum picks the other; for example, 0 and 500 give
			// 500.
			statisticValues = Math.max(trackerStatisticValues, dataHolder.getLong(column));
		}

		try {
			trackerStatistics.setValue(column, statisticValues);
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
	}

	// Last day, evening
	private static void maxStatisticLongValues(TrackerStatistics trackerStatistics, String column, ModelAbstract dataHolder) {
		// Keeps the later end time and always writes it back, even when unchanged.
		long statisticValues = trackerStatistics.getLong(column);

		statisticValues = Math.max(statisticValues, dataHolder.getLong(column));

		try {
			trackerStatistics.setValue(column, statisticValues);
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
	}

	// for top altitude (altitude may be negative)
	private static void maxStatisticMaxValues(TrackerStatistics trackerStatistics, String column, ModelAbstract dataHolder) {
		double statisticValues = trackerStatistics.getDouble(column);

		// Unlike maxStatisticValues, the result is written back even when the screen value was
		// already larger.
		statisticValues = Math.max(statisticValues, dataHolder.getDouble(column));

		try {
			trackerStatistics.setValue(column, statisticValues);
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
	}
}
