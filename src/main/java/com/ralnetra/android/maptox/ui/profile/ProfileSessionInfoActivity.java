/*
 * Shows one tracked session, or a cumulative day of sessions, as two action bar tabs, info and
 * pins, below a map of the session's trackers. initActivityContent reads the launch extras into
 * fields before it builds the tabs and the map, because both read those fields. Tab fragments are
 * created on first selection and kept in fields, so switching tabs reuses them. The map center is
 * looked up on a background thread and applied through mHandler.
 */
package com.ralnetra.android.maptox.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;

import com.google.android.gms.maps.model.LatLng;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IPinListActivity;
import com.ralnetra.android.maptox.interfaces.ISessionDetailsActivity;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.ui.profile.fragments.SessionDetailsInfoFragment;
import com.ralnetra.android.maptox.ui.profile.fragments.SessionDetailsPinsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for handle the display logic
 * to SessionDetailsInfoFragment and SessionDetailsPinsFragment
 */
public class ProfileSessionInfoActivity extends BaseSlidingActivity implements IPinListActivity, ISessionDetailsActivity {

    private SessionDetailsInfoFragment mSessionDetailsInfoFragment;
    private SessionDetailsPinsFragment mSessionDetailsPinsFragment;

    private long mTrackerId;
    private boolean mIsDayCumulative;
    private long mTrackerTimestamp;
    private String mResortNames;
    private int mNotSyncedSessionsCount;
    private long[] mTrackerCumulativeIds;
    private int mSessionId;
    private double mLatitude;
    private double mLongitude;
    /**
     * Must match the index of the pins entry added in initTabs, where info is 0 and pins is 1.
     */
    private static final int PINS_TAB_POSSITION = 1;

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected boolean showMapButton() {
        return true;
    }

    @Override
    protected boolean isMapAnimationFullScreen() {
        return true;
    }

    @Override
    public void openGlobalPins() {
        startActivity(new Intent(this, ProfileGlobalPinsActivity.class));
    }

    @Override
    public void openPinTab() {
        getSupportActionBar().setSelectedNavigationItem(PINS_TAB_POSSITION);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.empty_layout;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.session;
    }

    @Override
    protected void initActivityContent() {
        // initFields must come first: selecting tab 0 in initTabs runs onTabSelected, which builds
        // the info fragment from these fields, and initMap reads the tracker and session ids.
        initFields();
        initTabs();
        // showMapButton returns true in this class, so the map is set up here.
        if (showMapButton()) {
            initMap();
        }
        //disable swipe to refresh
        ((SwipeRefreshLayout) findViewById(R.id.adventure_overview_srl)).setEnabled(false);
    }

