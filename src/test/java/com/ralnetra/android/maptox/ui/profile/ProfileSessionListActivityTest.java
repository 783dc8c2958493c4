/*
 * Covers the rider's day list end to end. ProfileTestData downloads base data, registers and logs
 * in a rider, and records one day in area 1 (25 km, top speed 45). From the profile the list opens
 * with the unsynced day and a visible sync button. Pressing sync is awaited until no unsynced
 * sessions remain; then the season summary is downloaded and the list is rebuilt from the same
 * intent to check the synced day and the season totals. Tapping the day finally opens the info
 * screen, whose map must draw the three-point track. row and position find list rows by model
 * class.
 */
package com.ralnetra.android.maptox.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.manager.DownloadSeasonSummaryManager;
import com.ralnetra.android.maptox.models.Tracker;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My days from the profile, the upload of a day not yet synced, the season summary, a day's details. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSessionListActivityTest {

    /**
     * Clears Parse state after each test so the next test starts without the logged-in rider.
     */
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void dayIsMarkedUploadedAndSummedForTheSeason() throws Exception {
        ProfileTestData.downloadBaseData();
        ProfileTestData.registerAndLogIn("ben@sample.example");
        ProfileTestData.rideDay(1, 25, 45);

        // the profile, as the menu opens it: the day not synced is counted in the menu's badge
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        View menu = ProfileTestData.menu(profile);
        // Both waits run the main looper until the unsynced count has been posted to the UI;
        // idleUntil also asserts the condition, so a timeout fails here.
        ProfileTestData.idleUntil(() -> menu.findViewById(R.id.drawer_user_profile_badge).getVisibility() == View.VISIBLE);
        ProfileTestData.idleUntil(() -> profile.findViewById(R.id.profile_show_session_count).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.sessions_button_layout).performClick();
        // nextStarted skips any other screens the profile started and returns the session list
        // intent, or null when none was started.
        Intent next = ProfileTestData.nextStarted(profile, ProfileSessionListActivity.class);

        ProfileSessionListActivity list = Robolectric.buildActivity(ProfileSessionListActivity.class, next).setup().get();
        ListView listView = list.findViewById(R.id.listSessions);
        // The adapter is set after loading finishes, so rows are read only once it exists.
        ProfileTestData.idleUntil(() -> listView.getAdapter() != null);
        // row inflates a fresh view with getView for the first Tracker item, independent of what
        // the ListView has laid out.
        View day = row(listView, Tracker.class);
        assertEquals("Alpenpark", ((TextView) day.findViewById(R.id.textSubTitle)).getText().toString());
        assertEquals("30", ((TextView) day.findViewById(R.id.pointsNumber)).getText().toString());
        assertEquals(View.VISIBLE, day.findViewById(R.id.sync_status_TextView).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.sync_button).getVisibility());

        // the upload button sends the day; the summary then comes from the stand-in's records
        View syncButton = list.findViewById(R.id.sync_button);
        syncButton.performClick();
        // Waiting on the database count first shows the rows were marked synced; the button check
        // that follows only covers the UI.
        ProfileTestData.idleUntil(() -> new TrackerDatabaseProcessor().getNotSyncedSessionsCount() == 0);
        ProfileTestData.idleUntil(() -> syncButton.getVisibility() == View.GONE);
        // The list is then rebuilt from the same intent so its adapter loads again after the
        // upload and the summary download.
        assertEquals(true, new DownloadSeasonSummaryManager().downloadSeasonSummary());
        list = Robolectric.buildActivity(ProfileSessionListActivity.class, next).setup().get();
        ListView reloaded = list.findViewById(R.id.listSessions);
        ProfileTestData.idleUntil(() -> reloaded.getAdapter() != null);
        assertEquals(View.GONE, row(reloaded, Tracker.class).findViewById(R.id.sync_status_TextView).getVisibility());
        View season = row(reloaded, com.ralnetra.android.maptox.models.SeasonSummary.class);
        assertNotNull(season);
        // The season totals follow from the single ridden day: 25 km, 1 snow day and 30 points.
        assertEquals("25 km", ((TextView) season.findViewById(R.id.season_distance_result_value)).getText().toString());
        assertEquals("1", ((TextView) season.findViewById(R.id.season_snowdays_result_value)).getText().toString());
        assertEquals("30", ((TextView) season.findViewById(R.id.season_points_result_value)).getText().toString());

        // a tap on the day opens its details
        int position = position(reloaded, Tracker.class);
        // The row view, its position and the adapter's id are passed as a real tap would pass them
        // to the item click listener.
        reloaded.performItemClick(row(reloaded, Tracker.class), position, reloaded.getAdapter().getItemId(position));
        Intent details = ProfileTestData.nextStarted(list, ProfileSessionInfoActivity.class);
        ProfileSessionInfoActivity info = Robolectric.buildActivity(ProfileSessionInfoActivity.class, details).setup().get();
        // The points view is checked for null first, because the info screen may not have attached
        // it yet.
        ProfileTestData.idleUntil(() -> info.findViewById(R.id.points_result_value) != null
                && "30".equals(((TextView) info.findViewById(R.id.points_result_value)).getText().toString()));
        assertEquals("2", ((TextView) info.findViewById(R.id.pins_result_value)).getText().toString());
        // the day's map draws the day's track
        Fragment mapFragment = info.getSupportFragmentManager().findFragmentById(R.id.map_placeholder);
        // The map sits in a SupportMapFragment nested inside the placeholder fragment, so it is
        // found through the child fragment manager.
        GoogleMap map = ((SupportMapFragment) mapFragment.getChildFragmentManager().findFragmentById(R.id.map_fragment_holder)).getMap();
        ProfileTestData.idleUntil(() -> !map.getPolylines().isEmpty());
        // Three points, matching the three TrackerPoints that rideDay appends to the tracker.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
    }

    /**
     * Returns the first adapter index whose item is an instance of the given class, or -1 when
     * there is none.
     */
    private static int position(ListView listView, Class<?> item) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.isInstance(adapter.getItem(i))) return i;
        }
        return -1;
    }

    private static View row(ListView listView, Class<?> item) {
        int position = position(listView, item);
        // Returns null when no item of that class exists; only the season row is asserted non-null
        // before use.
        return position < 0 ? null : listView.getAdapter().getView(position, null, listView);
    }
}
