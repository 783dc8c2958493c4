/*
 * Opens a map screen set up from intent extras: tracker ids, a pair of coordinates, an adventure
 * flag and an action bar title. setUpMap picks one of three setups: with tracker ids it centres on
 * the last stored point of the last tracker and shows route, markers and buttons; in adventure
 * mode it shows just a marker at the given coordinates; otherwise it centres on the device's last
 * known location with the route shown. Each setup hands a new BaseMapFragment to addMapFragment at
 * zoom 14.
 */
package com.ralnetra.android.maptox.ui.tracker;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.ui.BaseSlidingActivity;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;

public class UserdayMapActivity extends BaseSlidingActivity {
    private final static int ZOOM_LEVEL = 14;

    private long[] mTrackerIds;
    private int mMapPlaceholder;
    private double mLongitude = 0;
    private double mLatitude = 0;
    private boolean mIsAdventure;
    private String mActionbarText = "";
    private TrackerDatabaseProcessor mTrackerDatabaseProcessor;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are already set while the base
        // class's creation runs.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mTrackerIds = extras.getLongArray("trackerIds");
            // getDouble yields 0 for a missing key, so absent coordinates become (0, 0).
            mLongitude = extras.getDouble("longitude");
            mLatitude = extras.getDouble("latitude");
            mIsAdventure = extras.getBoolean("isAdventure");
            mActionbarText = extras.getString("actionbarText");
            mMapPlaceholder = R.id.map_placeholder;
        } else {
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.empty_layout);
        mTrackerDatabaseProcessor = new TrackerDatabaseProcessor();
        setUpMap();
    }

    @Override
    protected boolean showNavigationDrawer() {
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.empty_layout;
    }

    @Override
    protected int getTitelBarText() {
        return R.string.userday_your_userday;
    }

    @Override
    protected void initActivityContent() {
        // Only a non-empty title extra replaces the action bar title.
        if (!TextUtils.isEmpty(mActionbarText)) {
            initActionBar(mActionbarText);
        }
    }

    /**
     * Set up map with markers and zoom to trackerIds
     */
    private void setUpMap() {
        // load from trackerpoint db
        if (mTrackerIds != null) {
            // The last id in the array is taken as the one whose last point centres the map.
            final long lastTrackerid = mTrackerIds[mTrackerIds.length - 1];
            final TrackerPoint trackerPoint = mTrackerDatabaseProcessor.getLastTrackerPoint(lastTrackerid);
            if (trackerPoint != null) {
                // A stored point at exactly (0, 0) is treated as having no fix, and the device's
                // last location is used instead.
                if (trackerPoint.getLongitude() == 0 && trackerPoint.getLatitude() == 0) {
                    setLastLocation();
                } else {
                    mLongitude = trackerPoint.getLongitude();
                    mLatitude = trackerPoint.getLatitude();
                }
            } else {
                setLastLocation();
            }
            // Tracker-id mode passes the ids on to the fragment, with route, markers and map
            // buttons shown.
            final BaseMapFragment baseMapFragment = new BaseMapFragment();
            baseMapFragment.showMarker(false, mLongitude, mLatitude);
            baseMapFragment.setRouteVisible(true);
            baseMapFragment.setMarkersVisible(true);
            baseMapFragment.setMapButtonsVisible(true);
            addMapFragment(baseMapFragment, mMapPlaceholder, mLatitude, mLongitude, ZOOM_LEVEL, mTrackerIds, false, false);
        } else if (mIsAdventure) {
            final BaseMapFragment baseMapFragment = new BaseMapFragment();
            baseMapFragment.showMarker(true, mLongitude, mLatitude);
            baseMapFragment.setRouteVisible(false);
            baseMapFragment.setMarkersVisible(false);
            baseMapFragment.setMapButtonsVisible(false);
            addMapFragment(baseMapFragment, R.id.map_placeholder, mLatitude, mLongitude, ZOOM_LEVEL, true);
        } else {
            // The centre comes from the device's last location, keeping the extras' values if
            // there is none.
            setLastLocation();
            final BaseMapFragment baseMapFragment = new BaseMapFragment();
            baseMapFragment.showMarker(false, mLongitude, mLatitude);
            baseMapFragment.setRouteVisible(true);
            baseMapFragment.setMarkersVisible(false);
            baseMapFragment.setMapButtonsVisible(false);
            addMapFragment(baseMapFragment, R.id.map_placeholder, mLatitude, mLongitude, ZOOM_LEVEL, true);
        }
    }

    /**
     * When the manager has no last location, the fields keep their earlier values, either the
     * extras' coordinates or zero.
     */
    private void setLastLocation() {
        final Location lastLocation = getLastLocationFromManager();
        if (lastLocation != null) {
            mLatitude = lastLocation.getLatitude();
            mLongitude = lastLocation.getLongitude();
        }
    }
}
