/*
 * Logs in with the e-mail that has the server URL choice, checks that the choice is visible, and
 * opens its dialog. The dialog's text field must start out holding the current server URL. The
 * test types that URL with "admin/" appended and a space at each end, then confirms. The stored
 * URL must equal the typed value with the spaces removed.
 */
package com.ralnetra.android.maptox.ui.settings;

import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.loginAndOpenSettings;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The admin e-mail the login screen names sees the server URL choice and sets the URL. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAdminTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void adminSetsServerUrl() throws Exception {
        SettingsActivity settings = loginAndOpenSettings("operator@sample.example");
        View choice = settings.findViewById(R.id.admin_url_choice);
        assertEquals(View.VISIBLE, choice.getVisibility());
        choice.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String url = new SharedPreferencesManager().getServerUrl();
        // The dialog's own view is the text field, so the shadow's getView can be cast to
        // EditText.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(url, input.getText().toString());
        // The spaces at both ends must be trimmed before saving, so the stored value is exactly
        // url + "admin/".
        input.setText(" " + url + "admin/ ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save runs through the main looper, so it is idled before the preference is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url + "admin/", new SharedPreferencesManager().getServerUrl());
    }
}
