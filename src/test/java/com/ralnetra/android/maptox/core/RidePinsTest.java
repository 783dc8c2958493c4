package com.ralnetra.android.maptox.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lorvidor.android.corelibrary.tracker.configs.TrackerSharedPreferencesManager;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import stubserver.StubServer;

/**
 * J19 and J26: a ride from the tracker screen, fed by the GPS stand-in, collects the summit pin
 * (location rule, with its sponsor's coupon), the speed pin (global rule, on TrackingService's
 * timer) and the park task; saving the day uploads awardings, coupon and completion.
 */
@RunWith(RobolectricTestRunner.class)
public class RidePinsTest {

    private static final long T0 = System.currentTimeMillis();

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void rideCollectsPinsCouponAndTaskAndUploadsThem() throws Exception {
        int userId = Riders.signInAndSync("rider19@example.com");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        new SharedPreferencesManager().setIsFirstTrackerStart(false);
        // One timer tick (one tracked second) every 20 ms.
        new TrackerSharedPreferencesManager(app).setMinTimeGap(20);

        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        tracker.findViewById(R.id.start_button_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        while (serviceIntent != null && !serviceIntent.getComponent().getClassName().equals(TrackingService.class.getName())) {
            serviceIntent = shadowOf(app).getNextStartedService();
        }
        assertNotNull(serviceIntent);
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, serviceIntent).create().startCommand(0, 1);

        // North through the Alpenpark to its summit (47.2, 11.4), speeding up to 12 m/s.
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        double lat = 47.19;
        float speed = 7;
        for (int i = 0; i < 40; i++) {
            lat += speed * 3 / 111195.0;
            simulate(locationManager, lat, speed, i);
            speed = Math.min(12, speed + 2);
        }
        awardings("awarding_pin_id = 101", 1);
        assertEquals(1, count("awarding WHERE awarding_pin_id = 103 AND awarding_coupon_id > 0"));
        assertEquals(0, count("awarding WHERE awarding_pin_id IN (102, 104)"));
        assertEquals(1, count("coupon_table"));
        assertEquals(1, count("completed_task WHERE completed_task_task_id = 301"));

        Fragment values = tracker.getSupportFragmentManager().findFragmentByTag("tracker_fragment_tag");
        values.onActivityResult(1, 1223, null);
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        Riders.join("recordCollectedTrackerData");
        Riders.join("fastSyncThread");
        StubServer server = StubServer.start();
        for (int i = 0; i < 100 && server.ofUser("completions", userId).size() == 0; i++) Thread.sleep(100);
        assertEquals(2, server.ofUser("awardings", userId).size());
        assertEquals(1, server.ofUser("coupons", userId).size());
        assertEquals(301, server.ofUser("completions", userId).get(0).get("task_id").getAsInt());
    }

    private static void simulate(LocationManager locationManager, double lat, float speed, int i) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(11.4);
        location.setAltitude(1500);
        location.setSpeed(speed);
        location.setAccuracy(5);
        location.setTime(T0 + i * 3000L);
        location.setElapsedRealtimeNanos((i + 1) * 3_000_000_000L);
        shadowOf(locationManager).simulateLocation(location);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void awardings(String where, int expected) throws InterruptedException {
        for (int i = 0; i < 100 && count("awarding WHERE " + where) < expected; i++) Thread.sleep(50);
        assertEquals(expected, count("awarding WHERE " + where));
    }

    private static int count(String from) {
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + from, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
