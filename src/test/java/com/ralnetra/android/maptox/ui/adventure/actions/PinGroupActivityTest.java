/*
 * Checks two adventure actions from one logged-in session: the pin group at position 3 and the
 * contest at position 4 of the action list. The pin group's grid must show two pins with none
 * collected, and its second cell must start the pin details for pin 103. The contest action must
 * start the contest info with contest 501 as a serializable extra, and that screen must build
 * without throwing.
 */
package com.ralnetra.android.maptox.ui.adventure.actions;

import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.openAdventure;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.started;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.tapAction;
import static com.ralnetra.android.maptox.ui.adventure.AdventureTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.ui.adventure.AdventureDetailsActivity;
import com.ralnetra.android.maptox.ui.contests.ContestInfoActivity;
import com.ralnetra.android.maptox.ui.pins.PinDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The pin-group action shows its pins (none collected yet) and opens a pin's details; the
 * contest action fetches its contest from the stand-in and opens the contest's information.
 */
@RunWith(RobolectricTestRunner.class)
public class PinGroupActivityTest {

    /**
     * Parse is torn down after each test, so the next one starts fresh.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void pinGroupAndContestActionsOpen() throws Exception {
        StubServer server = StubServer.start();
        AdventureDetailsActivity details = openAdventure(server, "pins@example.org");
        // Polls the local pin table because pin 103 has to be stored before the group screen is
        // opened, so that the grid and the detail id checked below are in place.
        waitFor(() -> new PinDatabaseProcessor().getGlobalPinDetail(103) != null);

        tapAction(details, 3);
        PinGroupActivity group = Robolectric.buildActivity(PinGroupActivity.class, started(details, PinGroupActivity.class)).setup().get();
        GridView pins = group.findViewById(R.id.adventure_pingroup_pins_gv);
        assertEquals(2, pins.getAdapter().getCount());
        assertEquals("0 of 2 pins collected", ((TextView) group.findViewById(R.id.adventure_action_pingroup_pin_count_2_tv)).getText().toString());
        // Item position 1 is the grid's second cell. The intent it starts carries that pin's id
        // under the extra "id".
        shadowOf(pins).performItemClick(1);
        Intent pinDetails = started(group, PinDetailsActivity.class);
        assertEquals(103, pinDetails.getIntExtra("id", 0));

        // The details screen is still alive, so its next action is tapped without opening the
        // adventure again.
        tapAction(details, 4);
        Intent contest = started(details, ContestInfoActivity.class);
        assertEquals(501, ((Contest) contest.getSerializableExtra("contest")).getId());
        // Only the build through setup is checked: any exception while the screen is created,
        // started or resumed fails the test.
        Robolectric.buildActivity(ContestInfoActivity.class, contest).setup();
    }
}
