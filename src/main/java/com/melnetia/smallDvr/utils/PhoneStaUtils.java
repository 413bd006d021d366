package com.melnetia.smallDvr.utils;

import android.os.Build;

public class PhoneStaUtils {

    /**
     * Manufacturer and model run together, e.g. "samsungSM-G950".
     */
    public static String getPhoneModelName() {
        return Build.MANUFACTURER + Build.MODEL;
    }
}
