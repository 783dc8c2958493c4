/*
 * Checks three contest rules on contests built by the contest helper from JSON shaped like the
 * server's. The ranking screen must order the top participations by rank and append the rider's
 * own participation after a gap row. The download manager must count a contest as running through
 * its end day. A guest session must get a dialog instead of joining. Each test sets the shared
 * state it needs, the last user id or the tryout flag, and Parse is reset after each.
 */
package com.ralnetra.android.maptox.ui.contests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.DownloadContestsManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;

import java.time.LocalDate;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Contest rules: ranking order with the own row after a gap, running vs expired by date, guests may not join. */
@RunWith(RobolectricTestRunner.class)
public class ContestRulesTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void rankingSortsTopAndAddsOwnRowAfterGap() {
        // The own participation below carries user id 42, matching this last user id, so its row
        // is marked as the current user.
        new SharedPreferencesManager().setLastUserId(42, 0);
        // The top participations arrive out of rank order (2, 1, 3), so the assertions show the
        // screen sorts them; own rank 7 leaves ranks 4 to 6 out.
        Contest contest = contest(LocalDate.now().plusDays(3),
                ",\"top_participations\":[{\"user_id\":12,\"name\":\"Bo\",\"rank\":2,\"points\":80},"
                        + "{\"user_id\":11,\"name\":\"Al\",\"rank\":1,\"points\":90},{\"user_id\":13,\"name\":\"Cy\",\"rank\":3,\"points\":70}],"
                        + "\"own_participation\":{\"user_id\":42,\"rank\":7,\"points\":5}");
        ContestRankingActivity ranking = RiderSession.open(ContestRankingActivity.class,
                new Intent(MapsToSnowApplication.getAppContext(), ContestRankingActivity.class).putExtra("contest", contest));
        ListAdapter rows = ((ListView) ranking.findViewById(R.id.ranking_listview)).getAdapter();
        // the header with the own rank and points, then ranks 1-3, "3 more riders", the own row
        assertEquals("7", ((TextView) rows.getView(0, null, null).findViewById(R.id.rankNumber)).getText().toString());
        // Position 0 is the header, so the five entries after it are read; the gap row reports
        // rank 0.
        int[] ranks = new int[5];
        for (int i = 1; i < 6; i++) ranks[i - 1] = ((Participation) rows.getItem(i)).getRank();
        assertEquals("[1, 2, 3, 0, 7]", java.util.Arrays.toString(ranks));
        // The gap row counts the riders left out between rank 3 and own rank 7: ranks 4, 5 and 6,
        // that is 7 − 3 − 1 = 3.
        assertEquals(3, ((Participation) rows.getItem(4)).getCustomDistanceNumber());
        assertTrue(((Participation) rows.getItem(5)).isIsCurrentUser());
    }

    @Test
    public void contestRunsUntilItsLastDayAndGuestsMayNotJoin() {
        DownloadContestsManager manager = new DownloadContestsManager();
        // An end day of today still counts as running, while yesterday's does not.
        assertTrue(manager.isContestRunning(contest(LocalDate.now(), "")));
        assertFalse(manager.isContestRunning(contest(LocalDate.now().minusDays(1), "")));

        // With the tryout flag set, the participate tap must show the try-out message rather than
        // join.
        SessionManager.setTryout(true);
        Contest running = contest(LocalDate.now().plusDays(3), "");
        ContestInfoActivity info = RiderSession.open(ContestInfoActivity.class,
                new Intent(MapsToSnowApplication.getAppContext(), ContestInfoActivity.class).putExtra("contest", running));
        info.findViewById(R.id.participateAction).performClick();
        assertEquals(info.getString(R.string.try_out_contest), ((TextView) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    /** A contest of the month up to the given day, as the server sends it. */
    private static Contest contest(LocalDate endDay, String more) {
        // The start is 30 days before the end, both at midnight UTC; `more` is spliced in before
        // the closing brace, so it must be empty or begin with a comma.
        return new Gson().fromJson("{\"id\":9,\"starts_at\":\"" + endDay.minusDays(30) + "T00:00:00.000Z\",\"ends_at\":\"" + endDay + "T00:00:00.000Z\","
                + "\"name_translations\":{\"en\":\"Test cup\"},\"area_ids\":[]" + more + "}", Contest.class);
    }
}
