/*
 * A rider registers and logs in through RiderSession, and the test builds the tracker screen. It
 * first checks for a repeating alarm that starts UploadAwardingsCouponsManager. Next it clears the
 * server URL, broadcasts CONNECTIVITY_ACTION, and checks that the same service starts, stops
 * itself, moves the last-sync time forward and stores the StubServer URL again. Finally it checks
 * that destroying the tracker screen cancels the alarm.
 */
package com.ralnetra.android.maptox.core.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.core.services.UploadAwardingsCouponsManager;
import com.ralnetra.android.maptox.manager.FastSyncTest;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

/**
 * When the network returns, the manifest's receiver starts the fast sync service and refreshes
 * the server URL; the tracker screen of a logged-in rider schedules the same service every two hours
 * and cancels that when it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetStateBroadcastReceiverTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void networkReturnAndAlarmStartTheFastSync() throws Exception {
        RiderSession.register("net@example.org", "Net");
        Intent login = RiderSession.logIn("net@example.org");
        ActivityController<TrackerSlidingActivity> tracker = Robolectric.buildActivity(TrackerSlidingActivity.class, login).setup();
        // Waits for the full sync thread started after the login.
        FastSyncTest.join("fullSyncThread");
        Application app = (Application) MapsToSnowApplication.getAppContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 7200000 ms is 2 × 3600 × 1000, which is two hours.
        assertEquals(7200000L, alarm.getIntervalMs());
        // The alarm's pending intent must start a service.
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(UploadAwardingsCouponsManager.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        SharedPreferencesManager prefs = new SharedPreferencesManager();
        // The URL is emptied so the final assertion proves it was fetched again.
        prefs.setServerUrl("");
        long lastSync = prefs.getLastSyncTimestamp();
        // Drains the services already started, so the next one comes from the broadcast.
        while (shadowOf(app).getNextStartedService() != null) { }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles for 200 ms so the receiver runs.
        RiderSession.idleFor(200);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UploadAwardingsCouponsManager.class.getName(), start.getComponent().getClassName());
        // Only create is called, and the assertions below rely on create alone to start the sync
        // work.
        ServiceController<UploadAwardingsCouponsManager> service = Robolectric.buildService(UploadAwardingsCouponsManager.class, start).create();
        FastSyncTest.join("fastSyncThread");
        FastSyncTest.join("getServerUrlManager");
        // The service must have stopped itself once its threads ended.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(prefs.getLastSyncTimestamp() > lastSync);
        // The expected URL is the StubServer base URL followed by "/v3/".
        assertEquals(StubServer.start().baseUrl() + "/v3/", prefs.getServerUrl());

        tracker.pause().stop().destroy();
        // No alarm may remain once the tracker screen is destroyed.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
