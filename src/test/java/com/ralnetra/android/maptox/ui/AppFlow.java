package com.ralnetra.android.maptox.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.ralnetra.android.maptox.R;

import com.ralnetra.android.maptox.manager.SessionManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app from its start for the job tests: the splash, then the screens it opens. */
public final class AppFlow {

    private AppFlow() {
    }

    /** Forgets the session the app keeps in statics (as a new process would), between tests of one class. */
    public static void resetSession() throws ReflectiveOperationException {
        SessionManager.clearSessionManager();
        Field preferences = SessionManager.class.getDeclaredField("mSharedPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    /** The alert dialog shown last (progress dialogs left aside), or null. */
    public static AlertDialog latestAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) return (AlertDialog) dialog;
        }
        return null;
    }

    /** The message of the alert dialog shown last, or null. */
    public static String alertMessage() {
        AlertDialog alert = latestAlert();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Launches the splash (which reads the config file) and opens the screen it goes on to. */
    public static Activity start() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = waitForNext(splash);
        assertTrue(splash.isFinishing());
        return open(next);
    }

    /** Opens the activity the intent names, or the manifest's activity for its action. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            Class<T> type = (Class<T>) Class.forName(name);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** From the start, opens the log-in screen from the tour and logs in with the e-mail and password. */
    public static Activity logIn(String email, String password) throws InterruptedException {
        Activity login = click(start(), R.id.splash_tour_login);
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.loginAction).performClick();
        return login;
    }

    /** Clicks the entry of the sliding menu (NavigationFragment) and opens the screen the activity then starts. */
    public static <T extends Activity> T clickMenu(FragmentActivity activity, int viewId) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        View entry = activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout).getView().findViewById(viewId);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens the activity opened before the click (e.g. location settings) are passed over
        }
        entry.performClick();
        return open(waitForNext(activity));
    }

    /** Clicks the view and opens the screen the activity then starts (the first one it started after the click). */
    public static <T extends Activity> T click(Activity activity, int viewId) throws InterruptedException {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens the activity opened before the click (e.g. location settings) are passed over
        }
        activity.findViewById(viewId).performClick();
        return open(waitForNext(activity));
    }

    /** Runs the main looper until the activity starts another one (the app's threads answer meanwhile). */
    public static Intent waitForNext(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("next screen started", next[0]);
        return next[0];
    }

    /** Runs the main looper until the condition holds, for at most about 30 s. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }
}
