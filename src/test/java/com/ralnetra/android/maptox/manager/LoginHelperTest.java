/*
 * Checks that an upload recovers from a lost session token. A user is added to StubServer and
 * logged in through the app, then the session token is cleared. Sending the newsletter choice
 * makes SettingsManager log in again with the stored user, obtain a new token, save it to
 * preferences and complete the upload. The submitted flag and the server-side user record confirm
 * the upload.
 */
package com.ralnetra.android.maptox.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.ralnetra.android.maptox.ui.AppFlow;
import com.ralnetra.android.maptox.util.CryptHelper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * When the session has lost its token, an upload first logs in again silently with the stored
 * user (LoginHelper.tryObtainValidUserToken) and then goes through with the new token.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void uploadLogsInAgainWithStoredUser() throws Exception {
        StubServer server = StubServer.start();
        // The server stores the MD5 of the password, the form the app sends when logging in.
        server.app().addUser("jana@example.org", CryptHelper.md5("secret1"), "cruiser", "AT");
        Activity login = AppFlow.logIn("jana@example.org", "secret1");
        AppFlow.waitForNext(login);
        // The token saved by the first login, compared below to show that a new one was issued.
        String oldToken = new SharedPreferencesManager().getLastUserToken();
        assertNotNull(oldToken);
        // Only the session copy is cleared; the stored user and token in preferences stay, and the
        // silent login relies on them.
        SessionManager.setUserToken(null);
        assertNull(SessionManager.getUserToken().getToken());

        // The choice is stored under the last user's id; the value 2 set here is checked at the
        // end as receive_newsletter true on the server.
        new SharedPreferencesManager().setAllowNewsletter(new SharedPreferencesManager().getLastUserId(), 2);
        // The callback puts its result in a queue of size 1, and poll waits up to 30 s; a timeout
        // returns null and fails the assertion.
        BlockingQueue<Boolean> submitted = new ArrayBlockingQueue<>(1);
        new SettingsManager(submitted::add).sendNewsletterDisclaimerChoise();
        assertEquals(Boolean.TRUE, submitted.poll(30, TimeUnit.SECONDS));
        String newToken = SessionManager.getUserToken().getToken();
        assertNotNull(newToken);
        assertNotEquals(oldToken, newToken);
        // The new token is written back to preferences as well as to the session.
        assertEquals(newToken, new SharedPreferencesManager().getLastUserToken());
        assertEquals(true, server.app().user("jana@example.org").get("receive_newsletter").getAsBoolean());
    }
}
