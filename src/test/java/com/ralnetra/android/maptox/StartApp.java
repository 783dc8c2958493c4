/*
 * Runs the app's launcher under Robolectric with native graphics. It starts through main as well
 * as under a test runner: main runs the test with JUnitCore, prints failure traces and exits 0 or
 * 1. start brings up StubServer, launches the launcher activity, follows the splash screen to the
 * next activity, prints the stored server URL and every visible text, and saves a screenshot to
 * target/start.png.
 */
package com.ralnetra.android.maptox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** Starts the app outside `mvn test`: mvn -q test-compile exec:exec@start */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(StartApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // The exit code reflects the test result, so a script can check it.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("server stand-in: " + server.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        // The launch intent comes from the package manager for this app's own package.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(intent);
        System.out.println("launcher: " + activity.getClass().getName());

        // The splash goes on by itself, as on a phone: run the main looper until it starts the next screen.
        Intent next = null;
        // At most 300 rounds of 100 ms looper time plus a 20 ms real sleep, which is up to 30 s of
        // simulated time.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        // If the splash never starts another screen, the launcher itself is printed and captured.
        if (next != null) {
            activity = launch(next);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("server_url: " + new com.ralnetra.android.maptox.manager.SharedPreferencesManager().getServerUrl());
        System.out.println("activity: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // The decor view must have a nonzero width and height by now, because createBitmap rejects
        // zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /**
     * Loads the class named by the intent's component, checks that it is an Activity, and runs it
     * through Robolectric's setup with that intent.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void print(View v) {
        // An invisible or gone view is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) print(((ViewGroup) v).getChildAt(k));
    }
}
