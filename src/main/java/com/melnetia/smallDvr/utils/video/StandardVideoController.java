/*
 * Gets player state changes through setPlayState and keeps the latest one in playState. That field
 * decides which overlay parts show, whether a tap toggles the bottom bar, and whether the progress
 * loop keeps running. Two runnables share one main-thread handler: progressRunnable refreshes the
 * seek bar and times once a second while playing, and hideRunnable hides the bar. Each call to
 * showBar restarts the hide timer. Detaching the view clears the handler, and attaching it again
 * restarts the progress loop if the video is still playing. mMediaPlayer comes from
 * BaseVideoController and is checked for null before each use.
 */
package com.melnetia.smallDvr.utils.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.melnetia.smallDvr.R;

import java.util.Locale;

/**
 * The app's player controller over the DKPlayer VideoView: a cover picture (getThumb) with a play
 * button until the video plays, a loading spinner, and a bottom bar with play/pause, times, seek
 * bar and (after setFullscreenVisible) a full-screen button. The bar hides itself 4 s after it was
 * shown. setLive hides the seeking parts for a live stream. With goDetails set, a tap on the
 * picture opens the details instead of showing the bar.
 */
public class StandardVideoController extends BaseVideoController implements View.OnClickListener {
    /**
     * Delay in milliseconds before the bar hides after showBar.
     */
    private static final int HIDE_DELAY = 4000;
    /**
     * Main-looper handler, so both runnables touch views on the UI thread; onDetachedFromWindow
     * empties it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView thumb;
    private ImageView startPlay;
    private ProgressBar loading;
    private TextView errorText;
    private LinearLayout bottomContainer;
    private ImageView ivPlay;
    private TextView currTime;
    private TextView totalTime;
    private SeekBar seekBar;
    private ImageView fullScreen;
    /**
     * Set once by setLive and never cleared; it makes seekTo ignore requests and stops the
     * progress loop from writing times.
     */
    private boolean isLive;
    /**
     * True only while the finger is on the seek bar; the hide and progress runnables leave the bar
     * alone then.
     */
    private boolean isDragging;
    /**
     * Starts idle until the player reports a state.
     */
    private int playState = VideoView.STATE_IDLE;
    private GoDetailsInterface goDetailsInterface;

    /** Opens the details page of the video shown (list rows). */
    public interface GoDetailsInterface {
        void go();
    }

