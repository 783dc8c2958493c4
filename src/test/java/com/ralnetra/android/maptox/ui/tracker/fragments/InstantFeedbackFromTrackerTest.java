/*
 * Opens the tracker as a guest and checks the hand-off to the bundled feedback library. The test
 * first waits until the feedback manager reports that its initial sync is over. It then presses
 * the tracker's feedback button, builds the library's main activity from the started intent and
 * counts the categories loaded from the feedback server.
 */
package com.ralnetra.android.maptox.ui.tracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalmeria.instantfeedback.activity.InstantFeedbackMainActivity;
import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * From the app: the tracker screen starts the feedback library, and its button opens the
 * library's category list, filled from the feedback server.
 */
@RunWith(RobolectricTestRunner.class)
public class InstantFeedbackFromTrackerTest {

    @After
    public void resetParse() {
        // Runs after each test and resets Parse, so tests do not share its setup.
        ParseReset.destroy();
    }

    @Test
    public void trackerButtonOpensTheFeedbackCategories() throws Exception {
        StubServer.start();
        // Tryout mode lets the tracker open without a logged-in account.
        SessionManager.setTryout(true);
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        // The categories come from the initial sync, so the button is pressed only after the sync
        // is over.
        RiderSession.idleUntil(InstantFeedbackManager::isInitialSyncOver);

        tracker.findViewById(R.id.tracker_fragment_mif_ib).performClick();
        Intent next = shadowOf(tracker).getNextStartedActivity();
        assertEquals(InstantFeedbackMainActivity.class.getName(), next.getComponent().getClassName());

        InstantFeedbackMainActivity categories = Robolectric.buildActivity(InstantFeedbackMainActivity.class, next).setup().get();
        RecyclerView list = categories.findViewById(com.jalmeria.instantfeedback.R.id.category_recyclerView_adapter);
        // The stub feedback server answers with four categories, so the list has four rows.
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
