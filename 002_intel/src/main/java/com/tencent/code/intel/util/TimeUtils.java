/*
 * Formats timestamps and durations given in milliseconds for display and logs.
 */
package com.tencent.code.intel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Local date and time of the timestamp, for example 2024-03-01 14:05:09.
     */
    public static String convertMillisToDateString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(convertMillisToDate(millis));
    }

    public static Date convertMillisToDate(long millis) {
        return new Date(millis);
    }

    /**
     * A duration as minutes and seconds, for example 1m 5.2s, or seconds alone below a minute,
     * for example 3.4s.
     */
    public static String formatElapsedTime(long millis) {
        long minutes = millis / 60000;
        double seconds = (millis % 60000) / 1000.0;
        String secondText = String.format("%.1fs", seconds);
        return minutes > 0 ? minutes + "m " + secondText : secondText;
    }
}
