/*
 * Muxes a video track and an audio track from two files into one MP4 without decoding either.
 * createCompounder checks that the inputs exist. start picks the first video track and first audio
 * track, adds both formats to a MediaMuxer, and copies the video samples, then the audio samples,
 * through one shared buffer. Audio samples later than the video's duration are dropped. Any
 * failure deletes the output and returns false.
 */
package com.melnetia.smallDvr.activity.recorder.compose;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.melnetia.smallDvr.http.app.Debug;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Puts a music track under a video clip: the video track of the clip and the first audio track of
 * the music file are copied, without re-encoding, into a new MP4. The music is cut at the end of
 * the video; the clip's own sound is left out.
 */
public class AudioAndVideoCompounder {
    private static final String TAG = "AudioAndVideoCompounder";
    /**
     * Each sample is read whole into this 1 MiB buffer. A larger sample makes readSampleData
     * throw, which start catches and reports as false.
     */
    private static final int BUFFER_SIZE = 1024 * 1024;
    private final String videoPath;
    private final String audioPath;
    private final String outPath;

    private AudioAndVideoCompounder(String videoPath, String audioPath, String outPath) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.outPath = outPath;
    }

    /**
     * Returns null when a path is missing or an input file does not exist.
     */
    public static AudioAndVideoCompounder createCompounder(String videoPath, String audioPath, String outPath) {
        // Only the inputs are checked. The output path's parent directories are created later in
        // start.
        if (videoPath == null || audioPath == null || outPath == null
                || !new File(videoPath).exists() || !new File(audioPath).exists()) {
            Debug.e(TAG, "input missing: " + videoPath + " / " + audioPath);
            return null;
        }
        return new AudioAndVideoCompounder(videoPath, audioPath, outPath);
    }

    /**
     * Blocks until the output is written. On failure the partial output is deleted.
     *
     * @return true when the output file was written
     */
    public boolean start() {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        boolean ok = false;
        try {
            videoExtractor.setDataSource(videoPath);
            audioExtractor.setDataSource(audioPath);
            // selectTrack also selects the track, which is needed because an extractor returns
            // samples only from selected tracks.
            int videoTrack = selectTrack(videoExtractor, "video/");
            int audioTrack = selectTrack(audioExtractor, "audio/");
            if (videoTrack < 0 || audioTrack < 0) {
                Debug.e(TAG, "no track: video " + videoTrack + ", audio " + audioTrack);
                return false;
            }
            MediaFormat videoFormat = videoExtractor.getTrackFormat(videoTrack);
            MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrack);
            // With no duration key the limit is Long.MAX_VALUE, so the whole music track is kept.
            long videoDuration = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                    ? videoFormat.getLong(MediaFormat.KEY_DURATION) : Long.MAX_VALUE;

            new File(outPath).getParentFile().mkdirs();
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Both tracks must be added before muxer.start. The returned indices, not the source
            // indices, are used when writing.
            int outVideo = muxer.addTrack(videoFormat);
            int outAudio = muxer.addTrack(audioFormat);
            muxer.start();
            muxerStarted = true;

            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            copySamples(videoExtractor, muxer, outVideo, buffer, Long.MAX_VALUE);
            // The cut point is the video duration. For a 10 s clip (10,000,000 us), the copy stops
            // at the first audio sample past 10 s.
            copySamples(audioExtractor, muxer, outAudio, buffer, videoDuration);
            ok = true;
        } catch (IOException | RuntimeException e) {
            Debug.e(TAG, "compose failed: " + e);
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (muxer != null) {
                try {
                    // stop is only legal after start. It completes the MP4, so a throw from stop
                    // or release marks the result as failed.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (RuntimeException e) {
                    ok = false;
                }
            }
            // Runs on every failed path, including the early return for a missing track, so no
            // incomplete file is left behind.
            if (!ok) {
                new File(outPath).delete();
            }
        }
        return ok;
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, for example
     * "audio/mp4a-latm" for "audio/". It returns -1 when none matches.
     */
    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private static void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track,
                                    ByteBuffer buffer, long endTimeUs) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // The buffer is cleared before each read because the same buffer is reused for every
            // sample of both tracks.
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            // A negative size or time means the track has ended, and a time past endTimeUs ends
            // the copy early.
            if (size < 0 || time < 0 || time > endTimeUs) {
                break;
            }
            info.offset = 0;
            info.size = size;
            info.presentationTimeUs = time;
            // Only the sync flag is carried over, as the muxer's key-frame flag.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(track, buffer, info);
            // advance returns false when no samples are left, which ends the loop without another
            // read.
            if (!extractor.advance()) {
                break;
            }
        }
    }
}
