package com.melnetia.smallDvr.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Size of a file or folder as text, e.g. 1536 bytes gives "1.50KB".
 */
public class FileSizeUtil {

    /**
     * Size of the file, or of everything under the folder, at path; "0B" when it does not exist.
     */
    public static String getAutoFileOrFilesSize(String path) {
        return formetFileSize(getSize(new File(path)));
    }

    private static long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getSize(child);
            }
        }
        return size;
    }

    private static String formetFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileSize == 0) {
            return "0B";
        } else if (fileSize < 1024) {
            return df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            return df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            return df.format((double) fileSize / 1048576) + "MB";
        } else {
            return df.format((double) fileSize / 1073741824) + "GB";
        }
    }
}
