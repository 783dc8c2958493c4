/*
 * Logs in, goes from settings to the profile screen, asks to delete the account and accepts the
 * confirmation alert. It then checks that the profile screen started the splash screen and
 * finishes with result code 5678. The user must be gone from the server and from the local
 * database, the stored last user id must be 0, and a toast must confirm the deletion.
 */
package com.ralnetra.android.maptox.ui.settings;

import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.loginAndOpenSettings;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.SplashScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account is deleted on the server and locally, and the app restarts at the splash. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDeleteAccountTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void deleteAccount() throws Exception {
        SettingsActivity settings = loginAndOpenSettings("gone@sample.example");
        // The user id is read before deleting, because afterwards the preferences hold 0 and the
        // local record could no longer be looked up by it.
        int userId = new SharedPreferencesManager().getLastUserId();
        settings.findViewById(R.id.yourAccountText).performClick();
        SettingsProfileActivity profile = next(settings, SettingsProfileActivity.class).get();
        profile.findViewById(R.id.deleteAccountAction).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // What next returns is not kept; the call only has to find that the profile started the
        // splash screen.
        next(profile, SplashScreenActivity.class);
        assertTrue(profile.isFinishing());
        assertEquals(5678, shadowOf(profile).getResultCode());
        // StubServer returns null for an e-mail it no longer holds, which is how the deletion on
        // the server shows.
        assertNull(StubServer.start().app().user("gone@sample.example"));
        assertNull(new ProfileDatabaseProcessor().getUserById(userId));
        assertEquals(0, new SharedPreferencesManager().getLastUserId());
        assertEquals("Your account has been deleted.", ShadowToast.getTextOfLatestToast());
    }
}
