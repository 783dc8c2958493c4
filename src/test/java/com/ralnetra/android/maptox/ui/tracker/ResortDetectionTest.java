/*
 * Reads the config and downloads areas from the stub server so that a resort is seeded, then
 * records a ride through the tracker using RecordRideTest's fixes inside that resort. The test
 * polls until the tracker shows the resort's name, checks session id 1 and the current branded
 * info, then pauses and waits until the tracker row carries resort id 1. Last, it swaps the
 * server's areas answer for a nested tree and downloads again, to check that each area is stored
 * at its depth below the top area.
 */
package com.ralnetra.android.maptox.ui.tracker;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.feed;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.fix;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.grantGps;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.idle;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.startedService;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.widget.TextView;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.manager.DownloadAreasManager;
import com.ralnetra.android.maptox.manager.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;


/** Riding inside a seeded resort (areas from the sync) makes the tracker show its name. */
@RunWith(RobolectricTestRunner.class)
public class ResortDetectionTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void resortOfTheFixesIsShown() throws Exception {
        Riders.readConfig();
        // The areas must be stored before tracking starts, or no fix could be matched to a resort.
        new DownloadAreasManager().downloadAreas(false);
        LocationManager gps = grantGps();

        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        TextView name = tracker.findViewById(R.id.resort_name_textview);
        tracker.findViewById(R.id.start_button_layout).performClick();
        ServiceController<TrackingService> service = startedService();
        long t = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            feed(gps, fix(i, t, 8));
            Thread.sleep(200); // the resort check runs on the listener's executor
        }
        // Polls for at most 300 rounds of a 100 ms sleep plus 100 ms of main-looper time, stopping
        // as soon as the label shows the resort name.
        for (int i = 0; i < 300 && !"Alpenpark".equals(name.getText().toString()); i++) {
            Thread.sleep(100);
            idle(100);
        }
        // A final idle lets the main looper run whatever was posted together with the label
        // update.
        idle(500);
        assertEquals(1, SessionManager.getCurrentSessionId());
        assertEquals("Alpenpark", name.getText().toString());
        assertEquals("Alpenpark", SessionManager.getCurrentState().getCurrentFullBrandedInfo().getName());

        tracker.findViewById(R.id.pause_button_layout).performClick();
        service.destroy();
        // The resort id is written to the tracker row in the background after the pause, so the
        // row is polled for up to 300 rounds of 100 ms.
        for (int i = 0; i < 300 && RecordRideTest.count(MapToSnowConnector.instance().getWritableDatabase(), "tracker WHERE tracker_resort_id = 1") == 0; i++) Thread.sleep(100);
        try (Cursor c = MapToSnowConnector.instance().getWritableDatabase().rawQuery(
                "SELECT tracker_resort_id FROM tracker", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }

        // Each area is stored at its depth: a resort whose first part has a part of its own, and a second part.
        StubServer.start().handle("/v3/areas", exchange -> StubServer.sendJson(exchange, 200,
                "[" + area(90, 0, area(91, 90, area(93, 91)) + "," + area(92, 90)) + "]"));
        // Downloads again through the swapped handler: 90 is at the top with children 91 and 92,
        // and 93 sits under 91.
        new DownloadAreasManager().downloadAreas(false);
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        // 91 and 92 are direct children of the top area, so both are stored at layer 1.
        assertEquals(2, RecordRideTest.count(db, "area_box WHERE area_box_id IN (91, 92) AND area_box_layer = 1"));
        // 93 is a child of 91, two levels below the top, so it is stored at layer 2.
        assertEquals(1, RecordRideTest.count(db, "area_box WHERE area_box_id = 93 AND area_box_layer = 2"));
    }

    /**
     * Builds one area's JSON with an English name of "Area <id>", tracking yes and visible true.
     * The given child objects are joined with commas into child_areas, so area(92, 90) gets an
     * empty array.
     */
    private static String area(int id, int parentId, String... children) {
        return "{\"id\":" + id + ",\"parent_area_id\":" + parentId + ",\"name_translations\":{\"en\":\"Area " + id
                + "\"},\"tracking\":\"yes\",\"visible\":true,\"child_areas\":[" + String.join(",", children) + "]}";
    }
}
