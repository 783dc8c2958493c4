/*
 * Stores the tracker's filter thresholds in the app's default SharedPreferences. Each getter falls
 * back to a TrackerConstants value when nothing is stored. TrackerLocationListener calls the
 * getters on every fix, so a setter's value applies from the next fix onward.
 */
package com.lorvidor.android.corelibrary.tracker.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class TrackerSharedPreferencesManager {

    /**
     * Each key must always be written with the same type; SharedPreferences throws
     * ClassCastException when, for example, getFloat reads a key stored as an int.
     */
    private final static String MIN_TIME_GAP = "min_time_gap";
    private final static String MIN_DISTANCE_FROM_LAST_POINT = "min_distance_from_last_point";
    private final static String LOCATION_MIN_VALID_POINT_DISTANCE_METERS = "location_min_valid_point_distance_meters";
    private final static String NUMBER_OF_SMOOTHED_POINTS = "number_of_smoothed_points";
    private final static String MAX_SPEED = "max_speed";
    private final static String MAX_SPEED_DIFFERENCE_FROM_LAST_POINT = "max_speed_difference_from_last_point";
    private final static String MAX_HORIZONTAL_DISTANCE_FROM_LAST_POINT = "max_horizontal_distance_from_last_point";
    private final static String MAX_VERTICAL_DISTANCE_FROM_LAST_POINT = "max_vertical_distance_from_last_point";
    private final static String MIN_VERTICAL_DISTANCE_FROM_LAST_VALID_ALTITUDE_POINT = "min_vertical_distance_from_last_valid_altitude_point";
    private final static String MAX_ACCURACY = "max_accuracy";

    private SharedPreferences mSharedPreferences = null;

    public TrackerSharedPreferencesManager(Context context) {
        // This is the application-wide default file, so these keys share it with any other
        // preferences the app keeps there.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Minimum distance from the last valid fix; closer fixes are rejected as implausible.
     */
    public float getMinValidPointDistance() {
        return mSharedPreferences.getFloat(LOCATION_MIN_VALID_POINT_DISTANCE_METERS,
                TrackerConstants.LOCATION_MIN_VALID_POINT_DISTANCE_METERS);
    }

    public void setMinValidPointDistance(float metersValue) {
        // commit writes synchronously on the calling thread; its boolean result is ignored, as in
        // every setter here.
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putFloat(LOCATION_MIN_VALID_POINT_DISTANCE_METERS, metersValue);
        preferenceEditor.commit();
    }

    /**
     * Compared with the difference between two Location times, so the value is in milliseconds.
     */
    public long getMinTimeGap() {
        return mSharedPreferences.getLong(MIN_TIME_GAP,
                TrackerConstants.LOCATION_MIN_TIME);
    }

    public void setMinTimeGap(long milliseconds) {
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putLong(MIN_TIME_GAP, milliseconds);
        preferenceEditor.commit();
    }

    /**
     * One value serves three checks: the pre-filter, the plausibility check, and the spacing of
     * saved points.
     */
    public float getMinHorizontalDistanceFromLastPoint() {
        return mSharedPreferences.getFloat(MIN_DISTANCE_FROM_LAST_POINT,
                TrackerConstants.LOCATION_MIN_DISTANCE_METERS);
    }

    public void setMinHorizontalDistanceFromLastPoint(float metersValue) {
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putFloat(MIN_DISTANCE_FROM_LAST_POINT, metersValue);
        preferenceEditor.commit();
    }

    /**
     * Fixes whose accuracy radius is larger than this are rejected before any processing.
     */
    public float getMaxAccuracy() {
        return mSharedPreferences.getFloat(MAX_ACCURACY,
                TrackerConstants.TRACKER_LOCATION_MIN_ACCURACY);
    }

    public void setMaxAccuracy(float metersValue) {
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putFloat(MAX_ACCURACY, metersValue);
        preferenceEditor.commit();
    }

    /**
     * Widened to float because the constant is a double.
     */
    public float getMaxHorizontalDistanceFromLastPoint() {
        return mSharedPreferences.getFloat(MAX_HORIZONTAL_DISTANCE_FROM_LAST_POINT,
                (float) TrackerConstants.TRACKER_FLUCTUATION_MAX_DISTANCE);
    }

    public void setMaxHorizontalDistanceFromLastPoint(float metersValue) {
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putFloat(MAX_HORIZONTAL_DISTANCE_FROM_LAST_POINT, metersValue);
        preferenceEditor.commit();
    }

    /**
     * Must be at least 1 for the altitude smoothing to work; the parameter of the matching setter
     * is a point count despite its name.
     */
    public int getNumberOfSmoothedPoints() {
        return mSharedPreferences.getInt(NUMBER_OF_SMOOTHED_POINTS,
                TrackerConstants.TRACKER_ALTITUDE_MAX_SAMPLE_SIZE);
    }

    public void setNumberOfSmoothedPoints(int metersValue) {
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putInt(NUMBER_OF_SMOOTHED_POINTS, metersValue);
        preferenceEditor.commit();
    }

    /**
     * Largest allowed altitude change from the previous fix, measured after smoothing.
     */
    public float getMaxVerticalDistanceFromLastPoint() {
        return mSharedPreferences.getFloat(MAX_VERTICAL_DISTANCE_FROM_LAST_POINT,
                (float) TrackerConstants.TRACKER_FLUCTUATION_MAX_DELTA_ALTITUDE);
    }

    public void setMaxVerticalDistanceFromLastPoint(float metersValue) {
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putFloat(MAX_VERTICAL_DISTANCE_FROM_LAST_POINT, metersValue);
        preferenceEditor.commit();
    }

    /**
     * Altitude change from the last altitude reference needed before vertical meters are counted.
     */
    public float getMinVerticalDistanceFromLastValidAltitudePoint() {
        return mSharedPreferences.getFloat(MIN_VERTICAL_DISTANCE_FROM_LAST_VALID_ALTITUDE_POINT,
                (float) TrackerConstants.MIN_ALTITUDE_DIFF_FOR_CALCULATION);
    }

    public void setMinVerticalDistanceFromLastValidAltitudePoint(float metersValue) {
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putFloat(MIN_VERTICAL_DISTANCE_FROM_LAST_VALID_ALTITUDE_POINT, metersValue);
        preferenceEditor.commit();
    }

    /**
     * In km/h; compared with Location speeds only after division by 3.6.
     */
    public float getMaxSpeed() {
        return mSharedPreferences.getFloat(MAX_SPEED,
                TrackerConstants.MAX_SPEED);
    }

    public void setMaxSpeed(float speedValue) {
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putFloat(MAX_SPEED, speedValue);
        preferenceEditor.commit();
    }

    /**
     * Largest allowed speed change from the previous fix, in km/h.
     */
    public float getMaxSpeedDifferenceLastPoint() {
        return mSharedPreferences.getFloat(MAX_SPEED_DIFFERENCE_FROM_LAST_POINT,
                TrackerConstants.MAX_SPEED_OFFSET);
    }

    public void setMaxSpeedDifferenceLastPoint(float speedValue) {
        SharedPreferences.Editor preferenceEditor = mSharedPreferences.edit();
        preferenceEditor.putFloat(MAX_SPEED_DIFFERENCE_FROM_LAST_POINT, speedValue);
        preferenceEditor.commit();
    }
}
