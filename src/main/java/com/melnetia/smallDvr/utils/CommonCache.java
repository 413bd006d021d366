/*
 * Resolves the app's cache folders under an external storage root and creates them on request.
 * getSDCardPath picks the root, getStorageFolder appends htCache/, and getSubFolder builds named
 * folders beneath that. Null is passed up when no root is found.
 */
package com.melnetia.smallDvr.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CommonCache {

    private static String FOLDER_AVATARS = "Avatars";
    private static String FOLDER_CHAT = "Chats";

    /**
     * These paths are relative to the storage root; GLIDE_CACHE_IMG_PATH equals the path that
     * glideCachePath appends, and getImageFolder resolves to the CACHE_IMG_PATH directory.
     */
    public static final String CACHE_PATH = "htCache/";
    public static final String CACHE_WEBVIEW_PATH = "htCache/webCache/";
    public static final String CACHE_IMG_PATH = "htCache/ImgCache/";
    public static final String CACHE_LOCAL_IMG_PATH = "htCache/LocalImgCache/";
    public static final String CACHE_VOICE_PATH = "htCache/VoiceCache/";
    public static final String CACHE_VERSION_PATH = "htCache/VersionCache";

    public static final String GLIDE_CACHE_IMG_PATH = "htCache/ImgCache/NetImageCache";


    public static final String APP_SAVE_DIR = "didiclient/picture";
    public static final String APP_DROWN_ZIP = "downZip/";

    public static File getChatFolder() {
        return getSubFolder(FOLDER_CHAT);
    }

    public static File getAvatarFolder() {
        return getSubFolder(FOLDER_AVATARS);
    }

    public static File getImageFolder() {
        return getSubFolder("ImgCache");
    }

    public static File getWebCacheFolder() {
        return getSubFolder("webCache/tmp/");
    }

    public static File getNetrecordFolder() {
        return getSubFolder("netrecord");
    }

    /**
     * Returns null when there is no storage root. mkdirs runs on every call and its result is
     * ignored, so the returned folder may not exist if creation failed.
     */
    public static File getSubFolder(String subfolderName) {
        File catchFolder = getStorageFolder();
        if (catchFolder != null) {
            File subFolder = new File(catchFolder.getAbsoluteFile() + File.separator + subfolderName);
            subFolder.mkdirs();
            return subFolder;
        }
        return null;
    }

    private static File getStorageFolder() {
        String sdcardPath = getSDCardPath();
        if (!TextUtils.isEmpty(sdcardPath)) {
            File file = new File(sdcardPath + File.separator + CACHE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }
        return null;
    }

    /**
     * Builds the Glide cache path as a string only; unlike getSubFolder, it creates no directory
     * and does not check for a null root.
     */
    public static String glideCachePath() {
        String sdcardPath = getSDCardPath();
        String subPath = CACHE_IMG_PATH + "NetImageCache";
        return sdcardPath + File.separator + subPath;
    }

    /**
     * When Storage reports writable external storage, returns the platform's external storage
     * directory, or the fixed /mnt/sdcard if that directory does not exist. Otherwise it returns
     * /mnt/sdcard-ext if present, else null.
     */
    public static String getSDCardPath() {
        if (Storage.isExternalStorageWriteable()) {
            final File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (root.exists()) {
                return Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                return "/mnt/sdcard";
            }
        } else {
            final File root = new File("/mnt/sdcard-ext");
            if (root.exists()) {
                return root.getAbsolutePath();
            } else {
                return null;
            }
        }
    }

}
