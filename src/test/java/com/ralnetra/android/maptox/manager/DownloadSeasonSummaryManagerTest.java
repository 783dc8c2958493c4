/*
 * Checks the season summary from start to finish: base data is downloaded, a rider registers and
 * rides two days, and SynchronizationManager uploads the records. DownloadSeasonSummaryManager
 * then fetches the summary and stores one SeasonSummary row, whose fields are compared with fixed
 * totals.
 */
package com.ralnetra.android.maptox.manager;

import static org.junit.Assert.assertEquals;

import com.ralnetra.android.maptox.database.SeasonSummaryDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.models.SeasonSummary;
import com.ralnetra.android.maptox.ui.profile.ProfileTestData;

import java.util.List;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The season summary sums the season's uploaded records: two rides on one day in two areas (the second collects Seeberg's area pin). */
@RunWith(RobolectricTestRunner.class)
public class DownloadSeasonSummaryManagerTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void seasonSumsTheUploadedDays() throws Exception {
        ProfileTestData.downloadBaseData();
        int userId = ProfileTestData.registerAndLogIn("emil@sample.example");
        ProfileTestData.rideDay(1, 25, 45);
        ProfileTestData.rideDay(2, 10, 50);
        // The two rides are local and not yet uploaded; the count drops to 0 only if
        // uploadUserData committed both.
        assertEquals(2, new TrackerDatabaseProcessor().getNotSyncedSessionsCount());
        new SynchronizationManager().uploadUserData();
        assertEquals(0, new TrackerDatabaseProcessor().getNotSyncedSessionsCount());

        // downloadSeasonSummary reports success as a boolean, and the stored rows are then read
        // back through the database processor rather than from the response.
        assertEquals(true, new DownloadSeasonSummaryManager().downloadSeasonSummary());
        List<SeasonSummary> summaries = new SeasonSummaryDatabaseProcessor().getSeasonSummaries();
        assertEquals(1, summaries.size());
        SeasonSummary season = summaries.get(0);
        // The row belongs to the id returned at registration, which ties the download to the
        // logged-in rider.
        assertEquals(userId, season.getInt("season_summary_user_id"));
        assertEquals(35000, season.getInt("season_summary_distance_total"));
        assertEquals(50, season.getInt("season_summary_top_speed"));
        // Both rides fall on one calendar day, so days is 1 although two records were uploaded.
        assertEquals(1, season.getInt("season_summary_days"));
        assertEquals(7200, season.getInt("season_summary_duration_total"));
        assertEquals(200, season.getInt("season_summary_altitude_total"));
        assertEquals(3, season.getInt("season_summary_awardings"));
        assertEquals(55, season.getInt("season_summary_points_total"));
    }
}
