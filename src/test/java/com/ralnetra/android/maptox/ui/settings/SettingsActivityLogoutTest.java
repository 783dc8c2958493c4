/*
 * Runs a full login through AppFlow against StubServer, using a user that is added directly on the
 * server. The test goes from the tracker's menu to the settings screen and triggers logout from
 * the action bar. Once the confirmation alert is accepted, it checks what the screen starts and
 * how it finishes. It then checks that the stored user and the session state have been reset.
 */
package com.ralnetra.android.maptox.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.AppFlow;
import com.ralnetra.android.maptox.ui.SplashScreenActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.util.CryptHelper;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * A logged-in user opens the settings from the menu and logs out in the action bar: the tracker
 * is stopped, token and last user are cleared and the app starts over at the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityLogoutTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void logoutClearsUserAndRestartsAtSplash() throws Exception {
        StubServer server = StubServer.start();
        // The server keeps the md5 of the password, so logging in below with the plain password
        // has to match that hash.
        server.app().addUser("ines@example.org", CryptHelper.md5("secret1"), "mountainbike", "IT");
        Activity login = AppFlow.logIn("ines@example.org", "secret1");
        TrackerSlidingActivity tracker = AppFlow.open(AppFlow.waitForNext(login));
        SettingsActivity settings = AppFlow.clickMenu(tracker, R.id.settings);
        // clickMenuItem returns true only if the menu item was found and handled.
        assertTrue(shadowOf(settings).clickMenuItem(R.id.action_logout));
        // Logout first asks for confirmation; only the alert's positive button goes on to log out.
        AppFlow.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that logout posted to the main looper before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
        // The FLAG_ACTIVITY_CLEAR_TASK bit must be set, so the splash screen starts a new task
        // instead of stacking onto the old one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        // The settings screen finishes with result code 5678.
        assertEquals(5678, shadowOf(settings).getResultCode());
        SharedPreferencesManager preferences = new SharedPreferencesManager();
        // A last user id of 0, a null token, tryout mode and a tracker timer status of 0 are what
        // remain after logout.
        assertEquals(0, preferences.getLastUserId());
        assertNull(preferences.getLastUserToken());
        assertTrue(SessionManager.isTryout());
        assertEquals(0, SessionManager.getTrackerTimerStatus());
    }
}
