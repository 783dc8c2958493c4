package com.ralnetra.android.maptox.ui.adventure;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.authentication.MapToSnowLoginActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.ui.tracker.fragments.NavigationFragment;
import com.ralnetra.android.maptox.util.CryptHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import stubserver.StubServer;

/** Shared steps of the adventure tests: a rider known to the stand-in logs in through the login screen. */
public final class AdventureTestSupport {

    private AdventureTestSupport() {
    }

    /** Registers a rider at the stand-in (as the register screen would have) and logs in with the app's login screen,
     * after the server address is read from the config file as the splash screen does;
     * returns the screen the login goes on to. */
    public static Intent logIn(StubServer server, String email) throws Exception {
        Riders.readConfig();
        String form = "user[email]=" + enc(email) + "&user[password]=" + enc(CryptHelper.md5("secret")) + "&user[name]=Alex"
                + "&user[surname]=Rider&user[country]=AT&user[rider_types][bike]=mountainbike";
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/v3/users").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() == 201);

        MapToSnowLoginActivity login = Robolectric.buildActivity(MapToSnowLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret");
        login.findViewById(R.id.loginAction).performClick();
        waitFor(login::isFinishing);
        assertTrue(new SharedPreferencesManager().isUserLogged());
        return shadowOf(login).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        RiderSession.idleUntil(condition::getAsBoolean);
        assertTrue("condition reached", condition.getAsBoolean());
    }

    /** Logs a rider in and goes from the tracker's sliding menu to the running adventure's screen. */
    public static AdventureDetailsActivity openAdventure(StubServer server, String email) throws Exception {
        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class, logIn(server, email)).setup().get();
        menuEntry(tracker, R.id.adventure).performClick();
        AdventureOverviewActivity overview = Robolectric.buildActivity(AdventureOverviewActivity.class,
                started(tracker, AdventureOverviewActivity.class)).setup().get();
        ListView list = overview.findViewById(R.id.listContests);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        shadowOf(list).performItemClick(1);
        AdventureDetailsActivity details = Robolectric.buildActivity(AdventureDetailsActivity.class,
                started(overview, AdventureDetailsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    /** The phone has a GPS fix near the adventure and may use the location and storage. */
    public static void giveLocationFix() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.21);
        location.setLongitude(11.41);
        location.setTime(System.currentTimeMillis());
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.simulateLocation(location);
    }

    /** Taps the adventure screen's row of the action at the given position (1 = first action). */
    public static void tapAction(AdventureDetailsActivity details, int position) {
        shadowOf((ListView) details.findViewById(R.id.adventure_action_list)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An entry of the sliding menu, as the menu's NavigationFragment shows it. */
    public static View menuEntry(AppCompatActivity activity, int id) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavigationFragment) return fragment.getView().findViewById(id);
        }
        throw new AssertionError("no sliding menu");
    }

    /** The screen of the given class the activity starts next, waited for (other screens it started are passed over). */
    public static Intent started(Activity activity, Class<? extends Activity> screen) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null; next = shadowOf(activity).getNextStartedActivity()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }
}
