package com.ralnetra.android.maptox.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.NewUserManager;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.RegisterMapCaseUserRequest;
import com.ralnetra.android.maptox.ui.SplashScreenActivity;
import com.ralnetra.android.maptox.ui.SplashTourScreenActivity;
import com.ralnetra.android.maptox.ui.authentication.MapToSnowLoginActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.util.CryptHelper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The way the settings tests reach settings: the app's own screens from the launcher on. */
final class SettingsFlow {

    private SettingsFlow() {
    }

    /**
     * An account (password "secret1", Austria, road bike) on the stand-in, logged in from the
     * launcher through the tour's login to the tracker, then the sliding menu's settings gear.
     */
    static SettingsActivity loginAndOpenSettings(String email) throws Exception {
        return openSettings(login(launch(), email));
    }

    /** The tracker's sliding menu: its settings gear. */
    static SettingsActivity openSettings(TrackerSlidingActivity tracker) throws Exception {
        // The menu fragment's own drawer view, placed into the behind view's drawer_layout.
        tracker.getSupportFragmentManager().findFragmentById(R.id.drawer_layout).getView().findViewById(R.id.settings).performClick();
        return next(tracker, SettingsActivity.class).get();
    }

    /** The launcher, with the stand-in running and the permissions the tracker asks for. */
    static SplashScreenActivity launch() {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** From the splash through the tour's try-out to the tracker. */
    static TrackerSlidingActivity tryOut(SplashScreenActivity splash) throws Exception {
        SplashTourScreenActivity tour = next(splash, SplashTourScreenActivity.class).get();
        tour.findViewById(R.id.splash_tour_tryout).performClick();
        return next(tour, TrackerSlidingActivity.class).get();
    }

    /** Registers the account on the stand-in, then goes from the splash through the tour's login to the tracker. */
    static TrackerSlidingActivity login(SplashScreenActivity splash, String email) throws Exception {
        SplashTourScreenActivity tour = next(splash, SplashTourScreenActivity.class).get();
        NewUserManager user = new NewUserManager();
        user.setEmail(email);
        user.setName("Ana");
        user.setSurname("Lee");
        user.setCountry("AUT");
        user.setRiderType("roadbike");
        user.setMd5Pasword(CryptHelper.md5("secret1"));
        ServerCommunicator.getInstance().sendRequest(new RegisterMapCaseUserRequest(user));

        tour.findViewById(R.id.splash_tour_login).performClick();
        MapToSnowLoginActivity login = next(tour, MapToSnowLoginActivity.class).get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret1");
        login.findViewById(R.id.loginAction).performClick();
        return next(login, TrackerSlidingActivity.class).get();
    }

    /** Runs the main looper until the activity starts the next screen, then opens that screen. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, intent[0]).setup();
    }

    /** Runs the main looper, giving background threads time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
