/*
 * Helpers for TrackerStatistics models. One copies every statistics field from one record to
 * another, and the other turns a model into a summary query by replacing column expressions with
 * SQL aggregates.
 */
package com.lorvidor.android.corelibrary.tracker.utils;

import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.lorvidor.android.corelibrary.database.models.TrackerStatistics;

public class TrackerUtils {

	/**
	 * Copies eleven fields in order; a ColumnNotFoundException stops the copy part way, leaving
	 * the earlier fields already written on toBeSet.
	 */
	public static void setTrackerStatistics(TrackerStatistics toBeSet, TrackerStatistics toSetFrom) throws ColumnNotFoundException {
		toBeSet.setAvgSpeed(toSetFrom.getAvgSpeed());
		toBeSet.setTopSpeed(toSetFrom.getTopSpeed());
		toBeSet.setDistanceTotal(toSetFrom.getDistanceTotal());
		toBeSet.setStartTime(toSetFrom.getStartTime());
		toBeSet.setStopTime(toSetFrom.getStopTime());
		toBeSet.setPauseEnterTime(toSetFrom.getPauseEnterTime());
		toBeSet.setTotalTime(toSetFrom.getTotalTime());
		toBeSet.setTopAltitude(toSetFrom.getTopAltitude());
		toBeSet.setAltitudeUp(toSetFrom.getAltitudeUp());
		toBeSet.setAltitudeDown(toSetFrom.getAltitudeDown());
		toBeSet.setAltitudeTotal(toSetFrom.getAltitudeTotal());
	}

	/**
	 * Adds aggregate (SUM / MAX) column expressions to the given statistics model.
	 *
	 * @param trackerStatistics - modified in place, no need to return it
	 * @throws ColumnNotFoundException
	 */
	public static void getTrackerSummaryForPinCheck(final int userId, TrackerStatistics trackerStatistics) throws ColumnNotFoundException {

		// Each call looks up the column descriptor by name, sets its expression to an aggregate
		// such as SUM(tracker_statistics_altitude_down) and registers it as a custom column, so a
		// query over several rows returns one summed value per column.
		trackerStatistics.addCustomColumn(trackerStatistics.getColumnDescriptorByName("tracker_statistics_altitude_down")
				.setColumnExpression(new StringBuffer("SUM(").append("tracker_statistics_altitude_down").append(")").toString()));

		trackerStatistics.addCustomColumn(trackerStatistics.getColumnDescriptorByName("tracker_statistics_altitude_up")
				.setColumnExpression(new StringBuffer("SUM(").append("tracker_statistics_altitude_up").append(")").toString()));

		trackerStatistics.addCustomColumn(trackerStatistics.getColumnDescriptorByName("tracker_statistics_altitude_total")
				.setColumnExpression(new StringBuilder("SUM(").append("tracker_statistics_altitude_total").append(")").toString()));

		// Top altitude is aggregated with MAX, giving the highest value across rows rather than a
		// sum.
		trackerStatistics.addCustomColumn(trackerStatistics.getColumnDescriptorByName("tracker_statistics_top_altitude")
				.setColumnExpression(new StringBuilder("MAX(").append("tracker_statistics_top_altitude").append(")").toString()));

		trackerStatistics.addCustomColumn(trackerStatistics.getColumnDescriptorByName("tracker_statistics_distance_total")
				.setColumnExpression(new StringBuilder("SUM(").append("tracker_statistics_distance_total").append(")").toString()));

		// Total time is summed like the other totals; average speed and top speed get no aggregate
		// here.
		trackerStatistics.addCustomColumn(trackerStatistics.getColumnDescriptorByName("tracker_statistics_total_time")
				.setColumnExpression(new StringBuilder("SUM(").append("tracker_statistics_total_time").append(")").toString()));
	}
}
