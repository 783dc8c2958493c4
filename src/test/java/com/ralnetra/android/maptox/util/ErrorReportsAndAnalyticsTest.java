package com.ralnetra.android.maptox.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.mixpanel.MixPanelManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A day sent with points but no distance is reported as a Parse error report, and analytics
 * events are queued by Mixpanel; both libraries keep them until they can send them.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportsAndAnalyticsTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void errorReportsAndEventsAreQueued() throws Exception {
        // Granted at install on a phone, as a normal permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Tracker tracker = new Tracker();
        tracker.setValue("tracker_id", 5L);
        tracker.appendRelatedModels(new TrackerStatistics());
        TrackerPoint point = new TrackerPoint();
        point.setValue("tracker_point_tracker_id", 5L);
        tracker.appendRelatedModels(point);
        TrackerRequestHelper.getUrlEncodedForm(tracker);

        MixPanelManager.trackEvent(MixPanelManager.CLICK_SYNC_BUTTON);

        assertTrue(waitForRow("ParseOfflineStore", "SELECT json FROM ParseObjects WHERE className = 'AndroidErrorReport'",
                "There are trackers but zeros were sent"));
        assertTrue(waitForRow("mixpanel", "SELECT data FROM events", MixPanelManager.CLICK_SYNC_BUTTON));
    }

    /** Polls a library's own database until a row of the query holds the text. */
    private static boolean waitForRow(String database, String query, String text) throws InterruptedException {
        File file = MapsToSnowApplication.getAppContext().getDatabasePath(database);
        for (int i = 0; i < 300; i++) {
            if (file.exists()) {
                SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                try (Cursor cursor = db.rawQuery(query, null)) {
                    while (cursor.moveToNext()) {
                        if (cursor.getString(0).contains(text)) return true;
                    }
                } catch (RuntimeException tableNotYetThere) {
                    // the library creates its tables on its own thread
                } finally {
                    db.close();
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
