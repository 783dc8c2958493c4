/*
 * Adapts one TrackerStatistics record to ITrackerStatisticsHelper so TrackerCalculatorHelper can
 * update it. Most methods pass straight through to the record. The start time is routed through
 * TrackerCalculatorHelper so it is only set once, and the average speed is recomputed from this
 * object's own distance, total time and top speed. Distance, total time and vertical metres are
 * read by column name, using the same names the calculator appends to.
 */
package com.lorvidor.android.corelibrary.tracker.utils;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.lorvidor.android.corelibrary.database.models.TrackerStatistics;

public class TrackerStatisticsHelper implements ITrackerStatisticsHelper {

	private TrackerStatistics mTrackerStatisticsNotSaved;

	public TrackerStatisticsHelper(TrackerStatistics statisticsHelper) {
		mTrackerStatisticsNotSaved = statisticsHelper;
	}

	@Override
	public double getAvgSpeed() {
		return mTrackerStatisticsNotSaved.getAvgSpeed();
	}

	@Override
	public void setAvgSpeed(double avgSpeed) throws ColumnNotFoundException {
		mTrackerStatisticsNotSaved.setAvgSpeed(avgSpeed);
	}

	@Override
	public long getStartTime() {
		return mTrackerStatisticsNotSaved.getStartTime();
	}

	@Override
	public ModelAbstract setStartTime(long startTime) {
		return TrackerCalculatorHelper.setStartTime(startTime, mTrackerStatisticsNotSaved);
	}

	@Override
	public long getStopTime() {
		return mTrackerStatisticsNotSaved.getStopTime();
	}

	/**
	 * Unlike the interface declaration, this prints a ColumnNotFoundException instead of throwing
	 * it.
	 */
	@Override
	public void setStopTime(long stopTime) {
		try {
			mTrackerStatisticsNotSaved.setStopTime(stopTime);
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void calculateAvgSpeed() {
		// Reads distance, total time and top speed back through this helper, so those values must
		// be updated first for the average to reflect the latest fix.
		double calculateAvgSpeed = TrackerCalculatorHelper.calculateAvgSpeed(this);
		try {
			mTrackerStatisticsNotSaved.setAvgSpeed(calculateAvgSpeed);
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not part of the interface; callers need this concrete type to reach it.
	 */
	public void setAltitudeTotal(double altitudeTotal) throws ColumnNotFoundException {
		mTrackerStatisticsNotSaved.setAltitudeTotal(altitudeTotal);
	}

	@Override
	public void setPauseEnterTime(long currentTime) throws ColumnNotFoundException {
		mTrackerStatisticsNotSaved.setValue("tracker_statistics_pause_enter_time", currentTime);
	}

	@Override
	public void tickTime() {
		try {
			mTrackerStatisticsNotSaved.appendValue("tracker_statistics_total_time", 1000L);
		} catch (ColumnNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTopSpeed(double calculateTopSpeed) throws ColumnNotFoundException {
		mTrackerStatisticsNotSaved.setTopSpeed(calculateTopSpeed);
	}

	@Override
	public double getTopSpeed() {
		return mTrackerStatisticsNotSaved.getTopSpeed();
	}

	@Override
	public void setTopAltitude(double topAltitude) throws ColumnNotFoundException {
		mTrackerStatisticsNotSaved.setTopAltitude(topAltitude);
	}

	@Override
	public double getTopAltitude() {
		return mTrackerStatisticsNotSaved.getTopAltitude();
	}

	@Override
	public long getTotalTime() {
		// Returned in milliseconds, as tickTime adds 1000 per call.
		return mTrackerStatisticsNotSaved.getLong("tracker_statistics_total_time");
	}

	@Override
	public void appendValue(String columnName, double value) throws ColumnNotFoundException {
		mTrackerStatisticsNotSaved.appendValue(columnName, value);
	}

	@Override
	public double getDistanceTotal() {
		return mTrackerStatisticsNotSaved.getDouble("tracker_statistics_distance_total");
	}


	@Override
	public void setDistanceTotal(double totalDistance) throws ColumnNotFoundException {
		mTrackerStatisticsNotSaved.setDistanceTotal(totalDistance);

	}

	@Override
	public double getVerticalMeterTotal() {
		return mTrackerStatisticsNotSaved.getDouble("tracker_statistics_altitude_total");
	}

	@Override
	public double getVerticalMeterPiste() {
		return mTrackerStatisticsNotSaved.getDouble("tracker_statistics_altitude_down");
	}

	@Override
	public double getVerticalMeterLift() {
		return mTrackerStatisticsNotSaved.getDouble("tracker_statistics_altitude_up");
	}
}
