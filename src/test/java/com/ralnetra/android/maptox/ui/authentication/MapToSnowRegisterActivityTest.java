/*
 * Exercises the e-mail register screen, opened from the splash tour, against the stub server. The
 * success path fills the form and expects the next intent to carry the rider-type screen's action.
 * The server must hold the MD5 digest of the password, and the local profile the plain one. The
 * refusal test reuses one screen for three bad inputs in turn, each checked by the alert text
 * named in its row. Afterwards it checks that nothing was stored or started.
 */
package com.ralnetra.android.maptox.ui.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.ui.AppFlow;
import com.ralnetra.android.maptox.util.CryptHelper;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * A new user registers with e-mail on the register screen; the app posts the user, logs in
 * with the new account and goes on to choosing the rider type.
 */
@RunWith(RobolectricTestRunner.class)
public class MapToSnowRegisterActivityTest {

    /**
     * Resets Parse and the AppFlow session, so a user logged in here does not carry into the next
     * test.
     */
    @After
    public void reset() throws Exception {
        ParseReset.destroy();
        AppFlow.resetSession();
    }

    @Test
    public void registerLogsInAndAsksForRiderType() throws Exception {
        StubServer server = StubServer.start();
        MapToSnowRegisterActivity register = AppFlow.click(AppFlow.start(), R.id.splash_tour_register);
        fill(register, "Anna", "Berg", "anna@example.org", "secret1", "secret1");
        register.findViewById(R.id.registerAction).performClick();

        Intent next = AppFlow.waitForNext(register);
        // The next screen is matched by its action string, not by its component.
        assertEquals("com.lorvidor.android.maptobike.ui.authentication.ChooseRiderTypeActivity", next.getAction());
        JsonObject stored = server.app().user("anna@example.org");
        // The server receives the password as an MD5 digest.
        assertEquals(CryptHelper.md5("secret1"), stored.get("password").getAsString());
        assertEquals("Anna", stored.get("name").getAsString());
        int userId = stored.get("id").getAsInt();
        assertEquals(userId, new SharedPreferencesManager().getLastUserId());
        User user = new ProfileDatabaseProcessor().getUserById(userId);
        assertEquals("anna@example.org", user.getString("user_email"));
        // The local profile keeps the password as it was typed.
        assertEquals("secret1", user.getString("user_password"));
    }

    @Test
    public void invalidValuesAndTakenEmailAreRefused() throws Exception {
        StubServer server = StubServer.start();
        server.app().addUser("taken@example.org", CryptHelper.md5("secret1"), "cruiser", "DE");
        MapToSnowRegisterActivity register = AppFlow.click(AppFlow.start(), R.id.splash_tour_register);
        // Each row holds an e-mail, a password (typed twice) and the name of the string resource
        // the alert must show.
        String[][] cases = {{"no-email", "secret1", "invalidEmail"}, {"gina@example.org", "short", "invalidPassword"},
                {"taken@example.org", "secret1", "emailUsed"}};
        for (String[] refused : cases) {
            fill(register, "Gina", "Hof", refused[0], refused[1], refused[1]);
            register.findViewById(R.id.registerAction).performClick();
            // Looks the message up by its resource name; for example "emailUsed" resolves to that
            // string's id in the app's package, and then to its text.
            String message = register.getString(register.getResources().getIdentifier(refused[2], "string", register.getPackageName()));
            assertTrue(refused[2], AppFlow.idleUntil(() -> message.equals(AppFlow.alertMessage())));
        }
        // The second case used this address with a short password, so no user may exist for it.
        assertNull(server.app().user("gina@example.org"));
        assertEquals(0, new SharedPreferencesManager().getLastUserId());
        // None of the three submits may have started a screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /**
     * Overwrites all five fields, so the same screen can be filled again for each case.
     */
    static void fill(Activity activity, String first, String last, String email, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.editFirstName)).setText(first);
        ((EditText) activity.findViewById(R.id.editLastName)).setText(last);
        ((EditText) activity.findViewById(R.id.editEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.editConfirmPassword)).setText(confirm);
    }
}