    private void initMap() {
        //set below map view
        setBellowMapView(R.id.tab_fragment_placeholder);
        BaseMapFragment baseMapFragment = new BaseMapFragment();
        baseMapFragment.setLocationButtonVisible(false);
        //add map fragment for the session trackers
        addMapFragment(baseMapFragment, R.id.map_placeholder, 0, 0, -1, mTrackerCumulativeIds, true);
        setMapVisible(false);
        // The last tracker point of mTrackerId gives the center; if there is none, or it lies at
        // exactly 0,0, the area center found by mSessionId is used instead, and if that is null as
        // well the fields stay as they were.
        Runnable getMapCenterRunnable = new Runnable() {
            @Override
            public void run() {
                TrackerDatabaseProcessor trackerProcessor = new TrackerDatabaseProcessor();
                TrackerPoint lastTrackerPoint = trackerProcessor.getLastTrackerPoint(mTrackerId);
                if (lastTrackerPoint != null) {
                    mLatitude = lastTrackerPoint.getDouble("tracker_point_latitude");
                    mLongitude = lastTrackerPoint.getDouble("tracker_point_longitude");
                }
                if (mLatitude == 0 && mLongitude == 0) {
                    AreasDatabaseProcessor areasDatabaseProcessor = new AreasDatabaseProcessor();
                    LatLng center = areasDatabaseProcessor.getResortCenterById(mSessionId);
                    if (center != null) {
                        mLatitude = center.latitude;
                        mLongitude = center.longitude;
                    }
                }
                // Only the map update goes back through mHandler, and it is dropped if the
                // activity is finishing by then.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            setMapPosition(mLatitude, mLongitude);
                        }
                    }
                });
            }
        };
        Thread centerMapThread = new Thread(getMapCenterRunnable);
        centerMapThread.start();
    }

    private void initTabs() {
        List<Integer> tabsNames = new ArrayList<>();
        tabsNames.add(R.string.menu_info);
        tabsNames.add(R.string.pins);
        setTabs(tabsNames);
        getSupportActionBar().setSelectedNavigationItem(0);
    }

    @Override
    protected ActionBar.TabListener createTabListener() {
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // An expanded map is animated through animateMapFragment before a tab change or
                // reselection is handled.
                if (mIsMapExpanded) {
                    animateMapFragment();
                }
                switch (tab.getPosition()) {
                    case 0:
                        // Each fragment is built only while its field is null, so a tab keeps its
                        // first instance and arguments, and later field changes do not reach it.
                        if (mSessionDetailsInfoFragment == null) {
                            recreateSessionDetailsInfoFragment();
                        }
                        ft.replace(R.id.tab_fragment_placeholder, mSessionDetailsInfoFragment);
                        break;

                    case 1:
                        if (mSessionDetailsPinsFragment == null) {
                            recreateSessionDetailsPinsFragment();
                        }
                        ft.replace(R.id.tab_fragment_placeholder, mSessionDetailsPinsFragment);
                        break;
                    // Only positions 0 and 1 exist, so any other position does nothing.
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                if (mIsMapExpanded) {
                    animateMapFragment();
                }
            }
        };
        return tabListener;
    }

    private void recreateSessionDetailsInfoFragment() {
        mSessionDetailsInfoFragment = new SessionDetailsInfoFragment();
        Bundle infoBundle = new Bundle();
        infoBundle.putLong("tracker_id", mTrackerId);
        infoBundle.putBoolean("is_day_cumulative", mIsDayCumulative);
        infoBundle.putLong("tracker_statistics_start_time", mTrackerTimestamp);
        infoBundle.putString("area_localized_strings_name", mResortNames);
        // The not-synced count is passed only for day cumulative sessions, matching initFields,
        // which reads it only then.
        if (mIsDayCumulative) {
            infoBundle.putInt("tracker_not_synced_count", mNotSyncedSessionsCount);
        }
        mSessionDetailsInfoFragment.setArguments(infoBundle);
    }

    private void recreateSessionDetailsPinsFragment() {
        mSessionDetailsPinsFragment = new SessionDetailsPinsFragment();
        Bundle pinsBundle = new Bundle();
        // Unlike ProfilePinsActivity the footer flag is false, and the session flag plus the
        // tracker fields are passed on.
        pinsBundle.putBoolean("show_global_pin_footer", false);
        pinsBundle.putBoolean("is_pins_from_session", true);
        pinsBundle.putLong("tracker_id", mTrackerId);
        pinsBundle.putBoolean("is_day_cumulative", mIsDayCumulative);
        pinsBundle.putLong("tracker_statistics_start_time", mTrackerTimestamp);
        mSessionDetailsPinsFragment.setArguments(pinsBundle);
    }

    private void initFields() {
        Intent intent = getIntent();
        mIsDayCumulative = intent.getBooleanExtra("is_day_cumulative", false);
        // Only a day cumulative session reads the start time, area names and not-synced count and
        // replaces the title; otherwise they keep their defaults of 0, null and 0.
        if (mIsDayCumulative) {
            mTrackerTimestamp = intent.getLongExtra("tracker_statistics_start_time", 0);
            mResortNames = intent.getStringExtra("area_localized_strings_name");
            mNotSyncedSessionsCount = intent.getIntExtra("tracker_not_synced_count", 0);
            setActionBarTitleText(R.string.snowday);
        }
        // Missing extras leave the tracker id and session id at 0.
        mTrackerId = intent.getLongExtra("tracker_id", 0);
        mTrackerCumulativeIds = intent.getLongArrayExtra("tracker_cumulative_ids");
        mSessionId = intent.getIntExtra("tracker_session_id", 0);
    }
}
