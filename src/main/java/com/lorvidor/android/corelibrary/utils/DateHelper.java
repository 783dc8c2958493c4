/*
 * Formats durations as H:MM text; both methods are static and synchronized on the class.
 */
package com.lorvidor.android.corelibrary.utils;

public class DateHelper {

    public static final double MIN_VISIBLE_MINUTES_VALUE = 60;

    public static synchronized String getFormattedMinutes(double time) {
        if ((time <= 0) || (time >= MIN_VISIBLE_MINUTES_VALUE)) {
            return "0";
        } else {
            int integer = (int) time;

            // Hundredths of a minute scaled by 0.6 give seconds: 2.5 gives 50.0 and then 30, so
            // "2:30"; values outside 0 to 60 give "0".
            double doubleValue = (time * 100) % 100;
            int decimal = (int) (0.6 * doubleValue);

            return integer + ":" + String.format("%02d", decimal);
        }
    }

    public static synchronized String getFormattedTime(long diff, String hour) {
        long restTime = 0, rest_min = 0;

        if(diff!=0)
        {
            restTime = diff / (60 * 60 * 1000);

            long rest = diff - restTime * (60 * 60 * 1000);
            rest_min = (int) (rest / (1000 * 60));
            // Rounds up when more than 30 s remain: 3,599,950 ms gives 59 min plus 59,950 ms,
            // which rounds to 60 and carries over to "1:00".
            if ((rest % (1000 * 60)) > 30 * 1000)
                rest_min = rest_min + 1;
            if (rest_min == 60) {
                restTime = restTime + 1;
                rest_min = 0;
            }

        }

        StringBuilder timeValue = new StringBuilder();
        timeValue.append(restTime);
        timeValue.append(":");
        if (rest_min < 10) {
            timeValue.append("0");
        }
        timeValue.append(rest_min);
        timeValue.append(" ").append(hour);

        return timeValue.toString();
    }
}
