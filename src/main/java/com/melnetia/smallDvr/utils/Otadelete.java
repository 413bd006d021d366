package com.melnetia.smallDvr.utils;

import java.io.File;

/**
 * Removes a downloaded firmware file (or a folder with its contents) after it was sent to the
 * device.
 */
public class Otadelete {

    public static void deleteSDFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteSDFile(child);
                }
            }
        }
        file.delete();
    }
}
