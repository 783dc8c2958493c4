/*
 * Drives a whole tracked day through the survey and checks the record that reaches the stub
 * server. The test logs a rider in over HTTP, which stores the user id and token in the app's
 * preferences. It then rides five fixes and stops, which makes the tracker start the survey
 * activity. The survey is built from that intent, rated and saved, and its result is handed back
 * to the tracker. The static helpers (logIn, ride, openSurvey, call) are shared with
 * UserdaySurveyRulesTest, and logIn and call share the static token field.
 */
package com.ralnetra.android.maptox.ui.tracker;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.count;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.feed;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.fix;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.grantGps;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.idle;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** Stop → the day's survey: rate and save (the record goes up), or delete the day. */
@RunWith(RobolectricTestRunner.class)
public class UserdaySurveyTest {

    /**
     * Set by logIn and sent by call as the Authorization header. It is static and never cleared
     * here, so later calls in the same JVM still send the last token that was stored.
     */
    private static String sToken;

    @After
    public void resetParse() {
        // Runs after each test and resets Parse, so tests do not share its setup.
        ParseReset.destroy();
    }

    @Test
    public void ratedDayIsSavedAndUploaded() throws Exception {
        TrackerSlidingActivity tracker = rideAsUser();
        UserdaySurveyDialogActivity survey = openSurvey(tracker);
        // Picks a rating and types positive feedback before saving, so the survey has content to
        // submit.
        survey.findViewById(R.id.userday_rating8_button).performClick();
        ((TextView) survey.findViewById(R.id.userday_positiv_feedback_text)).setText("great trails");
        survey.findViewById(R.id.userday_save_button).performClick();
        // The survey itself must finish with RESULT_OK; the tracker only receives that result when
        // the test passes it on below.
        assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());
        shadowOf(tracker).receiveResult(shadowOf(tracker).getNextStartedActivity(), Activity.RESULT_OK, null);

        JsonArray records = new JsonArray();
        // Polls the server's record list up to 300 times at about 200 ms each, until the upload
        // triggered by the save shows up.
        for (int i = 0; i < 300 && records.size() == 0; i++) {
            Thread.sleep(100);
            idle(100);
            records = JsonParser.parseString(call("GET", "account/records", null)).getAsJsonArray();
        }
        assertEquals(1, records.size());
        JsonObject record = records.get(0).getAsJsonObject();
        assertEquals(1, record.get("area_id").getAsInt()); // Alpenpark, found from the fixes
        // Four or, when a fix comes before the resort check has opened the session (thread timing,
        // see RecordRideTest), three segments of about 33 m, and as many track points.
        double distance = record.get("distance_total").getAsDouble() / 1000;
        // The distance is converted from metres to kilometres. Three segments of about 33 m give
        // about 0.099 and four give about 0.132, so the range 0.08 to 0.14 accepts both outcomes
        // of the race.
        assertTrue(String.valueOf(distance), distance > 0.08 && distance < 0.14);
        int points = record.getAsJsonObject("track").getAsJsonArray("coordinates").size();
        assertTrue(String.valueOf(points), points == 3 || points == 4);
        // Besides the upload, the local tracker row must be marked as committed.
        assertEquals(1, count(MapToSnowConnector.instance().getWritableDatabase(), "tracker WHERE tracker_is_commited = 1"));
    }

    private TrackerSlidingActivity rideAsUser() throws Exception {
        logIn();
        LocationManager gps = grantGps();
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        ride(tracker, gps);
        return tracker;
    }

    /** Registers a rider at the stand-in and stores the rider as the app's last user. */
    static void logIn() throws Exception {
        // Loads the test configuration before any HTTP call is made.
        Riders.readConfig();
        // The registration response carries the new user's id, which is stored as the last user
        // below.
        JsonObject user = JsonParser.parseString(call("POST", "users", "user[email]=rider@example.org&user[password]=pw")).getAsJsonObject();
        // Authenticates with the same credentials, and keeps the access token for every later
        // call.
        sToken = JsonParser.parseString(call("POST", "account/authenticate", "user[email]=rider@example.org&user[password]=pw"))
                .getAsJsonObject().get("access_token").getAsString();
        new SharedPreferencesManager().setLastUserId(user.get("id").getAsInt(), 1);
        new SharedPreferencesManager().setLastUserToken(sToken);
    }

    /** Start, five fixes inside Alpenpark, stop (the survey is asked for). */
    static void ride(TrackerSlidingActivity tracker, LocationManager gps) throws Exception {
        // Starts tracking; startedService then returns the controller of the tracking service.
        tracker.findViewById(R.id.start_button_layout).performClick();
        ServiceController<TrackingService> service = startedService();
        long t = System.currentTimeMillis();
        // Feeds fixes 0 to 4, all built from the same base time t.
        for (int i = 0; i < 5; i++) feed(gps, fix(i, t, 8));
        tracker.findViewById(R.id.tracker_finish_button).performClick();
        // Destroys this ride's service controller, so each call to ride brings up its own service.
        service.destroy();
    }

    static UserdaySurveyDialogActivity openSurvey(TrackerSlidingActivity tracker) throws InterruptedException {
        // Gives the stop click time to start the survey before its intent is read.
        idle(500);
        // Peeks rather than takes the intent, so it stays queued for the getNextStartedActivity
        // call that callers use when they return the result.
        Intent intent = shadowOf(tracker).peekNextStartedActivity();
        assertEquals(UserdaySurveyDialogActivity.class.getName(), intent.getComponent().getClassName());
        UserdaySurveyDialogActivity survey = Robolectric.buildActivity(UserdaySurveyDialogActivity.class, intent).setup().get();
        // Idles until the save button is visible (0 is View.VISIBLE), at most 300 rounds, then
        // waits a little longer for the rest of the screen to settle.
        for (int i = 0; i < 300 && survey.findViewById(R.id.userday_save_button).getVisibility() != 0; i++) idle(100);
        Thread.sleep(300);
        idle(300);
        return survey;
    }

    /** Calls the stand-in's API as the rider (the test's own view of the server). */
    static String call(String method, String path, String form) throws Exception {
        // Every path is placed under /v3/ on the stub server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start().baseUrl() + "/v3/" + path).openConnection();
        c.setRequestMethod(method);
        // The header is added only once logIn has stored a token; the token is followed by a
        // colon.
        if (sToken != null) c.setRequestProperty("Authorization", sToken + ":");
        if (form != null) {
            // Enabling output makes the connection send the form as the request body; without a
            // form the request has no body.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above the body is read from the error stream, since
        // HttpURLConnection's getInputStream throws on error codes. The \A delimiter reads the
        // whole body as one token, and an empty body gives "".
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
