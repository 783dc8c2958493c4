/*
 * One test walks through the checks the settings screens make. As a guest from the tour's try-out,
 * settings hides the account group, feedback and admin entries, and labels the sync button Login.
 * Pressing that button returns to the splash with result code 5678. Logging in from that same
 * splash shows the account group, and an empty feedback is refused with a toast and nothing is
 * sent. Three bad password changes each raise an alert and keep the screen open, while the
 * server's stored password hash stays unchanged.
 */
package com.ralnetra.android.maptox.ui.settings;

import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.launch;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.login;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.next;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.openSettings;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.text;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.tryOut;
import static com.ralnetra.android.maptox.ui.settings.SettingsChangePasswordActivityTest.typePasswords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.SplashScreenActivity;
import com.ralnetra.android.maptox.util.CryptHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The rules the settings screens check: a guest sees no account group, feedback or admin entry and
 * gets a login button instead; an empty feedback is not sent; a new password that is too short,
 * retyped differently or given with a wrong old one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void guestAndInputRules() throws Exception {
        // Try-out reaches the tracker without any account, so settings opens in guest mode.
        SettingsActivity guest = openSettings(tryOut(launch()));
        assertEquals(View.GONE, guest.findViewById(R.id.accountGroup).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.sendFeedbackText).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.admin_url_choice).getVisibility());
        assertEquals("Login", text(guest, R.id.TextView01));
        guest.findViewById(R.id.loginAction).performClick();
        SplashScreenActivity splash = next(guest, SplashScreenActivity.class).get();
        // The guest's settings screen sets this result code when it sends the user back to the
        // splash.
        assertEquals(5678, shadowOf(guest).getResultCode());

        // The splash opened by the guest's login button is reused, so the account flow continues
        // from there.
        SettingsActivity settings = openSettings(login(splash, "rules@sample.example"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.accountGroup).getVisibility());
        settings.findViewById(R.id.sendFeedbackText).performClick();
        SettingsFeedbackActivity feedback = next(settings, SettingsFeedbackActivity.class).get();
        // The feedback field is left empty on purpose.
        feedback.findViewById(R.id.sendAction).performClick();
        assertEquals("Please enter your feedback.", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertTrue(StubServer.start().app().feedbacks().isEmpty());

        settings.findViewById(R.id.yourAccountText).performClick();
        SettingsProfileActivity profile = next(settings, SettingsProfileActivity.class).get();
        profile.findViewById(R.id.changePasswordButton).performClick();
        SettingsChangePasswordActivity screen = next(profile, SettingsChangePasswordActivity.class).get();
        // "short" has five characters, one under the six-character minimum.
        assertRefused(screen, "secret1", "short", "short", "The password must have at least 6 characters.");
        // The retyped password differs from the new one only in its last digit.
        assertRefused(screen, "secret1", "newpass7", "newpass8", "The passwords do not match.");
        // The old password does not match the registered secret1, although the new pair agrees.
        assertRefused(screen, "wrong99", "newpass7", "newpass7", "The password is incorrect.");
        // None of the three refused changes reached the account: the stored hash is still that of
        // secret1.
        assertEquals(CryptHelper.md5("secret1"), StubServer.start().app().user("rules@sample.example").get("password").getAsString());
    }

    private static void assertRefused(SettingsChangePasswordActivity screen, String old, String newPassword, String retype,
            String message) {
        // Fills the old, new and retyped fields through the change-password test's helper.
        typePasswords(screen, old, newPassword, retype);
        // Runs the main looper so the refusal alert is shown before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
    }
}
