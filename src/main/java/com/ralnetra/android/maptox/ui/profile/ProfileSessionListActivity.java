/*
 * Lists the user's tracked sessions, or, when started with the day-cumulative flag, sessions
 * grouped per day, above a season summary, and lets the user upload entries that are not yet
 * synced. initActivityContent finds the views, wires the listeners and calls populateData, which
 * reads trackers and summaries on a background thread. It then posts back through mHandler to
 * build a MergeAdapter and show or hide the sync button. A local broadcast receiver, registered
 * only between onResume and onPause, reloads the list when sessions or sync state change. Tapping
 * a row opens ProfileSessionInfoActivity with that row's tracker data as extras.
 */
package com.ralnetra.android.maptox.ui.profile;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.adapters.ProfileSessionListAdapter;
import com.ralnetra.android.maptox.adapters.SeasonSummaryListAdapter;
import com.ralnetra.android.maptox.database.SeasonSummaryDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IPostSyncExecutor;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.SeasonSummary;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.util.ArrayUtil;
import com.ralnetra.android.maptox.util.TrackerStatisticsUiHelper;
import com.ralnetra.android.maptox.util.ViewHelper;

import java.util.List;

public class ProfileSessionListActivity extends BaseSlidingActivity {
   
    private ListView mSessionsListView ;
    private TextView mSyncButtonText;
    private ProgressBar mResortProgressBar;
    private RelativeLayout mSyncButton ;
    private TextView mNotSyncedBadge;
    /**
     * Read once from the launching intent; it picks the grouped tracker list, the title strings
     * and the extras passed on a row tap.
     */
    private boolean mIsDayCumulative;
    protected SeasonSummaryDatabaseProcessor mSeasonSummaryDatabaseProcessor;
    
    @Override
    protected boolean showNavigationDrawer(){
        return false;
    }
    
