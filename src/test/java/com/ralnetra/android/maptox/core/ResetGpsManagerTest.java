/*
 * Starts tracking from the tracker screen with RecordRideTest's helpers and feeds fixes with an
 * accuracy of 50. After nine such fixes it checks that no service has been started; after the
 * tenth, that a TrackingService intent with the GPS restart extra appears. Delivering that intent
 * must leave exactly one GPS listener registered, and it must be the same object. Parse is
 * destroyed after the test.
 */
package com.ralnetra.android.maptox.core;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.feed;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.fix;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.grantGps;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.listeners.GPSLocationListener;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** After ten bad fixes in a row the watchdog restarts the tracking service's GPS. */
@RunWith(RobolectricTestRunner.class)
public class ResetGpsManagerTest {

    @After
    public void resetParse() {
        // Runs after each test whether it passed or failed.
        ParseReset.destroy();
    }

    @Test
    public void tenBadFixesRestartTheGps() throws Exception {
        StubServer.start();
        LocationManager gps = grantGps();
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        tracker.findViewById(R.id.start_button_layout).performClick();
        ServiceController<TrackingService> service = startedService();
        // The first registered GPSLocationListener is kept so it can be compared by identity after
        // the restart.
        GPSLocationListener listener = gpsListeners(gps).get(0);
        Application app = (Application) MapsToSnowApplication.getAppContext();

        long t = System.currentTimeMillis();
        for (int i = 0; i < 9; i++) feed(gps, inaccurate(fix(i, t, 8)));
        // peekNextStartedService leaves the queue intact; nothing may have been started after nine
        // fixes.
        assertNull(shadowOf(app).peekNextStartedService());
        feed(gps, inaccurate(fix(9, t, 8)));
        // This call removes the intent it returns, unlike the peek above.
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("tracking_service_should_restart_gps", false));

        // Start id 2 is used because this is the service's second start command.
        service.withIntent(restart).startCommand(0, 2);
        // Exactly one listener means the restart did not leave a duplicate registration.
        assertEquals(1, gpsListeners(gps).size());
        assertSame(listener, gpsListeners(gps).get(0)); // the same listener, registered anew
    }

    /** 50 m is past the filter's 20 m accuracy limit. */
    private static Location inaccurate(Location fix) {
        // Changes the fix in place and returns that same object.
        fix.setAccuracy(50);
        return fix;
    }

    private static List<GPSLocationListener> gpsListeners(LocationManager gps) {
        List<GPSLocationListener> result = new ArrayList<>();
        // Only GPSLocationListener instances are collected; any other listeners on the manager are
        // ignored.
        for (LocationListener l : shadowOf(gps).getLocationUpdateListeners()) {
            if (l instanceof GPSLocationListener) result.add((GPSLocationListener) l);
        }
        return result;
    }
}
