/*
 * Thin wrappers over android.util.Log that write only while the public, non-final DEBUG flag is
 * true, so logging can be switched at runtime.
 */
package com.melnetia.smallDvr.http.app;

import android.util.Log;

/**
 * 项目名称：smallDvr
 * 类描述：日志输出类，统一开关
 */
public class Debug {

    // 日志开关
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null msg into the text "null", so a null message is logged
            // rather than passed to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }
}
