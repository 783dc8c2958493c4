/*
 * Sets up real server data for a resort's profile and checks the rows its list shows. setUp posts
 * to the server's v3 API to create riders, award each rider's pins in one area and log each rider
 * in. It then stores the last rider's id and token as the app's user. openProfile builds
 * ResortProfileActivity with the intent extras the resort list would send, and finishLoads waits
 * for the screen's named loader threads before running what they posted to the main looper. rows()
 * turns each adapter item into a short tagged string, so the tests compare contest, quest, rank,
 * spacer and feed rows as plain text.
 */
package com.ralnetra.android.maptox.ui.resorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.DownloadAreasManager;
import com.ralnetra.android.maptox.manager.DownloadPinManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.FeedEntry;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Rank;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * A premium resort's profile as the resort list opens it, for a signed-in rider: its name,
 * its contest and quest, the area ranking and the live feed from what the stand-in holds, its map.
 */
@RunWith(RobolectricTestRunner.class)
public class ResortProfileActivityTest {

    /**
     * API base URL ending in "/v3/"; only setUp assigns it, so post() and the awardings fetch work
     * only after setUp has run.
     */
    private String mBase;

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void profileShowsContestQuestRankingAndFeed() throws Exception {
        // Two riders: Rider0 is awarded pin 103 and Rider1 pin 102, and the app is signed in as
        // Rider1, whose id is kept to find its own feed row.
        int me = setUp(1, new int[][]{{103}, {102}});
        ResortProfileActivity profile = openProfile(1, true);
        // Here the contests download started in onCreate ends before onResume registers the
        // screen's receiver, so its refresh is missed; coming back from a contest's info screen
        // downloads them again.
        profile.onActivityResult(1524, android.app.Activity.RESULT_OK, null);
        // Waits again, this time for the contests download started by the result handler, so the
        // contest row is present before the rows are read.
        finishLoads();
        ListView list = (ListView) profile.findViewById(R.id.resort_profile_listview);
        assertEquals("Alpenpark", ((TextView) profile.findViewById(R.id.resort_name)).getText().toString());
        assertEquals("Tyrol, Austria", ((TextView) profile.findViewById(R.id.resort_description)).getText().toString());

        List<String> rows = rows(list.getAdapter());
        assertTrue(rows.toString(), rows.contains("contest Alpenpark Climb"));
        assertTrue(rows.toString(), rows.contains("quest 201"));
        // With one pin each, Rider0 is expected at rank 1 with 30 points and Rider1 at rank 2 with
        // 20, and the second line is marked as the signed-in rider's.
        assertTrue(rows.toString(), rows.contains("rank 1 Rider0 Test 30"));
        assertTrue(rows.toString(), rows.contains("rank 2 Rider1 Test 20 me"));
        // Exactly two feed rows, one for each award made in setUp.
        assertEquals(2, rows.stream().filter(r -> r.startsWith("feed ")).count());
        assertTrue(rows.toString(), rows.contains("feed " + me + " 102"));
        assertTrue(profile.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.ralnetra.android.maptox.ui.fragment.BaseMapFragment));
    }

    @Test
    public void ownRowFollowsTopThreeAfterASpacer() throws Exception {
        // Five riders with 2, 2, 1, 1 and 1 pins in area 2; the signed-in rider is the last one,
        // expected at rank 5 with 10 points.
        setUp(2, new int[][]{{103, 102}, {103, 101}, {103}, {102}, {101}});
        ResortProfileActivity profile = openProfile(2, false);
        List<String> ranks = new ArrayList<>();
        for (String row : rows(((ListView) profile.findViewById(R.id.resort_profile_listview)).getAdapter())) {
            if (row.startsWith("rank ") || row.startsWith("spacer")) ranks.add(row);
        }
        // Rank 4 is not shown: after the top three comes a spacer row whose number is 1, then the
        // signed-in rider's own row.
        assertEquals("[rank 1 Rider0 Test 50, rank 2 Rider1 Test 40, rank 3 Rider2 Test 30, spacer 1, rank 5 Rider4 Test 10 me]",
                ranks.toString());
    }

    @Test
    public void moreShowsTheLastEntriesOfAFeedOfSeven() throws Exception {
        // Three riders awarded 3, 2 and 2 pins, so this test adds 7 awards in area 1, but the
        // profile first shows only 5 feed rows.
        setUp(1, new int[][]{{103, 102, 101}, {103, 102}, {103, 102}});
        ListView list = (ListView) openProfile(1, false).findViewById(R.id.resort_profile_listview);
        assertEquals(5, rows(list.getAdapter()).stream().filter(r -> r.startsWith("feed ")).count());
        // The last list position is the row that loads more feed entries; getCount includes header
        // and footer views.
        list.performItemClick(null, list.getCount() - 1, 0);
        // 7, or 9 after the first test's entries in this JVM: both leave a part page
        int all = JsonParser.parseString(new String(new URL(mBase + "areas/1/awardings").openStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonArray().size();
        assertEquals(all, rows(list.getAdapter()).stream().filter(r -> r.startsWith("feed ")).count());
        // Once every entry is loaded, the list has no footer views left.
        assertEquals(0, list.getFooterViewsCount());
    }

    /**
     * Areas, pins and quests downloaded as a guest's first sync does; one rider per row of pins
     * (each pin awarded in the area); the app signed in as the last rider. Returns that rider's id.
     */
    private int setUp(int areaId, int[][] pinsPerRider) throws Exception {
        // Reading the config also gives the server's base URL, from which every request in this
        // class is built.
        mBase = Riders.readConfig().baseUrl() + "/v3/";
        new DownloadAreasManager().downloadAreas(false);
        new DownloadPinManager().downloadPinsAndSponsorships(false);
        // The pins download leaves a thread named "DownloadQuestsManager"; only threads alive in
        // this snapshot are joined, so one that has not started yet is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("DownloadQuestsManager".equals(thread.getName())) thread.join();
        }
        int id = 0;
        String token = null;
        for (int i = 0; i < pinsPerRider.length; i++) {
            // System.nanoTime makes each address unique, because users and awards from earlier
            // tests stay on the server within the same JVM.
            String email = "rider" + i + "-" + System.nanoTime() + "@example.com";
            // Creating the user returns its id, and logging in returns the access token that the
            // awarding requests need.
            id = post("users", null, "user[email]=" + email + "&user[password]=pw&user[name]=Rider" + i + "&user[surname]=Test")
                    .get("id").getAsInt();
            token = post("account/authenticate", null, "user[email]=" + email + "&user[password]=pw").get("access_token").getAsString();
            for (int pin : pinsPerRider[i]) {
                // The awarding time is the pin id times 60 seconds before now: pin 103 lies 6180 s
                // back and pin 101 lies 6060 s back, so higher pin ids count as older.
                post("account/awardings", token, "awarding[awardable_id]=" + pin + "&awarding[awardable_type]=Pin&awarding[area_id]=" + areaId
                        + "&awarding[awarded_at]=" + Instant.now().minusSeconds(60L * pin));
            }
        }
        // id and token still hold the values from the last loop pass, so the app is signed in as
        // the last rider; with no rows they stay 0 and null.
        new SharedPreferencesManager().setLastUserId(id, 1);
        new SharedPreferencesManager().setLastUserToken(token);
        return id;
    }

    /** The profile as the resort list opens it for a tap on a resort. */
    private static ResortProfileActivity openProfile(int areaId, boolean premium) throws Exception {
        // The same area id is given as the current, shown and parent resort, as for a tap on a
        // resort in the list.
        Intent intent = new Intent(MapsToSnowApplication.getAppContext(), ResortProfileActivity.class)
                .putExtra("current_tracking_resort_id", areaId).putExtra("resort_id", areaId).putExtra("parent_resort_id", areaId)
                .putExtra("is_premium", premium).putExtra("is_region", false).putExtra("is_visible", true);
        ResortProfileActivity profile = Robolectric.buildActivity(ResortProfileActivity.class, intent).setup().get();
        finishLoads();
        return profile;
    }

    /** Waits for the profile's loading threads, then runs what they posted to the main looper. */
    private static void finishLoads() throws InterruptedException {
        // Threads are joined first so their results are already posted when the looper idles; a
        // thread that has ended or not yet started is not in the snapshot and is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (java.util.Set.of("getFeedEntriesThread", "rankingManager", "questsThread", "DownloadContestManager").contains(thread.getName())) {
                thread.join();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What each row of the profile's list holds. */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // The spacer check comes before the plain Rank case, so spacers are never formatted as
            // ranks; items of any other type add no row.
            if (item instanceof Contest) rows.add("contest " + ((Contest) item).getName("en"));
            else if (item instanceof Quest) rows.add("quest " + ((Quest) item).getInt("quest_id"));
            else if (item instanceof Rank && ((Rank) item).isIsCustomDistanceNumber()) rows.add("spacer " + ((Rank) item).getCustomDistanceNumber());
            else if (item instanceof Rank) rows.add("rank " + ((Rank) item).getRank() + " " + ((Rank) item).getName() + " " + ((Rank) item).getPoints()
                    + (((Rank) item).getUserId() == new SharedPreferencesManager().getLastUserId() ? " me" : ""));
            else if (item instanceof FeedEntry) rows.add("feed " + ((FeedEntry) item).getUserId() + " " + ((FeedEntry) item).getPinId());
        }
        return rows;
    }

    /**
     * Sends a form-encoded POST and returns the JSON object in the response body; a token, when
     * given, goes into the Authorization header followed by ":".
     */
    private JsonObject post(String path, String token, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mBase + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        if (token != null) connection.setRequestProperty("Authorization", token + ":");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            // Only '+' is percent-encoded, so it arrives as a plus sign instead of being read as a
            // space; every other character is sent as written.
            out.write(form.replace("+", URLEncoder.encode("+", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request; any status of 300 or more fails the test, with the
        // path and the status in the message.
        assertTrue(path + " " + connection.getResponseCode(), connection.getResponseCode() < 300);
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
