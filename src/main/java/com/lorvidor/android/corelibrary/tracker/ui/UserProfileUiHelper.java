/*
 * Fills a five-field session summary. setSessionOverViewLabels sets fixed titles and left icons,
 * and setOverViewData writes the matching values from a TrackerStatistics record read by column
 * key. The two methods must get the views in the same positional order, or labels and values will
 * not line up. Distance, altitude and speed go through formatters that use HALF_UP rounding and
 * append a localized unit; time is delegated to DateHelper.
 */
package com.lorvidor.android.corelibrary.tracker.ui;

import android.content.Context;
import android.widget.TextView;

import com.lorvidor.android.corelibrary.database.models.TrackerStatistics;
import com.lorvidor.android.corelibrary.utils.DateHelper;
import com.ralnetra.android.maptox.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class UserProfileUiHelper {

	public static void setSessionOverViewLabels(TextView viewLeftUp, TextView viewMiddleUp, TextView viewRightUp, TextView viewLeftDown, TextView viewMiddleDown) {
		viewLeftUp.setText(R.string.core_lib_kmDistance);
		viewMiddleUp.setText(R.string.altitude_capital);
		viewRightUp.setText(R.string.core_lib_altitude_up);
		viewLeftDown.setText(R.string.core_lib_topSpeed);
		viewMiddleDown.setText(R.string.skidays);

		// The zeros mean no drawable on top, right or bottom, so only the left icon is set.
		viewLeftUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.core_lib_icon_tracker_full_km, 0, 0, 0);
		viewMiddleUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.core_lib_icon_tracker_full_altitude, 0, 0, 0);
		viewRightUp.setCompoundDrawablesWithIntrinsicBounds(R.drawable.core_lib_icon_icon_tracker_altitude_lift, 0, 0, 0);
		viewLeftDown.setCompoundDrawablesWithIntrinsicBounds(R.drawable.core_lib_icon_tracker_top_speed, 0, 0, 0);
		// This fifth view is the one setOverViewData fills with total time.
		viewMiddleDown.setCompoundDrawablesWithIntrinsicBounds(R.drawable.core_lib_icon_tracker_time_gray, 0, 0, 0);
	}

	public static void setOverViewData(TrackerStatistics trackerSummary, TextView viewLeftUp, TextView viewMiddleUp, TextView viewRightUp, TextView viewLeftDown, TextView viewMiddleDown, Context context) {
		// A null summary writes zero values, so the views never keep older text. The distance
		// view, for example, shows "0.0" plus the kilometer unit.
		if (trackerSummary == null) {
			setDistance(viewLeftUp, 0.0, context);
			setAltitude(viewMiddleUp, 0.0, context);
			setAltitude(viewRightUp, 0.0, context);
			setSessionOverViewSpeed(viewLeftDown, 0.0, context);
			setTime(viewMiddleDown, 0, context);
		} else {
			// The keys are column names on the statistics model. The middle view gets total
			// altitude and the right view gets altitude up.
			setDistance(viewLeftUp, trackerSummary.getDouble("tracker_statistics_distance_total"), context);

			setAltitude(viewMiddleUp, trackerSummary.getDouble("tracker_statistics_altitude_total"), context);
			setAltitude(viewRightUp, trackerSummary.getDouble("tracker_statistics_altitude_up"), context);
			setSessionOverViewSpeed(viewLeftDown, trackerSummary.getDouble("tracker_statistics_top_speed"), context);
			setTime(viewMiddleDown, trackerSummary.getLong("tracker_statistics_total_time"), context);
		}
	}

	/**
	 * With one fraction digit and HALF_UP, an exact 12.25 becomes "12.3"; DecimalFormat's default
	 * HALF_EVEN would give "12.2".
	 */
	private static void setDistance(TextView textView, double value, Context context) {
		DecimalFormat formatDecimal = new DecimalFormat(TrackerEnumTiles.DECIMAL_ONE_FRACTION_DIGIT);
		formatDecimal.setRoundingMode(RoundingMode.HALF_UP);
		textView.setText(formatDecimal.format(value) + " " + context.getResources().getString(R.string.core_lib_shortUnitKilometer));
	}

	private static void setAltitude(TextView textView, double value, Context context) {
		// The "##" pattern drops all fractions and has no grouping separator, so 1234.5 becomes
		// "1235" here.
		DecimalFormat formatDecimal = new DecimalFormat(TrackerEnumTiles.DECIMAL_FORMAT_NO_FRACTION);
		formatDecimal.setRoundingMode(RoundingMode.HALF_UP);
		textView.setText(formatDecimal.format(value) + " " + context.getResources().getString(R.string.core_lib_shortUnitMeter));
	}

	/**
	 * Public, unlike the other formatters. It uses the same whole-number rounding as altitude, but
	 * with the km/h unit.
	 */
	public static void setSessionOverViewSpeed(TextView textView, double speed, Context context) {
		DecimalFormat formatDecimal = new DecimalFormat(TrackerEnumTiles.DECIMAL_FORMAT_NO_FRACTION);
		formatDecimal.setRoundingMode(RoundingMode.HALF_UP);

		textView.setText(formatDecimal.format(speed) + " " + context.getResources().getString(R.string.core_lib_shortUnitKilometerPerHours));
	}

	/**
	 * The value is in milliseconds. The localized hour unit is passed in so DateHelper can build
	 * the whole displayed string.
	 */
	private static void setTime(TextView textView, long milliseconds, Context context) {
		String unit = context.getResources().getString(R.string.core_lib_shortUnitHour);
		String formattedTime = DateHelper.getFormattedTime(milliseconds, unit);
		textView.setText(formattedTime);
	}
}
