/*
 * Walks through the adventure screens as a logged-in rider. The tracker's menu opens the overview,
 * whose list fills once the adventures are downloaded from the StubServer. A list item opens the
 * details screen with its tutorial dialog and action list, the header's read-more link opens the
 * information screen, and the action list's last row runs a sync. The local database is read
 * directly to check what the download stored and that the sync restores deleted action rows.
 */
package com.ralnetra.android.maptox.ui.adventure;

import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.logIn;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.menuEntry;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.started;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AdventureDatabaseProcessor;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.Adventure;
import com.ralnetra.android.maptox.models.AdventureAction;
import com.ralnetra.android.maptox.ui.adventure.dialogs.AdventureTutorialDialog;

import java.util.List;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * From the sliding menu a rider opens the adventures (downloaded from the stand-in, running
 * ones only), then one adventure with its actions, its information and the footer's sync.
 */
@RunWith(RobolectricTestRunner.class)
public class AdventureOverviewActivityTest {

    /**
     * Runs after every test, so Parse state does not leak between tests.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void menuOpensRunningAdventureAndItsActions() throws Exception {
        StubServer server = StubServer.start();
        // After logging in, the rider's next screen must be the tracker, which is then built from
        // that intent.
        Intent start = logIn(server, "rider@example.org");
        assertEquals(TrackerSlidingActivity.class.getName(), start.getComponent().getClassName());
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class, start).setup().get();
        menuEntry(tracker, R.id.adventure).performClick();
        // The intent from the menu click must name AdventureOverviewActivity, and it is used to
        // build the overview.
        Intent next = started(tracker, AdventureOverviewActivity.class);

        AdventureOverviewActivity overview = Robolectric.buildActivity(AdventureOverviewActivity.class, next).setup().get();
        ListView list = overview.findViewById(R.id.listContests);
        // The list fills asynchronously, so the test waits until it holds more than one entry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        List<Adventure> stored = new AdventureDatabaseProcessor().getAllAdventures();
        // One adventure is stored, but the list has two entries. Position 0 is not the adventure,
        // which is why position 1 is read and clicked.
        assertEquals(1, stored.size());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alpenpark Adventure", ((Adventure) list.getAdapter().getItem(1)).getTitle());

        shadowOf(list).performItemClick(1);
        Intent details = started(overview, AdventureDetailsActivity.class);
        AdventureDetailsActivity detailsScreen = Robolectric.buildActivity(AdventureDetailsActivity.class, details).setup().get();
        // Idling the main looper runs posted work, so the tutorial dialog fragment can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detailsScreen.getSupportFragmentManager().findFragmentByTag("adventure_tutorial_fragment_tag") instanceof AdventureTutorialDialog);
        ListView actions = detailsScreen.findViewById(R.id.adventure_action_list);
        // The six positions are the header at 0, four actions, and the sync footer at 5. That
        // matches the four actions the sync later restores for adventure 601.
        assertEquals(6, actions.getAdapter().getCount());
        assertEquals("Invite two friends", ((AdventureAction) actions.getAdapter().getItem(1)).getTitle());
        // The header is built by asking the adapter for position 0's view, and its title must be
        // the adventure's.
        View header = actions.getAdapter().getView(0, null, actions);
        assertEquals("Alpenpark Adventure", ((TextView) header.findViewById(R.id.adventure_header_title)).getText().toString());

        // The header's read-more link opens the information screen for the same adventure.
        header.findViewById(R.id.read_more_text).performClick();
        Intent information = started(detailsScreen, AdventureInformationActivity.class);
        AdventureInformationActivity informationScreen = Robolectric.buildActivity(AdventureInformationActivity.class, information).setup().get();
        assertEquals("A bike.", ((TextView) informationScreen.findViewById(R.id.adventure_information_participation_description)).getText().toString());

        // The footer's sync (a full sync) downloads the adventures again and the list is redrawn.
        MapToSnowConnector.instance().getWritableDatabase().delete("adventure_action", null, null);
        // The adventure_action rows were just deleted, so the four actions can only return through
        // the download that the footer at position 5 starts.
        actions.getAdapter().getView(5, null, actions).performClick();
        waitFor(() -> new AdventureDatabaseProcessor().getActionsForAdventureId(601).size() == 4);
        // Waiting for the sync flag to clear makes the final count run after the sync has ended.
        waitFor(() -> !SessionManager.isSyncInProgress());
        // Once the sync ends, the list again shows the header, four actions and the footer.
        assertEquals(6, actions.getAdapter().getCount());
    }
}
