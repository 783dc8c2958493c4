/*
 * Shares a ridden day from its details screen. ProfileTestData prepares a day, and a Twitter
 * activity accepting image SEND intents is registered on the application's package manager. The
 * day list opens directly with is_day_cumulative set, the first Tracker row is tapped, and the
 * info screen is built from the intent that tap started. The Facebook share must carry the area
 * title and a description built from the day's figures. The Twitter dialog must show the same
 * description, and its post button must start a chooser wrapping an intent for that package whose
 * text begins with the typed line.
 */
package com.ralnetra.android.maptox.ui.profile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.ui.profile.ProfileSessionInfoActivity;
import com.ralnetra.android.maptox.ui.profile.ProfileSessionListActivity;
import com.ralnetra.android.maptox.ui.profile.ProfileTestData;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A ridden day shared on Facebook and Twitter from its details. */
@RunWith(RobolectricTestRunner.class)
public class SessionDetailsInfoFragmentTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void dayIsSharedWithItsFigures() throws Exception {
        ProfileTestData.downloadBaseData();
        ProfileTestData.registerAndLogIn("cleo@sample.example");
        ProfileTestData.rideDay(1, 25, 45);
        // a Twitter client on the phone
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.PostActivity");
        // Registered on the application's package manager before any screen is built, rather than
        // on one activity's package manager.
        shadowOf(ProfileTestData.app().getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(ProfileTestData.app().getPackageManager()).addIntentFilterForActivity(twitter, send);

        // The intent names no component; buildActivity targets the class, so only the extra
        // matters here.
        Intent listIntent = new Intent().putExtra("is_day_cumulative", true);
        ProfileSessionListActivity list = Robolectric.buildActivity(ProfileSessionListActivity.class, listIntent).setup().get();
        ListView listView = list.findViewById(R.id.listSessions);
        ProfileTestData.idleUntil(() -> listView.getAdapter() != null);
        // Scans for the first Tracker item, which assumes the list holds one.
        int position = 0;
        while (!(listView.getAdapter().getItem(position) instanceof Tracker)) position++;
        // No view and an id of 0 are passed, so only the position reaches the item click listener.
        listView.performItemClick(null, position, 0);
        Intent details = ProfileTestData.nextStarted(list, ProfileSessionInfoActivity.class);
        ProfileSessionInfoActivity info = Robolectric.buildActivity(ProfileSessionInfoActivity.class, details).setup().get();
        ProfileTestData.idleUntil(() -> info.findViewById(R.id.share_facebook) != null);

        // Built from rideDay's figures: 25.0 km distance, 100 m from setAltitudeUp(100), 45 km/h
        // top speed, 1:00 h from 3,600,000 ms of total time, and 2 pins.
        String text = "I rode 25.0 km with 100 m of climbing, a top speed of 45 km/h and 1:00 h in the saddle, and collected 2 pins.";
        info.findViewById(R.id.share_facebook).performClick();
        // The Facebook dialog is shown after the click returns, so the test waits for it rather
        // than reading it at once.
        ProfileTestData.idleUntil(() -> ShareDialog.getLastShown() != null);
        ShareLinkContent shown = (ShareLinkContent) ShareDialog.getLastShown();
        assertEquals("My day at Alpenpark", shown.getContentTitle());
        assertEquals(text, shown.getContentDescription());

        info.findViewById(R.id.share_twitter).performClick();
        // The latest dialog is the Twitter post dialog that the share button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.textDescription)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editPostText)).setText("Great day");
        dialog.findViewById(R.id.imagePostButton).performClick();
        Intent chooser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent tweet = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", tweet.getPackage());
        // Only the start is checked, for example "Great day\n\nMy day at Alpenpark", so the rest
        // of the text is free to change.
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("Great day\n\nMy day at Alpenpark"));
    }
}
