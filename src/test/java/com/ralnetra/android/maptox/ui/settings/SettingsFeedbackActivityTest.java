/*
 * Logs in, opens the feedback screen from settings, types a text and sends it. Once the screen
 * finishes, the stub server must hold exactly one feedback: its text is the typed words followed
 * by a git hash, and its sys_info starts with an Android version marker. A thank-you toast must
 * also appear. Back on settings, the rating entry raises an alert, and its negative button must
 * start a view of the app's store page.
 */
package com.ralnetra.android.maptox.ui.settings;

import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.loginAndOpenSettings;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.next;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Feedback is posted with the system info; the rating prompt's "no" opens the store. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void sendFeedbackAndRate() throws Exception {
        SettingsActivity settings = loginAndOpenSettings("talk@sample.example");
        settings.findViewById(R.id.sendFeedbackText).performClick();
        SettingsFeedbackActivity feedback = next(settings, SettingsFeedbackActivity.class).get();
        ((EditText) feedback.findViewById(R.id.feedbackEdit)).setText("Great trails");
        feedback.findViewById(R.id.sendAction).performClick();
        // Sending runs off the main thread; the screen finishing marks the end of the round trip,
        // so the server is read only afterwards.
        waitFor(feedback::isFinishing);
        List<JsonObject> sent = StubServer.start().app().feedbacks();
        // Exactly one entry also shows the send was not repeated.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).get("text").getAsString().startsWith("Great trails git_hash: "));
        assertTrue(sent.get(0).get("sys_info").getAsString().startsWith("Android_OS_version_35;"));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.giveRatingText).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the main looper so any work the button posted has run before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.trackerapp", shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
