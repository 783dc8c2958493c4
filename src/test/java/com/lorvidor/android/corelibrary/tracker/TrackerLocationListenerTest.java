/*
 * Tests TrackerLocationListener.onLocationChanged by feeding it made-up GPS fixes and checking two
 * things: what it adds to a TrackerStatistics, and which filter cause it reports. Every fix lies
 * on one meridian and moves north by a number of meters converted to degrees, with its time
 * counted from T0. The first test runs a 21-fix ride while a TrackerStatisticsHelper keeps the
 * start, tick and stop times. The other tests cover a fix with no altitude, and use
 * causeOfSecondFix to show that each limit rejects a second fix that follows a valid first one.
 */
package com.lorvidor.android.corelibrary.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.lorvidor.android.corelibrary.database.models.TrackerStatistics;
import com.lorvidor.android.corelibrary.tracker.configs.TrackerConstants;
import com.lorvidor.android.corelibrary.tracker.utils.TrackerStatisticsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerLocationListenerTest {

    /**
     * Meters per degree of latitude, used to turn northMeters into degrees; 25 m becomes about
     * 0.000225 degrees, so each step the listener measures comes out near 25 m.
     */
    private static final double METERS_PER_DEGREE = 111195;
    /**
     * Fixed epoch base in milliseconds, so start, stop and total time can be asserted exactly.
     */
    private static final long T0 = 1_700_000_000_000L;

    /**
     * Converts seconds to milliseconds after T0; for example, seconds 5 gives a fix time of T0 +
     * 5000.
     */
    private static Location fix(double northMeters, double altitude, float speed, float accuracy, long seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47 + northMeters / METERS_PER_DEGREE);
        location.setLongitude(11);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(T0 + seconds * 1000);
        return location;
    }

    @Test
    public void aRideOfFixesGivesItsStatistics() {
        TrackerLocationListener listener = new TrackerLocationListener(RuntimeEnvironment.getApplication());
        TrackerStatistics statistics = new TrackerStatistics("tracker_statistics");
        TrackerStatisticsHelper helper = new TrackerStatisticsHelper(statistics);
        helper.setStartTime(T0);

        // Counts the fixes the listener marks valid; the ride passes only if all 21 are valid.
        int valid = 0;
        for (int i = 0; i <= 20; i++) {
            // 25 m north every 5 s, climbing for ten fixes, then coming down again.
            double altitude = 1000 + 4 * (i <= 10 ? i : 20 - i);
            // Fix 12 is the only faster fix, so the top speed is its 7.5 m/s, which is 27 km/h
            // after the ×3.6 in the assertion below.
            float speed = i == 12 ? 7.5f : 5f;
            if (i > 0) {
                // Five ticks for each gap, matching the 5 s between the times of consecutive
                // fixes.
                for (int tick = 0; tick < 5; tick++) helper.tickTime();
            }
            if (listener.onLocationChanged(fix(25 * i, altitude, speed, 5, 5 * i), statistics).isPointValid()) valid++;
        }
        // The stop time is 100 s after the start, because 20 gaps of 5 s make 100000 ms, which the
        // total-time assertion expects.
        helper.setStopTime(T0 + 100_000);

        assertEquals(21, valid);
        // Twenty steps of 25 m make 500 m, and the total is held in kilometers, so it reads 0.5.
        assertEquals(0.5, statistics.getDistanceTotal(), 0.1);
        assertEquals(7.5 * 3.6, statistics.getTopSpeed(), 0.01);
        // The average is taken before the last segment is added to the distance.
        assertEquals(statistics.getDistanceTotal() * 1000 / 100 * 3.6, statistics.getAvgSpeed(), 1.0);
        // Altitudes are smoothed over the last ten fixes, so the descent shows only in part.
        assertTrue(statistics.getAltitudeUp() > 20);
        assertTrue(statistics.getAltitudeDown() > 5);
        // The altitude total must be exactly the climb plus the descent.
        assertEquals(statistics.getAltitudeUp() + statistics.getAltitudeDown(), statistics.getAltitudeTotal(), 1e-6);
        // The raw altitude peaks at 1040 at fix 10, and smoothing keeps the top at or below that.
        assertTrue(statistics.getTopAltitude() > 1020 && statistics.getTopAltitude() <= 1040);
        assertEquals(100_000, statistics.getTotalTime());
        assertEquals(T0, statistics.getStartTime());
        assertEquals(T0 + 100_000, statistics.getStopTime());
    }

    @Test
    public void aFixWithoutAltitudeAddsNoClimb() {
        TrackerLocationListener listener = new TrackerLocationListener(RuntimeEnvironment.getApplication());
        TrackerStatistics statistics = new TrackerStatistics("tracker_statistics");
        // The middle fix sits 25 m north at 5 s, with its altitude removed below.
        Location noAltitude = fix(25, 0, 5, 5, 5);
        noAltitude.removeAltitude();
        listener.onLocationChanged(fix(0, 1000, 5, 5, 0), statistics);
        listener.onLocationChanged(noAltitude, statistics);
        listener.onLocationChanged(fix(50, 1000, 5, 5, 10), statistics);

        // Both fixes that have an altitude are at 1000, so the climb must stay within 5 m of zero.
        assertEquals(0, statistics.getAltitudeUp(), 5);
        assertEquals(0, statistics.getAltitudeTotal(), 5);
    }

    /**
     * The first fix must pass, the second must fail, and the distance must stay zero.
     * String.valueOf turns a null cause into "null", so a missing cause fails the assertion
     * instead of throwing.
     */
    private static String causeOfSecondFix(Location second) {
        TrackerLocationListener listener = new TrackerLocationListener(RuntimeEnvironment.getApplication());
        TrackerStatistics statistics = new TrackerStatistics("tracker_statistics");
        assertTrue(listener.onLocationChanged(fix(0, 1000, 5, 5, 0), statistics).isPointValid());
        GpsLocationPointResult result = listener.onLocationChanged(second, statistics);
        assertFalse(result.isPointValid());
        assertEquals(0, statistics.getDistanceTotal(), 0);
        return String.valueOf(result.getGPSFilterCauseMessage());
    }

    @Test
    public void eachLimitRejectsABadFix() {
        TrackerLocationListener listener = new TrackerLocationListener(RuntimeEnvironment.getApplication());
        TrackerStatistics statistics = new TrackerStatistics("tracker_statistics");
        Location noAltitude = fix(0, 0, 5, 5, 0);
        noAltitude.removeAltitude();
        // A very first fix with no altitude is rejected even though no earlier fix exists.
        assertEquals(TrackerConstants.LOG_FILTER_CAUSE_NO_ALTITUDE, listener.onLocationChanged(noAltitude, statistics).getGPSFilterCauseMessage());

        // Each call changes one value from the baseline fix(25, 1000, 5, 5, 5); here the accuracy
        // is 30.
        assertEquals(TrackerConstants.LOG_FILTER_CAUSE_MAX_ACCURACY, causeOfSecondFix(fix(25, 1000, 5, 30, 5)));
        // 400 m in 5 s; the cause only has to start with the constant, so the message carries more
        // text after it.
        assertTrue(causeOfSecondFix(fix(400, 1000, 5, 5, 5)).startsWith(TrackerConstants.LOG_FILTER_CAUSE_LAST_POINT_DISTANCE_MAX));
        // A climb of 80 m in one 5 s step.
        assertEquals(TrackerConstants.LOG_FILTER_CAUSE_MAX_ALTITUDE_DIFF, causeOfSecondFix(fix(25, 1080, 5, 5, 5)));
        // A reported speed of 30 m/s.
        assertEquals(TrackerConstants.LOG_FILTER_CAUSE_MAX_SPEED, causeOfSecondFix(fix(25, 1000, 30, 5, 5)));
        // A jump from 5 to 10 m/s between consecutive fixes.
        assertTrue(causeOfSecondFix(fix(25, 1000, 10, 5, 5)).startsWith(TrackerConstants.LOG_FILTER_CAUSE_MIN_DIFF_SPEED));
        // The second fix has the same time as the first, 0 s.
        assertTrue(causeOfSecondFix(fix(25, 1000, 5, 5, 0)).startsWith(TrackerConstants.LOG_FILTER_CAUSE_TIME_OFFSET));
    }
}
