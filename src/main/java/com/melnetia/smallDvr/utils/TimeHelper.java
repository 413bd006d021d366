package com.melnetia.smallDvr.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings for the UI. Server times are Unix timestamps in seconds.
 */
public class TimeHelper {

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * Today as "yyyy-MM-dd" (year at 0-3, month at 5-6, day at 8-9).
     */
    public static String getCurrent2Time() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm".
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Weekday name ("星期一" ...) of a "yyyy-MM-dd" date; "" when the date cannot be read.
     */
    public static String getWeek(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
            return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * A seconds timestamp as "yyyy-MM-dd HH:mm". Text that is not a number is returned as is.
     */
    public static String times(String time) {
        try {
            long seconds = Long.parseLong(time.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000L));
        } catch (NumberFormatException | NullPointerException e) {
            return time == null ? "" : time;
        }
    }

    /**
     * A seconds timestamp relative to now: "刚刚", "N秒前", "N分钟前", "N小时前", "N天前".
     * Text that is not a number is returned as is.
     */
    public static String getStandardDate(String timeStr) {
        long t;
        try {
            t = Long.parseLong(timeStr.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return timeStr == null ? "" : timeStr;
        }
        long time = System.currentTimeMillis() - t * 1000L;
        long second = (long) Math.floor(time / 1000.0);
        long minute = (long) Math.floor(time / 60 / 1000.0);
        long hour = (long) Math.floor(time / 60 / 60 / 1000.0);
        long day = (long) Math.floor(time / 24 / 60 / 60 / 1000.0);
        StringBuilder sb = new StringBuilder();
        if (day - 1 > 0) {
            sb.append(day).append("天");
        } else if (hour > 0) {
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour).append("小时");
            }
        } else if (minute > 0) {
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute).append("分钟");
            }
        } else if (second - 1 > 0) {
            if (second == 60) {
                sb.append("1分钟");
            } else {
                sb.append(second).append("秒");
            }
        } else {
            return "刚刚";
        }
        return sb.append("前").toString();
    }
}
