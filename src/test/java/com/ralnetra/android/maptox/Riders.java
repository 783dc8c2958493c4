/*
 * Test helpers that drive the app from end to end. readConfig starts StubServer and waits for
 * GetServerUrlManager to store the server URL. signInAndSync registers and logs in a rider through
 * the app's own requests and LoginManager, then runs a full sync and waits for the named sync
 * threads. tracker, rideToSummit and saveDay build the tracker screen, start TrackingService and
 * feed it 40 fixes, then save the day and wait for the upload threads. Callers are expected to use
 * them in that order, because they share the app context, shared preferences, database and
 * ServerCommunicator singleton.
 */
package com.ralnetra.android.maptox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lorvidor.android.corelibrary.tracker.configs.TrackerSharedPreferencesManager;
import com.ralnetra.android.maptox.core.services.TrackingService;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import com.ralnetra.android.maptox.manager.GetServerUrlManager;
import com.ralnetra.android.maptox.manager.LoginManager;
import com.ralnetra.android.maptox.manager.NewUserManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.LoginMapCaseUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.RegisterMapCaseUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.AuthenticateResponse;

import com.ralnetra.android.maptox.util.CryptHelper;

import stubserver.StubServer;

/** For tests: a rider registered and signed in on the server stand-in through the app's requests and LoginManager. */
public final class Riders {

    private Riders() {
    }

    /** Starts the stand-in and reads its config as the app does on start; returns the stand-in. */
    public static StubServer readConfig() throws InterruptedException {
        StubServer server = StubServer.start();
        GetServerUrlManager urlManager = new GetServerUrlManager(MapsToSnowApplication.getAppContext());
        // join makes the URL lookup finish before any request is sent.
        urlManager.start();
        urlManager.join();
        return server;
    }

    /** Starts the stand-in, reads its config, registers and signs in the rider, then runs a full sync. */
    public static int signInAndSync(String email) throws Exception {
        readConfig();
        NewUserManager newUser = new NewUserManager();
        newUser.setEmail(email);
        newUser.setName("Ria");
        newUser.setSurname("Rider");
        newUser.setMd5Pasword(CryptHelper.md5("secret"));
        newUser.setRiderType("1");
        ServerCommunicator.getInstance().sendRequest(new RegisterMapCaseUserRequest(newUser));
        LoginMapCaseUserRequest login = new LoginMapCaseUserRequest(email, "secret");
        ServerCommunicator.getInstance().sendRequest(login);
        // The response is read right after sendRequest, and this code relies on the request having
        // completed by then.
        AuthenticateResponse response = login.getServerResponse();
        User user = new User();
        user.setValue("user_email", email);
        user.setValue("user_password", "secret");
        // The login must be accepted before the sync, or the test stops here.
        assertTrue(new LoginManager(MapsToSnowApplication.getAppContext()).handleLoginResponse(response, login.getHttpStatusCode(), 0, user));
        new UnifiedSynchronizationManager().fullSync(false, null);
        // The threads are joined by name; if a thread has not started yet or has already ended,
        // join returns at once.
        join("fullSyncThread");
        join("DownloadQuestsManager");
        // The rider's id comes from shared preferences and must be positive, so the login was
        // stored.
        int userId = new SharedPreferencesManager().getLastUserId();
        assertTrue(userId > 0);
        return userId;
    }

    /**
     * Starts the tracker on its screen and rides north through the Alpenpark to its summit
     * (47.2, 11.4), speeding up to 12 m/s, fed through the GPS stand-in; returns the tracking service.
     */
    public static ServiceController<TrackingService> rideToSummit(TrackerSlidingActivity tracker) throws InterruptedException {
        Application app = (Application) MapsToSnowApplication.getAppContext();
        // Location permissions are granted before the click, so the tracker can start its service.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        tracker.findViewById(R.id.start_button_layout).performClick();
        // Runs the posted main-looper work so that the service start gets recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        // Skips other started services until the TrackingService intent turns up;
        // getNextStartedService removes each intent it returns.
        while (serviceIntent != null && !serviceIntent.getComponent().getClassName().equals(TrackingService.class.getName())) {
            serviceIntent = shadowOf(app).getNextStartedService();
        }
        assertNotNull(serviceIntent);
        // Flags 0 and start id 1.
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, serviceIntent).create().startCommand(0, 1);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        long t0 = System.currentTimeMillis();
        double lat = 47.19;
        float speed = 7;
        for (int i = 0; i < 40; i++) {
            // Each step moves north by speed × 3 s in meters; at 7 m/s that is 21 m, about
            // 0.000189 degrees.
            lat += speed * 3 / 111195.0;
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(11.4);
            location.setAltitude(1500);
            location.setSpeed(speed);
            location.setAccuracy(5);
            location.setTime(t0 + i * 3000L);
            // Elapsed realtime grows by 3 s per fix, in step with setTime.
            location.setElapsedRealtimeNanos((i + 1) * 3_000_000_000L);
            shadowOf(locationManager).simulateLocation(location);
            // The real sleep lets background threads run, and idleFor then advances the main
            // looper by 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The speeds run 7, 9, 11, then stay at 12 for the rest of the 40 fixes.
            speed = Math.min(12, speed + 2);
        }
        return service;
    }

    /** Saves the day as the tracker's survey does on "save", stops the service and waits for the upload. */
    public static void saveDay(TrackerSlidingActivity tracker, ServiceController<TrackingService> service) throws InterruptedException {
        Fragment values = tracker.getSupportFragmentManager().findFragmentByTag("tracker_fragment_tag");
        // The fragment must be registered under this tag, or values is null and this throws.
        values.onActivityResult(1, 1223, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The service is destroyed before the joins, and only threads alive at that moment are
        // waited for.
        service.destroy();
        join("recordCollectedTrackerData");
        join("fastSyncThread");
    }

    /** Builds the tracker screen with one tracked second every 20 ms, past its first-start hints. */
    public static TrackerSlidingActivity tracker() {
        // Both preferences are set before the activity is built, so setup reads them.
        new SharedPreferencesManager().setIsFirstTrackerStart(false);
        new TrackerSharedPreferencesManager(MapsToSnowApplication.getAppContext()).setMinTimeGap(20);
        return Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
    }

    public static void join(String threadName) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits up to 30 s for each live thread with this name, including several threads that
            // share the name; if no thread has the name, it returns at once.
            if (threadName.equals(thread.getName())) thread.join(30000);
        }
    }
}
