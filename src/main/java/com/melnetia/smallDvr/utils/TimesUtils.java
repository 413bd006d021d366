package com.melnetia.smallDvr.utils;

/**
 * Seconds as clock text: "mm:ss" under an hour, "hh:mm:ss" from an hour on.
 */
public class TimesUtils {

    /**
     * e.g. 75 gives "01:15" and 3725 gives "01:02:05"; 0 or less gives "00:00".
     */
    public static String secToTime(int time) {
        if (time <= 0) {
            return "00:00";
        }
        int minute = time / 60;
        int second = time % 60;
        if (minute < 60) {
            return unitFormat(minute) + ":" + unitFormat(second);
        }
        int hour = minute / 60;
        minute = minute % 60;
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }

    private static String unitFormat(int i) {
        return i < 10 ? "0" + i : String.valueOf(i);
    }
}
