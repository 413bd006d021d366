/*
 * Reads device settings that are stored as strings through SpUtils and turns them into ints or
 * booleans. It also has two helpers: one formats a duration and one builds a snapshot file path.
 * Most getters look up a fixed number turned into text as the key and parse the stored value. On a
 * NumberFormatException they print the stack trace and return a default, which is 1 for the cycle
 * time and 0 or false elsewhere. Integer.parseInt also throws that exception for a null string, so
 * a missing value takes the same fallback. The class keeps no state beyond its lazily created
 * single instance.
 */
package com.melnetia.smallDvr.data;

import android.content.Context;

import com.melnetia.smallDvr.file.FileHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DvrStatus {
    private static DvrStatus mInstance = null;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DvrStatus getInstance() {
        if (mInstance == null) {
            mInstance = new DvrStatus();
        }
        return mInstance;
    }

    public int getRecordingStatus(Context c) {
        try {
            return Integer.parseInt(SpUtils.getString(c, String.valueOf(2016)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Any nonzero number counts as on; a missing or unparseable value gives false.
     */
    public boolean getSoundStatus(Context c) {
        int status = 0;
        try {
            status = Integer.parseInt(SpUtils.getString(c, String.valueOf(2007)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return status != 0;
    }

    /**
     * Only the exact text "ON" is true; the comparison is case-sensitive and a null value gives
     * false.
     */
    public boolean getMstarSoundStatus(Context c) {
        return "ON".equals(SpUtils.getString(c,  "SoundRecord"));
    }

    public int getCycleTime(Context c) {
        try {
            return Integer.parseInt(SpUtils.getString(c, String.valueOf(2003)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Falls back to 1 here, unlike the other numeric getters, which fall back to 0.
        return 1;
    }

    public int getDateimprint(Context c) {
        try {
            return Integer.parseInt(SpUtils.getString(c, String.valueOf(2008)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getGsenser(Context c) {
        int status = 0;
        try {
            status = Integer.parseInt(SpUtils.getString(c, String.valueOf(2011)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return status;
    }

    public int getRecSize(Context c) {
        int status = 0;
        try {
            status = Integer.parseInt(SpUtils.getString(c, String.valueOf(2002)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return status;
    }

    public int getScreens(Context c) {
        try {
            return Integer.parseInt(SpUtils.getString(c, String.valueOf(8010)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getRecMode(Context c) {
        try {
            return Integer.parseInt(SpUtils.getString(c, String.valueOf(8016)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public int getCollision(Context c) {
        try {
            return Integer.parseInt(SpUtils.getString(c, String.valueOf(8008)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Formats a second count as HH:MM:SS, for example 3725 gives 1 hour, 2 minutes and 5 seconds,
     * so "01:02:05".
     */
    public String getTimeString(long second) {
        String timeString = "";
        long hour;
        long minute;

        long sec = second % 60;
        minute = (second / 60) % 60;
        // Hours are not wrapped at 24, so 90000 seconds gives "25:00:00".
        hour = second / 3600;

        // Only values below 10 get a leading zero, so an hour count of 100 or more prints in full.
        String strHour = (hour > 9) ? Long.toString(hour) : "0"
                + Long.toString(hour);
        String strMinute = (minute > 9) ? Long.toString(minute) : "0"
                + Long.toString(minute);
        String strSecond = (sec > 9) ? Long.toString(sec) : "0"
                + Long.toString(sec);
        timeString = strHour + ":" + strMinute + ":" + strSecond;

        return timeString;
    }

    /**
     * The name is the current time in the default time zone, then "_001", then the given suffix
     * and ".png", all placed under FileHelper.PHOTO_VIDEO_PATH. Two calls in the same second with
     * the same suffix return the same path.
     */
    public String createSnapShotFilePath(String filepathString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MMdd_HHmmss");
        String picName = formatter.format(new Date());
        String filePath = FileHelper.PHOTO_VIDEO_PATH + File.separator + picName + "_001" + filepathString + ".png";
        return filePath;
    }
}
