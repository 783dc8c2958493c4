/*
 * Formats epoch times and Date objects as text in device time or UTC, and parses text back to
 * epoch milliseconds, extending a library DateHelper. Two shared SimpleDateFormat instances are
 * given a new pattern on every call, so each method is static synchronized on the class lock,
 * which keeps one call's pattern from being used by another. Formatting failures give an empty
 * string; ISO parse failures give 0.
 */
package com.ralnetra.android.maptox.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateHelper extends com.lorvidor.android.corelibrary.utils.DateHelper {

    /**
     * Starts with an empty pattern because every user applies its own first; this one keeps the
     * default time zone.
     */
    private final static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("", Locale.getDefault());
    /**
     * Each user sets this formatter to UTC before formatting or parsing.
     */
    private final static SimpleDateFormat sSimpleDateFormatUTC = new SimpleDateFormat("", Locale.getDefault());

    public synchronized static String convertEpochToLocalHumanDate(String format, long timeInMilis) {
        Date date = new Date(timeInMilis);

        return convertDateToHumanDate(format, date);
    }

    /**
     * applyLocalizedPattern reads the pattern in the default locale's localized pattern
     * characters; any exception, such as an invalid pattern, is swallowed and "" is returned.
     */
    public synchronized static String convertDateToHumanDate(String format, Date date) {
        String convertedDate = "";

        try {
            sSimpleDateFormat.applyLocalizedPattern(format);

            convertedDate = sSimpleDateFormat.format(date);

        } catch (Exception e) {
            /**
             * ignore and return ""
             */
        }

        return convertedDate;
    }

    public synchronized static String convertDateToHumanDateUTC(String format, Date date) {
        String convertedDate = "";

        try {
            sSimpleDateFormatUTC.applyLocalizedPattern(format);
            sSimpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            convertedDate = sSimpleDateFormatUTC.format(date);

        } catch (Exception e) {
            /**
             * ignore and return ""
             */
        }

        return convertedDate;
    }

    /**
     * Rounds half up to the minute: 12:34:30.000 becomes 12:35:00.000 and 12:34:29.999 becomes
     * 12:34:00.000.
     */
    public synchronized static long toNearestWholeMinute(long timeInMillis) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeInMillis);
        if (calendar.get(Calendar.SECOND) >= 30) {
            calendar.add(Calendar.MINUTE, 1);
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public synchronized static String convertEpochToHumanDateLocal(String format, long timeInMilis) {
        String convertedDate = "";

        try {
            Date date = new Date(timeInMilis);
            sSimpleDateFormat.applyLocalizedPattern(format);

            convertedDate = sSimpleDateFormat.format(date);
        } catch (Exception e) {
            /**
             * ignore and return ""
             */
        }

        return convertedDate;
    }

    public synchronized static String convertEpochToHumanDateUTC(String format, long timeInMilis) {
        String convertedDate = "";

        try {
            Date date = new Date(timeInMilis);
            sSimpleDateFormatUTC.applyLocalizedPattern(format);
            sSimpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            convertedDate = sSimpleDateFormatUTC.format(date);
        } catch (Exception e) {
            /**
             * ignore and return ""
             */
        }

        return convertedDate;
    }

    /**
     * An empty or null date gives 0 without parsing; text the given pattern cannot parse is
     * retried as an ISO 8601 string.
     */
    public synchronized static long convertStringDateToEpoch(String format, String date) {
        long timeInMilis = 0;

        if (TextUtils.isEmpty(date)) {
            return timeInMilis;
        }

        try {
            sSimpleDateFormatUTC.applyLocalizedPattern(format);
            sSimpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeInMilis = sSimpleDateFormatUTC.parse(date).getTime();
        } catch (ParseException e) {
            timeInMilis = fromISODateString(date);
        }

        return timeInMilis;
    }

    public synchronized static long fromISODateString(String isoDateString) {
        long timeInMilis = 0;

        try {
            // The greedy match removes the last colon that has two characters after it, turning a
            // zone such as +01:00 into +0100, which the Z pattern letter reads.
            String customISODateString = isoDateString.replaceFirst("(.*):(..)", "$1$2");
            // Fractional seconds are cut to three digits so they are read as milliseconds.
            customISODateString = customISODateString.replaceFirst("(\\.\\d{3})\\d+", "$1");

            // A string lacking the fraction or the zone does not match this pattern, and the
            // method then returns 0.
            sSimpleDateFormatUTC.applyLocalizedPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ");
            sSimpleDateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

            timeInMilis = sSimpleDateFormatUTC.parse(customISODateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return timeInMilis;

    }

}
