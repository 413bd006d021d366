package com.melnetia.smallDvr.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.melnetia.smallDvr.file.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Files of the music picker (FileHelper.XFMUSIC, "<song name>.mp3") and of the voice memo
 * recorder (IMAGE_SDCARD_MADER).
 */
public class VoiceUtils {
    /** Folder the voice memos are recorded into. */
    public static String IMAGE_SDCARD_MADER = FileHelper.SMALLDVR_PATH + "voice";

    /**
     * True when the song was downloaded before.
     */
    public static boolean isExits(String songName) {
        return new File(FileHelper.XFMUSIC, songName + ".mp3").exists();
    }

    /**
     * Paths of the files in dir (empty when it does not exist).
     */
    public static List<String> getMusicFiles(String dir) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * Path of the downloaded song, or "" when it is not there.
     */
    public static String getVideoFiles(String songName) {
        File file = new File(FileHelper.XFMUSIC, songName + ".mp3");
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    /**
     * True when the app may record audio.
     */
    public static boolean checkVoice(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Paths of the files in dir, newest first, so the first one is the latest recording.
     */
    public static List<String> getOneFiles(String dir) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
