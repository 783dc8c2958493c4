/*
 * Signs in through SettingsFlow, checks that the settings screen holds a LikeView, then opens
 * About through its entry and checks what the mail button and the web button each start.
 */
package com.ralnetra.android.maptox.ui.settings;

import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.loginAndOpenSettings;
import static com.ralnetra.android.maptox.ui.settings.SettingsFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.share.widget.LikeView;
import com.parse.ParseReset;
import com.ralnetra.android.maptox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About's mail and web links, and the like button on settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void aboutContactAndLike() throws Exception {
        SettingsActivity settings = loginAndOpenSettings("about@sample.example");
        assertTrue(settings.findViewById(R.id.like_view) instanceof LikeView);
        settings.findViewById(R.id.aboutText).performClick();
        // next returns the builder of the screen that the click started; get gives the activity
        // itself.
        SettingsAboutActivity about = next(settings, SettingsAboutActivity.class).get();
        about.findViewById(R.id.emailUsButton).performClick();
        // The mail button's started intent carries the actual send intent in EXTRA_INTENT, so it
        // is unwrapped before its action and recipient are checked.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.findViewById(R.id.maptosnowButton).performClick();
        // The web button starts an intent whose data string is the site address.
        assertEquals("http://www.product.example", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
