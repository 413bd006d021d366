/*
 * Filters repeated taps by comparing the current time with the time of the last accepted tap,
 * which is held in a shared static array, so a caller goes ahead only when more than the delay has
 * passed.
 */
package com.callerex.utillib.utils;

/**
 * @Desc 按钮重复点击工具类
 */
public class ClickUtil {
    /**默认短按过滤时间间隔*/
    private static long DEFAULT_DELAY_CLICK_TIME = 400;
    /**
     * Slot 0 holds the last accepted click time and slot 1 the current call's time; both start at
     * 0, so the first call always passes.
     */
    private static long[] time = {0, 0};

    /**
     * @note 判断短时间内是否快速连续双击
     */
    public static  boolean isNotFastDoubleClick() {
        return isNotFastDoubleClick(DEFAULT_DELAY_CLICK_TIME);
    }

    /**
     * @note 判断短时间内是否快速连续双击
     */
    public static  boolean isNotFastDoubleClick(long delayTime) {
        boolean flag = false;
        time[1] = System.currentTimeMillis();
        long sub = time[1] - time[0];
        if (sub > delayTime) {
            // Only an accepted click moves the current time into slot 0, so rejected taps don't
            // extend the window; e.g. with 400 ms, taps at 1000 and 1300 give true then false, and
            // a tap at 1401 gives true.
            System.arraycopy(time, 1, time, 0, time.length - 1);
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
}
