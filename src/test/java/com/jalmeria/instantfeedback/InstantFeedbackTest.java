/*
 * Drives the instant-feedback library end to end under Robolectric against a stub backend. The
 * stub records feedbacks, users, uploaded objects and deprecation reports, and can fail a path, go
 * offline, expire sessions or answer elevation requests with an error status. Each test calls
 * InstantFeedbackManager.init from a plain activity and waits for its initial sync, then walks the
 * screens by building each next activity from the intent the previous one started. Answers arrive
 * on the main looper, so waitFor, idle and settleRequests keep spinning it. Private fields are
 * reset or read by reflection where the manager's static state or a screen's state is not
 * otherwise reachable.
 */
package com.jalmeria.instantfeedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;
import com.jalmeria.instantfeedback.activity.AddInformationActivity;
import com.jalmeria.instantfeedback.activity.FeedbackCreatedActivity;
import com.jalmeria.instantfeedback.activity.GoogleMapActivity;
import com.jalmeria.instantfeedback.activity.InstantFeedbackMainActivity;
import com.jalmeria.instantfeedback.manager.InstantFeedbackManager;
import com.jalmeria.instantfeedback.model.generatedDao.DaoMaster;
import com.jalmeria.instantfeedback.model.generatedDao.MIFFeedback;
import com.jalmeria.instantfeedback.network.ServiceGenerator;
import com.jalmeria.instantfeedback.receiver.NetworkChangeReceiver;
import com.jalmeria.instantfeedback.util.PermissionsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubserver.FeedbackBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstantFeedbackTest {

    /**
     * The API key comes back in the deprecation report; the bucket name forms the host of the
     * uploaded image's URL.
     */
    private static final String API_KEY = "test-api-key";
    private static final String BUCKET = "marker-images-production";

    /**
     * The stub's offline flag is reset in setUp; tests that change its other switches restore them
     * themselves in finally blocks or with a second call.
     */
    private FeedbackBackend backend;
    /**
     * A plain activity from which init is called; the feedback-created screen finally starts an
     * activity of this class.
     */
    private Activity starter;

    @Before
    public void setUp() throws Exception {
        // As in a new process: the manager's statics outlive a test, its application does not.
        Field receiver = InstantFeedbackManager.class.getDeclaredField("receiver");
        // The field is private, so access is opened first; being static, it is set with a null
        // instance.
        receiver.setAccessible(true);
        receiver.set(null, null);
        backend = FeedbackBackend.get();
        // A previous test may have left the stub offline; only this flag is reset for every test.
        backend.setOffline(false);
        starter = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void reportAProblemAtAPlace() throws Exception {
        // The last argument reappears as a folder in the uploaded image's key.
        InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike");
        waitFor(InstantFeedbackManager::isInitialSyncOver);

        // Categories from the server fill the list.
        InstantFeedbackMainActivity main = Robolectric.buildActivity(InstantFeedbackMainActivity.class).setup().get();
        // The list has no window here, so it is measured and laid out by hand to create its child
        // views before they are read and clicked.
        RecyclerView list = main.findViewById(R.id.category_recyclerView_adapter);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // The stub serves four categories; the one at index 2 is titled "Damaged trail" and, once
        // clicked, is posted with category_id 7.
        assertEquals(4, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(2).findViewById(R.id.category_rv_title_tv);
        assertEquals("Damaged trail", title.getText().toString());

        // Category, description, photo.
        list.getChildAt(2).performClick();
        // Robolectric does not launch started activities, so each next screen is built from the
        // intent recorded by the shadow.
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        AddInformationActivity add = Robolectric.buildActivity(AddInformationActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.add_information_description_et)).setText("A tree lies across the trail");
        // The file's bytes are later compared byte for byte with the object the upload stored.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        add.findViewById(R.id.add_information_photo_btn).performClick();
        // The photo button starts a picker; answering its intent with RESULT_OK and the file's URI
        // as data hands the photo to the screen.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        // The place on the map, with its altitude from the elevation service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted before the map opens, so the map screen connects its location
        // client; that client's own point also requests an elevation.
        add.findViewById(R.id.add_information_next_btn).performClick();
        Intent mapIntent = shadowOf(add).getNextStartedActivity();
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class, mapIntent).setup().get();
        // Runs the looper for at least 100 ms so the work the map screen posts while starting up
        // has run.
        idle(100);
        // The connected client's own point asks for its elevation too; that answer must not land
        // after the tap's.
        settleRequests();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.google_map_activity_map_fragment))
                .getMap().click(new LatLng(47.25, 11.5));
        // The tap requests the tapped point's elevation; the altitude field stays 0 until that
        // answer is handled.
        waitFor(() -> altitudeOf(map) != 0);
        map.findViewById(R.id.google_map_activity_accept_btn).performClick();
        // The map's result intent carries the chosen point back to the add screen as the answer to
        // the intent it started.
        shadowOf(add).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent());

        // Stored, posted, photo uploaded, its URL sent.
        waitFor(() -> backend.feedbacks().size() > 0 && last(backend.feedbacks()).get("image_url").getAsString().startsWith("https://"));
        // The wait above ends only once the last posted feedback carries the uploaded image's
        // https URL, so this is the feedback sent after the upload.
        JsonObject sent = last(backend.feedbacks());
        assertEquals(7, sent.get("category_id").getAsInt());
        assertEquals("A tree lies across the trail", sent.get("comment").getAsString());
        JsonObject geo = sent.getAsJsonObject("geo_location");
        assertEquals(47.25, geo.get("latitude").getAsDouble(), 1e-4);
        assertEquals(11.5, geo.get("longitude").getAsDouble(), 1e-4);
        // The stub computes elevation from latitude and longitude, so the expected altitude is
        // exactly what it answered for the tapped point.
        assertEquals(FeedbackBackend.elevation(47.25, 11.5), geo.get("altitude").getAsDouble(), 1e-3);
        String prefix = "https://" + BUCKET + ".s3.amazonaws.com/";
        // The object key is whatever follows the bucket host; it must start with the folder built
        // from the platform, the name passed to init and the user id, then an underscore.
        String key = sent.get("image_url").getAsString().substring(prefix.length());
        assertTrue(key.startsWith("instant_feedback/android/bike/" + sent.get("user_id").getAsInt() + "_"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.s3Object(BUCKET, key));

        // E-mail and terms reach the user.
        FeedbackCreatedActivity created = Robolectric.buildActivity(FeedbackCreatedActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ((EditText) created.findViewById(R.id.feedback_created_enter_email_et)).setText("rider@example.org");
        ((CheckBox) created.findViewById(R.id.feedback_created_option_1_cb)).setChecked(true);
        // The entered e-mail and the checked option go to the server as an update of the user who
        // sent the feedback.
        created.findViewById(R.id.feedback_created_ok_btn).performClick();
        int userId = sent.get("user_id").getAsInt();
        waitFor(() -> backend.user(userId).has("email"));
        assertEquals("rider@example.org", backend.user(userId).get("email").getAsString());
        // The checked option is sent as available_for_contact.
        assertTrue(backend.user(userId).get("available_for_contact").getAsBoolean());
        // After OK, the flow returns by starting an activity of the starter's class.
        assertEquals(Activity.class.getName(), shadowOf(created).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFeedbackMadeOfflineIsSentWhenTheConnectionComesBack() throws Exception {
        // The stub is offline before init, so the feedback inserted below cannot reach it.
        backend.setOffline(true);
        InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike");
        waitFor(InstantFeedbackManager::isInitialSyncOver);

        MIFFeedback feedback = new MIFFeedback();
        feedback.setCategoryID(2L);
        // The nano time makes the comment unique, so the checks find this test's feedback and not
        // one left by another test.
        feedback.setComment("Made offline " + System.nanoTime());
        feedback.setLatitude(46.5f);
        feedback.setLongitude(10.25f);
        feedback.setAltitude(475.3f);
        feedback.setMarkedAt(new Date());
        // Dirty marks the feedback as not yet sent; the reconnect below must clear it.
        feedback.setDirty(true);
        feedback.setRemoteImageURL("");
        // The half second of looper time lets any send attempt finish, so the checks that follow
        // show a failed send rather than one not yet started.
        InstantFeedbackManager.insertFeedbackToDb(feedback);
        idle(500);

        // The test reads the stored rows directly from the library's database file and takes index
        // 0 as this feedback, which the comment check confirms.
        MIFFeedback kept = storedFeedbacks().get(0);
        assertEquals(feedback.getComment(), kept.getComment());
        assertTrue(kept.getDirty());
        assertTrue(backend.feedbacks().stream().noneMatch(f -> f.get("comment").getAsString().equals(feedback.getComment())));

        backend.setOffline(false);
        // The server's times are UTC; a device in another zone must store the same instants.
        TimeZone zone = TimeZone.getDefault();
        // This zone is ahead of UTC, so a parse that ignored the server's zone would store an
        // instant that is off by an hour or two.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Vienna"));
        try {
            // The connectivity broadcast reaches the receiver that init registered; the wait ends
            // when the stored copy is no longer dirty, that is, once it has been sent.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> !storedFeedbacks().get(0).getDirty());
        } finally {
            // Restored in finally, so a timeout cannot leave the changed zone for later tests.
            TimeZone.setDefault(zone);
        }
        JsonObject sent = last(backend.feedbacks());
        // The pattern's X reads the zone from the text, so the expected Date is the true instant
        // whatever the default zone is; the stored createdAt must equal it.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").parse(sent.get("created_at").getAsString()),
                storedFeedbacks().get(0).getCreatedAt());
        assertEquals(feedback.getComment(), sent.get("comment").getAsString());
        assertEquals(2, sent.get("category_id").getAsInt());
        // The id that the server assigned is written back into the stored feedback.
        assertEquals(sent.get("id").getAsInt(), (int) storedFeedbacks().get(0).getFeedbackID());
    }

    @Test
    public void anOutdatedApiVersionIsReportedAsDeprecated() throws Exception {
        // As on the first init of the process: no request client yet when the config arrives
        // (test methods of this class share the manager's statics, so an earlier one may have
        // built it).
        Field client = InstantFeedbackManager.class.getDeclaredField("client");
        client.setAccessible(true);
        // Being static, the field is cleared with a null instance.
        client.set(null, null);
        // The stub keeps reports from earlier tests, so only growth past this count shows a new
        // report.
        int reports = backend.deprecatedReports().size();

        JsonObject apiVersion = backend.config.getAsJsonObject("api_version");
        // A minimum of 2.0 is above the library's version, which the report gives as "1.0", so
        // this init is outdated; finally restores 1.0 for other tests.
        apiVersion.addProperty("min", 2.0);
        try {
            InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike");
            waitFor(() -> backend.deprecatedReports().size() > reports);
            // The report does not stop the config handling: the sync still runs to its end.
            waitFor(InstantFeedbackManager::isInitialSyncOver);
        } finally {
            apiVersion.addProperty("min", 1.0);
        }
        JsonObject report = last(backend.deprecatedReports());
        assertEquals(API_KEY, report.get("api_key").getAsString());
        assertEquals("1.0", report.get("current_version").getAsString());
    }

    @Test
    public void aFailedStepOfTheSyncLetsTheNextInitSyncAgain() throws Exception {
        // Each step fails once, with an error status or no answer; the next init runs the whole
        // sync. The external ids make the authentication create a user or use the stored one.
        Object[][] failures = {
                {"/ifb.json", 500, 0},
                {FeedbackBackend.API_PATH + "authenticate", -1, 1},
                {FeedbackBackend.API_PATH + "authenticate", 500, 2},
                {FeedbackBackend.API_PATH + "authenticate", 500, 0},
                {FeedbackBackend.API_PATH + "colours", 500, 0},
                {FeedbackBackend.API_PATH + "categories", 500, 0},
        };
        // A failed sync never sets isInitialSyncOver, so this private flag turning false marks the
        // end of the failed run.
        Field running = InstantFeedbackManager.class.getDeclaredField("initialSyncRunning");
        running.setAccessible(true);
        // Each row gives the path to fail, the status to answer with (-1 being the no-answer case
        // from the comment above), and the last argument to init.
        for (Object[] failure : failures) {
            // The first init meets the failure; a status of 0 then clears it, and the second init
            // must complete the whole sync.
            backend.failWith((String) failure[0], (int) failure[1]);
            InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike", (int) failure[2]);
            waitFor(() -> !running.getBoolean(null));
            backend.failWith((String) failure[0], 0);
            InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike", (int) failure[2]);
            waitFor(InstantFeedbackManager::isInitialSyncOver);
        }
    }

    @Test
    public void anUpdateRefusedForAnExpiredSessionIsSentOnceMoreWithTheNewToken() throws Exception {
        InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike");
        waitFor(InstantFeedbackManager::isInitialSyncOver);
        // Every sync request is answered before sessions expire, so none of them is refused in
        // place of the update.
        settleRequests();
        // From here the stub refuses the current token until the library obtains a new one.
        backend.expireSessions();
        int refusals = backend.refusals();

        InstantFeedbackManager.updateUserInDb("rider@example.org", true);
        int userId = InstantFeedbackManager.getUserId();
        waitFor(() -> backend.user(userId).has("email"));
        settleRequests();
        // Exactly one more refusal: the update was refused once, then resent with the new token
        // and accepted.
        assertEquals(refusals + 1, backend.refusals());
    }

    @Test
    public void initAgainFromAnotherScreenKeepsOneConnectivityReceiver() throws Exception {
        InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike");
        waitFor(InstantFeedbackManager::isInitialSyncOver);
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        InstantFeedbackManager.init(next, API_KEY, "pool", BUCKET, "bike");
        waitFor(InstantFeedbackManager::isInitialSyncOver);
        // Only receivers that are of this class and listen for the connectivity action are
        // counted; a second init must not register another.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof NetworkChangeReceiver
                        && wrapper.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count());
    }

    @Test
    public void theMyLocationLayerWaitsForAGrantedLocationPermission() throws Exception {
        InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike");
        waitFor(InstantFeedbackManager::isInitialSyncOver);
        // With location services on, the screen places no 0,0 fallback point, so any marker must
        // come from the location client.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Opened without the permission: it is asked for, and the layer that needs it stays off.
        ActivityController<GoogleMapActivity> screen = Robolectric.buildActivity(GoogleMapActivity.class).setup();
        // The controller is kept so the screen can be destroyed at the end.
        GoogleMapActivity map = screen.get();
        idle(100);
        GoogleMap googleMap = mapOf(map);
        // The permission is not granted in this test, so the screen requests it with the helper's
        // request code.
        assertEquals(PermissionsHelper.FINE_LOCATION_REQUEST_CODE, shadowOf(map).getLastRequestedPermission().requestCode);
        assertFalse(googleMap.isMyLocationEnabled());

        // Denied: no client, so no layer and no point from a location fix.
        map.onRequestPermissionsResult(PermissionsHelper.FINE_LOCATION_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is passed to the screen's callback directly, since Robolectric answers no
        // permission request on its own.
        idle(100);
        assertFalse(googleMap.isMyLocationEnabled());
        assertTrue(googleMap.getMarkers().isEmpty());

        // Granted: the layer is on and the client sets the point.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted in the application before the callback, so a permission check
        // inside the screen agrees with the result passed to it.
        map.onRequestPermissionsResult(PermissionsHelper.FINE_LOCATION_REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(100);
        assertTrue(googleMap.isMyLocationEnabled());
        assertEquals(1, googleMap.getMarkers().size());

        // Closed: the client lets go of the screen.
        Field client = GoogleMapActivity.class.getDeclaredField("mGoogleApiClient");
        // The screen's client is read by reflection to show that destroy disconnects it.
        client.setAccessible(true);
        GoogleApiClient connected = (GoogleApiClient) client.get(map);
        assertTrue(connected.isConnected());
        screen.destroy();
        assertFalse(connected.isConnected());
    }

    @Test
    public void acceptWithNoPointYetKeepsTheMapOpen() throws Exception {
        InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike");
        waitFor(InstantFeedbackManager::isInitialSyncOver);
        // Location services on, so no 0,0 fallback point; permission not granted, so no fix either.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Without the permission there is no fix, so the map has no point when accept is pressed.
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
        idle(100);
        assertTrue(mapOf(map).getMarkers().isEmpty());
        map.findViewById(R.id.google_map_activity_accept_btn).performClick();
        // With no point, accept neither finishes the screen nor sets a result.
        assertFalse(map.isFinishing());
        assertNull(shadowOf(map).getResultIntent());
    }

    @Test
    public void anElevationErrorLeavesTheAltitudeAtZero() throws Exception {
        InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike");
        waitFor(InstantFeedbackManager::isInitialSyncOver);
        // The stub answers every elevation request with this error status; finally sets it back to
        // OK.
        backend.setElevationStatus("OVER_QUERY_LIMIT");
        try {
            GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
            mapOf(map).click(new LatLng(47.25, 11.5));
            // The error answer is handled before accept, so the altitude checked is its final
            // value.
            settleRequests();
            map.findViewById(R.id.google_map_activity_accept_btn).performClick();
            Intent result = shadowOf(map).getResultIntent();
            assertEquals(47.25, result.getDoubleExtra(GoogleMapActivity.COORDINATES_BUNDLE_KEY_LAT, 0), 1e-9);
            // The default of -1 tells a missing extra apart from a stored 0: the altitude must be
            // present and be 0.
            assertEquals(0, result.getDoubleExtra(GoogleMapActivity.COORDINATES_BUNDLE_KEY_ALT, -1), 0);
        } finally {
            backend.setElevationStatus("OK");
        }
    }

    @Test
    public void myLocationAfterATapReturnsTheAltitudeOfMyLocation() throws Exception {
        InstantFeedbackManager.init(starter, API_KEY, "pool", BUCKET, "bike");
        waitFor(InstantFeedbackManager::isInitialSyncOver);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.5);
        fix.setLongitude(10.25);
        fix.setTime(System.currentTimeMillis());
        // The shadow's last known location is the fix that the connected client puts the point at.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        double tappedAltitude = FeedbackBackend.elevation(47.25, 11.5);
        double myAltitude = FeedbackBackend.elevation(46.5, 10.25);

        // The client connects and puts the point at the fix; whatever that requested is answered
        // before the tap, so only the tap's answer is awaited next.
        GoogleMapActivity map = Robolectric.buildActivity(GoogleMapActivity.class).setup().get();
        // Runs the looper for at least 100 ms so the location client connects and sets the point
        // at the fix.
        idle(100);
        settleRequests();
        mapOf(map).click(new LatLng(47.25, 11.5));
        // Exact equality works because the altitude is copied from the stub's answer for the
        // tapped point.
        waitFor(() -> altitudeOf(map) == tappedAltitude);

        // Back to my location, then accept: the altitude is the fix's, not the tapped point's.
        map.findViewById(R.id.google_map_activity_my_location_btn).performClick();
        // The my-location button moves the point back to the fix; its elevation answer must be
        // handled before accept reads the altitude.
        settleRequests();
        map.findViewById(R.id.google_map_activity_accept_btn).performClick();
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(46.5, result.getDoubleExtra(GoogleMapActivity.COORDINATES_BUNDLE_KEY_LAT, 0), 1e-9);
        assertEquals(10.25, result.getDoubleExtra(GoogleMapActivity.COORDINATES_BUNDLE_KEY_LNG, 0), 1e-9);
        assertEquals(myAltitude, result.getDoubleExtra(GoogleMapActivity.COORDINATES_BUNDLE_KEY_ALT, 0), 1e-3);
    }

    private static LocationManager locationManager() {
        // The application's location manager, whose shadow enables providers and holds the last
        // known location.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static GoogleMap mapOf(GoogleMapActivity map) {
        // The GoogleMap of the screen's fragment, where the tests click and read markers.
        return ((SupportMapFragment) map.getSupportFragmentManager()
                .findFragmentById(R.id.google_map_activity_map_fragment)).getMap();
    }

    private static double altitudeOf(GoogleMapActivity map) throws Exception {
        // mAltitude is private; it stays 0 until an elevation answer is handled.
        Field altitude = GoogleMapActivity.class.getDeclaredField("mAltitude");
        altitude.setAccessible(true);
        return altitude.getDouble(map);
    }

    private static List<MIFFeedback> storedFeedbacks() {
        // Opens the library's database file through the generated DAO, loads every feedback and
        // closes the helper so no connection is left open.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "MIF-DB", null);
        try {
            return new DaoMaster(helper.getWritableDatabase()).newSession().getMIFFeedbackDao().loadAll();
        } finally {
            helper.close();
        }
    }

    /**
     * Runs the main looper until the library's HTTP client (one shared OkHttpClient) has no call
     * queued or running, then once more: each call posts its answer to the main looper before it
     * counts as finished, so every answer has then been handled.
     */
    private static void settleRequests() throws Exception {
        Field field = ServiceGenerator.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) field.get(null)).getDispatcher();
        // The wait spins the looper while calls are in flight, since a call posts its answer there
        // before it finishes.
        waitFor(() -> dispatcher.getRunningCallCount() == 0 && dispatcher.getQueuedCallCount() == 0);
        // The extra pass handles any answer posted just before the last call finished.
        idle(20);
    }

    private static <T> T last(List<T> list) {
        // The list must not be empty; an empty list throws IndexOutOfBoundsException.
        return list.get(list.size() - 1);
    }

    /** Runs the main looper (where Retrofit answers) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 30-second cap makes a condition that never holds fail with "timed out" instead of
        // hanging; a condition already true returns without running the looper.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle(20);
        }
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // do-while runs the looper at least once even for a tiny span; the 10 ms sleep gives
        // background threads time to post more work.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
