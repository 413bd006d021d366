/*
 * Wraps one private SharedPreferences file, share_data, for all reads and writes. put chooses the
 * typed setter from the value's runtime class, and the getters read back with fixed defaults. A
 * key must be read with the getter that matches its stored type, because SharedPreferences throws
 * ClassCastException otherwise.
 */
package com.melnetia.smallDvr.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类。getString 未保存时返回 ""，getBoolean 返回 false，getInt 返回 0。
 */
public class SpUtils {

    /** 保存在手机里面的文件名 */
    public static final String FILE_NAME = "share_data";

    /**
     * Looks the file up on every call; the platform caches the instance per file name.
     */
    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，按值的类型（String、Boolean、Integer、Long、Float）存储
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type, and null, is stored as text: a Double 1.5 becomes "1.5", and null
            // becomes an empty string.
            editor.putString(key, object == null ? "" : object.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a read right after
        // put sees the new value even before the file is written.
        editor.apply();
    }

    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
