/*
 * Builds the text for sharing a tracked session from a TrackerStatistics: it formats distance,
 * altitude up, top speed and total time with their unit strings, then fills them and a pin count
 * into one string resource.
 */
package com.lorvidor.android.corelibrary.share;

import android.content.Context;

import com.lorvidor.android.corelibrary.database.models.TrackerStatistics;
import com.lorvidor.android.corelibrary.tracker.ui.TrackerEnumTiles;
import com.lorvidor.android.corelibrary.utils.DateHelper;
import com.ralnetra.android.maptox.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Builds the text that is posted when a user shares a tracked session.
 */
public class SessionShare {

    /**
     * The arguments are passed in placeholder order: distance, altitude up, top speed, total time,
     * then pinCount as given.
     */
    public static String getShareText(TrackerStatistics statistics, int pinCount, Context context) {
        DecimalFormat oneDigit = new DecimalFormat(TrackerEnumTiles.DECIMAL_ONE_FRACTION_DIGIT);
        // HALF_UP replaces DecimalFormat's default half-even rounding, so a tie at the last shown
        // digit rounds up; for example, 2.5 with no fraction digits gives "3" instead of "2".
        oneDigit.setRoundingMode(RoundingMode.HALF_UP);
        DecimalFormat noDigit = new DecimalFormat(TrackerEnumTiles.DECIMAL_NO_FRACTION_DIGIT);
        noDigit.setRoundingMode(RoundingMode.HALF_UP);

        // Each number is followed by a space and its short unit string. The total time is
        // formatted by DateHelper with the hour unit, and pinCount is inserted unformatted.
        return context.getString(R.string.core_lib_share_session_text,
                oneDigit.format(statistics.getDistanceTotal()) + " " + context.getString(R.string.core_lib_shortUnitKilometer),
                noDigit.format(statistics.getAltitudeUp()) + " " + context.getString(R.string.core_lib_shortUnitMeter),
                noDigit.format(statistics.getTopSpeed()) + " " + context.getString(R.string.core_lib_shortUnitKilometerPerHours),
                DateHelper.getFormattedTime(statistics.getTotalTime(), context.getString(R.string.core_lib_shortUnitHour)),
                pinCount);
    }
}
