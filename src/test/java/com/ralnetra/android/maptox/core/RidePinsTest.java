/*
 * One end-to-end test built on Riders. It signs in, rides to the summit, and checks the app
 * database for the earned awardings, coupon and task completion. It then saves the day and polls
 * StubServer until this rider's uploads arrive. count runs each query through RecordRideTest.count
 * on the app's writable database.
 */
package com.ralnetra.android.maptox.core;

import static org.junit.Assert.assertEquals;


import com.ralnetra.android.maptox.ui.tracker.RecordRideTest;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;


import stubserver.StubServer;

/**
 * A ride from the tracker screen, fed by the GPS stand-in, collects the summit pin
 * (location rule, with its sponsor's coupon), the speed pin (global rule, on TrackingService's
 * timer) and the park task; saving the day uploads awardings, coupon and completion.
 */
@RunWith(RobolectricTestRunner.class)
public class RidePinsTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void rideCollectsPinsCouponAndTaskAndUploadsThem() throws Exception {
        int userId = Riders.signInAndSync("rider19@example.com");
        TrackerSlidingActivity tracker = Riders.tracker();
        ServiceController<TrackingService> service = Riders.rideToSummit(tracker);
        // Polls, because the awarding for pin 101 may still be in progress when the ride returns.
        awardings("awarding_pin_id = 101", 1);
        // The awarding for pin 103 must carry a coupon id.
        assertEquals(1, count("awarding WHERE awarding_pin_id = 103 AND awarding_coupon_id > 0"));
        // Neither pin 102 nor pin 104 may have been earned on this ride.
        assertEquals(0, count("awarding WHERE awarding_pin_id IN (102, 104)"));
        assertEquals(1, count("coupon_table"));
        assertEquals(1, count("completed_task WHERE completed_task_task_id = 301"));

        Riders.saveDay(tracker, service);
        // Gets the StubServer to query what was uploaded.
        StubServer server = StubServer.start();
        // Waits up to 30 s for the completion upload, and then checks the other uploads.
        for (int i = 0; i < 300 && server.ofUser("completions", userId).size() == 0; i++) Thread.sleep(100);
        // Two awardings are expected, for pins 101 and 103.
        assertEquals(2, server.ofUser("awardings", userId).size());
        assertEquals(1, server.ofUser("coupons", userId).size());
        assertEquals(301, server.ofUser("completions", userId).get(0).get("task_id").getAsInt());
    }

    /**
     * Waits up to 15 s (300 × 50 ms) while fewer rows than expected exist, then asserts an exact
     * count, so too many rows also fail.
     */
    private static void awardings(String where, int expected) throws InterruptedException {
        for (int i = 0; i < 300 && count("awarding WHERE " + where) < expected; i++) Thread.sleep(50);
        assertEquals(expected, count("awarding WHERE " + where));
    }

    private static int count(String from) {
        return RecordRideTest.count(MapToSnowConnector.instance().getWritableDatabase(), from);
    }
}
