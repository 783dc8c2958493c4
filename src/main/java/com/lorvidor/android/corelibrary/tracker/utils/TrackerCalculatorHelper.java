/*
 * Applies new location readings to a statistics record through ITrackerStatisticsHelper. Speeds in
 * metres per second become km/h and can raise the top speed, distances in metres are added as
 * kilometres, and altitude deltas are added unchanged to the total, up or down column. Top values
 * are only written when the new reading is strictly larger. Each update prints any exception and
 * carries on, so a missing column leaves that value unchanged instead of stopping tracking.
 * Average speed is derived from the stored distance and total time and capped by the stored top
 * speed.
 */
package com.lorvidor.android.corelibrary.tracker.utils;

import com.dalvezo.orm.ModelAbstract;
import com.lorvidor.android.corelibrary.database.models.TrackerStatistics;

public class TrackerCalculatorHelper {

    public static void calculateTopAltitude(final double topAltitude, final ITrackerStatisticsHelper trackerStatistics) {

        try {
            double currentTopAltitude = trackerStatistics.getTopAltitude();
            if (Double.compare(topAltitude, currentTopAltitude) > 0) {
                trackerStatistics.setTopAltitude(topAltitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Top speed is updated before the average is recomputed because the average is capped by the
     * top speed it reads back; a reading of 10 m/s becomes 36 km/h.
     */
    public static void calculateSpeed(double speedMeterPerSecond, final ITrackerStatisticsHelper trackerStatistics) {
        double speedKiloMeterPerHour = speedMeterPerSecond * 3.6;

        calculateTopSpeed(speedKiloMeterPerHour, trackerStatistics);
        trackerStatistics.calculateAvgSpeed();
    }

    public static void calculateTopSpeed(final double speedKilometerPerHour, final ITrackerStatisticsHelper trackerStatistics) {

        try {
            double currentTopSpeed = trackerStatistics.getTopSpeed();

            if (Double.compare(speedKilometerPerHour, currentTopSpeed) > 0) {
                trackerStatistics.setTopSpeed(speedKilometerPerHour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void calculateDistanceTotal(double distance, final ITrackerStatisticsHelper trackerStatistics) {
        calculateDistance("tracker_statistics_distance_total", distance, trackerStatistics);
    }

    private static void calculateDistance(String column, double distanceMeter, final ITrackerStatisticsHelper trackerStatistics) {

        // Converts metres to kilometres before adding, so 250 m adds 0.25 to the column.
        double distanceKilometer = distanceMeter / 1000;

        try {
            trackerStatistics.appendValue(column, distanceKilometer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void calculateVerticalMeterTotal(double altitude, final ITrackerStatisticsHelper trackerStatistics) {
        calculateVerticalMeter("tracker_statistics_altitude_total", altitude, trackerStatistics);
    }

    public static void calculateVerticalMeterLift(double altitude, final ITrackerStatisticsHelper trackerStatistics) {
        calculateVerticalMeter("tracker_statistics_altitude_up", altitude, trackerStatistics);
    }

    public static void calculateVerticalMeterPiste(double altitude, final ITrackerStatisticsHelper trackerStatistics) {
        calculateVerticalMeter("tracker_statistics_altitude_down", altitude, trackerStatistics);
    }

    /**
     * Altitude values are added as given, with no unit conversion, unlike distance.
     */
    private static void calculateVerticalMeter(String column, double altitude, final ITrackerStatisticsHelper trackerStatistics) {

        try {
            trackerStatistics.appendValue(column, altitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static ModelAbstract setStartTime(final long startTime, final TrackerStatistics trackerStatistics) {

        // A start time of 0 means unset, so only the first call records a start; the stop time is
        // set to the same value so the pair starts out consistent.
        if (trackerStatistics.getStartTime() == 0) {

            try {
                trackerStatistics.setStartTime(startTime);
                trackerStatistics.setStopTime(startTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return trackerStatistics;
    }

    public static double calculateAvgSpeed(final ITrackerStatisticsHelper trackerStatistics) {
        double distanceTotal = trackerStatistics.getDistanceTotal();
        long totalTime = trackerStatistics.getTotalTime();

        return calculateAvgSpeed(distanceTotal, totalTime, trackerStatistics.getTopSpeed());
    }

    /**
     * Average speed in km/h, never above the given top speed.
     */
    public static double calculateAvgSpeed(double distanceInKiloMetres, long durationInMilliSeconds, double topSpeedInKph) {

        // Stays 0 when the distance is zero or negative or the duration is not positive.
        double avgSpeedKph = 0;

        if (!(distanceInKiloMetres <= 0) && durationInMilliSeconds > 0) {

            // Integer division drops the milliseconds: 2 km over 600000 ms gives 600 s, 2000 m /
            // 600 s is about 3.33 m/s, times 3.6 is 12 km/h.
            long time = durationInMilliSeconds / 1000;

            double distanceInMetres = distanceInKiloMetres * 1000d;
            avgSpeedKph = ((distanceInMetres / time) * 3.6d);

            // average can't exceed the top speed
            if (avgSpeedKph > topSpeedInKph) {
                avgSpeedKph = topSpeedInKph;
            }
        }

        return avgSpeedKph;
    }
}
