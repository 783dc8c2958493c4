/*
 * Tests the launcher against a StubServer. Each test starts the stub, runs the splash until it
 * starts its next screen, and checks which screen that is, based on what the shared preferences
 * hold. A new user is sent to the tour, where each of the three buttons starts a different screen.
 * A user with a saved id and token goes straight to the tracker.
 */
package com.ralnetra.android.maptox.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.authentication.MapToSnowLoginActivity;
import com.ralnetra.android.maptox.ui.authentication.MapToSnowRegisterActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import java.time.Duration;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The launcher reads the server config from the stand-in, then shows a new user the tour (log
 * in, register, try out) and takes a returning user to the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Runs after every test, so Parse state from one test does not carry into the next.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void newUserSeesTourWithThreeWaysIn() throws Exception {
        // The stub must be running before the splash starts, because the splash reads the config
        // from it.
        StubServer server = StubServer.start();
        Intent next = startSplash();
        assertEquals(SplashTourScreenActivity.class.getName(), next.getComponent().getClassName());
        // The saved server URL is the stub's base URL plus the API path "/v3/", which shows that
        // the config was read and stored.
        assertEquals(server.baseUrl() + "/v3/", new SharedPreferencesManager().getServerUrl());

        // A click on the tour does not open the screen it starts. Each intent is taken with
        // getNextStartedActivity, so each click's intent is checked before the next click.
        SplashTourScreenActivity tour = Robolectric.buildActivity(SplashTourScreenActivity.class, next).setup().get();
        assertEquals("Login", ((Button) tour.findViewById(R.id.splash_tour_login)).getText().toString());
        tour.findViewById(R.id.splash_tour_login).performClick();
        assertEquals(MapToSnowLoginActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        tour.findViewById(R.id.splash_tour_register).performClick();
        assertEquals(MapToSnowRegisterActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        // Only the try-out button is checked to set the session's try-out flag and to finish the
        // tour.
        tour.findViewById(R.id.splash_tour_tryout).performClick();
        assertEquals(TrackerSlidingActivity.class.getName(), shadowOf(tour).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SessionManager.isTryout());
        assertTrue(tour.isFinishing());
    }

    @Test
    public void returningUserLandsOnTracker() throws Exception {
        StubServer.start();
        // A saved last user id and token, written before the splash starts, make this a returning
        // user.
        new SharedPreferencesManager().setLastUserId(42, 1);
        new SharedPreferencesManager().setLastUserToken("token-42");
        Intent next = startSplash();
        assertEquals(TrackerSlidingActivity.class.getName(), next.getComponent().getClassName());
        // Building the tracker from the splash's intent only has to succeed.
        assertNotNull(Robolectric.buildActivity(TrackerSlidingActivity.class, next).setup().get());
    }

    /** Launches the splash and runs the main looper until it starts the next screen. */
    private static Intent startSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = null;
        // The loop runs at most 300 rounds of 100 ms looper time plus a 20 ms real sleep, about 36
        // s in the worst case. The sleep gives the app's own threads time to receive the stub's
        // answers.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertNotNull("splash went on", next);
        // The splash must finish itself once it has started the next screen.
        assertTrue(splash.isFinishing());
        return next;
    }
}
