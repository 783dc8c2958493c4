/*
 * Lists adventures in two action-bar tabs: tab 0 shows started and available adventures, tab 1
 * completed ones. When online, populateData asks the download manager to fetch adventures and
 * waits for the adventuresDownloaded broadcast; when offline, it loads the stored adventures at
 * once. Both paths reload mAllAdventures from the database sorted by title. sortAdventures then
 * splits it by status into three lists, and refreshList builds a MergeAdapter for the selected
 * tab. The receiver is registered only between onResume and onPause, and mIsBeforeLoading keeps
 * the empty-list message hidden until the first result is in.
 */
package com.ralnetra.android.maptox.ui.adventure;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ralnetra.android.maptox.adapters.AdventureListAdapter;
import com.ralnetra.android.maptox.database.AdventureDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.Adventure;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.quests.QuestOverviewActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdventureOverviewActivity extends BaseSlidingActivity implements
        INavigationActivity
{
    private AdventureDatabaseProcessor mAdventureDatabaseProcessor;

    private ListView mAdventureListView;

    private Adventure mSelectedAdventureFromList;

    /**
     * The three status lists are refilled by sortAdventures and only read by refreshList.
     */
    private List<Adventure> mStartedAdventures;

    private List<Adventure> mAvailableAdventures;

    private List<Adventure> mCompletedAdventures;

    private SwipeRefreshLayout mAdventureSwipeRefreshLayout;

    /**
     * Full title-sorted list loaded from the database; the three status lists are derived from it.
     */
    private List<Adventure> mAllAdventures;

    private Handler mHandler;

    /**
     * Index of the selected tab: 0 for open adventures, 1 for completed ones. refreshList reads it
     * to choose which sections to build.
     */
    private int mSelectedSection;

    /**
     * Stays true until the first data arrives, offline or by broadcast, so an empty tab shows no
     * "no adventures" text while loading.
     */
    private boolean mIsBeforeLoading = true;

    @Override
    protected boolean showNavigationDrawer()
    {
        return true;
    }

    @Override
    protected int getContentViewId()
    {
        return R.layout.contest_list;
    }

    @Override
    protected int getTitelBarText()
    {
        return R.string.adventure_actionbar_text;
    }

    @Override
    protected int getBehindContentId()
    {
        return R.id.drawer_layout;
    }

    @Override
    protected int getBehindContentViewId()
    {
        return R.layout.drawer;
    }

    @Override
    protected void initActivityContent()
    {
        mAdventureDatabaseProcessor = new AdventureDatabaseProcessor();

        mStartedAdventures = new ArrayList<>();
        mAvailableAdventures = new ArrayList<>();
        mCompletedAdventures = new ArrayList<>();
        mAllAdventures = new ArrayList<>();
        mHandler = new Handler();

        mAdventureSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.adventure_overview_srl);
        mAdventureListView = (ListView) findViewById(R.id.listContests);

        mAdventureListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                // Items in the merged list include section title views as well as Adventure
                // objects, so only Adventure rows open the details screen.
                Object selectedListItem = adapter.getItemAtPosition(position);
                if (selectedListItem != null)
                {
                    if (selectedListItem instanceof Adventure)
                    {
                        mSelectedAdventureFromList = (Adventure) selectedListItem;
                        if (mSelectedAdventureFromList != null)
                        {
                            Intent intent = new Intent(AdventureOverviewActivity.this,
                                    AdventureDetailsActivity.class);
                            // The details screen receives only the adventure id, under the key
                            // "adventure".
                            intent.putExtra("adventure", mSelectedAdventureFromList.getId());
                            startActivityForResult(intent, 1532);
                        }
                    }
                }
            }
        });

        mAdventureSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The swipe spinner is stopped at once; the progress dialog shown by populateData
                // indicates loading instead.
                mAdventureSwipeRefreshLayout.setRefreshing(false);
                populateData();
            }
        });

        // populateData runs before initTabs, so selecting tab 0 inside initTabs already finds
        // whatever lists the offline path filled.
        populateData();
        initTabs();
    }

    /**
     * Initiates two tabs, one for open adventures and one for completed adventures
     */
    private void initTabs()
    {
        List<Integer> tabsNames = new ArrayList<>();
        tabsNames.add(R.string.adventure_open_text);
        tabsNames.add(R.string.adventure_completed_text);

        setTabs(tabsNames);
        // Selecting tab 0 triggers onTabSelected, which builds the initial list.
        getSupportActionBar().setSelectedNavigationItem(0);
    }

    @Override
    protected ActionBar.TabListener createTabListener() {
        ActionBar.TabListener tabListener = new ActionBar.TabListener()
        {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Positions other than 0 and 1 keep the previous section but still rebuild the
                // list.
                switch (tab.getPosition()) {
                    case 0:
                        mSelectedSection = 0;
                        break;
                    case 1:
                        mSelectedSection = 1;
                        break;
                    default:
                        break;
                }
                refreshList();

            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Nothing to do
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab,
                                        FragmentTransaction transaction)
            {
                refreshList();
            }
        };

        return tabListener;
    }

    /**
     * Rebuilds the three status lists from mAllAdventures, then either shows the empty message
     * directly or hands over to refreshList.
     */
    private void sortAdventures()
    {
        mStartedAdventures.clear();
        mAvailableAdventures.clear();
        mCompletedAdventures.clear();
        // Logged-in users get status buckets; without a login every adventure is shown as
        // available, whatever its status.
        boolean isUserLogin = new SharedPreferencesManager().isUserLogged();
        if (isUserLogin && mAllAdventures != null)
        {
            for (Adventure adventure : mAllAdventures)
            {
                addAdventure(adventure);
            }
        }
        else
        {
            mAvailableAdventures.addAll(mAllAdventures);
        }

        // Here the empty message appears regardless of mIsBeforeLoading, unlike refreshList.
        if (Helper.isNullOrEmpty(mAllAdventures))
        {
            MergeAdapter mergeAdapter = new MergeAdapter();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout noContestLayout = (RelativeLayout) inflater.inflate(R.layout.partial_no_entry, null);
            noContestLayout.setVisibility(View.VISIBLE);

            TextView textNoEntry = (TextView) noContestLayout.findViewById(R.id.no_entry_text);
            textNoEntry.setText(getResources().getString(R.string.adventure_no_entry_adventures));

            mergeAdapter.addView(noContestLayout);
            mAdventureListView.setAdapter(mergeAdapter);
        }
        else
        {
            refreshList();
        }
    }

    /**
     * Keeps only adventures that CalendarHelper reports as running. Status codes other than 0, 1
     * and 2 are dropped, so such adventures appear in no tab.
     */
    private void addAdventure(Adventure adventure)
    {
        // Status codes: 0 = available, 1 = started, 2 = completed
        if (adventure != null && CalendarHelper.isAdventureRunning(adventure))
        {
            if (adventure.getStatusCode() == 0)
            {
                mAvailableAdventures.add(adventure);
            }
            else if (adventure.getStatusCode() == 1)
            {
                mStartedAdventures.add(adventure);
            }
            else if (adventure.getStatusCode() == 2)
            {
                mCompletedAdventures.add(adventure);
            }
        }
    }

    /**
     *  Refreshes listObjects view
     */
    private void refreshList()
    {
        if (mAdventureListView != null)
        {
            boolean noContestText = false;

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            MergeAdapter mergeAdapter = new MergeAdapter();

            // Started adventures are listed under the "started by you" title in tab 0, and
            // completed ones under the current-season title in tab 1.
            List<Adventure> finishedAdventuresList = mStartedAdventures;
            List<Adventure> readyAdventuresList = mCompletedAdventures;
            List<Adventure> availableAdventuresList = mAvailableAdventures;

            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The device's per-app memory class is passed to each list adapter.
            int memoryClass = am.getMemoryClass();

            // Tab 0 shows started adventures above available ones; either section is left out when
            // its list is empty.
            if (mSelectedSection == 0)
            {
                if (Helper.isNotEmpty(finishedAdventuresList))
                {
                    noContestText = true;
                    mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.adventure_started_by_you_text)));
                    AdventureListAdapter adventureListAdapter = new AdventureListAdapter(this, finishedAdventuresList, memoryClass);
                    mergeAdapter.addAdapter(adventureListAdapter);
                }

                if (Helper.isNotEmpty(availableAdventuresList))
                {
                    noContestText = true;
                    mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.adventure_available_adventures)));
                    AdventureListAdapter adventureListAdapter = new AdventureListAdapter(this, availableAdventuresList, memoryClass);
                    mergeAdapter.addAdapter(adventureListAdapter);
                }
            }

            if (mSelectedSection == 1)
            {
                if (Helper.isNotEmpty(readyAdventuresList))
                {
                    noContestText = true;
                    mergeAdapter.addView(ViewHelper.listTitleLine(this, getString(R.string.adventure_current_season_text)));
                    AdventureListAdapter adventureListAdapter = new AdventureListAdapter(this, readyAdventuresList, memoryClass);
                    mergeAdapter.addAdapter(adventureListAdapter);
                }
            }

            // The flag is true once any section was added, so the message appears only when the
            // selected tab has no entries and loading has finished.
            if (!noContestText && !mIsBeforeLoading)
            {
                RelativeLayout getNoContestLayout = (RelativeLayout) inflater.inflate(R.layout.partial_no_entry, null);

                getNoContestLayout.setVisibility(View.VISIBLE);

                TextView textNoEntry = (TextView) getNoContestLayout.findViewById(R.id.no_entry_text);
                textNoEntry.setText(getResources().getString(R.string.adventure_no_entry_adventures));

                mergeAdapter.addView(getNoContestLayout);
            }

            // A new MergeAdapter replaces the old one on every call, so the list always mirrors
            // the current status lists.
            mAdventureListView.setAdapter(mergeAdapter);
        }
    }

    /**
     *  start downloading the adventures
     */
    private void populateData()
    {
        // Offline, stored adventures are shown immediately; online, the list is refreshed only
        // when the download broadcast arrives.
        if (!ConnectionHelper.isInternetConnectionAvailable())
        {
            MelonLog.i("Adventure", "No internet");
            sortAdventuresAlphabetically();
            if (Helper.isNullOrEmpty(mAllAdventures))
            {
                // With no stored data, the whole content view is replaced by the no-connection
                // layout, so the list and tabs are no longer visible.
                setContentView(R.layout.adventure_no_internet_connection_layout);
            }
            else
            {
                mIsBeforeLoading = false;

                //display saved adventures
                sortAdventures();
            }
        }
        else
        {
            // The progress dialog stays up until the broadcast handler dismisses it.
            mDownloadAdventuresManager.downloadAdventuresThread();
            mProgressDialog.show();
        }
    }

    /**
     * Sort adventures alphabetically
     */
    protected void sortAdventuresAlphabetically()
    {
        // Clearing first means each call replaces the list contents instead of appending
        // duplicates.
        mAllAdventures.clear();
        List<Adventure> adventures = new ArrayList<>();
        adventures = mAdventureDatabaseProcessor.getAllAdventures();
        if (Helper.isNotEmpty(adventures))
        {
            Collections.sort(adventures, new Comparator<Adventure>()
            {
                @Override
                public int compare(Adventure adventure1, Adventure adventure2)
                {
                    String adventureTitle1 = adventure1.getTitle();
                    String adventureTitle2 = adventure2.getTitle();

                    // Case-insensitive. Adventures with a null title are placed after all
                    // titled ones.
                    if (adventureTitle1 == null || adventureTitle2 == null)
                    {
                        // Null titles go last, e.g. "beta", null, "Alpha" sorts to "Alpha",
                        // "beta", null; two null titles compare as equal.
                        return adventureTitle1 == null ? (adventureTitle2 == null ? 0 : 1) : -1;
                    }
                    return adventureTitle1.compareToIgnoreCase(adventureTitle2);
                }
            });
        }

        mAllAdventures.addAll(adventures);
    }

    /**
     * Handles the response for downloaded adventures
     */
    private final BroadcastReceiver adventuresDownloaded = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Cleared before any check, so even an ignored broadcast lets later refreshes show the
            // empty message.
            mIsBeforeLoading = false;
            if (!isFinishing())
            {
                Bundle extras = intent.getExtras();
                // Broadcasts carrying neither key are ignored and leave the progress dialog
                // showing.
                if (extras.containsKey("event_adventure_refresh") || extras.containsKey("event_sync_resfresh"))
                {
                    MelonLog.i("Adventures", "Adventures are downloaded Broadcast");
                    mAllAdventures = mAdventureDatabaseProcessor.getAllAdventures();
                    sortAdventuresAlphabetically();
                    sortAdventures();
                    dismissProgressDialog();
                }
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();

        // Paired with the unregister in onPause; broadcasts sent while paused are missed, and
        // populateData here loads again on return.
        registerLocalReceiver(adventuresDownloaded);

        populateData();
    }

    @Override
    protected void onPause()
    {
        unregisterLocalReceiver(adventuresDownloaded);
        super.onPause();
    }

    /**
     * Dismissal is posted through mHandler, which was created in initActivityContent, so it runs
     * on that thread's looper.
     */
    private void dismissProgressDialog()
    {
        if (mHandler != null)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skipped when the activity is finishing or the dialog is missing or already
                    // hidden.
                    if (!AdventureOverviewActivity.this.isFinishing() && mProgressDialog != null && mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * NAVIGATION INTERFACE
     */

    @Override
    public void openTracker()
    {
        // Only finishes this screen, returning to the activity beneath it.
        finish();
        overridePendingExitTransition();
    }

    @Override
    public void openResorts(Intent intent, int requestCode)
    {
        // Each target below is started before this activity finishes, so the adventure screen does
        // not stay in the back stack.
        startActivityForResult(intent,requestCode);
        finish();
    }

    @Override
    public void openContests()
    {
        Intent intent = new Intent(AdventureOverviewActivity.this, ContestOverviewActivity.class);
        startActivityForResult(intent, 1523);
        finish();
    }

    @Override
    public void openUserProfile()
    {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivityForResult(intent, 1518);
        finish();
    }

    @Override
    public void openQuest()
    {
        Intent intent = new Intent(this, QuestOverviewActivity.class);
        startActivityForResult(intent, 1525);
        finish();
    }

    @Override
    public void openSettings()
    {
        Intent intent = new Intent(AdventureOverviewActivity.this, SettingsActivity.class);
        startActivityForResult(intent, 1522);
        finish();
    }

    @Override
    public void openTrackerSettings()
    {
        Intent intent = new Intent(AdventureOverviewActivity.this, TrackerConfigurationActivity.class);
        startActivityForResult(intent, 1530);
        finish();
    }

    @Override
    public void openAdventure()
    {
        // Already on the adventure screen, so the call only toggles the side menu.
        toggleMenu();
    }

    @Override
    public void openUserBattles()
    {
        Intent intent = new Intent(this, UserBattleOverviewActivity.class);
        // Unlike most targets, user battles and the logbook keep this activity open underneath.
        startActivityForResult(intent, 1529);
    }

    @Override
    public void openLogbook()
    {
        Intent intent = new Intent(this, LogbookOverviewActivity.class);
        startActivityForResult(intent, 1530);
    }
}
