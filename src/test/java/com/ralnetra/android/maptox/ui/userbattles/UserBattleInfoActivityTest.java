/*
 * Creates a battle for a logged-in rider straight through ServerCommunicator, then opens it
 * through the app's screens. The battle is opened from the tracker menu through the overview list
 * into its info screen. From the info screen the test also opens the facts and ranking screens and
 * checks their text and the rider's own ranking entry.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.CreateUserBattleRequest;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.util.DateHelper;

import java.util.Date;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A battle opened from its row shows its details (creator, prize), its facts and its ranking with the rider. */
@RunWith(RobolectricTestRunner.class)
public class UserBattleInfoActivityTest {

    @After
    public void resetParse() {
        // Runs after each test and resets Parse, so tests do not share its setup.
        ParseReset.destroy();
    }

    @Test
    public void battleRowOpensInfoFactsAndRanking() throws Exception {
        RiderSession.register("gina@rider.example", "Gina");
        TrackerSlidingActivity tracker = RiderSession.open(TrackerSlidingActivity.class, RiderSession.logIn("gina@rider.example"));
        long now = System.currentTimeMillis();
        // Starts the battle now and ends it five days later: 5 × 24 × 3600 × 1000 = 432,000,000 ms
        // are added to now. Both dates are formatted with the pattern given to DateHelper.
        ServerCommunicator.getInstance().sendRequest(new CreateUserBattleRequest("Forest loop",
                DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ", new Date(now)),
                DateHelper.convertDateToHumanDate("yyyy-MM-dd'T'HH:mm:ss.SSSZ", new Date(now + 5 * 24L * 3600 * 1000)), "A medal", 4));
        RiderSession.menu(tracker).findViewById(R.id.user_battle).performClick();
        UserBattleOverviewActivity overview = RiderSession.open(UserBattleOverviewActivity.class, shadowOf(tracker).getNextStartedActivity());
        ListView list = overview.findViewById(R.id.user_battle_list);
        // Waits until the overview shows two rows, which means the battle created above has been
        // loaded.
        RiderSession.idleUntil(() -> RiderSession.rows(list).size() == 2);
        // Clicks the row at position 1, the second row, which the test expects to be the new
        // battle.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(overview).getNextStartedActivity();
        assertEquals(UserBattleInfoActivity.class.getName(), next.getComponent().getClassName());

        UserBattleInfoActivity info = RiderSession.open(UserBattleInfoActivity.class, next);
        assertEquals("Forest loop", ((TextView) info.findViewById(R.id.title)).getText().toString());
        // The info screen must show the rider's own rank block, with rank 1 for this battle.
        assertEquals(View.VISIBLE, info.findViewById(R.id.your_rank).getVisibility());
        assertEquals("1", ((TextView) info.findViewById(R.id.rankNumber)).getText().toString());
        assertEquals("Gina Rider", ((TextView) info.findViewById(R.id.creator)).getText().toString());
        assertEquals("A medal", ((TextView) info.findViewById(R.id.prize1Text)).getText().toString());

        // The details button opens the facts screen, which repeats the battle's title in its
        // header.
        info.findViewById(R.id.details_button_layout).performClick();
        UserBattleFactsActivity facts = RiderSession.open(UserBattleFactsActivity.class, shadowOf(info).getNextStartedActivity());
        assertEquals("Forest loop", ((TextView) facts.findViewById(R.id.user_battle_facts_header_title)).getText().toString());

        info.findViewById(R.id.ranking_button_layout).performClick();
        UserBattleRankingActivity ranking = RiderSession.open(UserBattleRankingActivity.class, shadowOf(info).getNextStartedActivity());
        ListAdapter ranks = ((ListView) ranking.findViewById(R.id.ranking_listview)).getAdapter();
        // Reads the last entry of the ranking list, where the test expects the rider's own
        // participation to be.
        Participation own = (Participation) ranks.getItem(ranks.getCount() - 1);
        assertEquals(1, own.getRank());
        assertEquals("Gina Rider", own.getName());
    }
}
