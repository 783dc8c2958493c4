package com.ralnetra.android.maptox.ui.contests;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ListView;

import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.NewUserManager;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.RegisterMapCaseUserRequest;
import com.ralnetra.android.maptox.ui.authentication.MapToSnowLoginActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;
import com.ralnetra.android.maptox.util.CryptHelper;

import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Test support: a rider registered at the server stand-in who logs in through the app's login screen. */
public final class RiderSession {

    private RiderSession() {
    }

    /** Starts the stand-in, reads the config, registers a finished account at the server (as the register screen does). */
    public static void register(String email, String name) throws Exception {
        Riders.readConfig();
        NewUserManager user = new NewUserManager();
        user.setEmail(email);
        user.setName(name);
        user.setSurname("Rider");
        user.setMd5Pasword(CryptHelper.md5("secret"));
        user.setCountry("AT");
        user.setRiderType("mountainbike");
        ServerCommunicator.getInstance().sendRequest(new RegisterMapCaseUserRequest(user));
    }

    /** Logs in on the login screen and returns the screen it goes on to (the tracker). */
    public static Intent logIn(String email) throws Exception {
        MapToSnowLoginActivity login = Robolectric.buildActivity(MapToSnowLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret");
        login.findViewById(R.id.loginAction).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertNotNull("login went on", next[0]);
        return next[0];
    }

    /** Registers and logs in a rider, opens the tracker and from its menu the contests screen, and waits for the list. */
    public static ContestOverviewActivity contestsFromMenu(String email, String name) throws Exception {
        register(email, name);
        TrackerSlidingActivity tracker = open(TrackerSlidingActivity.class, logIn(email));
        menu(tracker).findViewById(R.id.contest).performClick();
        ContestOverviewActivity overview = openOverNetwork(ContestOverviewActivity.class, shadowOf(tracker).getNextStartedActivity());
        ListView list = overview.findViewById(R.id.listContests);
        idleUntil(() -> list.getAdapter() != null);
        return overview;
    }

    /** The sliding menu's view, as NavigationFragment shows it in the screen's behind view. */
    public static View menu(AppCompatActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.drawer_layout).getView();
    }

    /** Opens the screen an intent names, set up as Android would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the screen while the server is slow to answer, as over a phone's network: a screen
     * that starts its download in onCreate and registers its receiver in onResume gets the answer.
     */
    public static <T extends Activity> T openOverNetwork(Class<T> type, Intent intent) {
        Object[] screen = new Object[1];
        StubServer.start().whileBackendWaits(() -> screen[0] = open(type, intent));
        return type.cast(screen[0]);
    }

    /** Runs the main looper until the condition holds (background threads post back to it), at most 30 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        idleUntil(condition, 30_000);
    }

    /** Runs the main looper for a while, with background threads running alongside. */
    public static void idleFor(long millis) throws Exception {
        idleUntil(() -> false, millis);
    }

    private static void idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the list's rows: contest titles, section titles and the no-entry text. */
    public static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Contest) {
                texts.add(((Contest) item).getName("en"));
            } else {
                texts.add(firstText(adapter.getView(i, null, list)));
            }
        }
        return texts;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) return text;
        }
        return null;
    }
}