    public StandardVideoController(Context context) {
        super(context);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_standard_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        thumb = (ImageView) findViewById(R.id.svc_thumb);
        startPlay = (ImageView) findViewById(R.id.svc_start_play);
        loading = (ProgressBar) findViewById(R.id.svc_loading);
        errorText = (TextView) findViewById(R.id.svc_error);
        bottomContainer = (LinearLayout) findViewById(R.id.svc_bottom);
        ivPlay = (ImageView) findViewById(R.id.svc_iv_play);
        currTime = (TextView) findViewById(R.id.svc_curr_time);
        totalTime = (TextView) findViewById(R.id.svc_total_time);
        seekBar = (SeekBar) findViewById(R.id.svc_seekbar);
        fullScreen = (ImageView) findViewById(R.id.svc_fullscreen);
        startPlay.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        fullScreen.setOnClickListener(this);
        errorText.setOnClickListener(this);
        setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && mMediaPlayer != null) {
                    // Shows the time the drag points at without seeking yet: a 120000 ms video at
                    // progress 250 of max 1000 gives 30000 ms, shown as "00:30".
                    currTime.setText(stringForTime(mMediaPlayer.getDuration() * progress / bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                isDragging = true;
                // Cancels the pending hide so the bar stays up while the user drags.
                handler.removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                isDragging = false;
                if (mMediaPlayer != null) {
                    // Seeks only on release, using the same proportion shown while dragging;
                    // showBar then restarts the 4 s hide timer.
                    seekTo(mMediaPlayer.getDuration() * bar.getProgress() / bar.getMax());
                }
                showBar();
            }
        });
    }

    /** The cover picture; callers load the video's cover into it. */
    public ImageView getThumb() {
        return thumb;
    }

    /** Live stream: no seek bar and no times. */
    public void setLive() {
        // The progress loop still runs but skips the seek bar and times when isLive is set.
        isLive = true;
        seekBar.setVisibility(GONE);
        currTime.setVisibility(GONE);
        totalTime.setVisibility(GONE);
    }

    /** Shows the full-screen button of the bottom bar. */
    public void setFullscreenVisible() {
        fullScreen.setVisibility(VISIBLE);
    }

    public void goDetails(GoDetailsInterface goDetailsInterface) {
        this.goDetailsInterface = goDetailsInterface;
    }

    @Override
    public void onClick(View v) {
        // The cover play button and the error text both start playback; after an error the player
        // is told to replay instead of to start.
        if (v == startPlay || v == errorText) {
            if (mMediaPlayer != null) {
                if (playState == VideoView.STATE_ERROR) {
                    mMediaPlayer.replay(false);
                } else {
                    mMediaPlayer.start();
                }
            }
        } else if (v == ivPlay) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                } else {
                    mMediaPlayer.start();
                }
            }
            // Restarts the hide timer so the bar stays up for 4 s after the tap.
            showBar();
        } else if (v == fullScreen) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isFullScreen()) {
                    mMediaPlayer.stopFullScreen();
                } else {
                    mMediaPlayer.startFullScreen();
                }
            }
            showBar();
        } else if (v == this) {
            // A tap on the picture opens the details when a callback is set, unless the player is
            // full screen, where taps control playback instead.
            if (goDetailsInterface != null && (mMediaPlayer == null || !mMediaPlayer.isFullScreen())) {
                goDetailsInterface.go();
            } else if (playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED) {
                if (bottomContainer.getVisibility() == VISIBLE) {
                    hideBar();
                } else {
                    showBar();
                }
            }
        }
    }

    @Override
    public void setPlayState(int playState) {
        // Stored before the switch because showBar and progressRunnable read it.
        this.playState = playState;
        switch (playState) {
            // Idle resets to the cover and play button, with the bar gone and progress at 0.
            case VideoView.STATE_IDLE:
                handler.removeCallbacks(progressRunnable);
                thumb.setVisibility(VISIBLE);
                startPlay.setVisibility(VISIBLE);
                loading.setVisibility(GONE);
                errorText.setVisibility(GONE);
                hideBar();
                seekBar.setProgress(0);
                break;
            case VideoView.STATE_PREPARING:
                startPlay.setVisibility(GONE);
                errorText.setVisibility(GONE);
                loading.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PREPARED:
                loading.setVisibility(GONE);
                break;
            case VideoView.STATE_PLAYING:
                thumb.setVisibility(GONE);
                startPlay.setVisibility(GONE);
                loading.setVisibility(GONE);
                ivPlay.setSelected(true);
                // Removing before posting keeps a single progress loop when PLAYING is reported
                // more than once.
                handler.removeCallbacks(progressRunnable);
                handler.post(progressRunnable);
                break;
            case VideoView.STATE_PAUSED:
                ivPlay.setSelected(false);
                handler.removeCallbacks(progressRunnable);
                break;
            // On completion the cover and play button return, so a tap on the play button starts
            // again.
            case VideoView.STATE_PLAYBACK_COMPLETED:
                handler.removeCallbacks(progressRunnable);
                ivPlay.setSelected(false);
                thumb.setVisibility(VISIBLE);
                startPlay.setVisibility(VISIBLE);
                hideBar();
                break;
            case VideoView.STATE_ERROR:
                handler.removeCallbacks(progressRunnable);
                loading.setVisibility(GONE);
                startPlay.setVisibility(GONE);
                // The error text doubles as a retry button, wired in onClick.
                errorText.setVisibility(VISIBLE);
                hideBar();
                break;
        }
    }

    @Override
    public void setPlayerState(int playerState) {
        // The button's selected state follows the player's full-screen mode.
        fullScreen.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
    }

    private void seekTo(long position) {
        if (mMediaPlayer == null || isLive) {
            return;
        }
        mMediaPlayer.seekTo(position);
    }

    private void showBar() {
        // The bar is only shown while playing or paused; in other states this does nothing.
        if (playState != VideoView.STATE_PLAYING && playState != VideoView.STATE_PAUSED) {
            return;
        }
        bottomContainer.setVisibility(VISIBLE);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, HIDE_DELAY);
    }

    private void hideBar() {
        // Cancels the pending hide so it cannot fire after an explicit hide.
        handler.removeCallbacks(hideRunnable);
        bottomContainer.setVisibility(GONE);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // While dragging the bar stays; onStopTrackingTouch calls showBar, which schedules a
            // new hide.
            if (!isDragging) {
                bottomContainer.setVisibility(GONE);
            }
        }
    };

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself once playback stops; the PLAYING state posts it again.
            if (mMediaPlayer == null || playState != VideoView.STATE_PLAYING) {
                return;
            }
            if (!isDragging && !isLive) {
                long duration = mMediaPlayer.getDuration();
                long position = mMediaPlayer.getCurrentPosition();
                // Skips the seek bar while the duration is unknown (0), which would divide by
                // zero; for example, position 30000 of 120000 with max 1000 gives progress 250.
                if (duration > 0) {
                    seekBar.setProgress((int) (position * seekBar.getMax() / duration));
                }
                currTime.setText(stringForTime(position));
                totalTime.setText(stringForTime(duration));
            }
            // Runs again in one second.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every pending runnable so none updates the view after it leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cleared the loop, so it is restarted if the video is still playing.
        if (playState == VideoView.STATE_PLAYING) {
            handler.post(progressRunnable);
        }
    }

    /**
     * Formats milliseconds as "mm:ss", or "h:mm:ss" from one hour: 65000 gives "01:05" and 3725000
     * gives "1:02:05".
     */
    private static String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
