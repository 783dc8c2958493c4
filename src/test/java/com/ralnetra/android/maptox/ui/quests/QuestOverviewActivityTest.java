/*
 * Drives the quest overview screen under Robolectric for a rider who is signed in and synced,
 * reading the list through its adapter instead of through drawn views. The first test saves a ride
 * and then follows clicks on two quests: one opens a quest info screen showing task progress, and
 * one opens another overview of sub-quests. It then switches to the second tab and expects no
 * quests there. The second test makes the server fail during a pull-to-refresh and checks that the
 * list keeps its quests. The quests() helper reduces any adapter to the ids of its Quest rows, so
 * header or empty-state rows never count.
 */
package com.ralnetra.android.maptox.ui.quests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The downloaded quests are listed as open; a quest's info shows the task done on the ride; a super-quest lists its sub-quests. */
@RunWith(RobolectricTestRunner.class)
public class QuestOverviewActivityTest {

    /**
     * Runs after every test, so whatever ParseReset.destroy tears down does not carry over into
     * the next test in this class.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void openQuestsShowTaskProgressAndSubQuests() throws Exception {
        Riders.signInAndSync("quests@example.com");
        TrackerSlidingActivity tracker = Riders.tracker();
        // The day with the ride is saved before the overview is built, so the quest info checked
        // below can already count a task from that ride.
        Riders.saveDay(tracker, Riders.rideToSummit(tracker));

        QuestOverviewActivity overview = Robolectric.buildActivity(QuestOverviewActivity.class).setup().get();
        // Runs the work the activity posted to the main looper while it was being set up; without
        // this the adapter may not yet hold the downloaded quests.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) overview.findViewById(R.id.listQuests);
        assertEquals(List.of(201, 202, 203), quests(list));
        // The position is looked up instead of assumed, so the click below hits the quest's row
        // even if the adapter puts other rows before it.
        int explorer = quests(list).indexOf(201);
        assertTrue(explorer >= 0);

        // performItemClick calls the list's item-click listener with this position; the null view
        // and the id of 0 are not used by this test.
        list.performItemClick(null, explorer, 0);
        // Robolectric only records started activities, so the intent is taken here and the info
        // screen is built from it by hand.
        Intent infoIntent = shadowOf(overview).getNextStartedActivity();
        assertEquals(QuestInfoActivity.class.getName(), infoIntent.getComponent().getClassName());
        QuestInfoActivity info = Robolectric.buildActivity(QuestInfoActivity.class, infoIntent).setup().get();
        assertEquals("Alpenpark Explorer", ((TextView) info.findViewById(R.id.pin_name)).getText().toString());
        // The progress text "1/2" means one of the quest's two tasks counts as done, which must
        // come from the ride saved above.
        assertEquals("1/2", ((TextView) info.findViewById(R.id.pin_level)).getText().toString());

        // The super-quest opens an overview of its sub-quests.
        list.performItemClick(null, quests(list).indexOf(203), 0);
        // The intent for the info screen was already taken off the queue, so the next one comes
        // from this second click.
        Intent subIntent = shadowOf(overview).getNextStartedActivity();
        assertEquals(QuestOverviewActivity.class.getName(), subIntent.getComponent().getClassName());
        QuestOverviewActivity sub = Robolectric.buildActivity(QuestOverviewActivity.class, subIntent).setup().get();
        // The sub-quest overview lists exactly one quest, id 5, built only from the intent the
        // super-quest's row produced.
        assertEquals(List.of(5), quests((ListView) sub.findViewById(R.id.listQuests)));

        // No quest is won yet: the completed tab holds none.
        overview.getSupportActionBar().setSelectedNavigationItem(1);
        // Changing the tab posts a reload of the list, which only takes effect once the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quests(list).isEmpty());
        // The adapter still has a row at position 0, but its item is not a Quest, so quests()
        // returns empty while that row shows the "no quests" text.
        assertEquals(overview.getString(R.string.quest_no_quests),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.no_entry_text)).getText().toString());
    }

    @Test
    public void aRefreshTheServerFailsKeepsTheQuests() throws Exception {
        Riders.signInAndSync("refresh@example.com");
        QuestOverviewActivity overview = Robolectric.buildActivity(QuestOverviewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) overview.findViewById(R.id.listQuests);
        assertEquals(List.of(201, 202, 203), quests(list));

        // From here StubServer answers with failWith(500); the failWith(0) call comes right after
        // the refresh has been handled, before the assertions.
        StubServer.start().failWith(500);
        // The refresh listener is read from the SwipeRefreshLayout's mListener field by reflection
        // and called directly, which is what a swipe-down would trigger.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(overview.findViewById(R.id.quests_overview_srl), "mListener");
        refresh.onRefresh();
        // Waits for the thread named "DownloadQuestsManager" to end, then idles the looper so its
        // posted results, or failure handling, reach the list.
        Riders.join("DownloadQuestsManager");
        shadowOf(Looper.getMainLooper()).idle();
        StubServer.start().failWith(0);
        assertEquals(List.of(201, 202, 203), quests(list));
        // Whatever dialog was shown most recently must not still be open once the failed refresh
        // has been handled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Walks every adapter position in order and keeps only the ids of Quest items; rows holding
     * anything else are skipped, so an empty result can come from an adapter that still has rows.
     */
    private static List<Integer> quests(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Quest) ids.add(((Quest) adapter.getItem(i)).getId());
        }
        return ids;
    }
}
