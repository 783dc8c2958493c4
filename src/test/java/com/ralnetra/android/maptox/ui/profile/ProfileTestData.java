package com.ralnetra.android.maptox.ui.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.R;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.manager.DownloadAreasManager;
import com.ralnetra.android.maptox.manager.DownloadPinManager;
import com.ralnetra.android.maptox.manager.LoginManager;
import com.ralnetra.android.maptox.manager.NewUserManager;
import com.ralnetra.android.maptox.manager.PinsManager;
import com.ralnetra.android.maptox.manager.RegisterManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.LoginMapCaseUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.AuthenticateResponse;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** What the phone holds before the profile screens open: base data, a logged-in rider, a day ridden. */
public final class ProfileTestData {

    private ProfileTestData() {
    }

    public static MapsToSnowApplication app() {
        return (MapsToSnowApplication) MapsToSnowApplication.getAppContext();
    }

    /** Starts the stand-in, then runs the guest part of the sync: config, areas, pins, the season id. */
    public static StubServer downloadBaseData() throws Exception {
        StubServer server = Riders.readConfig();
        new DownloadAreasManager().downloadAreas(false);
        DownloadPinManager pinManager = new DownloadPinManager();
        pinManager.downloadPinsAndSponsorships(false);
        pinManager.downloadAndInsertSeasonId();
        return server;
    }

    /** Registers a rider at the stand-in and logs in as the login screen does. */
    public static int registerAndLogIn(String email) throws Exception {
        NewUserManager newUser = new NewUserManager();
        newUser.setName("Anna");
        newUser.setSurname("Berg");
        newUser.setEmail(email);
        newUser.setPassword("secret12");
        newUser.setfirmPassword("secret12");
        new RegisterManager(result -> { }).doRegisterSync(newUser);
        User user = new User();
        user.setValue("user_email", email);
        user.setValue("user_password", "secret12");
        LoginManager loginManager = new LoginManager(MapsToSnowApplication.getAppContext());
        LoginMapCaseUserRequest request = new LoginMapCaseUserRequest(email, "secret12");
        AuthenticateResponse response = (AuthenticateResponse) loginManager.getLoginResponse(request);
        assertTrue("logged in", loginManager.handleLoginResponse(response, request.getHttpStatusCode(), 0, user));
        return SessionManager.getUserToken().getId();
    }

    /**
     * Rides a day in the area as the tracker records it: the running tracker with its points and
     * statistics, the pins checked, then the day saved on stop. Returns the tracker id.
     */
    public static long rideDay(int areaId, double distance, double topSpeed) throws Exception {
        SessionManager.setTrackerTimerStatus(1);
        SessionManager.setCurrentSessionId(areaId, true);
        TrackerDatabaseProcessor processor = new TrackerDatabaseProcessor();
        processor.populateRunningTracker(areaId);
        Tracker tracker = SessionManager.getTracker(areaId);
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            TrackerPoint point = new TrackerPoint();
            point.setValue("tracker_point_tracker_id", tracker.getTrackerId());
            point.setValue("tracker_point_latitude", 47.2 + i * 0.001);
            point.setValue("tracker_point_longitude", 11.4 + i * 0.001);
            point.setValue("tracker_point_altitude", 1000.0 + i * 50);
            point.setValue("tracker_point_time", now - (3 - i) * 60_000L);
            point.setValue("tracker_point_index", now + i);
            tracker.appendRelatedModels(point);
        }
        for (boolean saved : new boolean[] {true, false}) {
            TrackerStatistics statistics = SessionManager.getTrackerStatistics(areaId, saved);
            statistics.setDistanceTotal(distance);
            statistics.setTopSpeed(topSpeed);
            statistics.setAltitudeUp(100);
            statistics.setTopAltitude(1100);
            statistics.setTotalTime(3_600_000L);
            statistics.setStopTime(now);
        }
        processor.populateRunningTracker(areaId);
        long trackerId = tracker.getTrackerId();
        PinsManager pinsManager = new PinsManager();
        pinsManager.checkPinsNonThread(trackerId, areaId, false, false, SessionManager.getTrackerStatistics(areaId, false));
        pinsManager.checkPinsNonThread(trackerId, areaId, true, false, SessionManager.getTrackerStatistics(areaId, false));
        SessionManager.setTrackerTimerStatus(0);
        processor.saveTrackerRecords(true);
        return trackerId;
    }

    /** The sliding menu's live view: the NavigationFragment's, inside the menu's container. */
    public static View menu(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout).getView();
    }

    /** The next screen the activity started of that class (the tracker starts others on its own, e.g. the newsletter question). */
    public static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) return intent;
            System.out.println("also started: " + intent);
        }
        return null;
    }

    /** Runs the main looper until the condition holds (background threads post their results). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        RiderSession.idleUntil(condition);
        assertTrue("condition reached", condition.call());
    }
}
