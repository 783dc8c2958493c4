package com.ralnetra.android.maptox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonParser;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.ui.tracker.UserdaySurveyDialogActivity;

import com.parse.ParseReset;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * The config file's app versions (this app is version 19) and API versions (this app speaks
 * API 3) lead to the forced or recommended update dialog and to the module dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogsTest {

    /**
     * Also drops the local broadcast receivers (as a new process would): under Robolectric a
     * finished screen is never paused, so it would stay registered and answer the next test's notices.
     */
    @After
    public void resetParse() throws ReflectiveOperationException {
        ParseReset.destroy();
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mInstance");
        receivers.setAccessible(true);
        receivers.set(null, null);
    }

    @Test
    public void versionsInConfigOpenUpdateDialogs() throws Exception {
        StubServer server = StubServer.start();
        // forced: a newer app and every older one must update; the tracker asks at once
        server.app().mConfigChanges.put("app_versions", JsonParser.parseString("{\"android\": {\"latest\": 20, \"update\": [0]}}"));
        TrackerSlidingActivity tracker = AppFlow.click(AppFlow.start(), R.id.splash_tour_tryout);
        assertTrue(new SharedPreferencesManager().getForcedUpdate());
        assertEquals(tracker.getString(R.string.update_required_message), AppFlow.alertMessage());
        AlertDialog forced = AppFlow.latestAlert();
        assertFalse(shadowOf(forced).isCancelable());
        forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SharedPreferencesManager().getForcedUpdate());

        // recommended: a newer app, this one not in the update list; the config is read again
        server.app().mConfigChanges.put("app_versions", JsonParser.parseString("{\"android\": {\"latest\": 20, \"update\": [18]}}"));
        readConfig();
        assertEquals(tracker.getString(R.string.update_available_message), AppFlow.alertMessage());
        AppFlow.latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // module dialog: the server's minimum API version is above this app's; its button opens the store
        server.app().mConfigChanges.remove("app_versions");
        server.app().mConfigChanges.put("min_supported_version", JsonParser.parseString("4"));
        readConfig();
        assertEquals(tracker.getString(R.string.update_required_message), AppFlow.alertMessage());
        while (shadowOf(tracker).getNextStartedActivity() != null) {
            // screens opened before the dialog
        }
        AppFlow.latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(tracker).getNextStartedActivity();
        assertEquals("market://details?id=com.example.trackerapp", store.getDataString());
        assertTrue(tracker.isFinishing());
    }

    @Test
    public void recommendedUpdateAtStartShowsOnTheTracker() throws Exception {
        StubServer server = StubServer.start();
        server.app().mConfigChanges.clear();
        Riders.signInAndSync("update@example.com");
        server.app().mConfigChanges.put("app_versions", JsonParser.parseString("{\"android\": {\"latest\": 20, \"update\": [18]}}"));
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Robolectric.buildActivity(TrackerSlidingActivity.class, AppFlow.waitForNext(splash)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(splash.getString(R.string.update_available_message), AppFlow.alertMessage());
    }

    @Test
    public void forcedUpdateOpensTheStoreOnceTheSurveyIsClosed() throws Exception {
        StubServer server = StubServer.start();
        server.app().mConfigChanges.clear();
        server.app().mConfigChanges.put("app_versions", JsonParser.parseString("{\"android\": {\"latest\": 20, \"update\": [0]}}"));
        Riders.signInAndSync("forced@example.com");
        ActivityController<TrackerSlidingActivity> controller = Robolectric.buildActivity(TrackerSlidingActivity.class).setup();
        TrackerSlidingActivity tracker = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tracker.getString(R.string.update_required_message), AppFlow.alertMessage());
        AppFlow.latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent survey = shadowOf(tracker).getNextStartedActivity();
        while (!survey.getComponent().getClassName().equals(UserdaySurveyDialogActivity.class.getName())) {
            survey = shadowOf(tracker).getNextStartedActivity();
        }
        // on a device the tracker is stopped while the survey is shown, and its result comes before onResume
        controller.pause().stop().restart();
        shadowOf(tracker).receiveResult(survey, 9998, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store;
        do {
            store = shadowOf(tracker).getNextStartedActivity();
        } while (store != null && store.getData() == null);
        assertNotNull("the store is opened", store);
        assertEquals("market://details?id=com.example.trackerapp", store.getDataString());
        assertTrue(tracker.isFinishing());
    }

    /** Reads the config file again, as the app does when the connection comes back. */
    private static void readConfig() throws InterruptedException {
        AlertDialog before = AppFlow.latestAlert();
        Riders.readConfig();
        AppFlow.idleUntil(() -> AppFlow.latestAlert() != before);
    }
}
