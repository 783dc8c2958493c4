/*
 * Opens the tracker configuration screen from the tracker's sliding menu, saves a max speed
 * through its form, and checks that TrackerLocationListener then uses the stored value to reject
 * fixes. Saving is tried twice: an invalid entry leaves the default of 100 in place, and a valid
 * 30 replaces it. Three made-up fixes, 4 s apart, then pass through a new listener with one shared
 * statistics object. The third fix is faster than the limit and is refused with the max-speed
 * cause.
 */
package com.ralnetra.android.maptox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.EditText;

import com.lorvidor.android.corelibrary.tracker.GpsLocationPointResult;
import com.lorvidor.android.corelibrary.tracker.TrackerLocationListener;
import com.lorvidor.android.corelibrary.tracker.configs.TrackerConstants;
import com.lorvidor.android.corelibrary.tracker.configs.TrackerSharedPreferencesManager;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The menu's tracker configuration sets the GPS filter; a fix past the speed limit is then rejected. */
@RunWith(RobolectricTestRunner.class)
public class TrackerConfigurationTest {

    /**
     * Runs after every test, so Parse state does not leak between tests.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void savedLimitsChangeTheFilter() {
        StubServer.start();
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        // Clears the screens the tracker started during setup, so the next started activity is the
        // one the menu click opens.
        shadowOf(tracker).clearNextStartedActivities();
        // the menu fragment's own drawer view (the behind view holds an empty copy of the layout)
        tracker.getSupportFragmentManager().findFragmentById(R.id.drawer_layout).getView().findViewById(R.id.tracker_configuration).performClick();
        Intent next = shadowOf(tracker).getNextStartedActivity();
        assertEquals(TrackerConfigurationActivity.class.getName(), next.getComponent().getClassName());

        TrackerConfigurationActivity config = Robolectric.buildActivity(TrackerConfigurationActivity.class, next).setup().get();
        EditText maxSpeed = config.findViewById(R.id.max_speed);
        // Before anything is saved, the form shows the stored default of 100.0.
        assertEquals("100.0", maxSpeed.getText().toString());
        // a value that is no number is refused, and nothing is written
        maxSpeed.setText(".");
        config.findViewById(R.id.save_button).performClick();
        // Idling the main looper runs any posted work from the save before the preferences are
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        // A new TrackerSharedPreferencesManager is used for each read, so the value comes from the
        // stored preferences and not from the form.
        assertEquals(100f, new TrackerSharedPreferencesManager(MapsToSnowApplication.getAppContext()).getMaxSpeed(), 0f);
        maxSpeed.setText("30");
        config.findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30f, new TrackerSharedPreferencesManager(MapsToSnowApplication.getAppContext()).getMaxSpeed(), 0f);
        // Saving the configuration leaves the tracker timer status at 0.
        assertEquals(0, SessionManager.getTrackerTimerStatus());

        // the filter now takes 30 km/h (8.3 m/s) as the limit
        TrackerLocationListener filter = new TrackerLocationListener(MapsToSnowApplication.getAppContext());
        // The same statistics object is passed to all three calls.
        com.ralnetra.android.maptox.models.TrackerStatistics statistics = SessionManager.getTrackerStatistics(false);
        long t = System.currentTimeMillis();
        // A speed of 8 m/s is 28.8 km/h, below the 30 km/h limit of about 8.33 m/s, so the first
        // two fixes are accepted.
        assertTrue(filter.onLocationChanged(fix(0, t, 8), statistics).isPointValid());
        assertTrue(filter.onLocationChanged(fix(1, t, 8), statistics).isPointValid());
        // A speed of 10 m/s is 36 km/h, above 30 km/h, so this fix fails the max-speed check.
        GpsLocationPointResult fast = filter.onLocationChanged(fix(2, t, 10), statistics);
        assertFalse(fast.isPointValid());
        assertEquals(TrackerConstants.LOG_FILTER_CAUSE_MAX_SPEED, fast.getGPSFilterCauseMessage());
    }

    /**
     * Each step of i moves the fix 0.0003 degrees of latitude north, 5 m lower and 4000 ms later,
     * with a fixed accuracy of 5 m. The reported speed is set separately by the caller.
     */
    private static Location fix(int i, long t0, float speed) {
        Location fix = new Location("gps");
        fix.setLatitude(47.15 + i * 0.0003);
        fix.setLongitude(11.40);
        fix.setAltitude(1500 - i * 5);
        fix.setAccuracy(5);
        fix.setSpeed(speed);
        fix.setTime(t0 + i * 4000);
        return fix;
    }
}
