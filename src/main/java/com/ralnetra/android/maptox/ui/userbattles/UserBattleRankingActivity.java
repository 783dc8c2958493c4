/*
 * Shows the ranking of one battle, which arrives as the serializable "user_battle" extra.
 * initRanking puts a header with the user's own rank and points above a list built by
 * getParticipations. That list holds the top entries, the user's own entry when it is not among
 * them, and friends' entries, sorted and with placeholder rows marking rank gaps. When the battle
 * or its top entries are missing, a no-entries message is shown instead.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import android.os.Bundle;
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
import com.ralnetra.android.maptox.util.Helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity to show ranking entries from a battle
 */
public class UserBattleRankingActivity extends BaseSlidingActivity {

	private Contest mContest;
	private ListView mRankingListview;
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
		Bundle bundle = getIntent().getExtras();
		// If the extra is missing, mContest stays null and initRanking shows the no-entries
		// message.
		mContest = (Contest) (bundle.getSerializable("user_battle"));
		initControls();
		initRanking();
	}

	private void initControls() {
		mRankingListview = (ListView) findViewById(R.id.ranking_listview);
		mRankingListview.setFooterDividersEnabled(false);
		mRankingListview.setHeaderDividersEnabled(false);
		mRankingListview.setDrawingCacheBackgroundColor(0);
	}

	/**
	 * Used for every empty case; the views are looked up again on each call.
	 */
	private void setNoEntryLayout() {
		mNoEntryTextView = (TextView) findViewById(R.id.no_entry_text);
		mNoEntryLayout = (RelativeLayout) findViewById(R.id.no_entry_layout);
		mNoEntryTextView.setText(getResources().getString(R.string.no_ranking_entries));
		mNoEntryLayout.setVisibility(View.VISIBLE);
	}

	private void initRanking() {
		if (mContest == null) {
			setNoEntryLayout();
		} else {
			// An empty top list counts as no ranking, even when the user has an own participation.
			if (mContest.getTopParticipations() == null || mContest.getTopParticipations().isEmpty()) {
				setNoEntryLayout();
			} else {
				MergeAdapter mergeAdapter = new MergeAdapter();
				// The header is added first, so it sits above the ranking rows in the merged
				// adapter.
				View header = getRankPointsHeader(mContest.getOwnParticipation());
				if (header != null) {
					mergeAdapter.addView(header);
				}
				List<Participation> participations = getParticipations();
				if (participations == null || participations.isEmpty()) {
					setNoEntryLayout();
				} else {
					mergeAdapter.addAdapter(new ContestRankingListAdapter<Participation>(this, participations));
					// The adapter is attached only when there are rows; otherwise the header is
					// not shown either.
					mRankingListview.setAdapter(mergeAdapter);
				}
			}
		}

	}

	private List<Participation> getParticipations() {
		List<Participation> participations = mContest.getTopParticipations();
		if (participations == null || participations.isEmpty()) {
			return null;
		} else {
			Participation myParticipation = mContest.getOwnParticipation();
			List<ParticipationFB> friendsParticipations = mContest.getFriendsParticipations();
			SharedPreferencesManager sp = new SharedPreferencesManager();
			// The id of the last signed-in user from preferences, used to find the user's own row
			// among the top entries.
			int userId = sp.getLastUserId();
			boolean ownPartiicpationIsInTop = false;
			for (Participation participation : participations) {
				if (participation.getUserId() == userId) {
					ownPartiicpationIsInTop = true;
					break;
				}
			}
			// The own entry is appended only when it is outside the top entries. It is flagged as
			// the current user and given a name and rider type from the local profile, which are
			// null when no profile with that id is stored.
			if (!ownPartiicpationIsInTop && myParticipation != null) {
				myParticipation.setIsCurrentUser(true);
				myParticipation.setName(getUserName(userId));
				myParticipation.setRiderType(getRiderType(userId));
				participations.add(myParticipation);
			}
			if (!Helper.isNullOrEmpty(friendsParticipations)) {
				for (ParticipationFB participationFB : friendsParticipations) {
					// A friend's entry is skipped when the list already contains an equal entry.
					if (!participations.contains(participationFB)) {
						participations.add(participationFB);
					}
				}
			}
			// Uses Participation's natural ordering; the gap pass below then compares each rank
			// with the one before it.
			Collections.sort(participations);
			int previousRank = 0;
			List<Participation> participationsForList = new ArrayList<Participation>();
			for (int i = 0; i < participations.size(); i++) {
				Participation participation = participations.get(i);
				// Example with sorted ranks 1, 2, 3, 7, 9: ranks 1 to 3 each step by one and are
				// added directly. 7 gets a placeholder for 3 skipped ranks before it, and 9 gets
				// one for 1 skipped rank.
				if (participation.getRank() - previousRank == 1) {
					participationsForList.add(participation);
				} else {
					// Tied ranks also reach this branch, with a difference of 0;
					// addDummyParticipation then adds nothing, so only the entry itself is added.
					addDummyParticipation(participationsForList, participation, previousRank);
					participationsForList.add(participation);
				}
				previousRank = participation.getRank();
			}
			return participationsForList;
		}
	}

	/**
	 * Returns the first name and surname joined by a space, or null when no user with that id is
	 * stored.
	 */
	private String getUserName(int userId) {
		User user = mProfileDatabaseProcessor.getUserById(userId);
		if (user == null) {
			return null;
		} else {
			StringBuilder sb = new StringBuilder(user.getString("user_first_name"));
			sb.append(" ");
			sb.append(user.getString("user_surname"));
			return sb.toString();
		}
	}

	private String getRiderType(int userId) {
		User user = mProfileDatabaseProcessor.getUserById(userId);
		if (user == null) {
			return null;
		} else {
			return user.getString("user_rider_type");
		}
	}

	/**
	 * Always returns the inflated header. A signed-in user with an own entry gets rank and points
	 * filled in, with pin stats hidden. For tryout sessions, or when there is no own entry, the
	 * pin stats, stats text and rank block are all hidden.
	 */
	private View getRankPointsHeader(Participation ownParticipation) {
		LinearLayout headView = (LinearLayout) getLayoutInflater().inflate(R.layout.ranking_header_layout, null);
		if (!SessionManager.isTryout() && ownParticipation != null) {
			TextView rank = (TextView) headView.findViewById(R.id.rankNumber);
			rank.setText("" + ownParticipation.getRank());
			TextView points = (TextView) headView.findViewById(R.id.pointsNumber);
			points.setText("" + ownParticipation.getPoints());
			LinearLayout pinStatsLayout = (LinearLayout) headView.findViewById(R.id.pins_stats_layout);
			pinStatsLayout.setVisibility(View.GONE);
		} else {
			mPinStatsLayout = (LinearLayout) headView.findViewById(R.id.pins_stats_layout);
			mPinStatsLayout.setVisibility(View.GONE);
			TextView statsText = (TextView) headView.findViewById(R.id.stats_text);
			LinearLayout pointsLayout = (LinearLayout) headView.findViewById(R.id.your_rank);
			statsText.setVisibility(View.GONE);
			pointsLayout.setVisibility(View.GONE);
		}
		return headView;
	}

	/**
	 * The distance is the number of ranks skipped, e.g. previous 3 and current 7 give 3. A zero or
	 * negative distance adds nothing, and the placeholder carries only that count.
	 */
	private void addDummyParticipation(List<Participation> participationsForList, Participation participation, int previousRank) {
		int distance = participation.getRank() - previousRank - 1;
		if (distance > 0) {
			Participation dummyParticipation = new Participation();
			dummyParticipation.setIsCustomDistanceNumber(true);
			dummyParticipation.setCustomDistanceNumber(distance);
			participationsForList.add(dummyParticipation);
		}
	}

}
