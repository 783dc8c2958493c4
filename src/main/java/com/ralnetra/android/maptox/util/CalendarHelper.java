package com.ralnetra.android.maptox.util;

import com.ralnetra.android.maptox.models.Adventure;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureModel;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarHelper {

    /**
     * Compare with Current Date with another date and returns difference in number of dates.
     * (Note: Currently works only until date difference for today and tomorrow, because we need
     * only comparison between those two dates).
     */
    public static long compareWithCurrentDate(long secondDate) {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);

        Date date2 = new Date(secondDate);
        calendar.setTime(date2);

        int day2 = calendar.get(Calendar.DAY_OF_YEAR);
        // Difference between the local midnights of both dates in device time. If today is day 100
        // and the given date is day 101, this gives 1.
        return Math.round((getTimestampForbegginigOfTheDay(false, secondDate)
                - getTimestampForbegginigOfTheDay(false)) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Compare with Current Date with another date and returns difference between those two dates.
     */
    public static long compareWithCurrentTime(long secondDate) {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();
        // Positive when secondDate lies in the past.
        return currentTime - secondDate;
    }

    public static long getTimestampForbegginigOfTheDay() {
        return getTimestampForbegginigOfTheDay(false);
    }

    /*
    Check if timestamp and current time are the same date (without computing timezone difference)
     */
    public static boolean isSameDateAsToday(long timestamp) {
        long timestampForBegginingOfTheDay = getTimestampForbegginigOfTheDay();
        long currentTime = System.currentTimeMillis();
        long timeForCurrentTimeDiff = currentTime - timestampForBegginingOfTheDay;
        long timestampDiff = timestamp - timestampForBegginingOfTheDay;

        // Both offsets from local midnight must fall strictly between 0 and 86400000 ms, so a
        // timestamp exactly at midnight returns false.
        if (timeForCurrentTimeDiff > 0 && timeForCurrentTimeDiff / 86400000L < 1
                && timestampDiff > 0 && timestampDiff / 86400000L < 1) {
            return true;
        }

        return false;
    }

    /**
     * Returns timestamp for begging of the day in specified timezone
     *
     * @param isUTC - specify to return timestamp for UTC timezone or for specific Device timezone
     * @return timestamp for begging of the day in UTC or device timezone
     */
    public static long getTimestampForbegginigOfTheDay(boolean isUTC) {
        Calendar calendar = Calendar.getInstance();

        if (isUTC) {
            TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
            // The zone is switched after the current instant is taken, so the fields are
            // recomputed in UTC. At 01:00 on the 5th in UTC+2, this yields 00:00 UTC on the 4th.
            calendar.setTimeZone(timeZoneUTC);
        }

        calendar.set(Calendar.HOUR, 0);
        // Set after HOUR, so HOUR_OF_DAY wins and afternoon times also reset to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Returns timestamp for begging of the day in specified timezone
     *
     * @return timestamp for begging of the day in UTC or device timezone
     */
    public static long getTimestampForbegginigOfTheDay(boolean isUTC, long time) {
        // Same as the overload above, but for the given instant instead of now.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        if (isUTC) {
            TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
            calendar.setTimeZone(timeZoneUTC);
        }

        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public static int getHourOfTheDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getRemainingTimeInDays(long currentTime, long endTime) {
        int remainingTime = 0;

        if (endTime > currentTime) {
            // Truncates to whole days: 36 hours left gives 1, and an ended or equal time gives 0.
            remainingTime = (int) TimeUnit.MILLISECONDS
                    .toDays(endTime - currentTime);
        }

        return remainingTime;
    }

    public static boolean isContestRunning(Contest contest) {
        // Anything ending at or after today's UTC midnight counts as running, including items that
        // end earlier on the same day.
        return getTimestampForbegginigOfTheDay(true) <= contest.getEndsAt();
    }

    public static boolean isAdventureRunning(Adventure adventure) {
        return getTimestampForbegginigOfTheDay(true) <= adventure.getEndsAt();
    }

    public static boolean isAdventureRunning(AdventureModel adventure) {
        return getTimestampForbegginigOfTheDay(true) <= adventure.getEndsAt();
    }
}
