/*
 * Follows a logged-in rider who rides into an area that has a contest and a quest, and checks the
 * notification dialog the tracker shows. The contests screen is opened first so that the session
 * holds the local contests. The threads named in Riders.join are waited for before locations are
 * fed to ResortFinder. Joining the contest and opening the quest must record both ids as notified
 * in the profile database, and re-entering the area must then show no dialog. The fragment is
 * looked up by its tag each time, so a closed dialog reads as null.
 */
package com.ralnetra.android.maptox.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.Riders;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.manager.ResortFinder;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.ui.contests.ContestOverviewActivity;
import com.ralnetra.android.maptox.ui.contests.RiderSession;
import com.ralnetra.android.maptox.ui.quests.QuestInfoActivity;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import java.util.List;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A rider who rides into the Alpenpark is told of its contest and quest; joining the contest
 * and opening the quest mark them as notified, so entering again tells nothing more.
 */
@RunWith(RobolectricTestRunner.class)
public class ContestNotificationFragmentTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void enteringAreaNotifiesContestAndQuestOnce() throws Exception {
        RiderSession.register("cleo@rider.example", "Cleo");
        TrackerSlidingActivity tracker = RiderSession.open(TrackerSlidingActivity.class, RiderSession.logIn("cleo@rider.example"));
        // Waits for the full sync and the quest download to finish, so the area's quest is known
        // before the ride.
        Riders.join("fullSyncThread");
        Riders.join("DownloadQuestsManager");
        // the contests screen keeps the local contests in the session; back to the tracker
        RiderSession.menu(tracker).findViewById(R.id.contest).performClick();
        ContestOverviewActivity overview = RiderSession.openOverNetwork(ContestOverviewActivity.class, shadowOf(tracker).getNextStartedActivity());
        // The local contests stay null until the download has delivered them.
        RiderSession.idleUntil(() -> SessionManager.getLocalContests() != null);
        Riders.join("DownloadContestManager");
        // A short idle lets results posted by the contest download thread run on the main looper
        // before the screen is left.
        RiderSession.idleFor(200);
        RiderSession.menu(overview).findViewById(R.id.tracker_button).performClick();

        // These coordinates lie in the area of contest 502 and quest 201 from the seed data.
        ride(47.25, 11.4);
        RiderSession.idleUntil(() -> notification(tracker) != null);
        ListView list = notification(tracker).getDialog().findViewById(R.id.notifications_listview);
        // row 0 is the header: the contest comes before the quest
        Contest contest = (Contest) list.getAdapter().getItem(1);
        assertEquals(502, contest.getId());
        assertEquals(201, ((com.ralnetra.android.maptox.models.Quest) list.getAdapter().getItem(2)).getId());

        View contestRow = list.getAdapter().getView(1, null, list);
        contestRow.findViewById(R.id.join_contest_button).performClick();
        // The join runs in the background; once the row's contest has an own participation, a
        // freshly built row view shows the joined text.
        RiderSession.idleUntil(() -> ((Contest) list.getAdapter().getItem(1)).getOwnParticipation() != null);
        View joinedRow = list.getAdapter().getView(1, null, list);
        assertEquals(tracker.getString(R.string.joined), ((TextView) joinedRow.findViewById(R.id.join_contest_button_text)).getText().toString());

        // On the quest row the open button starts the quest's info screen with its id.
        list.getAdapter().getView(2, null, list).findViewById(R.id.open_contest_button).performClick();
        Intent quest = shadowOf(tracker).getNextStartedActivity();
        assertEquals(QuestInfoActivity.class.getName(), quest.getComponent().getClassName());
        assertEquals(201, quest.getIntExtra("quest_id", 0));
        int userId = new SharedPreferencesManager().getLastUserId();
        // The notified quest ids are stored after the click, so the test waits until they can be
        // read.
        RiderSession.idleUntil(() -> new ProfileDatabaseProcessor().getNotifiedQuestIds(userId) != null);
        assertEquals(List.of(502), new ProfileDatabaseProcessor().getNotifiedContestsIds(userId));
        assertEquals(List.of(201), new ProfileDatabaseProcessor().getNotifiedQuestIds(userId));

        // close, leave the area and come back: nothing new to tell
        notification(tracker).getDialog().findViewById(R.id.close_button).performClick();
        RiderSession.idleUntil(() -> notification(tracker) == null);
        // Riding to a point outside the area and back makes the second fix a new entry; the stored
        // notified ids must keep the dialog from showing.
        ride(46.5, 9.0);
        ride(47.25, 11.4);
        // Two seconds gives a late notification time to appear before the null check.
        RiderSession.idleFor(2_000);
        assertNull(notification(tracker));
    }

    /**
     * Builds a GPS fix stamped with the current time and runs the resort lookup on it directly, as
     * a location update would.
     */
    private static void ride(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        new ResortFinder(location).findResort();
    }

    /**
     * Returns null while no notification is shown; the idle conditions above rely on this.
     */
    private static ContestNotificationFragment notification(TrackerSlidingActivity tracker) {
        return (ContestNotificationFragment) tracker.getSupportFragmentManager().findFragmentByTag("contest_notification_fragment_tag");
    }
}
