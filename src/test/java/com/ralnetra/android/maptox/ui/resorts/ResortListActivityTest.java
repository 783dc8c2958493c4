/*
 * Tests the resort header button in the tracker's sliding menu for a guest rider and the screens
 * it leads to. guestTracker reads the config, downloads the areas, switches the session to tryout,
 * grants location permissions and only then builds the tracker. headerClick puts one area into the
 * session state, broadcasts the branded-info refresh and clicks the header. It returns the
 * intent-for-result that the click started, or null if nothing was started. The first test follows
 * the header to the lettered resort list and then to a resort's profile. The second checks which
 * screen and request code the header picks per area, and that a profile's own header starts
 * nothing.
 */
package com.ralnetra.android.maptox.ui.resorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseReset;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.DownloadAreasManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import android.support.v7.app.AppCompatActivity;

import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.util.BroadcastHelper;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/**
 * The sliding menu's resort header opens the resort list (no resort yet), which lists the
 * areas downloaded from the stand-in under letter headers; a tap opens the resort's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ResortListActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void headerOpensListAndTapOpensProfile() throws Exception {
        TrackerSlidingActivity tracker = guestTracker();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is the fragment hosted under R.id.drawer_layout; its view holds the resort
        // header button.
        tracker.getSupportFragmentManager().findFragmentById(R.id.drawer_layout).getView().findViewById(R.id.resort_button).performClick();
        // The header starts its screen for a result, so it is read with
        // getNextStartedActivityForResult instead of getNextStartedActivity.
        Intent listIntent = shadowOf(tracker).getNextStartedActivityForResult().intent;
        assertEquals(ResortListActivity.class.getName(), listIntent.getComponent().getClassName());

        ResortListActivity list = Robolectric.buildActivity(ResortListActivity.class, listIntent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.resorts_listview);
        // The list is filled asynchronously, so the looper is driven until the adapter reports at
        // least one row.
        RiderSession.idleUntil(() -> listView.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        // Stays -1 unless a row whose name matches is found during the loop.
        int alpenpark = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            // Resort rows carry AreaLocalizedStrings items, and every other row is a letter
            // header, whose text can only be read from the view getView builds for it.
            if (item instanceof AreaLocalizedStrings) {
                String name = ((AreaLocalizedStrings) item).getString("area_localized_strings_name");
                rows.add(name);
                if ("Alpenpark".equals(name)) alpenpark = i;
            } else {
                rows.add("[" + ((TextView) listView.getAdapter().getView(i, null, listView).findViewById(R.id.header_tittle)).getText() + "]");
            }
        }
        // Header texts are bracketed so the expected string shows the layout: a letter header
        // before each resort, in alphabetical order.
        assertEquals("[[A], Alpenpark, [S], Seeberg]", rows.toString());

        listView.performItemClick(null, alpenpark, 0);
        Intent profileIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ResortProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        // Both ids are 1 because the tapped resort is area 1, which is also the one being tracked;
        // is_premium must be true for that resort.
        assertEquals(1, profileIntent.getIntExtra("resort_id", 0));
        assertEquals(1, profileIntent.getIntExtra("current_tracking_resort_id", 0));
        assertTrue(profileIntent.getBooleanExtra("is_premium", false));
        ResortProfileActivity profile = Robolectric.buildActivity(ResortProfileActivity.class, profileIntent).setup().get();
        assertEquals("Alpenpark", ((TextView) profile.findViewById(R.id.resort_name)).getText().toString());
    }

    @Test
    public void headerOpensProfileOnlyForPremiumResortAndNotFromAProfile() throws Exception {
        TrackerSlidingActivity tracker = guestTracker();

        // Area 1 makes the header open the profile directly, started with request code 1521.
        ShadowActivity.IntentForResult premium = headerClick(tracker, 1);
        assertEquals(ResortProfileActivity.class.getName(), premium.intent.getComponent().getClassName());
        assertEquals(1521, premium.requestCode);
        assertEquals(1, premium.intent.getIntExtra("resort_id", 0));

        // Area 2 makes the header open the resort list instead, started with request code 1517.
        ShadowActivity.IntentForResult plain = headerClick(tracker, 2);
        assertEquals(ResortListActivity.class.getName(), plain.intent.getComponent().getClassName());
        assertEquals(1517, plain.requestCode);

        ResortProfileActivity profile = Robolectric.buildActivity(ResortProfileActivity.class, premium.intent).setup().get();
        // The profile screen has the same menu, but clicking its header on area 1 starts nothing,
        // so headerClick returns null.
        assertEquals(null, headerClick(profile, 1));
    }

    /** The tracker found the rider in the area: the menu's header shows it; what a tap on the header starts. */
    /** A guest's tracker screen after the config and the areas are downloaded, with location allowed. */
    private static TrackerSlidingActivity guestTracker() throws InterruptedException {
        Riders.readConfig();
        new DownloadAreasManager().downloadAreas(false);
        // Puts the session into tryout mode, which is what the header logic sees as a guest rider.
        SessionManager.setTryout(true);
        // Permissions are granted on the application's shadow before the tracker is built, so its
        // setup already finds location allowed.
        shadowOf((MapsToSnowApplication) MapsToSnowApplication.getAppContext())
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
    }

    private static ShadowActivity.IntentForResult headerClick(AppCompatActivity activity, int areaId) {
        AreaBox box = new AreasDatabaseProcessor().getAreaBoxById(areaId);
        // The area becomes both the current resort and the only box in the session state, which is
        // what the header reads after the refresh broadcast.
        SessionManager.getCurrentState().setResort(box);
        SessionManager.getCurrentState().setBoxes(Collections.singletonList(box));
        // The broadcast only tells the screen to re-read the branded info; idling the looper then
        // runs its receiver before the click.
        BroadcastHelper.sendLocalBroadcst(activity, "event_tracker_refresh_branded_info", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears earlier recorded starts, so the value returned afterwards comes from this click
        // alone and is null when the click starts nothing.
        shadowOf(activity).clearNextStartedActivities();
        activity.getSupportFragmentManager().findFragmentById(R.id.drawer_layout).getView().findViewById(R.id.resort_button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}
