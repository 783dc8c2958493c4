/*
 * Builds the form-encoded body for uploading one recorded tracker as ContentValues with
 * "record[...]" keys. getUrlEncodedForm takes the tracker's first related statistics row and
 * writes its values through setStatisticsValues. It then adds the area id and the UTC start and
 * end times. Last, it writes one lat/long/alt/time group per related tracker point, with keys
 * built by getTrackerPointKey. When points exist but every statistic sent is zero, an error report
 * is queued and the points are still added.
 */
package com.ralnetra.android.maptox.util;

import android.content.ContentValues;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put.AndroidErrorReport;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Helper for Tracker request operation
 */
public class TrackerRequestHelper {

    /**
     * Method to fill in content values
     *
     * @param trackerRow source row
     * @return url encoded form
     */
    public static ContentValues getUrlEncodedForm(Tracker trackerRow) {
        // Null is returned only for a null tracker; a tracker without statistics gets an empty
        // form back.
        ContentValues urlEncodedForm = null;
        if (trackerRow != null) {
            urlEncodedForm = new ContentValues();
            long trackerId = trackerRow.getTrackerId();
            List<TrackerStatistics> tracker_statisticses = trackerRow.getRelatedModelByName("tracker_statistics");
            if (tracker_statisticses != null && !tracker_statisticses.isEmpty()) {
                // Only the first statistics row is used, and any further rows are ignored.
                TrackerStatistics trackerStatisticsRow = tracker_statisticses.get(0);
                if (trackerStatisticsRow != null) {
                    // Statistics go in first, and their all-zero flag is kept for the check on
                    // tracker points below.
                    boolean isZerosSent = setStatisticsValues(trackerStatisticsRow, urlEncodedForm);
                    urlEncodedForm.put("record[area_id]", Integer.toString(trackerRow.getInt("tracker_session_id")));
                    String recordTimeStart = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", trackerStatisticsRow.getLong("tracker_statistics_start_time"));
                    urlEncodedForm.put("record[recorded_at]", recordTimeStart);
                    String recordTimeEnd = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", trackerStatisticsRow.getLong("tracker_statistics_end_time"));
                    urlEncodedForm.put("record[finished_at]", recordTimeEnd);
                    // US symbols with a forced '.' separator keep coordinates from being formatted
                    // with a comma in locales that use one.
                    DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols(Locale.US);
                    dfSymbols.setDecimalSeparator('.');
                    // The pattern keeps at most five fraction digits and drops trailing zeros;
                    // this format is passed to TextHelper.getPointPrecision for every point value.
                    DecimalFormat pointDecimalFormat = new DecimalFormat("#.#####", dfSymbols);
                    List<TrackerPoint> tracker_points = trackerRow.getRelatedModelByName("tracker_points");
                    if (tracker_points != null && !tracker_points.isEmpty()) {
                        // The report is only queued with saveEventually; building the request goes
                        // on either way.
                        if (isZerosSent) {
                            String errorReport = "There are trackers but zeros were sent";
                            AndroidErrorReport androidErrorReport = new AndroidErrorReport();
                            androidErrorReport.configure(MapsToSnowApplication.getAppContext());
                            androidErrorReport.setCustomErrorReport(errorReport);
                            androidErrorReport.setMethodName("com.ralnetra.android.maptox.util.TrackerRequestHelper#getUrlEncodedForm");
                            androidErrorReport.saveEventually();
                        }
                        if (tracker_points.size() == 1) {// a single point of another tracker is not sent
                            TrackerPoint firstPoint = tracker_points.get(0);
                            // A lone point is kept only if its tracker id matches this tracker; a
                            // null or foreign point returns the form with statistics and no track
                            // entries.
                            if (firstPoint == null || firstPoint.getLong("tracker_point_tracker_id") != trackerId) {
                                return urlEncodedForm;
                            }
                        }
                        // The list index becomes the track position, giving keys such as
                        // "record[track][0][lat]" for the first point.
                        for (int i = 0; i < tracker_points.size(); i++) {
                            TrackerPoint t = tracker_points.get(i);
                            String latKey = getTrackerPointKey(i, "][lat]");
                            String lngKey = getTrackerPointKey(i, "][long]");
                            String altKey = getTrackerPointKey(i, "][alt]");
                            String timeKey = getTrackerPointKey(i, "][time]");
                            urlEncodedForm.put(altKey, TextHelper.getPointPrecision(pointDecimalFormat, t.getDouble("tracker_point_altitude")));
                            urlEncodedForm.put(latKey, TextHelper.getPointPrecision(pointDecimalFormat, t.getDouble("tracker_point_latitude")));
                            urlEncodedForm.put(lngKey, TextHelper.getPointPrecision(pointDecimalFormat, t.getDouble("tracker_point_longitude")));
                            String time = DateHelper.convertEpochToHumanDateUTC("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", t.getLong("tracker_point_time"));
                            urlEncodedForm.put(timeKey, time);
                        }
                    }
                }
            }
        }

        return urlEncodedForm;
    }

