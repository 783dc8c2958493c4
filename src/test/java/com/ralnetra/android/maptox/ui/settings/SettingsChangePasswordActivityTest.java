/*
 * Goes from settings to the profile screen and on to the change-password screen, enters the old
 * password and the new one twice, and waits until that screen finishes. It then checks two things:
 * the server now holds the md5 of the new password, and the local profile database keeps the new
 * password as typed under user_password.
 */
package com.ralnetra.android.maptox.ui.settings;

import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.loginAndOpenSettings;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.next;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.util.CryptHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The new password is sent as md5 and kept locally. */
@RunWith(RobolectricTestRunner.class)
public class SettingsChangePasswordActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void changePassword() throws Exception {
        SettingsActivity settings = loginAndOpenSettings("pass@sample.example");
        settings.findViewById(R.id.yourAccountText).performClick();
        SettingsProfileActivity profile = next(settings, SettingsProfileActivity.class).get();
        profile.findViewById(R.id.changePasswordButton).performClick();
        SettingsChangePasswordActivity screen = next(profile, SettingsChangePasswordActivity.class).get();

        // The new password and its repeat are equal, so the screen has no mismatch to report and
        // the change goes ahead.
        typePasswords(screen, "secret1", "newpass7", "newpass7");
        // The screen finishing is the sign that the change was sent, so waitFor polls isFinishing
        // instead of checking once.
        waitFor(screen::isFinishing);
        assertEquals(CryptHelper.md5("newpass7"), StubServer.start().app().user("pass@sample.example").get("password").getAsString());
        int userId = new SharedPreferencesManager().getLastUserId();
        // The local copy is read by the user id that the login stored in the preferences.
        assertEquals("newpass7", new ProfileDatabaseProcessor().getUserById(userId).getString("user_password"));
    }

    /**
     * Fills the old, new and repeated fields, then clicks the change action; it does not wait, so
     * callers must wait for the outcome themselves.
     */
    static void typePasswords(SettingsChangePasswordActivity screen, String old, String newPassword, String retype) {
        ((EditText) screen.findViewById(R.id.passwordOldEdit)).setText(old);
        ((EditText) screen.findViewById(R.id.passwordNewEdit)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.passwordRetypeNewEdit)).setText(retype);
        screen.findViewById(R.id.changePasswordAction).performClick();
    }
}
