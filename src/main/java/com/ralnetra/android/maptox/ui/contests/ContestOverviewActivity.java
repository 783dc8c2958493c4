/*
 * Lists the contests fetched from the server under two tabs: running contests, and expired
 * contests the user joined. Each tab is split into a global section and a local section.
 * populateData asks the download manager for contests and shows the progress dialog. When a local
 * broadcast with the refresh key arrives while the screen is resumed, useContestResponse sorts the
 * result into mAllContests. showCorrectContests then refills the four bucket lists, and
 * refreshList rebuilds the merged list adapter for the selected tab. Switching tabs only
 * re-buckets the cached contests and does not download again. A positive result from the contest
 * info screen starts a new download, and the navigation callbacks open other top-level screens,
 * most of them finishing this one.
 */
package com.ralnetra.android.maptox.ui.contests;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.ContestListAdapter;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.LanguageHelper;
import com.ralnetra.android.maptox.util.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContestOverviewActivity extends BaseSlidingActivity implements INavigationActivity {

    /**
     * Every contest from the last handled download, sorted by localized name; it is the only
     * source the bucket lists are rebuilt from.
     */
    private List<Contest> mAllContests;
    /**
     * The four bucket lists are cleared and refilled together by showCorrectContests, and
     * refreshList reads only the two that match mSelectedSection.
     */
    private List<Contest> mGlobalNotExpiredContests;
    private List<Contest> mLocalNotExpiredContests;
    private List<Contest> mGlobalExpiredContests;
    private List<Contest> mLocalExpiredContests;
    private ListView mContestListView;
    /**
     * 0 selects the running tab and 1 the expired tab; the tab listener sets it, and it starts at
     * 0 before any tab event.
     */
    private int mSelectedSection;
    /**
     * The contest last tapped in the list, kept after its info screen has been started.
     */
    private Contest mSelectedContestFromList;
    /**
     * Loaded lazily from the last stored user id in populateData and passed to filterByUser; it
     * stays null in tryout sessions.
     */
    private User mUser;
    /**
     * Read once in initActivityContent and used only to pick which localized contest name the sort
     * compares.
     */
    private String mLocaleString;
    private SharedPreferencesManager mPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analytics event each time this activity is created.
        MixPanelManager.trackEvent(MixPanelManager.OPEN_CONTEST_SCREEN_EVENT);
    }

    @Override
    protected boolean showNavigationDrawer() {
        return true;
    }

    @Override
    protected int getBehindContentViewId() {
        return R.layout.drawer;
    }

    @Override
    protected int getBehindContentId() {
        return R.id.drawer_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1522 is the request code openSettings uses; the settings result is handed on to whoever
        // started this screen, and this screen closes.
        if (requestCode == 1522) {
            setResult(resultCode);
            finish();
        } else if (requestCode == 1524) {
            if (resultCode == Activity.RESULT_OK) {
                populateData();
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initActivityContent() {

        mLocaleString = LanguageHelper.getLocaleString(this);
        mPrefs = new SharedPreferencesManager();

        // The lists must exist before initTabs. Selecting the first tab may invoke the tab
        // listener and so showCorrectContests, which clears these lists; refreshList then skips
        // drawing because the list view is still unset.
        mAllContests = new ArrayList<Contest>();
        mGlobalExpiredContests = new ArrayList<Contest>();
        mLocalExpiredContests = new ArrayList<Contest>();
        mGlobalNotExpiredContests = new ArrayList<Contest>();
        mLocalNotExpiredContests = new ArrayList<Contest>();

        initTabs();

        mContestListView = (ListView) findViewById(R.id.listContests);
        mContestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Items that are not Contest objects, such as the section title lines and the
                // no-entry view added to the merge adapter, are ignored by the instanceof check.
                final Object listObject = parent.getItemAtPosition(position);
                if (listObject != null) {
                    if (listObject instanceof Contest) {
                        mSelectedContestFromList = (Contest) listObject;
                        if (mSelectedContestFromList != null) {
                            Intent intent = new Intent(ContestOverviewActivity.this, ContestInfoActivity.class);
                            intent.putExtra("contest", mSelectedContestFromList);
                            // The result comes back to onActivityResult under 1524.
                            startActivityForResult(intent, 1524);
                        }
                    }
                }
            }
        });

        final SwipeRefreshLayout contestsSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.adventure_overview_srl);
        contestsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because populateData shows its own progress
                // dialog while downloading.
                contestsSwipeRefreshLayout.setRefreshing(false);
                populateData();
            }
        });

        // Starts the first download; the list is filled later, when the refresh broadcast arrives.
        populateData();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.contest_list;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.contests;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so a refresh broadcast
        // sent while the screen is paused is not handled here.
        this.registerLocalReceiver(onContestNotice);
    }

    @Override
    protected void onPause() {
        this.unregisterLocalReceiver(onContestNotice);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the handler makes refreshListUI post nothing once the activity is being
        // destroyed.
        mHandler = null;
        super.onDestroy();
    }

    @Override
    public void openTracker() {
        // Closing this screen returns to the tracker beneath it, using the exit transition.
        finish();
        overridePendingExitTransition();
    }

    @Override
    public void openResorts(Intent intent, int requestCodeActivity) {
        // The resort screen is started and this one is finished, so its result is not delivered to
        // this activity.
        startActivityForResult(intent, requestCodeActivity);
        finish();
    }

    @Override
    public void openContests() {
        // Contests is the current screen, so choosing it only toggles the sliding menu.
        toggleMenu();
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
        // Settings is the one target that does not finish this screen, because its result is
        // handled under 1522 in onActivityResult.
        startActivityForResult(intent, 1522);
    }

    @Override
    public void openAdventure() {
        Intent intent = new Intent(this, AdventureOverviewActivity.class);
        startActivityForResult(intent, 1532);
        finish();
    }

    @Override
    protected ActionBar.TabListener createTabListener() {
        // Creating the TabListener
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            // Tab positions follow the order of the titles added in initTabs: 0 for open contests
            // and 1 for closed ones.
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

                // Setting the current selected section
                switch (tab.getPosition()) {
                    // Open contests
                    case 0:
                        mSelectedSection = 0;
                        MixPanelManager.trackEvent(MixPanelManager.OPEN_ACTIVE_CONTEST_SCREEN_EVENT);
                        break;

                    // Expired contests
                    case 1:
                        mSelectedSection = 1;
                        MixPanelManager.trackEvent(MixPanelManager.OPEN_EXPIRED_CONTEST_SCREEN_EVENT);
                        break;
                }

                // Re-buckets the cached contests for the new tab without a new download.
                showCorrectContests();
            }

            @Override
            public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
                // Reselecting the same tab rebuilds the same view from the cached contests.
                showCorrectContests();
            }
        };
        return tabListener;
    }

    /**
     * Can run before the list view is assigned (from initTabs); the null check then skips drawing.
     */
    private void refreshList() {
        if (mContestListView != null) {

            boolean hasAnySession = false;

            final LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            MergeAdapter mergeAdapter = new MergeAdapter();
            ContestListAdapter adapter;
            List<Contest> globalNotExpiredContest = this.mGlobalNotExpiredContests;
            List<Contest> globalExpiredContest = this.mGlobalExpiredContests;
            List<Contest> localNotExpiredContest = this.mLocalNotExpiredContests;
            List<Contest> localExpiredContest = this.mLocalExpiredContests;

            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            // The device's memory class, in megabytes, is given to every ContestListAdapter built
            // below.
            int memoryClass = activityManager.getMemoryClass();

            // Show not expired contests
            if (mSelectedSection == 0) {

                // Add all global not expired contest
                if (Helper.isNotEmpty(globalNotExpiredContest)) {
                    hasAnySession = true;
                    mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.globalContests)));
                    adapter = new ContestListAdapter(this, globalNotExpiredContest, memoryClass);
                    mergeAdapter.addAdapter(adapter);
                }

                // Add all local not expired contest
                if (Helper.isNotEmpty(localNotExpiredContest)) {
                    hasAnySession = true;
                    mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.localContests)));
                    adapter = new ContestListAdapter(this, localNotExpiredContest, memoryClass);
                    mergeAdapter.addAdapter(adapter);
                }
            }

            // Show expired contests
            if (mSelectedSection == 1) {
                // Add all global expired contest
                if (Helper.isNotEmpty(globalExpiredContest)) {
                    hasAnySession = true;
                    mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.expired_global_contests)));
                    adapter = new ContestListAdapter(this, globalExpiredContest, memoryClass);
                    mergeAdapter.addAdapter(adapter);
                }

                // Add all local expired contest
                if (Helper.isNotEmpty(localExpiredContest)) {
                    hasAnySession = true;
                    mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.expired_local_contests)));
                    adapter = new ContestListAdapter(this, localExpiredContest, memoryClass);
                    mergeAdapter.addAdapter(adapter);
                }
            }

            // Shown when the selected tab has no entries in either section. For example, on the
            // expired tab when the user joined no contest that has ended, since addContest files
            // only joined contests as expired.
            if (!hasAnySession) {
                // No Entry View
                RelativeLayout noAdventureLayout = (RelativeLayout) li.inflate(R.layout.partial_no_entry, null);
                noAdventureLayout.setVisibility(View.VISIBLE);
                TextView textNoEntry = (TextView) noAdventureLayout.findViewById(R.id.no_entry_text);
                textNoEntry.setText(getResources().getString(R.string.noEntryContests));
                mergeAdapter.addView(noAdventureLayout);
            }
            // A new merge adapter replaces the old one on every refresh.
            mContestListView.setAdapter(mergeAdapter);
        }
    }

    private void addContest(Contest contest) {

        // A contest counts as global when it has no area ids (null or empty), and as local when it
        // has at least one.
        boolean isGlobalContest = contest.getAreaIds() != null && !contest.getAreaIds().isEmpty() ? false : true;
        Participation participation = contest.getOwnParticipation();
        boolean alreadyParticipates = participation != null ? true : false;

        // Contests rejected by filterByUser for the current user are not added to any list.
        boolean isCorrectCountry = mDownloadContestsManager.filterByUser(contest, mUser);
        if (isCorrectCountry) {
            // Running contests are listed whether or not the user takes part; contests that are
            // not running are kept only when the user has an own participation.
            if (!mDownloadContestsManager.isContestRunning(contest)) {

                if (alreadyParticipates) { //  only add contests to expired list which the user actually joined
                    if (isGlobalContest) {
                        mGlobalExpiredContests.add(contest);
                    } else {
                        mLocalExpiredContests.add(contest);
                    }
                }
            } else {
                if (isGlobalContest) {
                    mGlobalNotExpiredContests.add(contest);
                } else {
                    mLocalNotExpiredContests.add(contest);
                }
            }
        }
    }

    private final BroadcastReceiver onContestNotice = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose extras contain the refresh key are handled, and none once the
            // activity is finishing.
            if (!isFinishing() && intent.getExtras().containsKey("event_contest_refresh")) {
                useContestResponse();
                // The contests are applied before the progress dialog is dismissed.
                refreshListUI();
            }
        }
    };

    private void populateData() {
        // Without a connection, an alert is shown and nothing is downloaded, so the current list
        // stays as it is.
        if (!ConnectionHelper.isInternetConnectionAvailable()) {
            DialogHelper.getAlert(this, getString(R.string.error),
                    this.getResources().getString(R.string.noInternetConnection)).show();
        } else {

            // The user is looked up only once, and not at all in tryout sessions.
            if (mUser == null && !SessionManager.isTryout()) {
                mUser = mProfileDatabaseProcessor.getUserById(mPrefs.getLastUserId());
            }

            // The download result arrives through the onContestNotice broadcast, and refreshListUI
            // then dismisses the dialog shown next.
            mDownloadContestsManager.downloadContests(true);
            mProgressDialog.show();
        }
    }

    /**
     * Sort the downloaded contests by name and show the right ones
     */
    private void useContestResponse() {

        // Cleared first so that a null or empty download leaves the tabs showing the no-entry
        // view, not old contests.
        mAllContests.clear();
        List<Contest> contests = new ArrayList<Contest>();

        contests = mDownloadContestsManager.getContests();

        if (Helper.isNotEmpty(contests)) {

            // Sorting is by localized name, ignoring case. A contest with a null name in
            // mLocaleString sorts after all named contests.
            Collections.sort(contests, new Comparator<Contest>() {
                @Override
                public int compare(Contest contest1, Contest contest2) {

                    String contestName1 = contest1.getName(mLocaleString);
                    String contestName2 = contest2.getName(mLocaleString);

                    if (contestName1 != null && contestName2 != null) {
                        // For example, "alpine cup" sorts before "Berg Cup" because case is
                        // ignored; two null names compare as equal.
                        return contestName1.compareToIgnoreCase(contestName2);
                    }

                    if (contestName1 != null) {
                        return -1;
                    }
                    return contestName2 != null ? 1 : 0;
                }
            });

            mAllContests.addAll(contests);
        }
        showCorrectContests();
    }

    private void showCorrectContests() {
        // Cleared on every call so that repeated tab switches and refreshes do not add the same
        // contest twice.
        mGlobalExpiredContests.clear();
        mLocalExpiredContests.clear();
        mGlobalNotExpiredContests.clear();
        mLocalNotExpiredContests.clear();

        if (mAllContests != null) {
            for (int i = 0; i < mAllContests.size(); i++) {
                Contest contest = mAllContests.get(i);
                // Null entries in the contest list are skipped.
                if (contest != null) {
                    addContest(contest);
                }
            }
        }

        refreshList();
    }

    private void refreshListUI() {
        // Dismissing is posted through the handler; the isFinishing check prevents touching the
        // dialog of an activity that is closing.
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Initialize tabs (open and closed contests)
     */
    private void initTabs() {
        List<Integer> tabsNames = new ArrayList<Integer>();
        tabsNames.add(R.string.contestOpenTitle);
        tabsNames.add(R.string.contestClosedTitle);
        // The order of these titles fixes the tab positions that the tab listener switches on.
        setTabs(tabsNames);

        // Select the first tab
        this.getSupportActionBar().setSelectedNavigationItem(0);
    }

    @Override
    public void openTrackerSettings() {
        Intent intent = new Intent(this, TrackerConfigurationActivity.class);
        // Opens tracker settings without finishing this screen.
        startActivityForResult(intent, 1530);
    }

    @Override
    public void openUserBattles() {
        Intent intent = new Intent(this, UserBattleOverviewActivity.class);
        startActivityForResult(intent, 1529);
        // Like most navigation targets, user battles replace this screen.
        finish();
    }

    @Override
    public void openLogbook() {
        Intent intent = new Intent(this, LogbookOverviewActivity.class);
        // The logbook opens on top of this screen, which stays open.
        startActivityForResult(intent, 1530);
    }

}
