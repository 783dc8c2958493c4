/*
 * Rides a signed-in rider to the summit and checks the tracker's pin slider. The test waits for
 * the awardings to reach the database and for the slider's list to show three rows, including the
 * number on the handle. It then clicks one pin row and one quest task row and checks which
 * activity each click starts and with which id. The row helper finds a row by pin id or by quest
 * id, so the test does not depend on the order of the rows.
 */
package com.ralnetra.android.maptox.ui.tracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.ui.tracker.RecordRideTest;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;
import com.ralnetra.android.maptox.ui.pins.PinDetailsActivity;
import com.ralnetra.android.maptox.ui.quests.QuestInfoActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The tracker's pin slider lists the pins and task of a ride to the Alpenpark summit and opens them. */
@RunWith(RobolectricTestRunner.class)
public class PinSliderFragmentTest {

    @After
    public void resetParse() {
        // Runs after each test and resets Parse, so tests do not share its setup.
        ParseReset.destroy();
    }

    @Test
    public void sliderListsTodaysPinsAndTaskAndOpensThem() throws Exception {
        int userId = Riders.signInAndSync("slider@example.com");
        TrackerSlidingActivity tracker = Riders.tracker();
        ServiceController<TrackingService> service = Riders.rideToSummit(tracker);
        // the speed pin comes with the tracking service's global timer
        for (int i = 0; i < 300 && count("awarding WHERE awarding_user_id = " + userId) < 2; i++) Thread.sleep(100);
        ListAdapter rows = ((ListView) tracker.findViewById(R.id.pins_listview)).getAdapter();
        // The list adapter fills in on the main thread, so the loop idles the main looper between
        // short sleeps until three rows appear or 300 rounds pass.
        for (int i = 0; i < 300 && rows.getCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, rows.getCount());
        // Strips every non-digit from the handle's text, so only its count is compared.
        assertEquals("3", ((TextView) tracker.findViewById(R.id.pins_slider_handle_textview)).getText().toString().replaceAll("\\D", ""));

        ListView list = tracker.findViewById(R.id.pins_listview);
        // Clicks the row of pin 103, which should open the pin details with that id.
        list.performItemClick(null, row(rows, 103, 0), 0);
        Intent details = shadowOf(tracker).getNextStartedActivity();
        assertEquals(PinDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(103, details.getIntExtra("id", 0));
        // Passing 0 as the pin id makes the helper search by quest, here quest 201.
        list.performItemClick(null, row(rows, 0, 201), 0);
        Intent quest = shadowOf(tracker).getNextStartedActivity();
        assertEquals(QuestInfoActivity.class.getName(), quest.getComponent().getClassName());
        assertEquals(201, quest.getIntExtra("quest_id", 0));
        service.destroy();
    }

    /** The slider row of the given pin, or of the task of the given quest. */
    private static int row(ListAdapter rows, int pinId, int questId) {
        int i = 0;
        while (pinId > 0 ? ((IPinAwardingCompletedTask) rows.getItem(i)).getPinId() != pinId
                : ((IPinAwardingCompletedTask) rows.getItem(i)).getQuestId() != questId) i++;
        return i;
    }

    /**
     * Counts rows through RecordRideTest's helper on the app's writable database; the argument is
     * the part of the query after FROM.
     */
    private static int count(String from) {
        return RecordRideTest.count(MapToSnowConnector.instance().getWritableDatabase(), from);
    }
}
