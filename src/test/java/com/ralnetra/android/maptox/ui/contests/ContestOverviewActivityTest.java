/*
 * Drives a logged-in rider from the tracker's sliding menu to the contests screen and checks the
 * list it builds from the server's answer. The rider is registered and logged in through
 * RiderSession. The intent started by the menu click is opened with openOverNetwork, so the screen
 * still receives the slow answer. The main looper then runs until rows arrive. Selecting the
 * second navigation item switches the same list to expired contests.
 */
package com.ralnetra.android.maptox.ui.contests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import java.util.List;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A logged-in rider opens the contests from the sliding menu: running and expired, global and local. */
@RunWith(RobolectricTestRunner.class)
public class ContestOverviewActivityTest {

    /**
     * Parse state is torn down after each test so the next one starts from a fresh client.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void menuShowsRunningAndExpiredContests() throws Exception {
        RiderSession.register("anna@rider.example", "Anna");
        TrackerSlidingActivity tracker = RiderSession.open(TrackerSlidingActivity.class, RiderSession.logIn("anna@rider.example"));
        RiderSession.menu(tracker).findViewById(R.id.contest).performClick();
        Intent next = shadowOf(tracker).getNextStartedActivity();
        assertEquals(ContestOverviewActivity.class.getName(), next.getComponent().getClassName());

        ContestOverviewActivity overview = RiderSession.openOverNetwork(ContestOverviewActivity.class, next);
        ListView list = overview.findViewById(R.id.listContests);
        // More than one row means the download has filled the list; idleUntil gives up after 30
        // seconds, and the assertion below then fails on whatever rows exist.
        RiderSession.idleUntil(() -> RiderSession.rows(list).size() > 1);
        // running: the global cup and the local climb (seed contests 501, 502); the expired trial is not joined
        assertEquals(List.of(overview.getString(R.string.globalContests), "Summer Distance Cup",
                overview.getString(R.string.localContests), "Alpenpark Climb"), RiderSession.rows(list));

        // Navigation item 1 is the expired tab; this rider joined none, so its only row is the
        // no-entry text.
        overview.getSupportActionBar().setSelectedNavigationItem(1);
        assertEquals(List.of(overview.getString(R.string.noEntryContests)), RiderSession.rows(list));
    }
}
