package com.callerex.utillib.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File size, rename and close helpers.
 */
public class FileUtils {

    /**
     * Size of one file in bytes, 0 when it does not exist.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return file.length();
    }

    /**
     * Total size in bytes of every file under a folder (recursive).
     */
    public static long getFileSizes(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return getFileSize(dir);
        }
        for (File file : files) {
            size += file.isDirectory() ? getFileSizes(file) : file.length();
        }
        return size;
    }

    /**
     * Renames oldPath to newPath; false when the old file is missing or the rename fails.
     */
    public static boolean renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return false;
        }
        File newFile = new File(newPath);
        if (newFile.exists() && !oldFile.equals(newFile)) {
            newFile.delete();
        }
        return oldFile.renameTo(newFile);
    }

    /**
     * Closes a stream, ignoring null and a failing close.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
