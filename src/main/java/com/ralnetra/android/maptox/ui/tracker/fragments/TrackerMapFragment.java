/*
 * Draws the user's route and pins on a map while drawing is switched on. startMapDrawing registers
 * a receiver and loads both; start, session-change and map-refresh broadcasts reload the route on
 * a new thread, which merges stored points for every session tracker with the current tracker's
 * in-memory points, sorts them and posts the drawing to mHandler. The tracker id array is shared
 * between that thread and pin loading, and the first route load also triggers a pin fetch with it.
 */
package com.ralnetra.android.maptox.ui.tracker.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.ui.fragment.BaseMapFragment;
import com.ralnetra.android.maptox.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TrackerMapFragment extends BaseMapFragment {

    /**
     * Checked by the receiver so broadcasts arriving after drawing stops are ignored.
     */
    private boolean mIsMapDrawing;
    /**
     * Written on the route thread and read on the main thread in updatePins; it stays null until
     * the first route load, so earlier pin fetches receive null.
     */
    private volatile long[] mTrackerIdsList;

    @Override
    protected int[] getMapPadding() {
        // Only the last of the four padding values is non-zero: 120 dp converted to pixels for the
        // device density.
        return new int[]{0, 0, 0, DisplayUtil.convertDpToPx(120)};
    }

    @Override
    public void onDestroy() {
        // Clears the flag first so any broadcast handled during teardown does nothing.
        mIsMapDrawing = false;
        unregisterLocalReceiver(onTrackerNotice);
        super.onDestroy();
    }

    public void startMapDrawing() {
        mIsMapDrawing = true;
        showMyLocation(false);

        // Registered before the first load, so refresh broadcasts sent while it runs are handled.
        registerLocalReceiver(onTrackerNotice);
        updateRunningRoute();
        updatePins();
    }

    public void stopMapDrawing() {
        unregisterLocalReceiver(onTrackerNotice);
        mIsMapDrawing = false;
    }

    private void updateRunningRoute() {
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                Tracker tracker = SessionManager.getTracker();
                // Without a current tracker nothing is queried or drawn.
                if (tracker == null) {
                    return;
                }
                Collection<Tracker> trackerList = SessionManager.getAllTrackers();
                long[] trackerIdsList = null;
                if (trackerList != null) {
                    // Ids are stored in the collection's iteration order.
                    trackerIdsList = new long[trackerList.size()];

                    int i = 0;
                    for (Tracker tr : trackerList) {
                        trackerIdsList[i] = tr.getTrackerId();
                        i++;
                    }

                    synchronized (TrackerMapFragment.this) {
                        // Pins are fetched only on the first load; later loads just replace the id
                        // array.
                        if(mTrackerIdsList == null){
                            mTrackerIdsList = trackerIdsList;
                            // Update the pins on the first load of trackers
                            getPinsFromDatabase(mTrackerIdsList);
                        }

                        mTrackerIdsList = trackerIdsList;
                    }

                }
                // If the session has no tracker list the ids stay null and only the current
                // tracker's in-memory points are drawn.
                final List<LatLng> trackerPointsListLatLng = getRoutesPoints(trackerIdsList, tracker);
                // mHandler comes from the base class; when it is null the points are computed but
                // never drawn.
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            drawRouteOnMap(trackerPointsListLatLng);
                        }
                    });

                }
            }
        };

        Thread thread = new Thread(updateRunnable);
        thread.start();
    }

    private List<LatLng> getRoutesPoints(long[] trackerIdsList, Tracker tracker) {
        // QUERY DB FOR CURRENT ROUTE
        TrackerDatabaseProcessor databaseProcessor = new TrackerDatabaseProcessor();
        List<TrackerPoint> trackerPoints = null;
        if (trackerIdsList != null) {
            trackerPoints = databaseProcessor.getRoute(trackerIdsList, false);
        }

        // The database result may be null, and an empty list is used so the in-memory points can
        // still be added.
        if (trackerPoints == null) {
            trackerPoints = new ArrayList<TrackerPoint>();
        }

        // GET TrackerPoints points FROM Tracker
        List<TrackerPoint> sessionTrackerPoints = tracker.getRelatedModelByName("tracker_points");

        if (sessionTrackerPoints != null) {
            // Stored and in-memory points are concatenated as they are; duplicates are not
            // removed.
            trackerPoints.addAll(sessionTrackerPoints);
        }

        // Sorting uses TrackerPoint's natural ordering so the drawn line follows that order.
        Collections.sort(trackerPoints);

        return getLatLngList(trackerPoints);
    }


    private void updatePins() {
        // Uses whatever ids the last route load stored, possibly null.
        getPinsFromDatabase(mTrackerIdsList);
    }

    private final BroadcastReceiver onTrackerNotice = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Events are ignored unless drawing is on, even if the receiver is still registered.
            if (mIsMapDrawing) {
                Bundle extras = intent.getExtras();
                if (extras.containsKey("event_tracker_start")) {
                    updateRunningRoute();
                }
                if (extras.containsKey("event_tracker_session_id_changed")) {
                    updateRunningRoute();
                }
                if (extras.containsKey("event_tracker_refresh_map")) {
                    updateRunningRoute();
                }
                if (extras.containsKey("event_tracker_refresh_pins")) {
                    updatePins();
                }
            }
        }
    };
}
