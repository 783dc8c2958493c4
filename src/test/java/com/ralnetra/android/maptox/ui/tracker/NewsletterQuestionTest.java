/*
 * Adds a user to the stub server, logs in through the app and opens the tracker screen. It then
 * waits for the newsletter question and answers yes. The answer must be stored as preference value
 * 3 for that user and as receive_newsletter true on the server's account. A second tracker, opened
 * afterwards, must raise no new alert, so the latest alert is still the one already answered.
 */
package com.ralnetra.android.maptox.ui.tracker;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.AppFlow;
import com.ralnetra.android.maptox.util.CryptHelper;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * After log-in the tracker screen asks once for the newsletter; the answer goes to the account
 * on the stand-in and is remembered for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsletterQuestionTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void answerIsSentAndNotAskedAgain() throws Exception {
        StubServer server = StubServer.start();
        int userId = server.app().addUser("hans@example.org", CryptHelper.md5("secret1"), "cruiser", "CH");
        Activity login = AppFlow.logIn("hans@example.org", "secret1");
        TrackerSlidingActivity tracker = AppFlow.open(AppFlow.waitForNext(login));
        String question = tracker.getString(R.string.newsletterquestion);
        // Idles until the latest alert carries the question's text, since the question is not
        // shown at once.
        assertTrue(AppFlow.idleUntil(() -> question.equals(AppFlow.alertMessage())));
        AlertDialog asked = AppFlow.latestAlert();
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SharedPreferencesManager preferences = new SharedPreferencesManager();
        // The preference is polled because it is written after the click has returned.
        assertTrue(AppFlow.idleUntil(() -> preferences.getAllowNewsletter(userId) == 3));
        assertTrue(server.app().user("hans@example.org").get("receive_newsletter").getAsBoolean());
        tracker.finish();
        AppFlow.open(new Intent(login, TrackerSlidingActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame proves that no newer alert replaced the answered question.
        assertSame(asked, AppFlow.latestAlert());
    }
}
