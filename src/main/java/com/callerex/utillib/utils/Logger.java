/*
 * Wraps android.util.Log so that each call is dropped unless the public static isLog flag is set.
 * Each message is prefixed with a fixed tag string plus a marker that separates ordinary messages
 * from timing output.
 */
package com.callerex.utillib.utils;

import android.util.Log;

public class Logger {

    /**
     * Defaults to false, so nothing is logged until a caller sets it.
     */
    public static boolean isLog;
    private static String TAG = "dvr = > ";
    private static String MSG = "(msg)";
    private static String TIME = "(time)";

    /**
     * The one-argument variants use the fixed prefix as the Log tag as well as in the message.
     */
    public static void v(String msg) {
        if (isLog)
            Log.v(TAG, TAG + MSG + msg);
    }

    public static void e(String msg) {
        if (isLog)
            Log.e(TAG, TAG + MSG + msg);
    }

    public static void v(String tag, String msg) {
        if (isLog)
            Log.v(tag, TAG + MSG + msg);
    }

    public static void d(String tag, String msg) {
        if (isLog)
            Log.d(tag, TAG + MSG + msg);
    }

    public static void e(String tag, String msg) {
        if (isLog)
            Log.e(tag, TAG + MSG + msg);
    }

    public static void i(String tag, String msg) {
        if (isLog)
            Log.i(tag, TAG + MSG + msg);
    }

    /**
     * Logs at info level, using the time marker in place of the message marker so timing lines can
     * be picked out.
     */
    public static void printTime(String tag, String msg) {
        if (isLog)
            Log.i(tag, TAG + TIME + msg);
    }

}
