/*
 * Checks the user half of the full sync. A rider registers, and the test posts a record, an
 * awarding, a coupon and a completion for the previous day straight to StubServer's API, each
 * linked by the id the previous post returned. Opening the tracker logged in runs fullSync, after
 * which each of those rows and a season summary are stored locally, along with stores and
 * adventures. The drawer's sync row then starts a delta sync, whose requests carry since values. A
 * refused coupon download is checked last.
 */
package com.ralnetra.android.maptox.manager;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.util.CryptHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * For a logged-in rider: the tracker's start runs UnifiedSynchronizationManager.fullSync, which
 * brings the rider's day, awarding, coupon, completion and season summary from the stand-in, with
 * the local stores and adventures; the next full sync asks only for what changed since then.
 */
@RunWith(RobolectricTestRunner.class)
public class FullSyncUserTest {

    /**
     * Null until the authenticate call below returns, so that first call goes out without an
     * Authorization header.
     */
    private String mToken;

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void riderDataComesDownOnLogin() throws Exception {
        RiderSession.register("full@example.org", "Full");
        // The password is sent as CryptHelper.md5 of the clear text, and the access_token field of
        // the response becomes the header value for later calls.
        mToken = JsonParser.parseString(call("account/authenticate", "user[email]=full@example.org&user[password]="
                + CryptHelper.md5("secret"))).getAsJsonObject().get("access_token").getAsString();
        // Instant.toString gives an ISO-8601 UTC time 86400 s before now, one day earlier.
        String day = Instant.now().minusSeconds(86400).toString();
        String record = id(call("account/records", "record[recorded_at]=" + day + "&record[area_id]=1&record[distance_total]=12000&record[duration]=3600000"));
        // Each post uses the id returned by the one before: the awarding names the record, the
        // coupon names the awarding and the completion names the record.
        String awarding = id(call("account/awardings", "awarding[awardable_id]=103&awarding[awardable_type]=Pin&awarding[area_id]=1"
                + "&awarding[awarded_at]=" + day + "&awarding[record_id]=" + record));
        call("account/coupons", "coupon[sponsorship_id]=401&coupon[awarding_id]=" + awarding + "&coupon[issued_at]=" + day);
        call("account/completions", "completion[task_id]=301&completion[record_id]=" + record);

        TrackerSlidingActivity tracker = RiderSession.open(TrackerSlidingActivity.class, RiderSession.logIn("full@example.org"));
        FastSyncTest.join("fullSyncThread");

        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        // The downloaded record is stored as committed, so it will not be uploaded again.
        assertEquals(1, count(db, "tracker WHERE tracker_is_commited = 1"));
        assertEquals(1, count(db, "awarding"));
        assertEquals(1, count(db, "coupon_table"));
        assertEquals(1, count(db, "completed_task"));
        assertEquals(1, count(db, "season_summary"));
        assertTrue(count(db, "local_store") > 0);
        assertTrue(count(db, "adventure") > 0);
        SharedPreferencesManager prefs = new SharedPreferencesManager();
        // 7 is the season id the server sends to a logged-in rider; a guest sync leaves it at 0.
        assertEquals(7, prefs.getCurrentSeasonId());
        assertTrue(prefs.getLastSyncTimestamp() > 0);
        View menu = RiderSession.menu(tracker);
        assertEquals(View.GONE, menu.findViewById(R.id.drawer_sync_button_badge).getVisibility());
        // Only the fixed prefix is compared, since the rest of the text depends on the time of the
        // sync.
        assertTrue(((TextView) menu.findViewById(R.id.last_sync_data_text)).getText().toString().startsWith("Last sync: "));

        // The drawer's sync row: a delta full sync sends the since timestamps kept from the first one.
        StubServer server = StubServer.start();
        // Calls are compared only from this index, so the first sync's requests are excluded.
        int before = server.calls().size();
        menu.findViewById(R.id.sync_layout).performClick();
        FastSyncTest.join("fullSyncThread");
        List<String> calls = server.calls().subList(before, server.calls().size());
        // The records request must carry season 7 and the exact since value kept from the first
        // sync.
        assertTrue(calls.toString(), calls.contains("GET account/records?season_id=7&since=1317427200"));
        // For areas only a positive integer without a leading zero is required, since that since
        // value depends on the clock.
        assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.matches("GET areas\\?since=[1-9]\\d*")));

        // A coupon download that the server refuses is no success.
        DownloadCollectedPinManager collected = new DownloadCollectedPinManager();
        // After the coupon path is answered with 404, downloadAwardings returns false and leaves
        // the session's resort state at ERROR.
        server.handle("/v3/account/coupons", exchange -> StubServer.sendJson(exchange, 404, "{}"));
        assertFalse(collected.downloadAwardings());
        assertEquals(ResortLockEnum.ERROR, SessionManager.getCurrentResortState());
    }

    /**
     * getAsString returns the id as text whether the JSON holds it as a number or a string.
     */
    private static String id(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("id").getAsString();
    }

    /** POSTs a form to the stand-in's API as the rider (the test's own view of the server). */
    private String call(String path, String form) throws Exception {
        // The server address is looked up on every call and "/v3/" is prefixed to the given path.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start().baseUrl() + "/v3/" + path).openConnection();
        c.setRequestMethod("POST");
        // The header is the token followed by a colon, the form ServerRequestRulesTest expects for
        // unsigned requests.
        if (mToken != null) c.setRequestProperty("Authorization", mToken + ":");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole body one token. Scanner.next throws
        // NoSuchElementException on an empty body, and getInputStream throws for an error status.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
