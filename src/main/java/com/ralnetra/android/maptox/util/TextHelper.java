package com.ralnetra.android.maptox.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A class for helping people get text resources like String convertions, trimer, encoder, etc.
 */
public final class TextHelper {

    /**
     * A {@link java.text.SimpleDateFormat} that uses the following format string: HH:mm
     */
    private static SimpleDateFormat sSimpleDateTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * A {@link java.text.SimpleDateFormat} that uses the following format string: dd.MM.yyyy | HH:mm
     */
    private static SimpleDateFormat sSimpleDateSeparatorFormat = new SimpleDateFormat("dd.MM.yyyy | HH:mm ",
            Locale.getDefault());
    /**
     * A {@link java.text.SimpleDateFormat} that uses the following format string: dd.MM.yyyy HH:mm
     */
    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

    /**
     * This trims a string without any trouble.<br>
     * 
     * @param string          the string to be trimmed
     * @param trimValue       what to trim from the string
     *
     * @return The trimmed string.
     */
    public static String trim(String string, String trimValue) {

        // Removes whole repeated occurrences of trimValue from both ends. For example,
        // trim("--ab--", "-") gives "ab". A null string returns "", and an empty trimValue returns
        // the string unchanged.
        String length=string;
        if (string == null)
        	string = "";
        else if (trimValue.length() == 0){}
        else {
            int begin = 0, end = length.length();
            int l = trimValue.length();
            // Removal works in whole-token steps. For example, "---" trimmed with "--" removes one
            // token from the front and leaves "-".
            while ((begin + l <= end) && (length.substring(begin, begin + l).equals(trimValue)))
                begin += l;
            // The begin + l <= end guard stops the back pass from reusing characters the front
            // pass already removed.
            while ((begin + l <= end) && (length.substring(end - l, end).equals(trimValue)))
                end -= l;
            string = length.substring(begin, end);
           }
        
        return string;
   }
    
    /**
     * This converts a string to an integer.<br>
     * 
     * @param string          the string to be converted
     *
     * @return The integer value of the string or 0 if an error happened.
     */
    public static int getStringAsInteger(String string) {
        int result = 0;
        try {
            // Integer.valueOf rejects surrounding spaces, decimals and null, so " 1", "1.5" and
            // null all yield 0.
            result = Integer.valueOf(string);
        } catch (Exception e) { /* Do nothing, just assume 0 */ }
        return result;
    }

    /**
     * This converts a string to boolean.<br>
     * 
     * @param string          the string to be converted
     *
     * @return boolean
     */
    public static boolean getStringAsBoolean(String string) {
        boolean result = false;

        // Only positive integers count as true; "true" parses to 0 and gives false.
        int value = getStringAsInteger(string);
        if (value > 0)
            result = true;

        return result;
    }

    /**
     * Format the given time in the "HH:mm" simple date format.
     * @param time the time
     * @return The formatted time in the right string format.
     * @see #sSimpleDateTimeFormat for the pattern in detail
     */
    public static String getFormattedTime(long time) {
        // The time is epoch milliseconds and is shown in the device's default time zone.
        String formattedTime = sSimpleDateTimeFormat.format(new Date(time));
        return formattedTime;
    }

    /**
     * Format the given time in the "dd.MM.yyyy | HH:mm" simple date format.
     * @param time          the time
     * @return The formatted time in the right string format.
     * @see #sSimpleDateSeparatorFormat for the pattern in detail
     */
    public static String getFormattedSeparatorDate(long time) {
        // The pattern ends with a space, so the output always has a trailing space.
        String formattedTime = sSimpleDateSeparatorFormat.format(new Date(time));
        return formattedTime;
    }
    
    /**
     * Format the given time in the "dd.MM.yyyy HH:mm" simple date format.
     * 
     * @param time          the time
     * @return The formatted time in the right string format.
     * @see #sSimpleDateFormat for the pattern in detail
     */
    public static String getFormattedDate(long time) {
        String formattedDate = sSimpleDateFormat.format(new Date(time));
        return formattedDate;
    }
    
     /**
     * Formats the argument value with two decimal places, rounding half up.
     * @param distance the value to be formatted 
     * @return the formatted string
     */
    public static String getFormattedDouble(double distance) {
    	// For example, 1.5 gives "1.50" and 0.125 gives "0.13". The decimal separator follows the
    	// default locale, so some locales give "0,13".
    	DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    	String formattedString = decimalFormat.format(distance);
    	return formattedString;
    }
    
    /**
     * Precision and rounding are set entirely by the caller's format.
     */
    public static String getPointPrecision(DecimalFormat DD, double number) {
        return DD.format(number);
    }
}
