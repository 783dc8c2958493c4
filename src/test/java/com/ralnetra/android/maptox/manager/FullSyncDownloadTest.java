package com.ralnetra.android.maptox.manager;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.MapToSnowConnector;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * J55, download half as a guest: the steps UnifiedSynchronizationManager.fullSync runs for a guest
 * (config file, areas with quests, pins, sponsorships), plus the season id step, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FullSyncDownloadTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void guestSyncFillsTablesFromServer() throws Exception {
        StubServer server = StubServer.start();
        GetServerUrlManager urlManager = new GetServerUrlManager(MapsToSnowApplication.getAppContext());
        urlManager.start();
        urlManager.join();
        assertEquals(server.baseUrl() + "/v3/", new SharedPreferencesManager().getServerUrl());

        DownloadAreasManager areasManager = new DownloadAreasManager();
        assertEquals(true, areasManager.downloadAreas(false));
        DownloadPinManager pinManager = new DownloadPinManager();
        assertEquals(true, pinManager.downloadPinsAndSponsorships(false));
        assertEquals(true, pinManager.downloadAndInsertSeasonId());
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("DownloadQuestsManager".equals(thread.getName())) thread.join();
        }

        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        assertEquals(3, count(db, "area_box WHERE area_box_id > 0"));
        assertEquals(15, count(db, "area_polygons"));
        assertEquals(3, count(db, "branded_info"));
        assertEquals(9, count(db, "area_localized_strings"));
        assertEquals(4, count(db, "pins"));
        assertEquals(2, count(db, "quest"));
        assertEquals(3, count(db, "task"));
        assertEquals(2, count(db, "sponsorships"));
        assertEquals(7, new SharedPreferencesManager().getCurrentSeasonId());
    }

    private static int count(SQLiteDatabase db, String from) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + from, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
