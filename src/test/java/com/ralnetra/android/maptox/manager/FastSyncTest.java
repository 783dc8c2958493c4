/*
 * Checks the fast sync of a ridden day. A registered rider logs in on the tracker screen and
 * StubServer is set to fail with 500 from then on. The rider records five fixes, finishes the ride
 * and saves the day survey, whose result makes the tracker attempt an upload. That attempt fails,
 * leaving the day uncommitted and the drawer's sync badge visible. With failures turned off, a
 * fast sync posts the record, the awarding and the completion in that order and marks each
 * committed. A further fast sync then posts nothing.
 */
package com.ralnetra.android.maptox.manager;

import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.count;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.feed;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.fix;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.grantGps;
import static com.ralnetra.android.maptox.ui.tracker.RecordRideTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.view.View;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.ui.tracker.UserdaySurveyDialogActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * The fast sync (SynchronizationManager.uploadUserData) of a day ridden on the tracker screen
 * by a logged-in rider; an upload the server refused is sent on the next fast sync, and only once.
 */
@RunWith(RobolectricTestRunner.class)
public class FastSyncTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void dayIsSentOnceAndRetriedAfterFailedUpload() throws Exception {
        RiderSession.register("fast@example.org", "Fast");
        LocationManager gps = grantGps();
        TrackerSlidingActivity tracker = RiderSession.open(TrackerSlidingActivity.class, RiderSession.logIn("fast@example.org"));
        join("fullSyncThread");
        StubServer server = StubServer.start();
        // Failures start only after the login and its full sync, so those still succeed and only
        // the uploads after the ride are refused.
        server.failWith(500);

        tracker.findViewById(R.id.start_button_layout).performClick();
        ServiceController<TrackingService> service = startedService();
        long t = System.currentTimeMillis();
        // Five fixes from the shared RecordRideTest helpers are fed into the granted GPS provider
        // while the service runs.
        for (int i = 0; i < 5; i++) feed(gps, fix(i, t, 15));
        tracker.findViewById(R.id.tracker_finish_button).performClick();
        service.destroy();
        RiderSession.idleFor(500);
        // Finishing the ride starts the survey activity; the recorded intent is used to open it
        // and later to return its result.
        Intent intent = shadowOf(tracker).getNextStartedActivity();
        UserdaySurveyDialogActivity survey = RiderSession.open(UserdaySurveyDialogActivity.class, intent);
        // 0 is View.VISIBLE; the save button becomes visible only once the survey has loaded.
        RiderSession.idleUntil(() -> survey.findViewById(R.id.userday_save_button).getVisibility() == 0);
        RiderSession.idleFor(300);
        survey.findViewById(R.id.userday_rating8_button).performClick();
        survey.findViewById(R.id.userday_save_button).performClick();
        // Robolectric does not return results on its own, so RESULT_OK is delivered to the tracker
        // by hand; this starts the fastSyncThread joined next.
        shadowOf(tracker).receiveResult(intent, Activity.RESULT_OK, null);
        RiderSession.idleFor(300);
        join("fastSyncThread");
        // The upload after saving the day failed: the day stays local and the menu shows it unsynced.
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        assertEquals(0, count(db, "tracker WHERE tracker_is_commited = 1"));
        View badge = RiderSession.menu(tracker).findViewById(R.id.drawer_sync_button_badge);
        RiderSession.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());

        // The next fast sync sends the day, the pin won on it (Speedster, 54 km/h) and the task done
        // (riding in the Alpenpark), each once.
        server.failWith(0);
        // Calls are compared only from this index on, so requests made earlier in the test do not
        // count.
        int before = server.calls().size();
        new UnifiedSynchronizationManager().fastSync(tracker, null, false);
        join("fastSyncThread");
        // The list is compared in order, so the record must be posted before the awarding and the
        // completion.
        assertEquals(List.of("POST account/records", "POST account/awardings", "POST account/completions"), uploads(server, before));
        assertEquals(1, count(db, "tracker WHERE tracker_is_commited = 1"));
        assertEquals(1, count(db, "awarding WHERE awarding_is_commited = 1"));
        assertEquals(1, count(db, "completed_task WHERE completed_task_is_commited = 1"));
        // The badge is hidden on the main looper, so the test idles until it is gone before
        // asserting.
        RiderSession.idleUntil(() -> badge.getVisibility() == View.GONE);
        assertEquals(View.GONE, badge.getVisibility());

        // A second fast sync has nothing new to send.
        before = server.calls().size();
        new UnifiedSynchronizationManager().fastSync(tracker, null, false);
        join("fastSyncThread");
        // Only GET calls, if any, may have been made, so the empty list shows that nothing
        // committed was sent again.
        assertEquals(List.of(), uploads(server, before));
    }

    /** The POST and PUT calls the app made since the given count. */
    private static List<String> uploads(StubServer server, int from) {
        // Each call is a string starting with its method, such as "POST account/records", and
        // every call not starting with "GET " is kept.
        List<String> calls = server.calls();
        return calls.subList(from, calls.size()).stream().filter(c -> !c.startsWith("GET ")).collect(Collectors.toList());
    }

    /**
     * Joins the named thread and idles three times, because the idle step can run work that starts
     * another thread with the same name, and a single join would miss it.
     */
    public static void join(String threadName) throws Exception {
        for (int i = 0; i < 3; i++) {
            Riders.join(threadName);
            RiderSession.idleFor(100);
        }
    }
}
