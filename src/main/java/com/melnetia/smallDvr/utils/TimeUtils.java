package com.melnetia.smallDvr.utils;

/**
 * Durations for the navigation screens.
 */
public class TimeUtils {

    /**
     * Seconds as "H小时M分钟", or "M分钟" under an hour; anything under a minute shows "1分钟".
     */
    public static String setTime(int seconds) {
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        if (hour > 0) {
            return hour + "小时" + minute + "分钟";
        }
        return Math.max(minute, 1) + "分钟";
    }
}