    private static String getTrackerPointKey(int order, String param) {
        // The param has to supply the closing bracket; for example order 2 with "][alt]" gives
        // "record[track][2][alt]".
        return "record[track][" + order + param;
    }

    /**
     * Read statistics values and set to @urlEncodedForm
     *
     * @param trackerRow source row
     * @return true if all sent values are zero
     */
    public static boolean setStatisticsValues(TrackerStatistics trackerRow, ContentValues urlEncodedForm) {
        boolean isZerosSent;
        // Every value read here is also written to the form, and most of them feed the all-zero
        // check returned at the end.
        double altitude_ascended = trackerRow.getDouble(TrackerStatistics.AltitudeUpColumn());
        double altitude_descended = trackerRow.getDouble(TrackerStatistics.AltitudeDownColumn());
        double average_velocity = trackerRow.getDouble("tracker_statistics_avg_speed");
        urlEncodedForm.put("record[altitude_ascended]", Double.toString(altitude_ascended));
        urlEncodedForm.put("record[altitude_descended]", Double.toString(altitude_descended));
        urlEncodedForm.put("record[average_velocity]", Double.toString(average_velocity));
        // The snow app sends separate lift and slope distances and counts, while other apps send
        // only a total distance; the zero check follows the same split.
        if (SessionManager.isCurrentAppSnow()) {
            // Stored distances are multiplied by 1000 before sending, so a stored 2.5 is sent as
            // "2500.0".
            double distance_On_lift = trackerRow.getDouble("tracker_statistics_distance_lift") * 1000;
            urlEncodedForm.put("record[distance_on_lift]", Double.toString(distance_On_lift));
            double distance_On_slope = trackerRow.getDouble("tracker_statistics_distance_piste") * 1000;
            urlEncodedForm.put("record[distance_on_slope]", Double.toString(distance_On_slope));
            int lift_count = trackerRow.getInt("tracker_statistics_ridden_lifts");
            urlEncodedForm.put("record[lift_count]", Integer.toString(lift_count));
            int slope_count = trackerRow.getInt("tracker_statistics_ridden_pistes");
            urlEncodedForm.put("record[slope_count]", Integer.toString(slope_count));
            // In the snow branch, only the two distances count toward the zero check; the lift and
            // slope counts do not.
            isZerosSent = distance_On_lift == 0 && distance_On_slope == 0;
        } else {
            double distance_total = trackerRow.getDouble("tracker_statistics_distance_total") * 1000;
            urlEncodedForm.put("record[distance_total]", Double.toString(distance_total));
            isZerosSent = distance_total == 0;
        }
        // Integer division truncates, so a stored 1999 is sent as duration 1.
        long duration = trackerRow.getLong("tracker_statistics_total_time") / 1000;
        urlEncodedForm.put("record[duration]", Long.toString(duration));
        double maximum_altitude = trackerRow.getDouble("tracker_statistics_top_altitude");
        urlEncodedForm.put("record[maximum_altitude]", Double.toString(maximum_altitude));
        double maximum_velocity = trackerRow.getDouble("tracker_statistics_top_speed");
        urlEncodedForm.put("record[maximum_velocity]", Double.toString(maximum_velocity));
        // The result is true only when the branch distances and all six other values are zero; a
        // single nonzero value, such as duration 1, makes it false.
        isZerosSent = isZerosSent && altitude_ascended == 0 && altitude_descended == 0 && average_velocity == 0
                && maximum_altitude == 0 && maximum_velocity == 0 && duration == 0;
        return isZerosSent;
    }
}
