package com.ralnetra.android.maptox.ui.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * A ride on the tracker screen, fed by the GPS (the location shadow) along a path inside the
 * seeded resort Alpenpark: start, pause, continue, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordRideTest {

    public static final double LAT = 47.15, LNG = 11.40;

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void rideIsRecordedWithoutPauseTime() throws Exception {
        StubServer.start();
        LocationManager gps = grantGps();
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        tracker.findViewById(R.id.start_button_layout).performClick();
        ServiceController<TrackingService> service = startedService();
        assertEquals(1, SessionManager.getTrackerTimerStatus());
        long t = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) feed(gps, fix(i, t, 8));

        tracker.findViewById(R.id.pause_button_layout).performClick();
        service.destroy();
        idle(500);
        assertEquals(2, SessionManager.getTrackerTimerStatus());
        assertEquals("Continue", ((TextView) tracker.findViewById(R.id.pause_textview)).getText().toString());
        long totalAtPause = SessionManager.getTrackerStatistics(false).getLong("tracker_statistics_total_time");
        Thread.sleep(1500);
        feed(gps, fix(20, t, 8)); // dropped while paused

        tracker.findViewById(R.id.pause_button_layout).performClick();
        assertEquals(1, SessionManager.getTrackerTimerStatus());
        service = startedService();
        for (int i = 5; i < 10; i++) feed(gps, fix(i, t, 8));
        service.destroy();
        tracker.findViewById(R.id.tracker_finish_button).performClick();
        idle(1000);
        assertEquals(UserdaySurveyDialogActivity.class.getName(),
                shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());

        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        assertEquals(1, count(db, "tracker"));
        // the first fix belongs to no session yet (-2, kept by nobody) until the resort check of it
        // has run; on a busy machine the first fix after the restart of the service may too
        int points = count(db, "tracker_points");
        assertTrue(String.valueOf(points), points == 8 || points == 9);
        try (Cursor c = db.rawQuery("SELECT tracker_statistics_distance_total, tracker_statistics_total_time FROM tracker_statistics"
                + " WHERE tracker_statistics_is_saved = 0", null)) {
            assertTrue(c.moveToFirst());
            // km: four steps of 33 m before the pause, four after it (the step across the pause is
            // not ridden), shortened a little by the Kalman filter
            assertEquals(0.25, c.getDouble(0), 0.035);
            assertTrue(c.getLong(1) >= totalAtPause && c.getLong(1) < totalAtPause + 3000);
        }
    }

    /** Grants the app's permissions, turns the GPS on and skips the first-start hint. */
    public static LocationManager grantGps() {
        Application app = (Application) MapsToSnowApplication.getAppContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new SharedPreferencesManager().setIsFirstTrackerStart(false);
        return gps;
    }

    /** Runs the TrackingService the screen asked for, as the system would. */
    public static ServiceController<TrackingService> startedService() {
        idle(100);
        Intent start;
        do {
            start = shadowOf((Application) MapsToSnowApplication.getAppContext()).getNextStartedService();
        } while (!TrackingService.class.getName().equals(start.getComponent().getClassName()));
        return Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
    }

    /** The i-th fix of a ride north through the resort, 33 m and 4 s apart, descending. */
    public static Location fix(int i, long t0, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT + i * 0.0003);
        fix.setLongitude(LNG);
        fix.setAltitude(1500 - i * 5);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        fix.setTime(t0 + i * 4000);
        return fix;
    }

    public static void feed(LocationManager gps, Location fix) throws InterruptedException {
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps).simulateLocation(fix);
        Thread.sleep(50);
        idle(4000);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static int count(SQLiteDatabase db, String from) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + from, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
