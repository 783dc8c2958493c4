/*
 * Lists quests from the local quest database under two action-bar tabs, open and completed, for
 * the sub-quests of one super quest whose id comes from the launching intent. initActivityContent
 * creates the helpers, builds the tabs and calls populateData, which starts a download only when
 * the database holds no quests. While the screen is resumed, a local broadcast carrying
 * "event_quest_refresh" reloads the list from the database and dismisses the progress dialog
 * through the shared handler. Tapping a super quest opens another instance of this screen for it,
 * and any other quest opens QuestInfoActivity.
 */
package com.ralnetra.android.maptox.ui.quests;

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
import com.ralnetra.android.maptox.adapters.QuestListAdapter;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.INavigationActivity;
import com.ralnetra.android.maptox.manager.DownloadQuestsManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.TrackerConfigurationActivity;
import com.ralnetra.android.maptox.ui.adventure.AdventureOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.logbook.LogbookOverviewActivity;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;
import com.ralnetra.android.maptox.ui.settings.SettingsActivity;
import com.ralnetra.android.maptox.ui.userbattles.UserBattleOverviewActivity;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class QuestOverviewActivity extends BaseSlidingActivity implements INavigationActivity {

    /**
     * Extra key for the drawer flag; the value read under it goes straight into
     * mShowNavigationDrawer, so a false value hides the drawer in the started screen.
     */
    private final String HIDE_MENU = "hideMenu";
    /**
     * Id of the super quest whose sub-quests are listed; it stays 0 when the activity starts
     * without extras, and it is passed to getOpenSubQuests and getCompletedSubQuests.
     */
    private int mSuperQuestID;
    private DownloadQuestsManager mDownloadQuestsManager;
    private User mUser;
    private List<Quest> mAllQuest;
    private List<Quest> mOpenQuests;
    private List<Quest> mCompletedQuests;
    /**
     * Selected tab position, 0 for open quests and 1 for completed ones; showQuests fills only the
     * list that matches it.
     */
    private int mSelectedSection;
    private QuestDatabaseProcessor mQuestDatabaseProcessor;
    private SharedPreferencesManager mPrefs;
    private ListView mQuestListView;
    private SwipeRefreshLayout mQuestsSwipeRefreshLayout;
    /**
     * Returned by showNavigationDrawer; it defaults to true so that a launch without extras keeps
     * the drawer.
     */
    private boolean mShowNavigationDrawer = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so the fields already hold the intent values
        // if the base class calls overridden hooks such as showNavigationDrawer during creation.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mSuperQuestID = bundle.getInt("quest_id");
            // Bundle.getBoolean returns false when the key is absent, so an intent that has other
            // extras but no HIDE_MENU entry hides the drawer.
            mShowNavigationDrawer = bundle.getBoolean(HIDE_MENU);
        }
        super.onCreate(savedInstanceState);

        MixPanelManager.trackEvent(MixPanelManager.OPEN_QUEST_OVERVIEW_EVENT);
    }

    @Override
    protected boolean showNavigationDrawer() {
        return mShowNavigationDrawer;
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
    protected void initActivityContent() {
        mQuestDatabaseProcessor = new QuestDatabaseProcessor();
        mDownloadQuestsManager = new DownloadQuestsManager();
        mPrefs = new SharedPreferencesManager();
        // The three lists start out empty because showQuests clears them before it refills them.
        mAllQuest = new ArrayList<>();
        mOpenQuests = new ArrayList<>();
        mCompletedQuests = new ArrayList<>();

        mQuestListView = (ListView) findViewById(R.id.listQuests);
        mQuestsSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.quests_overview_srl);

        initTabs();

        mQuestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Object selItem = parent.getItemAtPosition(position);
                // Only Quest rows react to a tap; the no-entry row that refreshList may add is not
                // a Quest.
                if (selItem != null && selItem instanceof Quest) {
                    final Quest quest = (Quest) selItem;

                    if (mQuestDatabaseProcessor.isSuperQuest(quest)) {
                        // The flag is false only while the intent is built, so the nested overview
                        // reads false and hides its drawer. It is then set back to true so this
                        // screen keeps reporting a visible drawer.
                        mShowNavigationDrawer = false;
                        Intent intent = new Intent(QuestOverviewActivity.this, QuestOverviewActivity.class);
                        intent.putExtra("quest_id", quest.getId());
                        intent.putExtra(HIDE_MENU, mShowNavigationDrawer);
                        startActivity(intent);
                        mShowNavigationDrawer = true;
                    } else {
                        // The quest detail screen is opened with the drawer hidden and
                        // "saved_task" set to true. Here the flag is not set back, so later
                        // showNavigationDrawer calls on this instance return false.
                        mShowNavigationDrawer = false;
                        Intent intent = new Intent(QuestOverviewActivity.this, QuestInfoActivity.class);
                        intent.putExtra("quest_id", quest.getId());
                        intent.putExtra("saved_task", true);
                        intent.putExtra(HIDE_MENU, mShowNavigationDrawer);
                        startActivity(intent);
                    }
                }

            }
        });

        mQuestsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh items
                mQuestsSwipeRefreshLayout.setRefreshing(false);
                // The swipe spinner stops at once and the progress dialog takes its place while a
                // download runs. Offline, the code falls back to populateData, which shows an
                // alert only when the database is empty and otherwise leaves the list unchanged.
                if (ConnectionHelper.isInternetConnectionAvailable()) {
                    mDownloadQuestsManager.downloadQuests();
                    mProgressDialog.show();
                } else {
                    populateData();
                }
            }
        });

        // Starts the first download only if the local database holds no quests.
        populateData();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.quest_list;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.quests;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh broadcasts are received only while the screen is in the foreground; one sent
        // while it is paused is missed until the next tab selection or refresh.
        registerLocalReceiver(onQuestNotice);
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration after super.onResume, so
        // each resume and pause pair adds and removes the receiver once.
        unregisterLocalReceiver(onQuestNotice);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the shared handler makes refreshListUI skip posting once the activity is being
        // destroyed.
        mHandler = null;

        super.onDestroy();
    }

    @Override
    public void openTracker() {
        // The tracker is reached by finishing this screen instead of starting an activity, and the
        // exit transition is applied after finish.
        finish();
        overridePendingExitTransition();
    }

    @Override
    public void openResorts(Intent intent, int requestCode) {
        // Drawer targets are started and this screen is then finished, so it is not left
        // underneath the new one.
        startActivityForResult(intent, requestCode);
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
        // This screen is already the quest section, so the quest drawer entry only opens or closes
        // the menu.
        toggleMenu();
    }

    @Override
    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivityForResult(intent, 1522);
        finish();
    }


    private final BroadcastReceiver onQuestNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is finishing are ignored.
            if (isFinishing()) return;

            Bundle extras = intent.getExtras();
            // Only intents carrying the "event_quest_refresh" extra reload the list from the
            // database and close the progress dialog that a download showed.
            if (extras.containsKey("event_quest_refresh")) {
                showQuests();
                refreshListUI();
            }
        }
    };

    @Override
    protected ActionBar.TabListener createTabListener() {
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabSelected(ActionBar.Tab tab,
                                      FragmentTransaction ft) {

                // Positions other than 0 and 1 leave mSelectedSection unchanged, and the current
                // section is shown again.
                switch (tab.getPosition()) {
                    case 0:
                        mSelectedSection = 0;
                        break;
                    case 1:
                        mSelectedSection = 1;
                        break;
                }

                showQuests();
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab,
                                        FragmentTransaction ft) {
                // Reselecting the current tab also reloads the list from the database.
                showQuests();
            }
        };
        return tabListener;
    }

    /**
     * Rebuilds the adapter from scratch on each call. Each non-empty quest list becomes its own
     * QuestListAdapter section in a MergeAdapter. When both lists are empty, a single inflated
     * no-entry view with the "no quests" text is the only row. Because showQuests fills just one
     * list, the adapter normally holds one section.
     */
    private void refreshList() {
        if (mQuestListView != null) {
            boolean hasQuests = false;
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Create and set the adapter for this list
            MergeAdapter mergeAdapter = new MergeAdapter();

            List<Quest> openQuests = mOpenQuests;
            List<Quest> completedQuest = mCompletedQuests;

            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The per-app memory class in megabytes from ActivityManager is handed to each
            // QuestListAdapter.
            int memory = activityManager.getMemoryClass();

            if (openQuests != null && !openQuests.isEmpty()) {
                hasQuests = true;
                QuestListAdapter questListAdapter = new QuestListAdapter(QuestOverviewActivity.this, openQuests, memory);
                mergeAdapter.addAdapter(questListAdapter);
            }
            if (completedQuest != null && !completedQuest.isEmpty()) {
                hasQuests = true;
                QuestListAdapter questListAdapter = new QuestListAdapter(QuestOverviewActivity.this, completedQuest, memory);
                mergeAdapter.addAdapter(questListAdapter);
            }

            if (!hasQuests) {
                // The view is inflated without a parent because the MergeAdapter hosts it as a
                // plain row view.
                RelativeLayout no_entry_layout = (RelativeLayout) inflater
                        .inflate(R.layout.partial_no_entry, null);
                no_entry_layout.setVisibility(View.VISIBLE);

                TextView textNoEntry = (TextView) no_entry_layout
                        .findViewById(R.id.no_entry_text);
                textNoEntry.setText(getResources().getString(
                        R.string.quest_no_quests));

                mergeAdapter.addView(no_entry_layout);
            }

            mQuestListView
                    .setAdapter(mergeAdapter);
        }
    }

    /**
     * Acts only when the local database has no quests. Offline it shows a no-connection alert.
     * Online it loads the last user unless the app is in tryout mode, starts a download and shows
     * the progress dialog, which refreshListUI dismisses when a refresh broadcast arrives.
     */
    private void populateData() {

        if (mQuestDatabaseProcessor.getAllQuests().size() == 0 || mQuestDatabaseProcessor.getAllQuests().isEmpty()) {
            if (!ConnectionHelper
                    .isInternetConnectionAvailable()) {
                DialogHelper
                        .getAlert(
                                QuestOverviewActivity.this,
                                getString(R.string.error),
                                getResources()
                                        .getString(
                                                R.string.noInternetConnection))
                        .show();
            } else {
                // The user is looked up at most once per activity instance and never in tryout
                // mode.
                if (mUser == null && !SessionManager.isTryout()) {
                    mUser = mProfileDatabaseProcessor.getUserById(mPrefs.getLastUserId());
                }

                mDownloadQuestsManager.downloadQuests();
                mProgressDialog.show();
            }
        }
    }

    /**
     * Both lists are cleared first, then only the list for the selected tab is replaced with
     * sub-quests of mSuperQuestID. For example, with tab 1 selected, mOpenQuests stays empty and
     * refreshList shows only completed quests. When the database holds no quests at all, the
     * method returns before refreshList, so the view keeps its previous adapter.
     */
    private void showQuests() {

        mOpenQuests.clear();
        mCompletedQuests.clear();

        mAllQuest = mQuestDatabaseProcessor.getAllQuests();
        if (mAllQuest != null && !mAllQuest.isEmpty()) {
            if (mSelectedSection == 1)
                mCompletedQuests = mQuestDatabaseProcessor.getCompletedSubQuests(mSuperQuestID);

            if (mSelectedSection == 0)
                mOpenQuests = mQuestDatabaseProcessor.getOpenSubQuests(mSuperQuestID);

            refreshList();
        }
    }

    private void refreshListUI() {

        // mHandler is null after onDestroy, so no dismissal is posted then.
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The runnable checks again because the activity may start finishing between
                    // the post and the run.
                    if (isFinishing()) return;

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }

            });
        }

    }

    private void initTabs() {
        // Titles are added in this order so that tab position 0 is open quests and 1 is completed
        // quests, matching mSelectedSection in showQuests.
        List<Integer> tabsNames = new ArrayList<Integer>();
        tabsNames.add(R.string.quest_open_quests);
        tabsNames.add(R.string.quest_completed_quests);

        setTabs(tabsNames);
        getSupportActionBar().setSelectedNavigationItem(0);
    }

    @Override
    public void openTrackerSettings() {
        Intent intent = new Intent(this, TrackerConfigurationActivity.class);
        startActivityForResult(intent, 1530);
        finish();
    }

    @Override
    public void openUserBattles() {
        Intent intent = new Intent(this, UserBattleOverviewActivity.class);
        startActivityForResult(intent, 1529);
        finish();
    }

    @Override
    public void openLogbook() {
        Intent intent = new Intent(this, LogbookOverviewActivity.class);
        // Unlike most drawer targets, the logbook is started without finishing this screen, so
        // Back returns here.
        startActivityForResult(intent, 1530);
    }

    @Override
    public void openAdventure() {
        Intent intent = new Intent(this, AdventureOverviewActivity.class);
        startActivityForResult(intent, 1532);
        finish();
    }
}
