/*
 * Holds the fallback values TrackerSharedPreferencesManager returns when no preference is stored,
 * the filter-cause tags written into GpsLocationPointResult, and switches for test configuration.
 * Distances are in metres, times in milliseconds, and speeds in km/h, which the listener converts
 * to m/s.
 */
package com.lorvidor.android.corelibrary.tracker.configs;

public class TrackerConstants {

    /**
     * Normal Configurations
     */
    public static final long LOCATION_MIN_TIME = 1000; // In milliseconds (1s)
    /**
     * Used for the pre-filter, for the plausibility check, and for the spacing of saved points.
     */
    public static final float LOCATION_MIN_DISTANCE_METERS = 10;
    public static final float LOCATION_MIN_VALID_POINT_DISTANCE_METERS = 20;
    /**
     * In km/h; the listener divides it by 3.6.
     */
    public static final float MAX_SPEED = 100;
    public static final float MAX_SPEED_OFFSET = 10;


    /**
     * Number of altitudes averaged per fix, counting the current one.
     */
    public static final int TRACKER_ALTITUDE_MAX_SAMPLE_SIZE = 10;
    public static final double TRACKER_FLUCTUATION_MAX_DELTA_ALTITUDE = 10;
    public static final double TRACKER_FLUCTUATION_MAX_DISTANCE = 50;
    /**
     * Despite the name, this is the default upper limit on the reported accuracy radius.
     */
    public static final float TRACKER_LOCATION_MIN_ACCURACY = 20f;
    /**
     * Zero means any non-zero altitude change updates vertical meters.
     */
    public static final double MIN_ALTITUDE_DIFF_FOR_CALCULATION = 0.0;


    /**
     * Some of these tags have the measured value appended after a space.
     */
    public static final String LOG_FILTER_CAUSE_MAX_ACCURACY = "accuracyFilter";
    public static final String LOG_FILTER_CAUSE_NO_ALTITUDE = "noAltitude";
    public static final String LOG_FILTER_CAUSE_LAST_POINT_DISTANCE_MIN = "lastPointDistanceMin";
    public static final String LOG_FILTER_CAUSE_LAST_POINT_DISTANCE_MAX = "lastPointDistanceMax";
    public static final String LOG_FILTER_CAUSE_MAX_ALTITUDE_DIFF = "maxAltitudeDiff";
    public static final String LOG_FILTER_CAUSE_LAST_VALID_POINT_DISTANCE = "lastValidPointDistance";
    public static final String LOG_FILTER_CAUSE_MAX_SPEED = "maxSpeed";
    public static final String LOG_FILTER_CAUSE_MIN_DIFF_SPEED = "minDiffSpeed";
    public static final String LOG_FILTER_CAUSE_TIME_OFFSET = "timeBetweenPoints";


    /**
     * GPS Configuration for test
     */
    // Switch between normal mode and GPS test configuration
    public static final boolean GPS_TEST_CONFIGURATION_ON = false;
    /**
     * Controls only whether the no-altitude and too-close causes are recorded.
     */
    public static final boolean ENABLE_GPS_TEST_CONFIGURATION_LOGGING = true;
}
