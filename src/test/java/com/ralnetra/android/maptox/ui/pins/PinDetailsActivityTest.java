/*
 * Drives a pin-details flow under Robolectric. A rider signs in and syncs through the Riders
 * helper, rides to the summit and saves the day. The details screen for pin 103 is then built with
 * the area that awarded it, which is read back from the local database. The test checks that the
 * pin name is filled in and that the Facebook share dialog gets a facebook.com link. It also
 * checks that the Twitter button, once a send-capable activity is registered with the shadow
 * package manager, ends in a chooser wrapping an intent for that package whose text contains the
 * pin name.
 */
package com.ralnetra.android.maptox.ui.pins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The summit pin collected on a ride shows its details and is shared on Facebook and through a Twitter client. */
@RunWith(RobolectricTestRunner.class)
public class PinDetailsActivityTest {

    /**
     * Runs after each test so the Parse state set up by the sign-in does not carry into the next
     * test in the same JVM.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void collectedPinIsSharedOnFacebookAndTwitter() throws Exception {
        Riders.signInAndSync("share@example.com");
        TrackerSlidingActivity tracker = Riders.tracker();
        // areaOfPin asserts that an awarding row exists for pin 103, so the ride must be saved
        // before the intent is built.
        Riders.saveDay(tracker, Riders.rideToSummit(tracker));
        Intent pin = new Intent(tracker, PinDetailsActivity.class).putExtra("id", 103)
                .putExtra("awarding_area_id", areaOfPin(103));
        PinDetailsActivity details = Robolectric.buildActivity(PinDetailsActivity.class, pin).setup().get();
        String name = ((TextView) details.findViewById(R.id.pin_name)).getText().toString();
        assertTrue(name.length() > 0);

        details.findViewById(R.id.share_facebook).performClick();
        // Idling the main looper runs whatever the click posted, so getLastShown() is read after
        // the dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        ShareLinkContent shown = (ShareLinkContent) ShareDialog.getLastShown();
        assertTrue(shown.getContentUrl().toString().contains("facebook.com"));

        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.applib.PostActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(twitter, send);
        details.findViewById(R.id.share_twitter).performClick();
        // The Twitter button only opens a dialog, and the dialog's post button is what starts the
        // share.
        ShadowDialog.getLatestDialog().findViewById(R.id.imagePostButton).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT, so its package proves the
        // send was aimed at the registered client.
        Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains(name));
    }

    /**
     * Reads the area of the pin's awarding row; the assert fails the test when the pin was never
     * awarded, only the first row's area is returned if there are several, and try-with-resources
     * closes the cursor.
     */
    private static int areaOfPin(int pinId) {
        try (Cursor cursor = MapToSnowConnector.instance().getWritableDatabase()
                .rawQuery("SELECT awarding_area_id FROM awarding WHERE awarding_pin_id = ?", new String[] {String.valueOf(pinId)})) {
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        }
    }
}
