package com.melnetia.smallDvr.utils;

import android.os.Build;

public class SystemUtil {

    /**
     * True on a Xiaomi phone running Android 6.0 (API 23) or later.
     */
    public static boolean isMiandVersionThan23() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 23;
    }
}
