// Stand-in for Vitamio's MediaPlayer (Vitamio is not served): wraps the android.media.MediaPlayer
// that the stand-in VideoView plays with.
package io.vov.vitamio;

import android.media.PlaybackParams;

public class MediaPlayer {
    final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public void setPlaybackSpeed(float speed) {
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (RuntimeException e) {
            // the platform player refuses speeds it cannot play; it keeps its current speed
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
