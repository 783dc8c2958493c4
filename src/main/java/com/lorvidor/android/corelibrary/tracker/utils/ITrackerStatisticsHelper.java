/*
 * Defines the operations on one tracker statistics record that the calculator helpers call:
 * reading and writing speeds, times, top values, distance and vertical metres, adding to a named
 * column, advancing the timer and recomputing the average speed. Setters may throw
 * ColumnNotFoundException when the backing column is missing.
 */
package com.lorvidor.android.corelibrary.tracker.utils;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;

public interface ITrackerStatisticsHelper {

	public double getAvgSpeed();

	public void setAvgSpeed(double avgSpeed) throws ColumnNotFoundException;

	public long getStartTime();

	public ModelAbstract setStartTime(long startTime);

	public long getStopTime();

	public void setStopTime(long stopTime) throws ColumnNotFoundException;

	public void calculateAvgSpeed();

	public void setPauseEnterTime(long currentTime) throws ColumnNotFoundException;

	public void tickTime();

	public void setTopSpeed(double calculateTopSpeed) throws ColumnNotFoundException;

	public double getTopSpeed();

	public void setTopAltitude(double topAltitude) throws ColumnNotFoundException;

	public double getTopAltitude();

	public long getTotalTime();

	/**
	 * Adds value to the current value of the named column rather than replacing it.
	 */
	public void appendValue(String columnName, double value) throws ColumnNotFoundException;

	public double getDistanceTotal();

	public void setDistanceTotal(double totalDistance) throws ColumnNotFoundException;

	public double getVerticalMeterTotal();

	public double getVerticalMeterPiste();

	public double getVerticalMeterLift();
}
