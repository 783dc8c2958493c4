/*
 * Checks two survey rules on one logged-in rider and one tracker activity. First, two rides saved
 * on the same day in the same area leave only one record on the stub server and one committed
 * tracker row. Second, deleting a third ride from its survey brings the local tracker and point
 * tables back to their counts from before that ride. Each ride is run and its survey opened
 * through the helpers in UserdaySurveyTest. The test answers the tracker's request for the survey
 * result itself, and waitForSync lets the background upload finish before anything is counted.
 */
package com.ralnetra.android.maptox.ui.tracker;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.count;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.grantGps;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.idle;
import static com.ralnetra.android.maptox.ui.tracker.UserdaySurveyTest.call;
import static com.ralnetra.android.maptox.ui.tracker.UserdaySurveyTest.logIn;
import static com.ralnetra.android.maptox.ui.tracker.UserdaySurveyTest.openSurvey;
import static com.ralnetra.android.maptox.ui.tracker.UserdaySurveyTest.ride;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;

import com.google.gson.JsonParser;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.database.MapToSnowConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Survey rules: a second ride saved the same day in the same area goes into the day's record (one
 * record per rider, day and area at the stand-in); the survey's delete drops the ride since.
 */
@RunWith(RobolectricTestRunner.class)
public class UserdaySurveyRulesTest {

    @After
    public void resetParse() {
        // Runs after each test and resets Parse, so tests do not share its setup.
        ParseReset.destroy();
    }

    @Test
    public void secondRecordOfTheDayIsRefusedAndDeleteRemovesTheDay() throws Exception {
        logIn();
        LocationManager gps = grantGps();
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        // Both passes record and save a ride, so the second save falls on the same day and area as
        // the first.
        for (int day = 0; day < 2; day++) {
            ride(tracker, gps);
            openSurvey(tracker).findViewById(R.id.userday_save_button).performClick();
            // Robolectric does not run the survey activity the tracker started, so the test takes
            // that intent and hands its result straight back to the tracker.
            shadowOf(tracker).receiveResult(shadowOf(tracker).getNextStartedActivity(), Activity.RESULT_OK, null);
            waitForSync();
        }
        // One server record and one committed row after two saves show that the second ride was
        // folded into the day's record.
        assertEquals(1, JsonParser.parseString(call("GET", "account/records", null)).getAsJsonArray().size());
        assertEquals(1, count(db, "tracker WHERE tracker_is_commited = 1"));

        // These counts are taken before the third ride, so the delete check can compare against
        // them.
        int trackers = count(db, "tracker");
        int points = count(db, "tracker_points");
        ride(tracker, gps);
        openSurvey(tracker).findViewById(R.id.userday_delete_button).performClick();
        // Returns result code 9998 for the survey the tracker started; this test pairs that code
        // with the delete button.
        shadowOf(tracker).receiveResult(shadowOf(tracker).getNextStartedActivity(), 9998, null);
        idle(500);
        // Waits up to about 30 seconds for the tracker row count to drop back to the snapshot
        // before asserting.
        for (int i = 0; i < 300 && count(db, "tracker") != trackers; i++) Thread.sleep(100);
        assertEquals(trackers, count(db, "tracker"));
        assertEquals(points, count(db, "tracker_points"));
    }

    /**
     * Idles for 30 rounds of about 200 ms, then joins the two named background threads through
     * Riders.join. The last idle runs anything those threads posted to the main thread before the
     * caller counts rows.
     */
    private static void waitForSync() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            idle(100);
        }
        Riders.join("recordCollectedTrackerData");
        Riders.join("fastSyncThread");
        idle(100);
    }
}
