/*
 * Checks a guest's full sync against StubServer, whose address comes from the config read by
 * Riders.readConfig. After fullSync and the quest download finish, fixed row counts are expected
 * in the area, polygon, branding, string, pin, quest, task and sponsorship tables. The season id
 * stays 0 and the last-sync time is set. A truncated pin response is then served to check that
 * DownloadPinManager reports failure and leaves the pin table unchanged.
 */
package com.ralnetra.android.maptox.manager;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.count;
import static com.ralnetra.android.maptox.Riders.join;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.database.MapToSnowConnector;

import com.parse.ParseReset;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Download half as a guest: UnifiedSynchronizationManager.fullSync against the stand-in fills
 * the areas (with their quests), pins and sponsorships; the server URL comes from the config file.
 */
@RunWith(RobolectricTestRunner.class)
public class FullSyncDownloadTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void guestSyncFillsTablesFromServer() throws Exception {
        StubServer server = Riders.readConfig();
        // The stored server URL is the base address plus "/v3/", the prefix the request paths
        // below use.
        assertEquals(server.baseUrl() + "/v3/", new SharedPreferencesManager().getServerUrl());
        SessionManager.setTryout(true);

        new UnifiedSynchronizationManager().fullSync(false, null);
        join("fullSyncThread");
        join("DownloadQuestsManager");

        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        // Only rows with an id above 0 count, so rows with other ids do not affect the figure of
        // three areas.
        assertEquals(3, count(db, "area_box WHERE area_box_id > 0"));
        assertEquals(15, count(db, "area_polygons"));
        assertEquals(3, count(db, "branded_info"));
        assertEquals(9, count(db, "area_localized_strings"));
        assertEquals(4, count(db, "pins"));
        assertEquals(4, count(db, "quest"));
        assertEquals(4, count(db, "task"));
        assertEquals(2, count(db, "sponsorships"));
        // A guest's sync skips the season id, as the code says.
        assertEquals(0, new SharedPreferencesManager().getCurrentSeasonId());
        // The timestamp is only checked to be positive, since its value depends on the clock.
        assertTrue(new SharedPreferencesManager().getLastSyncTimestamp() > 0);

        // A pin list cut off after a new pin stores nothing and is no success.
        JsonObject pin;
        // The first pin is fetched as served so the altered copy has every field a real pin has.
        try (InputStream in = new URL(server.baseUrl() + "/v3/pins").openStream()) {
            pin = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray().get(0).getAsJsonObject();
        }
        // Id 199 is not among the four stored pins, so it would be a new row if the parse
        // succeeded.
        pin.addProperty("id", 199);
        // The body "[" + pin + "," is a JSON array cut off after its first element, so parsing
        // fails.
        server.handle("/v3/pins", exchange -> StubServer.sendJson(exchange, 200, "[" + pin + ","));
        assertFalse(new DownloadPinManager().downloadAndInsertPinsAndSponsorshipsFromServer(false));
        // Still 4 shows that neither the new pin was inserted nor the existing pins were deleted
        // by the failed download.
        assertEquals(4, count(db, "pins"));
    }
}