    @Override
    protected void initActivityContent() {
        mSeasonSummaryDatabaseProcessor = new SeasonSummaryDatabaseProcessor();
        // Defaults to false when the extra is absent, which gives the plain per-session list.
        mIsDayCumulative = getIntent().getBooleanExtra("is_day_cumulative", false);
        if (mIsDayCumulative)
            setActionBarTitleText(R.string.snowdays);
        
        mResortProgressBar = (ProgressBar) findViewById(R.id.resort_progressbar);
        // Stays visible until setUiData hides it on the UI thread after loading.
        mResortProgressBar.setVisibility(View.VISIBLE);

        mSessionsListView = (ListView) findViewById(R.id.listSessions);
        mSessionsListView.setHeaderDividersEnabled(false);
        mSessionsListView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        mSessionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter is the MergeAdapter built in setUiData, so the position also counts
                // the title and no-entry rows added as views.
                Tracker tracker = (Tracker) parent.getAdapter().getItem(position);
                Intent intent = new Intent(ProfileSessionListActivity.this, ProfileSessionInfoActivity.class);
                intent.putExtra("is_day_cumulative", mIsDayCumulative);
                // Only grouped day rows carry these three values; plain session rows get just the
                // ids below.
                if (mIsDayCumulative) {
                    intent.putExtra("tracker_statistics_start_time",
                            tracker.getLong("tracker_statistics_start_time"));

                    intent.putExtra("area_localized_strings_name",
                            tracker.getString("area_localized_strings_name"));
                    intent.putExtra("tracker_not_synced_count",
                            tracker.getInt("tracker_not_synced_count"));

                }
                intent.putExtra("tracker_id", tracker.getTrackerId());
                List<Long> cumulativeTrackerIds = tracker.getCumulativeTrackerIdsList();

                // The list of merged ids can be null, and then the extra is left out; otherwise it
                // is converted to a long array for the intent.
                if (cumulativeTrackerIds != null)
                    intent.putExtra("tracker_cumulative_ids", ArrayUtil.buildLongArray(cumulativeTrackerIds));

                intent.putExtra("tracker_session_id", tracker.getInt("tracker_session_id"));
                startActivity(intent);
            }
        });

        mSyncButton = (RelativeLayout) findViewById(R.id.sync_button);
        mNotSyncedBadge = (TextView) findViewById(R.id.snowdays_badge_count);
        mNotSyncedBadge.setVisibility(View.VISIBLE);
        mSyncButtonText = (TextView) findViewById(R.id.sync_session_text);
        mSyncButtonText.setText(R.string.upload_your_snowdays);

        mSyncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncSessions();
            }
        });
        // Matches the enabled state to whether a sync is running right now.
        setSyncButtonState();

        populateData();
    }
    
    private void populateData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                populateDataThread();
            }
        };
        // Each call starts a new thread, so several broadcasts can run several loads at once, and
        // whichever posts last sets the adapter.
        Thread thread = new Thread(runnable);
        thread.start(); 
    }
    
    private void populateDataThread(){
        final MergeAdapter mergeAdapter = new MergeAdapter();
        final List<Tracker> trackers = getTrackers();
        final List<SeasonSummary> seasonSummary = mSeasonSummaryDatabaseProcessor.getSeasonSummaries();
        
        // Counts trackers, not sessions: three trackers with not-synced counts 2, 0 and 1 give 2,
        // so the sync button is shown.
        int notSyncedSnowdaysCount = 0;
        if(trackers != null && !trackers.isEmpty()){
            for (Tracker tracker : trackers) {
                if(tracker.getInt("tracker_not_synced_count") > 0)
                    notSyncedSnowdaysCount++;
            }
        }
        
        final int notSyncedSessions = notSyncedSnowdaysCount;
        // Views may only be touched on the main thread. The finishing check skips the update when
        // the activity is closing before the load ends.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ProfileSessionListActivity.this.isFinishing())
                    return;
                
                setUiData(mergeAdapter, trackers, seasonSummary);
                setSyncButton(notSyncedSessions);
            }
        });
    }
    
    private void setUiData(MergeAdapter mergeAdapter, List<Tracker> trackerSessions, List<SeasonSummary> seasonSummary){
        int recordsTotalMixPanelProperty = 0;
        boolean hasAnySession = false;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.partial_no_entry, null);
        LinearLayout seasonSumLayout = (LinearLayout) inflater.inflate(R.layout.season_summary_layout, null);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // The app's heap limit in megabytes, which is passed on to ProfileSessionListAdapter.
        int memClass = am.getMemoryClass();

        if ((trackerSessions != null) && (!trackerSessions.isEmpty())) {
            // The analytics count is the number of list rows, either single sessions or grouped
            // days.
            recordsTotalMixPanelProperty += trackerSessions.size();

            // Create the session list and add the adapter
            hasAnySession = true;
            int titleRes = mIsDayCumulative ? R.string.yourRecentSkiDays : R.string.yourRecentSessions;
            mergeAdapter.addView(ViewHelper.listTitleLine(this, getResources().getString(titleRes)));
            mergeAdapter.addAdapter(new ProfileSessionListAdapter(this, trackerSessions, mIsDayCumulative, memClass));
        }

        // With no rows, a generic sessions title and the no-entry layout stand in for the list.
        if (!hasAnySession) {
            mergeAdapter.addView(ViewHelper.listTitleLine(this, getResources().getString(R.string.yourRecentSessions)));
            layout.setVisibility(View.VISIBLE);
            TextView textNoEntry = (TextView) layout.findViewById(R.id.no_entry_text);
            textNoEntry.setText(getResources().getString(R.string.noEntrySession));
            mergeAdapter.addView(layout);
        }
        
        // Create season summary list and add the summary
        if (seasonSummary != null && !seasonSummary.isEmpty()) {
            mergeAdapter.addView(ViewHelper.listTitleLine(this, getResources().getString(R.string.yourLastSeason)));
            mergeAdapter.addAdapter(new SeasonSummaryListAdapter(this, seasonSummary));
        }
        else
            seasonSumLayout.setVisibility(View.GONE);

        // MixPanel
        MixPanelManager.trackOpenRecordsEvent(recordsTotalMixPanelProperty);

        // Replaces the whole adapter on every load instead of updating the old one.
        mSessionsListView.setAdapter(mergeAdapter);
        mResortProgressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so the button reflects a sync that started or ended while
        // the screen was away.
        setSyncButtonState();
        super.onResume();
        // Broadcasts sent while paused are not received, and resuming does not reload the list.
        registerLocalReceiver(onNotice);
    }

    @Override
    protected void onPause() {
        unregisterLocalReceiver(onNotice);
        super.onPause();
    }

    protected BroadcastReceiver onNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundleData = intent.getExtras();

            // Both keys lead to the same reload, so an intent holding both keys loads the data
            // twice.
            if (bundleData.containsKey("event_tracker_refresh_sessions")) {
                populateData();
                updateSyncUI();
            }

            if (bundleData.containsKey("event_sync_resfresh")) {
                populateData();
                updateSyncUI();
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.profile_session_list;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.sessions;
    }

    private List<Tracker> getTrackers() {
        // mProfileDatabaseProcessor comes from the base class; the list is grouped afterwards when
        // the day flag is set.
        List<Tracker> trackers = mProfileDatabaseProcessor.getTrackers();
        return getTrackerList(trackers);
    }
    
    private List<Tracker> getTrackerList(List<Tracker> trackers){
        return mIsDayCumulative ? TrackerStatisticsUiHelper.getCumulateTrackerData(trackers) : trackers;
    }

    private void setSyncButton(int notSyncedSessionsCount) {
        // In tryout mode, with unsynced items, the visibility is left as it was.
        if (notSyncedSessionsCount <= 0)
            mSyncButton.setVisibility(View.GONE);
        else if (!SessionManager.isTryout())
            mSyncButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sync the tracked sessions with servers
     */
    private void syncSessions() {
        // Check if the processes are running
        if (!SessionManager.isSyncInProgress()) {
            // Check if we can execute the Sync
            int timerStatus = SessionManager.getTrackerTimerStatus();
            // A sync starts only when none is in progress and the timer status is neither 1 nor 3;
            // otherwise a tap does nothing.
            if (timerStatus != 1 && timerStatus != 3) {

                // Blocks repeat taps. The button is enabled again through setSyncButtonState in
                // onResume or after a sync broadcast.
                mSyncButton.setEnabled(false);

                // Run the Sync
                UnifiedSynchronizationManager unifiedSynchronizationManager = new UnifiedSynchronizationManager();

                // The callback receives whether a connection was available and shows a toast when
                // it was not.
                unifiedSynchronizationManager.fastSync(this, new IPostSyncExecutor() {

                    @Override
                    public void postSyncExecute(boolean isInternetConnection) {
                        if (!isInternetConnection) {
                            showNoInternetConnectionDialog();
                        }
                    }

                }, true, true);

            }
        }
    }

    private void updateSyncUI() {
        if (this == null || isFinishing())
            return;

        // Hidden first; the reload started just before posts setSyncButton, which shows it again
        // if unsynced trackers remain.
        this.mSyncButton.setVisibility(View.GONE);
        setSyncButtonState();

    }

    private void setSyncButtonState() {
        if (SessionManager.isSyncInProgress())
            mSyncButton.setEnabled(false);
        else
            mSyncButton.setEnabled(true);
    }

    private void showNoInternetConnectionDialog() {
        // Notify the user about the missing internet connection
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProfileSessionListActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
