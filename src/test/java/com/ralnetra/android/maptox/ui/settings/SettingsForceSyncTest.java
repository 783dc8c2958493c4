/*
 * Logs in, opens settings and checks the sync button's label. It then lets the sync that the
 * tracker starts after login end, so that its timestamp can serve as a baseline. Pressing the
 * button and confirming the alert starts a full sync that shows a ProgressDialog. The test waits
 * for that dialog, then for it to close and for the session to report no sync running. The
 * last-sync start time must have moved forward, and the local_store table must hold rows.
 */
package com.ralnetra.android.maptox.ui.settings;

import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.loginAndOpenSettings;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.text;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The force-sync button runs a full sync against the stand-in, showing its progress meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsForceSyncTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void forceFullSync() throws Exception {
        SettingsActivity settings = loginAndOpenSettings("sync@sample.example");
        assertEquals("Synchronise now", text(settings, R.id.TextView01));
        // The sync the tracker starts after the login ends first.
        waitFor(() -> !SessionManager.isSyncInProgress());
        SharedPreferencesManager prefs = new SharedPreferencesManager();
        // Read after the login sync has ended, so any later value can only come from the forced
        // sync.
        long before = prefs.getLastSyncStartTimestamp();

        // The sync button shares the loginAction id that a guest sees labelled Login.
        settings.findViewById(R.id.loginAction).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The progress dialog appears only after the confirmation is handled, so it is polled for
        // rather than read at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Both conditions are needed: a closed dialog alone does not show that the session has
        // cleared its sync flag.
        waitFor(() -> !progress.isShowing() && !SessionManager.isSyncInProgress());
        assertTrue(prefs.getLastSyncStartTimestamp() > before);
        try (Cursor cursor = MapToSnowConnector.instance().getWritableDatabase().rawQuery("SELECT COUNT(*) FROM local_store", null)) {
            cursor.moveToFirst();
            // A non-zero row count shows the full sync stored data locally.
            assertFalse(cursor.getInt(0) == 0);
        }
    }
}
