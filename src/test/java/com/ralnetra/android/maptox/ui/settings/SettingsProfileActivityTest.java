/*
 * Two tests drive the account screen reached from settings, each with a fresh account logged in
 * through the app's screens. The first moves the rider type on by one press and picks Germany from
 * the home-country list. On back it checks that the stub server's account holds cruiser and GER,
 * that a Saved toast appears and that the user's register data is flagged synced. The second makes
 * the server answer 500, so the save on back fails with an alert. The alert's neutral button
 * restores the original rider type on screen, while the local profile row keeps roadbike.
 */
package com.ralnetra.android.maptox.ui.settings;

import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.loginAndOpenSettings;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.next;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.text;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.ui.AppFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Rider type and home country changed on the account screen reach PUT account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsProfileActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void editRiderTypeAndHomeCountry() throws Exception {
        SettingsActivity settings = loginAndOpenSettings("rider@sample.example");
        // A logged-in account without admin rights sees no admin URL entry.
        assertEquals(View.GONE, settings.findViewById(R.id.admin_url_choice).getVisibility());
        settings.findViewById(R.id.yourAccountText).performClick();
        ActivityController<SettingsProfileActivity> controller = next(settings, SettingsProfileActivity.class);
        SettingsProfileActivity profile = controller.get();
        // Austria is the name shown for the AUT country set at registration.
        assertEquals("Austria", text(profile, R.id.originValueText));

        profile.findViewById(R.id.riderTypeButton).performClick();
        // One press moves the rider type from roadbike, set at registration, to cruiser.
        assertEquals(profile.getString(R.string.rider_type_cruiser), text(profile, R.id.riderTypeValueText));
        profile.findViewById(R.id.originButton).performClick();
        SettingsHomeCountryActivity countries = next(profile, SettingsHomeCountryActivity.class).get();
        ListView list = countries.findViewById(R.id.list_selectable_origins);
        // The country list fills asynchronously, so wait until it holds more than one entry.
        waitFor(() -> list.getAdapter().getCount() > 1);
        int germany = 0;
        while (!"Germany".equals(list.getAdapter().getItem(germany))) germany++;
        list.performItemClick(list.getAdapter().getView(germany, null, list), germany, germany);
        // Clicking a country both records the choice and finishes the list screen.
        assertTrue(countries.isFinishing());
        // Pausing and resuming the profile screen, as returning from the list would, is what makes
        // its label show the chosen country.
        controller.pause().resume();
        assertEquals("Germany", text(profile, R.id.originValueText));

        // Back starts the save to the server; the screen finishes only once that save has gone
        // through.
        profile.onBackPressed();
        waitFor(profile::isFinishing);
        JsonObject account = StubServer.start().app().user("rider@sample.example");
        assertEquals("cruiser", account.getAsJsonObject("rider_types").get("bike").getAsString());
        assertEquals("GER", account.get("country").getAsString());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        SharedPreferencesManager prefs = new SharedPreferencesManager();
        // The flag for the logged-in user's register data must read 1 after a successful save.
        assertEquals(1, prefs.getUserRegisterDataSynced(prefs.getLastUserId()));
    }

    @Test
    public void cancelAfterARefusedSaveRestoresTheOriginalRiderType() throws Exception {
        SettingsActivity settings = loginAndOpenSettings("rider@sample.example");
        settings.findViewById(R.id.yourAccountText).performClick();
        SettingsProfileActivity profile = next(settings, SettingsProfileActivity.class).get();
        String original = text(profile, R.id.riderTypeValueText);
        profile.findViewById(R.id.riderTypeButton).performClick();
        // From here on the stub server answers with 500, so the save started by back is refused.
        StubServer.start().failWith(500);
        profile.onBackPressed();
        // The tracker's newsletter prompt is shown before, so wait for the error alert itself.
        waitFor(() -> profile.getString(R.string.settingUpdateFailed).equals(AppFlow.alertMessage()));
        StubServer.start().failWith(0);
        AlertDialog failed = AppFlow.latestAlert();
        // The neutral button cancels the edit, which puts the rider type shown before the press
        // back on screen.
        failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(original, text(profile, R.id.riderTypeValueText));
        int me = new SharedPreferencesManager().getLastUserId();
        // The refused save never reached the local profile row, which still holds the registered
        // rider type.
        assertEquals("roadbike", new ProfileDatabaseProcessor().getUserById(me).getString("user_rider_type"));
    }
}
