/*
 * Walks profile, pins and global pins as a user would after a rider signs in and saves a ride to
 * the summit. Each screen is built from the intent the previous one started, because Robolectric
 * records started activities instead of launching them. pinIds polls a screen's ListView until it
 * has real rows and flattens the CollectedPinRow entries into ids, with quests negated. The test
 * asserts that pin 103 and quest 201 are collected, that the description counts exactly the
 * flattened entries, and that no globally listed id is also collected.
 */
package com.ralnetra.android.maptox.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.pojos.CollectedPinRow;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

/** The profile's pins show those collected on a ride; the global pins those still to collect. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePinsActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void collectedAndGlobalPinsAreListed() throws Exception {
        Riders.signInAndSync("pins@example.com");
        TrackerSlidingActivity tracker = Riders.tracker();
        Riders.saveDay(tracker, Riders.rideToSummit(tracker));

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.pins_button_layout).performClick();
        Intent pinsIntent = shadowOf(profile).getNextStartedActivity();
        ProfilePinsActivity pins = Robolectric.buildActivity(ProfilePinsActivity.class, pinsIntent).setup().get();
        List<Integer> collected = pinIds(pins);
        assertTrue(collected.contains(103));
        assertTrue(collected.contains(-201));
        // The expected count is collected.size(), which counts quests as well as pins; with only
        // 103 and -201 the text must contain "collected 2 pins".
        assertTrue(((TextView) pins.findViewById(R.id.textMountainBoxDescription)).getText().toString()
                .contains("collected " + collected.size() + " pins"));

        pins.findViewById(R.id.globalPinHolder).performClick();
        Intent globalIntent = shadowOf(pins).getNextStartedActivity();
        assertEquals(ProfileGlobalPinsActivity.class.getName(), globalIntent.getComponent().getClassName());
        ProfileGlobalPinsActivity global = Robolectric.buildActivity(ProfileGlobalPinsActivity.class, globalIntent).setup().get();
        List<Integer> notCollected = pinIds(global);
        assertFalse(notCollected.isEmpty());
        // Each id still to collect is checked against the collected list, so the two screens must
        // split the pins with no overlap.
        for (int id : notCollected) assertFalse(collected.contains(id));
        assertFalse(notCollected.contains(103));
    }

    /** The pin ids in the screen's pin list (a started quest as minus its id), once its loader has filled it. */
    private static List<Integer> pinIds(Activity screen) throws InterruptedException {
        ListView list = (ListView) screen.findViewById(R.id.listPins);
        ListAdapter adapter = null;
        // Tries up to 300 times, sleeping 50 ms of real time and then advancing the looper 50 ms,
        // so the wait is at most about 15 s; the sleep lets background work progress and idleFor
        // delivers what it posted.
        for (int i = 0; i < 300 && adapter == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ListAdapter current = list.getAdapter();
            // A list showing only header and footer views counts as still empty, so adapter stays
            // null until at least one real row is present.
            if (current != null && current.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) adapter = current;
        }
        // Fails here when no real rows appeared within the polling budget.
        assertNotNull(adapter);
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CollectedPinRow) {
                CollectedPinRow row = (CollectedPinRow) adapter.getItem(i);
                // Slots are read in order until getCollectedPin returns null, so a row is taken to
                // end at its first empty slot.
                for (int j = 0; row.getCollectedPin(j) != null; j++) {
                    IPinAwardingCompletedTask pin = row.getCollectedPin(j);
                    // Quest ids are negated so they share one list with pin ids without clashing;
                    // for example, quest 201 becomes -201.
                    ids.add(pin instanceof Quest ? -pin.getQuestId() : pin.getPinId());
                }
            }
        }
        return ids;
    }
}
