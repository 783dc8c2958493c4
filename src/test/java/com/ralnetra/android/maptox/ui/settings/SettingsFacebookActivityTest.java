/*
 * Logs in through the app's own screens and checks that the settings screen hides the
 * posting-options entry. It then builds that options screen directly, as the hidden entry would
 * open it. Selecting the always-ask row swaps which check mark is visible and stores option 1 in
 * shared preferences. Pressing next finishes the screen after the account is sent to the stub
 * server.
 */
package com.ralnetra.android.maptox.ui.settings;

import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.loginAndOpenSettings;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The posting option is kept and the account settings are sent again on save. Settings hides
 * its entry, so the screen is opened as that entry would open it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFacebookActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void facebookOptions() throws Exception {
        SettingsActivity settings = loginAndOpenSettings("fb@sample.example");
        assertEquals(View.GONE, settings.findViewById(R.id.facebookOptionsText).getVisibility());
        // Built without an intent, since no visible entry on the settings screen starts it.
        SettingsFacebookActivity facebook = Robolectric.buildActivity(SettingsFacebookActivity.class).setup().get();
        facebook.findViewById(R.id.rowAlwaysAsk).performClick();
        assertEquals(View.VISIBLE, facebook.findViewById(R.id.rowAlwaysAskCheck).getVisibility());
        assertEquals(View.GONE, facebook.findViewById(R.id.rowOffCheck).getVisibility());
        assertEquals(1, new SharedPreferencesManager().getFacebookPostings());
        // Calls the next-button handler directly; finishing comes only after the server round
        // trip, hence the wait below.
        facebook.buttonClickNavigationNext(null);
        waitFor(facebook::isFinishing);
        // The country was set to AUT at registration in the login flow, and the save must send it
        // back unchanged.
        assertEquals("AUT", StubServer.start().app().user("fb@sample.example").get("country").getAsString());
    }
}
