/*
 * Lists the signed-in user's battles in two tabs, open and closed. Tapping a row opens that
 * battle's info screen, and the header opens battle creation. On each resume it registers a local
 * broadcast receiver and calls populateData, which starts a download through the inherited
 * contests download manager and shows the progress dialog. When a broadcast with the refresh key
 * arrives, the downloaded contests are sorted by name into mAllUserBattles, split into invited,
 * joined and expired lists, and drawn for the selected tab through a MergeAdapter. Drawer
 * navigation starts the target screen with a request code and then, except for the logbook,
 * finishes this one.
 */
package com.ralnetra.android.maptox.ui.userbattles;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.UserBattleListAdapter;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.LanguageHelper;
import com.ralnetra.android.maptox.util.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserBattleOverviewActivity extends BaseSlidingActivity implements INavigationActivity {

	private ListView mUserBattleListView;
	private RelativeLayout mCreateBattleButton;
	/**
	 * The battle tapped last; it is the one put into the intent for the info screen.
	 */
	private Contest mSelectedUserBattleFromList;
	private String mLocaleString;
	/**
	 * These three buckets are derived data: showCorrectContests clears and refills them from
	 * mAllUserBattles on every tab change and every new download.
	 */
	private List<Contest> mJoinedUserBattles;
	private List<Contest> mInvitedUserBattles;
	private List<Contest> mExpiredUserBattles;
	/**
	 * Every downloaded battle, sorted by localized name, and the only source the buckets are
	 * rebuilt from.
	 */
	private List<Contest> mAllUserBattles;
	/**
	 * 0 means the open tab and 1 the closed tab; the tab listener writes it and refreshList reads
	 * it.
	 */
	private int mSelectedSection;
	private SwipeRefreshLayout mBattlesSwipeRefreshLayout;
	/**
	 * Acts only on broadcasts that carry the event_user_battle_refresh key, and does nothing once
	 * the activity is finishing. It rebuilds the lists from the download manager's contests, then
	 * dismisses the progress dialog that populateData may have shown.
	 */
	private final BroadcastReceiver onContestNotice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isFinishing() && intent.getExtras().containsKey("event_user_battle_refresh")) {
				useContestResponse();
				refreshListUI();
			}
		}
	};

	@Override
	protected void onResume() {
		// The receiver is registered before populateData starts the download, and it is
		// unregistered in onPause, so no list updates arrive while another screen is in front.
		registerLocalReceiver(onContestNotice);
		super.onResume();
		// Reloads on every resume, with the progress dialog.
		populateData(false);
	}

	@Override
	protected void onPause() {
		unregisterLocalReceiver(onContestNotice);
		super.onPause();
	}

	@Override
	public void openTracker() {
		// The tracker is reached by finishing this screen rather than by starting a new activity.
		finish();
		overridePendingExitTransition();
	}

	@Override
	public void openResorts(Intent intent, int intentCode) {
		// The caller supplies both the intent and the request code; like the other drawer targets,
		// this screen closes after starting it.
		startActivityForResult(intent, intentCode);
		finish();
	}

	@Override
	public void openContests() {
		Intent intent = new Intent(this, ContestOverviewActivity.class);
		startActivityForResult(intent, 1523);
		finish();
	}

	@Override
	public void openUserProfile() {
		Intent intent = new Intent(this, UserProfileActivity.class);
		startActivityForResult(intent, 1518);
		finish();
	}

	@Override
	public void openQuest() {
		Intent intent = new Intent(this, QuestOverviewActivity.class);
		startActivityForResult(intent, 1525);
		finish();
	}

	@Override
	public void openSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivityForResult(intent, 1522);
		finish();
	}

	@Override
	public void openTrackerSettings() {
		Intent intent = new Intent(this, TrackerConfigurationActivity.class);
		startActivityForResult(intent, 1530);
		finish();
	}

	@Override
	public void openAdventure() {
		Intent intent = new Intent(this, AdventureOverviewActivity.class);
		startActivityForResult(intent, 1532);
		finish();
	}

	@Override
	protected boolean showNavigationDrawer() {
		return true;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.user_battle_list;
	}

	@Override
	protected int getTitelBarText() {
		return R.string.user_battles;
	}

	@Override
	protected void initActivityContent() {
		// Read once here; the name comparator in useContestResponse uses it to pick each battle's
		// localized name.
		mLocaleString = LanguageHelper.getLocaleString(this);
		mJoinedUserBattles = new ArrayList<Contest>();
		mInvitedUserBattles = new ArrayList<Contest>();
		mExpiredUserBattles = new ArrayList<Contest>();
		mAllUserBattles = new ArrayList<Contest>();
		// showCorrectContests, reached from the tab listener, clears these lists, so they are
		// created before initTabs selects the first tab.
		initTabs();
		mCreateBattleButton = (RelativeLayout) findViewById(R.id.header_battle_list);
		mBattlesSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.battles_overview_srl);
		mCreateBattleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tryout sessions cannot create battles and only get a toast; signed-in users also
				// need a connection before the create screen opens.
				if (SessionManager.isTryout()) {

					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.user_battle_not_logged_in_text), Toast.LENGTH_LONG);
					toast.show();
				} else {
					if (!ConnectionHelper.isInternetConnectionAvailable()) {
						DialogHelper.getAlert(v.getContext(), getString(R.string.error), getResources().getString(R.string.noInternetConnection)).show();
					} else {
						Intent intent = new Intent(UserBattleOverviewActivity.this, UserBattleCreateBattleActivity.class);
						// Started without a request code, so coming back from creation triggers no
						// reload in onActivityResult; the list is reloaded by onResume instead.
						startActivity(intent);
					}

				}
			}
		});
		mUserBattleListView = (ListView) findViewById(R.id.user_battle_list);
		mUserBattleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The merged adapter also holds section title views, so only rows that are Contest
				// objects open the info screen.
				Object item = adapter.getItemAtPosition(position);
				if (item != null && item instanceof Contest) {
					mSelectedUserBattleFromList = (Contest) item;
					if (mSelectedUserBattleFromList != null) {
						Intent intent = new Intent(UserBattleOverviewActivity.this, UserBattleInfoActivity.class);
						intent.putExtra("user_battle", mSelectedUserBattleFromList);
						// Request code 1529 lets onActivityResult reload the battles when the info
						// screen returns RESULT_OK.
						startActivityForResult(intent, 1529);
					}
				}
			}
		});

		mBattlesSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner is hidden at once, and populateData(true) suppresses the
				// progress dialog, so a pull-to-refresh shows no loading indicator.
				mBattlesSwipeRefreshLayout.setRefreshing(false);
				populateData(true);
			}
		});
	}

	/**
	 * noDialog is true only for pull-to-refresh. A tryout session just redraws the current lists
	 * without any network use. With no connection only an alert appears. Otherwise a download
	 * starts, and its results come back through the broadcast receiver rather than here.
	 */
	private void populateData(boolean noDialog) {
		if (SessionManager.isTryout()) {
			refreshList();
		} else {
			if (!ConnectionHelper.isInternetConnectionAvailable()) {
				DialogHelper.getAlert(this, getString(R.string.error), getResources().getString(R.string.noInternetConnection)).show();
			} else {
				mDownloadContestsManager.downloadUserBattles(true);
				if (!noDialog) {
					mProgressDialog.show();
				}
			}
		}
	}

	private void initTabs() {
		List<Integer> tabsNames = new ArrayList<Integer>();
		tabsNames.add(R.string.contestOpenTitle);
		tabsNames.add(R.string.contestClosedTitle);
		setTabs(tabsNames);
		// Opens on the open-battles tab.
		getSupportActionBar().setSelectedNavigationItem(0);
	}

	@Override
	protected ActionBar.TabListener createTabListener() {
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Positions follow the order of the titles in initTabs. Any position other than 0
				// or 1 keeps the previous section but still redraws.
				switch (tab.getPosition()) {
					case 0:
						mSelectedSection = 0;
						MixPanelManager.trackEvent(MixPanelManager.OPEN_ACTIVE_BATTLE_SCREEN_EVENT);
						break;
					case 1:
						mSelectedSection = 1;
						MixPanelManager.trackEvent(MixPanelManager.OPEN_EXPIRED_BATTLE_SCREEN_EVENT);
						break;

				}
				showCorrectContests();
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction arg1) {
				// Reselecting the same tab rebuilds and redraws the same section.
				showCorrectContests();
			}

		};
		return tabListener;
	}

	/**
	 * All three buckets are rebuilt, whatever the tab, and null entries are skipped, so switching
	 * tabs needs no new download.
	 */
	private void showCorrectContests() {
		mJoinedUserBattles.clear();
		mInvitedUserBattles.clear();
		mExpiredUserBattles.clear();
		if (mAllUserBattles != null) {
			for (int i = 0; i < mAllUserBattles.size(); i++) {
				Contest contest = mAllUserBattles.get(i);
				if (contest != null) {
					addContest(contest);
				}
			}
		}
		refreshList();
	}

	private void refreshList() {
		if (mUserBattleListView != null) {
			MergeAdapter mergeAdapter = new MergeAdapter();
			List<Contest> joinedUserBattles = mJoinedUserBattles;
			List<Contest> invitedUserBattles = mInvitedUserBattles;
			List<Contest> expiredUserBattles = mExpiredUserBattles;
			// The device's memory class, in megabytes, which is handed to each list adapter.
			int memory = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
			// On the open tab the create header is shown, with invited battles above joined ones.
			// Each section gets a title row only when its list is non-empty, so with both empty
			// the adapter has no rows.
			if (mSelectedSection == 0) {
				findViewById(R.id.header_battle_list).setVisibility(View.VISIBLE);
				if (Helper.isNotEmpty(invitedUserBattles)) {
					mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.user_battles_invited)));
					mergeAdapter.addAdapter(new UserBattleListAdapter(this, invitedUserBattles, memory));
				}
				if (Helper.isNotEmpty(joinedUserBattles)) {
					mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.user_battles_joined)));
					mergeAdapter.addAdapter(new UserBattleListAdapter(this, joinedUserBattles, memory));
				}
			}
			// On the closed tab the create header is hidden and only expired battles are shown.
			if (mSelectedSection == 1) {
				findViewById(R.id.header_battle_list).setVisibility(View.GONE);
				if (Helper.isNotEmpty(expiredUserBattles)) {
					mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.user_battles_expired)));
					mergeAdapter.addAdapter(new UserBattleListAdapter(this, expiredUserBattles, memory));
				}
			}
			// A fresh MergeAdapter replaces the previous one on every call.
			mUserBattleListView.setAdapter(mergeAdapter);
		}
	}

	/**
	 * Sorts one battle into a bucket. Running and participating goes to joined; running and not
	 * participating goes to invited; ended and participating goes to expired; ended and not
	 * participating is dropped. Having an own participation counts as participating.
	 */
	private void addContest(Contest contest) {
		boolean participating;
		Participation participation = contest.getOwnParticipation();
		if (participation != null) {
			participating = true;
		} else {
			participating = false;
		}
		if (mDownloadContestsManager.isContestRunning(contest)) {
			if (participating) {
				mJoinedUserBattles.add(contest);
			} else {
				mInvitedUserBattles.add(contest);
			}
		} else {
			if (participating) {
				mExpiredUserBattles.add(contest);
			}
		}
	}

	@Override
	public void openUserBattles() {
		// This screen is already showing, so choosing it in the drawer only toggles the menu.
		toggleMenu();
	}

	@Override
	protected int getBehindContentId() {
		return R.id.drawer_layout;
	}

	@Override
	protected int getBehindContentViewId() {
		return R.layout.drawer;
	}

	private void useContestResponse() {
		// Cleared first, so only the latest download is kept; if the manager returns null or an
		// empty list, both tabs show nothing.
		mAllUserBattles.clear();
		List<Contest> mContests = new ArrayList<Contest>();
		mContests = mDownloadContestsManager.getContests();
		if (Helper.isNotEmpty(mContests)) {
			// Example: the names "beta", null and "Alpha" sort as "Alpha", "beta", null, because
			// case is ignored and null names go last.
			Collections.sort(mContests, new Comparator<Contest>() {

				@Override
				public int compare(Contest lhs, Contest rhs) {
					String leftValue = lhs.getName(mLocaleString);
					String rightValue = rhs.getName(mLocaleString);
					if (leftValue == null) {
						return rightValue == null ? 0 : 1;
					}
					if (rightValue == null) {
						return -1;
					}
					return leftValue.compareToIgnoreCase(rightValue);
				}
			});
			mAllUserBattles.addAll(mContests);
		}
		showCorrectContests();
	}

	private void refreshListUI() {
		if (mHandler != null) {
			// The dismissal is posted through the inherited mHandler, and it is skipped when no
			// handler exists or the dialog is not showing.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings result is passed on to this activity's own caller, and this screen closes.
		if (requestCode == 1522) {
			setResult(resultCode);
			finish();
		} else {
			// Only the battle info screen returning RESULT_OK triggers a reload; every request
			// code other than 1522 also goes on to the base class.
			if (requestCode == 1529 && resultCode == Activity.RESULT_OK) {
				populateData(false);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void openLogbook() {
		Intent intent = new Intent(this, LogbookOverviewActivity.class);
		// Unlike the other drawer targets, this does not finish, so the overview stays beneath the
		// logbook.
		startActivityForResult(intent, 1530);
	}

	public void reloadPage() {
		// Public way to reload the battles with the progress dialog shown.
		populateData(false);
	}

}
