// Stand-in for DKPlayer's VideoViewManager (DKPlayer is not served): the global config and the
// one VideoView that is playing (starting another releases it).
package com.dueeeke.videoplayer.player;

public class VideoViewManager {
    private static final VideoViewManager instance = new VideoViewManager();
    private static VideoViewConfig config;
    private VideoView current;
    private boolean playOnMobileNetwork;

    public static void setConfig(VideoViewConfig c) {
        config = c;
    }

    static VideoViewConfig getConfig() {
        if (config == null) {
            config = VideoViewConfig.newBuilder().build();
        }
        return config;
    }

    public static VideoViewManager instance() {
        return instance;
    }

    /**
     * This flag is stored but nothing here reads it, so playback starts on a mobile network with
     * no warning, unlike DKPlayer, whose controller checks it before playing.
     */
    public void setPlayOnMobileNetwork(boolean play) {
        playOnMobileNetwork = play;
    }

    void setCurrentVideoPlayer(VideoView player) {
        if (current != null && current != player) {
            current.release();
        }
        current = player;
    }

    void clearCurrentVideoPlayer(VideoView player) {
        if (current == player) {
            current = null;
        }
    }

    public void releaseVideoPlayer() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    public boolean onBackPressed() {
        return current != null && current.onBackPressed();
    }
}
