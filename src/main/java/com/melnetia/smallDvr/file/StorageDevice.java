/*
 * Wraps one platform call so callers get the primary external storage root as a plain string.
 */
package com.melnetia.smallDvr.file;

import android.os.Environment;

/**
 * 存储设备信息
 */
public class StorageDevice {

    /**
     * 外部存储（SD 卡）根目录，不带结尾分隔符
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
