/*
 * Follows a rider from the contest list, through joining contest 501, to its facts and ranking
 * screens. RiderSession logs a rider in and opens the contests from the menu. The test finds the
 * Contest with id 501 in the adapter, clicks it, and builds each later screen from the intent the
 * screen before it started. Joining shows as the join box hiding and the own rank appearing. The
 * ranking screen must then list the rider at row 1 with rank 1.
 */
package com.ralnetra.android.maptox.ui.contests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A rider opens a contest from the list, joins it, and sees its facts and its ranking with the own row. */
@RunWith(RobolectricTestRunner.class)
public class ContestInfoActivityTest {

    /**
     * Parse is torn down after each test, so the next one starts fresh.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void riderJoinsContestAndSeesFactsAndRanking() throws Exception {
        ContestOverviewActivity overview = RiderSession.contestsFromMenu("ben@rider.example", "Ben");
        ListView list = overview.findViewById(R.id.listContests);
        ListAdapter rows = list.getAdapter();
        // The list holds more than contests, so positions are scanned until a Contest with id 501
        // turns up; without one the scan runs past the end and fails.
        int position = 0;
        while (!(rows.getItem(position) instanceof Contest) || ((Contest) rows.getItem(position)).getId() != 501) position++;
        // The index found above is passed as both the position and the row id.
        list.performItemClick(null, position, position);
        Intent next = shadowOf(overview).getNextStartedActivity();

        ContestInfoActivity info = RiderSession.open(ContestInfoActivity.class, next);
        assertEquals("Summer Distance Cup", ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, info.findViewById(R.id.joinInBox).getVisibility());
        info.findViewById(R.id.participateAction).performClick();
        // Polls until the own-rank view becomes visible, which shows that the join came back.
        RiderSession.idleUntil(() -> info.findViewById(R.id.your_rank).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.joinInBox).getVisibility());
        assertEquals("1", ((TextView) info.findViewById(R.id.rankNumber)).getText().toString());

        info.findViewById(R.id.details_button_layout).performClick();
        // The facts screen is built from the intent the info screen started when the details row
        // was clicked.
        ContestFactsActivity facts = RiderSession.open(ContestFactsActivity.class, shadowOf(info).getNextStartedActivity());
        assertEquals("Summer Distance Cup", ((TextView) facts.findViewById(R.id.contest_facts_header_title)).getText().toString());
        assertEquals("One entry per rider.", ((TextView) facts.findViewById(R.id.contest_facts_requirements_text)).getText().toString());
        assertEquals("A new helmet", ((TextView) facts.findViewById(R.id.prize1Text)).getText().toString());

        // the server now ranks the rider: the ranking screen gets the contest as the join refreshed it
        info.findViewById(R.id.ranking_button_layout).performClick();
        ContestRankingActivity ranking = RiderSession.open(ContestRankingActivity.class, shadowOf(info).getNextStartedActivity());
        ListAdapter ranks = ((ListView) ranking.findViewById(R.id.ranking_listview)).getAdapter();
        // Row 1 of the ranking adapter must hold the rider's own participation; row 0 is not
        // checked.
        Participation own = (Participation) ranks.getItem(1);
        assertEquals(1, own.getRank());
        assertEquals("Ben Rider", own.getName());
    }
}
