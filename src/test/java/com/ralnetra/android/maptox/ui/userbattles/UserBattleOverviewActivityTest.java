/*
 * Creates battles and invitations through ServerCommunicator as one rider, then opens the overview
 * as the invited rider from the tracker's menu and checks the list's rows, headers included, as
 * plain strings through RiderSession.rows. Each new list state is first awaited with
 * RiderSession.idleUntil before it is asserted. The expired tab is checked too, and the accept and
 * decline buttons are clicked from views built by the list's adapter. ParseReset.destroy runs
 * after each test.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.CreateUserBattleRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.EmailInvitationRequest;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.util.DateHelper;

import java.util.Date;
import java.util.List;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A rider invited to two battles sees them under "invited", accepts one (it moves to
 * "joined") and declines the other (it leaves the list); a battle that ended shows under expired.
 */
@RunWith(RobolectricTestRunner.class)
public class UserBattleOverviewActivityTest {

    /**
     * One day in milliseconds, 86,400,000; the 24L keeps the product long, so fromDay * DAY in
     * create stays long even for -20 days.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void invitedRiderAcceptsOneBattleAndDeclinesTheOther() throws Exception {
        RiderSession.register("eve@rider.example", "Eve");
        RiderSession.register("finn@rider.example", "Finn");
        RiderSession.logIn("eve@rider.example");
        invite(create("Lake ride", 0, 7), "finn@rider.example");
        invite(create("Hill sprint", 0, 7), "finn@rider.example");

        TrackerSlidingActivity tracker = RiderSession.open(TrackerSlidingActivity.class, RiderSession.logIn("finn@rider.example"));
        // Created after Finn has logged in, so it is Finn's own battle; it ran from 20 to 10 days
        // ago and is expected under expired, not invited.
        create("Old loop", -20, -10);
        RiderSession.menu(tracker).findViewById(R.id.user_battle).performClick();
        UserBattleOverviewActivity overview = RiderSession.open(UserBattleOverviewActivity.class, shadowOf(tracker).getNextStartedActivity());
        ListView list = overview.findViewById(R.id.user_battle_list);
        String invited = overview.getString(R.string.user_battles_invited);
        String joined = overview.getString(R.string.user_battles_joined);
        // Three rows means the invited header plus both battles Eve sent.
        RiderSession.idleUntil(() -> RiderSession.rows(list).size() == 3);
        assertEquals(List.of(invited, "Hill sprint", "Lake ride"), RiderSession.rows(list));
        // Navigation item 1 is the tab whose header is the expired string.
        overview.getSupportActionBar().setSelectedNavigationItem(1);
        assertEquals(List.of(overview.getString(R.string.user_battles_expired), "Old loop"), RiderSession.rows(list));
        // Back on item 0, so the getView positions below refer to the invited list.
        overview.getSupportActionBar().setSelectedNavigationItem(0);

        // Position 2 is "Lake ride": the header is at 0 and "Hill sprint" at 1.
        View accept = list.getAdapter().getView(2, null, list).findViewById(R.id.acceptImageView);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        RiderSession.idleUntil(() -> RiderSession.rows(list).contains(joined));
        // Accepting moves "Lake ride" under a new joined header while "Hill sprint" stays invited.
        assertEquals(List.of(invited, "Hill sprint", joined, "Lake ride"), RiderSession.rows(list));

        // Position 1 is "Hill sprint"; declining it removes the last invited battle, so the
        // invited header disappears as well.
        list.getAdapter().getView(1, null, list).findViewById(R.id.declineImageView).performClick();
        RiderSession.idleUntil(() -> !RiderSession.rows(list).contains(invited));
        assertEquals(List.of(joined, "Lake ride"), RiderSession.rows(list));
    }

    /** A battle from today + the given days to today + the given days, made as the create screen makes it. */
    private static int create(String name, int fromDay, int toDay) throws Exception {
        // The window runs from now plus fromDay days to now plus toDay days; for create("Lake
        // ride", 0, 7) that is now to now + 604,800,000 ms.
        long now = System.currentTimeMillis();
        CreateUserBattleRequest request = new CreateUserBattleRequest(name,
                DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ", new Date(now + fromDay * DAY)),
                DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ", new Date(now + toDay * DAY)), "A cake", 1);
        ServerCommunicator.getInstance().sendRequest(request);
        // The id is read from the request right after sendRequest returns, so this relies on
        // sendRequest having filled in the server response.
        return request.getServerResponse().getUserBattle().getId();
    }

    private static void invite(int battleId, String email) throws Exception {
        // Sent as whichever rider is logged in at the time of the call.
        ServerCommunicator.getInstance().sendRequest(new EmailInvitationRequest(email, battleId));
    }
}
