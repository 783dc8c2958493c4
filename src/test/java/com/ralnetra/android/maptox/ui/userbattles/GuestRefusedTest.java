/*
 * Follows the tryout path from the splash tour into the tracker as a guest, then asks the battles
 * screen to create a battle. AppFlow starts the app and clicks through the screens. The test
 * checks that tryout mode is on and that no alert was shown. Creating a battle must then produce a
 * not-logged-in toast, start no activity and leave the battles screen open.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.AppFlow;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * "Try out" on the tour uses the app as a guest: the tracker opens without an account, and the
 * battles screen refuses to create a battle for a guest.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestRefusedTest {

    @After
    public void resetParse() {
        // Runs after each test and resets Parse, so tests do not share its setup.
        ParseReset.destroy();
    }

    @Test
    public void guestUsesTrackerButCannotCreateBattle() throws Exception {
        StubServer.start();
        TrackerSlidingActivity tracker = AppFlow.click(AppFlow.start(), R.id.splash_tour_tryout);
        assertTrue(SessionManager.isTryout());
        // Opening the tracker as a guest must not raise an alert.
        assertNull(AppFlow.alertMessage());
        UserBattleOverviewActivity battles = AppFlow.clickMenu(tracker, R.id.user_battle);
        battles.findViewById(R.id.header_battle_list).performClick();
        // Runs the main-thread work posted by the header click before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(battles.getString(R.string.user_battle_not_logged_in_text), ShadowToast.getTextOfLatestToast());
        // The refusal also means the create screen is never started and the battles screen stays
        // open.
        assertNull(shadowOf(battles).getNextStartedActivity());
        assertFalse(battles.isFinishing());
    }
}
