/*
 * Logs a rider in after the base data download and rides one day that collects two pins of the
 * "other" category. It then checks how the logbook lists collected and missing pins by category.
 * The profile menu opens the logbook overview, whose rows are flattened into their visible texts
 * by the two texts helpers. Tapping the peak category's footer must start the pins screen for
 * category "peak", which lists the two uncollected peak pins under its header.
 */
package com.ralnetra.android.maptox.ui.logbook;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.ui.profile.ProfileTestData;
import com.ralnetra.android.maptox.ui.profile.UserProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The logbook by category after a day that collected two "other" pins and no peak. */
@RunWith(RobolectricTestRunner.class)
public class LogbookOverviewActivityTest {

    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    @Test
    public void logbookShowsCollectedAndMissingPinsByCategory() throws Exception {
        ProfileTestData.downloadBaseData();
        ProfileTestData.registerAndLogIn("dora@sample.example");
        ProfileTestData.rideDay(1, 25, 45);

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        ProfileTestData.menu(profile).findViewById(R.id.logbook).performClick();
        Intent next = ProfileTestData.nextStarted(profile, LogbookOverviewActivity.class);
        LogbookOverviewActivity overview = Robolectric.buildActivity(LogbookOverviewActivity.class, next).setup().get();
        ListView list = overview.findViewById(R.id.listPins);
        // Waiting for the peak footer's text also ensures the adapter is set and the peak section
        // is built.
        ProfileTestData.idleUntil(() -> list.getAdapter() != null && texts(list).contains("There are 2 Peaks pins to collect."));
        List<String> overviewTexts = texts(list);
        // collected "other" pins listed under their header, the peaks not collected yet
        // Both pins are global, so one check collects them, newest first; they may be a millisecond apart.
        assertEquals(List.of("Other pins", "You have collected 2 of 2 Other pins."), overviewTexts.subList(0, 2));
        // The two collected pins are compared as a set because they may share a timestamp, which
        // leaves their order open.
        assertEquals(Set.of("Speedster", "Long Ride"), Set.copyOf(overviewTexts.subList(2, 4)));
        // The peak section is found by its header text, so the check does not depend on how many
        // rows come before it.
        assertEquals(List.of("Peaks pins", "You have collected 0 of 2 Peaks pins.", "You have not collected any Peaks pins yet."),
                overviewTexts.subList(overviewTexts.indexOf("Peaks pins"), overviewTexts.indexOf("Peaks pins") + 3));

        View peakFooter = null;
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Several rows have a footer box; the peak footer is the one whose texts give the peak
            // count. If none matches, peakFooter stays null and the click below throws.
            if (row.findViewById(R.id.logbook_footer_box) != null && texts(row).contains("There are 2 Peaks pins to collect.")) peakFooter = row;
        }
        peakFooter.findViewById(R.id.logbook_footer_box).performClick();
        Intent peaks = ProfileTestData.nextStarted(overview, LogbookPinsActivity.class);
        assertEquals("peak", peaks.getStringExtra("category"));

        LogbookPinsActivity category = Robolectric.buildActivity(LogbookPinsActivity.class, peaks).setup().get();
        ListView pins = category.findViewById(R.id.listPins);
        ProfileTestData.idleUntil(() -> pins.getAdapter() != null);
        assertEquals(List.of("Peaks pins", "You have collected 0 of 2 Peaks pins.", "Alpenpark Summit", "Seeberg Lake"), texts(pins).subList(0, 4));
        // The screen's window shows the category title "Peaks Pins", which is capitalised
        // differently from the list header.
        assertEquals(true, texts(category.getWindow().getDecorView()).contains("Peaks Pins"));
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        return texts;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible text views count, and groups are walked depth-first in child order, so the
        // texts keep the on-screen order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
