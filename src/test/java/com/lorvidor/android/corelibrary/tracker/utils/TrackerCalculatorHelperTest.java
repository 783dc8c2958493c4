/*
 * Tests the static TrackerCalculatorHelper functions: the average speed worked out from distance,
 * duration and a cap, and the maxima, totals and times they write into a TrackerStatistics
 * directly or through a TrackerStatisticsHelper.
 */
package com.lorvidor.android.corelibrary.tracker.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lorvidor.android.corelibrary.database.models.TrackerStatistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerCalculatorHelperTest {

    @Test
    public void averageSpeedUsesWholeSecondsAndNeverPassesTheTopSpeed() {
        // 1 km over 300500 ms counts as 300 whole seconds, so 1/300 km/s × 3600 gives 12 km/h,
        // which is under the cap of 100.
        assertEquals(12, TrackerCalculatorHelper.calculateAvgSpeed(1, 300_500, 100), 1e-9);
        // The same ride capped at 10 returns 10 instead of 12.
        assertEquals(10, TrackerCalculatorHelper.calculateAvgSpeed(1, 300_500, 10), 1e-9);
        // No distance gives 0.
        assertEquals(0, TrackerCalculatorHelper.calculateAvgSpeed(0, 300_500, 100), 1e-9);
        // No duration gives 0 rather than a division result.
        assertEquals(0, TrackerCalculatorHelper.calculateAvgSpeed(1, 0, 100), 1e-9);
    }

    @Test
    public void topValuesOnlyRiseAndSumsAddUp() throws Exception {
        TrackerStatistics statistics = new TrackerStatistics("tracker_statistics");
        TrackerStatisticsHelper helper = new TrackerStatisticsHelper(statistics);

        TrackerCalculatorHelper.calculateTopSpeed(30, helper);
        TrackerCalculatorHelper.calculateTopSpeed(20, helper);
        TrackerCalculatorHelper.calculateTopAltitude(1200, helper);
        TrackerCalculatorHelper.calculateTopAltitude(1100, helper);
        assertEquals(30, statistics.getTopSpeed(), 0);
        assertEquals(1200, statistics.getTopAltitude(), 0);

        // Distances go in as meters, 250 + 750, and are summed as 1.0 km.
        TrackerCalculatorHelper.calculateDistanceTotal(250, helper);
        TrackerCalculatorHelper.calculateDistanceTotal(750, helper);
        TrackerCalculatorHelper.calculateVerticalMeterLift(12, helper);
        TrackerCalculatorHelper.calculateVerticalMeterPiste(5, helper);
        TrackerCalculatorHelper.calculateVerticalMeterTotal(17, helper);
        assertEquals(1.0, statistics.getDistanceTotal(), 1e-9);
        assertEquals(12, statistics.getAltitudeUp(), 0);
        assertEquals(5, statistics.getAltitudeDown(), 0);
        assertEquals(17, statistics.getAltitudeTotal(), 0);

        // A later start time does not replace the first one, and the stop time is set to the start
        // time as well.
        TrackerCalculatorHelper.setStartTime(1000, statistics);
        TrackerCalculatorHelper.setStartTime(5000, statistics);
        assertEquals(1000, statistics.getStartTime());
        assertEquals(1000, statistics.getStopTime());
    }
}
