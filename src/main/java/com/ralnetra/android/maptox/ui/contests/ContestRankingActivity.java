/*
 * Shows the ranking of the single contest passed in the "contest" intent extra. If there is no
 * contest, no top list, or nothing to list, the activity's no-entry layout is shown. Otherwise a
 * header with the user's own rank and points sits above a list that getParticipations builds. That
 * list merges the top participations, the user's own participation and the friends'
 * participations, sorts them, and inserts a placeholder wherever ranks are skipped. The name and
 * rider type of the user's own row come from the local profile database.
 */
package com.ralnetra.android.maptox.ui.contests;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.ContestRankingListAdapter;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;
import com.ralnetra.android.maptox.servercommunication.dataobjects.ParticipationFB;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContestRankingActivity extends BaseSlidingActivity {

    private ListView mRankingListview;
    private Contest mContest;
    private RelativeLayout mNoEntryLayout;
    private TextView mNoEntryTextView;
    private LinearLayout mPinStatsLayout;

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.contest_ranking;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.ranking;
    }

    @Override
    protected void initActivityContent() {
        mContest = (Contest) getIntent().getExtras().getSerializable("contest");

        initControls();
        initRanking();
    }

    private void initControls() {
        mRankingListview = (ListView) findViewById(R.id.ranking_listview);
        mRankingListview.setFooterDividersEnabled(false);
        mRankingListview.setHeaderDividersEnabled(false);
        // Transparent drawing-cache background (fully zero ARGB).
        mRankingListview.setDrawingCacheBackgroundColor(0x00000000);
    }

    private void setNoEntryLayout() {
        // These views belong to the activity layout, not to the list, so they show even when no
        // adapter has been set.
        mNoEntryTextView = (TextView) findViewById(R.id.no_entry_text);
        mNoEntryLayout = (RelativeLayout) findViewById(R.id.no_entry_layout);
        mNoEntryTextView.setText(this.getResources().getString(R.string.no_ranking_entries));
        mNoEntryLayout.setVisibility(View.VISIBLE);
    }

    private void initRanking() {
        if (mContest == null) {
            setNoEntryLayout();
            return;
        }

        // Check if we got participation data
        List<Participation> contestParticipationsFromServer = mContest.getTopParticipations();
        if (contestParticipationsFromServer == null || contestParticipationsFromServer.isEmpty()) {
            setNoEntryLayout();
            return;
        }

        // Merge adapter
        MergeAdapter mergeAdapter = new MergeAdapter();

        // Rank, Points head view
        View rankPointsHead = getRankPointsHeader(mContest.getOwnParticipation());
        if (rankPointsHead != null) {
            mergeAdapter.addView(rankPointsHead);
        }

        // Data
        List<Participation> participationListForAdapter = getParticipations();
        if (participationListForAdapter == null || participationListForAdapter.isEmpty()) {
            setNoEntryLayout();
            return;
        }

        ContestRankingListAdapter<Participation> contestRankingListAdapter = new ContestRankingListAdapter<Participation>(this, participationListForAdapter);
        mergeAdapter.addAdapter(contestRankingListAdapter);
        mRankingListview.setAdapter(mergeAdapter);
    }

    /**
     * Combines the top participations, the current user's own participation (if not already in the top list)
     * and the friends' participations, sorts them by rank and inserts placeholder entries for gaps in the ranking.
     */
    private List<Participation> getParticipations() {
        // Entries are added to, and sorted in, the list object returned by getTopParticipations
        // itself.
        List<Participation> topParticipations = mContest.getTopParticipations();
        if (topParticipations == null || topParticipations.isEmpty()) {
            return null;
        }

        Participation ownParticipation = mContest.getOwnParticipation();
        List<ParticipationFB> friends = mContest.getFriendsParticipations();
        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager();
        // The stored last user id identifies which top entry, if any, belongs to the current user.
        int userId = sharedPreferencesManager.getLastUserId();

        boolean ownPartiicpationIsInTop = false;
        for (Participation participation : topParticipations) {
            if (participation.getUserId() == userId) {
                ownPartiicpationIsInTop = true;
                break;
            }
        }

        // The user's own participation is appended only when it exists and is missing from the top
        // list; its name and rider type may be null if the user is not in the profile database.
        if (!ownPartiicpationIsInTop && ownParticipation != null) {
            ownParticipation.setIsCurrentUser(true);
            ownParticipation.setName(getUserName(userId));
            ownParticipation.setRiderType(getRiderType(userId));
            topParticipations.add(ownParticipation);
        }

        if (friends != null && !friends.isEmpty()) {
            for (ParticipationFB friend : friends) {
                // Duplicates are skipped with List.contains, so it depends on the equals method of
                // the participation classes.
                if (!topParticipations.contains(friend)) {
                    topParticipations.add(friend);
                }
            }
        }

        // Sorting
        Collections.sort(topParticipations);

        // Add the "..." where needed.
        int lastRank = 0;
        List<Participation> customParticipationList = new ArrayList<Participation>();
        for (int i = 0; i < topParticipations.size(); i++) {
            Participation participation = topParticipations.get(i);
            // For example, ranks 1, 2, 3, 7, 12 give the rows 1, 2, 3, a placeholder for 3, 7, a
            // placeholder for 4, and 12. A first rank of 4 puts a placeholder for 3 at the top.
            int diff = participation.getRank() - lastRank;
            if (diff == 1) { // No gap
                customParticipationList.add(participation);
            } else { // Found gap
                addDummyParticipation(customParticipationList, participation, lastRank);
                customParticipationList.add(participation);
            }

            lastRank = participation.getRank();
        }

        return customParticipationList;
    }

    private String getUserName(int userId) {
        User user = mProfileDatabaseProcessor.getUserById(userId);
        if (user == null) {
            return null;
        }

        // Joins first name and surname with a single space.
        String name = new StringBuilder(user.getString("user_first_name")).append(" ").append(user.getString("user_surname")).toString();
        return name;
    }

    private String getRiderType(int userId) {
        User user = mProfileDatabaseProcessor.getUserById(userId);
        if (user == null) {
            return null;
        }

        String riderType = user.getString("user_rider_type");
        return riderType;
    }

    private View getRankPointsHeader(Participation userParticipation) {
        LinearLayout headView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.ranking_header_layout, null);

        // In tryout sessions, or without an own participation, the pins, stats and rank parts are
        // hidden, but the header is still returned.
        if (SessionManager.isTryout() || userParticipation == null) {
            mPinStatsLayout = (LinearLayout) headView.findViewById(R.id.pins_stats_layout);
            mPinStatsLayout.setVisibility(View.GONE);

            TextView statsText = (TextView) headView.findViewById(R.id.stats_text);
            LinearLayout pointsLayout = (LinearLayout) headView.findViewById(R.id.your_rank);
            statsText.setVisibility(View.GONE);
            pointsLayout.setVisibility(View.GONE);

            return headView;
        }

        TextView rankText = (TextView) headView.findViewById(R.id.rankNumber);
        // Rank and points are turned into text by appending them to an empty StringBuilder.
        rankText.setText(new StringBuilder().append(userParticipation.getRank()).toString());

        TextView pointsText = (TextView) headView.findViewById(R.id.pointsNumber);
        pointsText.setText(new StringBuilder().append(userParticipation.getPoints()).toString());

        return headView;
    }

    private void addDummyParticipation(List<Participation> ranknameParticipationList, Participation participationAfterGap, int lastRank) {
        // The number of ranks skipped between lastRank and the next entry. For example, 3 and 7
        // give 3; equal ranks give -1 and add no placeholder.
        int distanceNumber = participationAfterGap.getRank() - lastRank - 1;
        if (distanceNumber > 0) {
            // The placeholder sets only the distance flag and the count.
            Participation dummyParticipation = new Participation();
            dummyParticipation.setIsCustomDistanceNumber(true);
            dummyParticipation.setCustomDistanceNumber(distanceNumber);
            ranknameParticipationList.add(dummyParticipation);
        }
    }
}
