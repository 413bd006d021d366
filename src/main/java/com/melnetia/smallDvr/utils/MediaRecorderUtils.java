package com.melnetia.smallDvr.utils;

import android.media.MediaRecorder;

import com.melnetia.smallDvr.http.app.Debug;

import java.io.File;

/**
 * Records one voice memo at a time from the microphone into VoiceUtils.IMAGE_SDCARD_MADER, as
 * "<millis>.amr".
 */
public class MediaRecorderUtils {
    private static MediaRecorderUtils instence;
    private MediaRecorder mediaRecorder;
    private String path = "";

    private MediaRecorderUtils() {
    }

    public static synchronized MediaRecorderUtils getInstence() {
        if (instence == null) {
            instence = new MediaRecorderUtils();
        }
        return instence;
    }

    /**
     * Starts a new recording; a recording still running is stopped first.
     */
    public void MediaRecorderStart() {
        if (mediaRecorder != null) {
            MediaRecorderStop();
        }
        File dir = new File(VoiceUtils.IMAGE_SDCARD_MADER);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        path = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            Debug.e("MediaRecorderUtils", "start failed: " + e.getMessage());
            release();
        }
    }

    public void MediaRecorderStop() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded; the file is then empty.
            Debug.e("MediaRecorderUtils", "stop failed: " + e.getMessage());
        }
        release();
    }

    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Path of the last recording started ("" before the first).
     */
    public String getPath() {
        return path;
    }
}
