package com.ralnetra.android.maptox.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.ui.tracker.TrackerSlidingActivity;

import com.parse.ParseReset;

import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A rider who rode a day and collected pins opens the profile from the sliding menu. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void profileShowsPointsPinsAndLastPin() throws Exception {
        ProfileTestData.downloadBaseData();
        ProfileTestData.registerAndLogIn("anna@sample.example");
        ProfileTestData.rideDay(1, 25, 45);

        TrackerSlidingActivity tracker = Robolectric.buildActivity(TrackerSlidingActivity.class).setup().get();
        ProfileTestData.idleUntil(() -> !SessionManager.isSyncInProgress());
        View menu = ProfileTestData.menu(tracker);
        menu.findViewById(R.id.your_profile).performClick();
        Intent next = ProfileTestData.nextStarted(tracker, UserProfileActivity.class);

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, next).setup().get();
        TextView pins = profile.findViewById(R.id.pins_result_value);
        ProfileTestData.idleUntil(() -> pins.getText().length() > 0);
        // pins 101 (10 points) and 102 (20 points): 25 km at 45 km/h, an hour
        assertEquals("2", pins.getText().toString());
        assertEquals("30", text(profile, R.id.points_result_value));
        assertEquals("0", text(profile, R.id.coupons_result_value));
        assertEquals("Anna Berg", text(profile, R.id.user_name));
        assertEquals("Mountainbiker, Other country", text(profile, R.id.user_description));
        assertEquals("25.0 km", text(profile, R.id.slope_result_value));
        assertEquals("45 km/h", text(profile, R.id.altitude_result_value));
        assertEquals("1:00 h", text(profile, R.id.peak_result_value));
        // the last pin collected, in the area of the day: both global pins come from one check, a
        // millisecond apart at most
        assertTrue(Set.of("Speedster", "Long Ride").contains(text(profile, R.id.pin_name)));
        assertEquals("Alpenpark", text(profile, R.id.resort_text));
        // the day went up with the sync the tracker started: no badge
        assertEquals(View.GONE, profile.findViewById(R.id.profile_show_session_count).getVisibility());
    }

    private static String text(UserProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
