/*
 * Records a short ride in the tracker activity under Robolectric, then checks the route that the
 * map screen draws. The test starts the stub server and grants GPS. It presses start and feeds six
 * fixes through the helpers shared from RecordRideTest. It then opens the map menu item, looks up
 * the map fragment in its placeholder and polls the inner map until a polyline appears. The
 * assertions allow for the first fix being dropped, because of a timing race between threads that
 * RecordRideTest also deals with.
 */
package com.ralnetra.android.maptox.ui.tracker;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.LAT;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.feed;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.fix;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.grantGps;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.idle;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.tracker.fragments.TrackerMapFragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The map button of the tracker shows the day's route on the map. */
@RunWith(RobolectricTestRunner.class)
public class TrackerMapTest {

    @After
    public void resetParse() {
        // Runs after each test in the class and clears the Parse state through ParseReset, so the
        // next test sets Parse up again from scratch.
        ParseReset.destroy();
    }

    @Test
    public void mapButtonShowsTheRoute() throws Exception {
        StubServer.start();
        LocationManager gps = grantGps();
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        tracker.findViewById(R.id.start_button_layout).performClick();
        startedService();
        long t = System.currentTimeMillis();
        for (int i = 0; i < 6; i++) feed(gps, fix(i, t, 8));

        shadowOf(tracker).clickMenuItem(R.id.action_map);
        // Gives the main thread time to handle the menu click before the fragment is looked up in
        // its placeholder.
        idle(500);
        TrackerMapFragment map = (TrackerMapFragment) tracker.getSupportFragmentManager().findFragmentById(R.id.map_placeholder);
        // The map lives in a child fragment of the tracker's map fragment, so it is reached
        // through the child fragment manager.
        GoogleMap googleMap = ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_fragment_holder)).getMap();
        // Polls at most 300 times, sleeping and idling about 200 ms each round, so the wait ends
        // after roughly a minute even if no polyline is ever added.
        for (int i = 0; i < 300 && googleMap.getPolylines().isEmpty(); i++) { // the route is read off the UI thread
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(1, googleMap.getPolylines().size());
        List<LatLng> route = googleMap.getPolylines().get(0).getPoints();
        // the fixes after the first, or all six when the first comes after the resort check has
        // opened the session (thread timing, see RecordRideTest)
        assertTrue(String.valueOf(route.size()), route.size() == 5 || route.size() == 6);
        // With six points the route starts at LAT, and with five it starts at LAT + 0.0003: the
        // assertion expects each fix to be 0.0003 further in latitude than the previous one.
        assertEquals(LAT + 0.0003 * (6 - route.size()), route.get(0).latitude, 1e-6);
        // The last point lies north of the first, so the points keep the order in which the fixes
        // were fed.
        assertTrue(route.get(route.size() - 1).latitude > route.get(0).latitude);
    }
}
