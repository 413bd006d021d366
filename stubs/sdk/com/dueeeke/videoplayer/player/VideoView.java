// Stand-in for DKPlayer's VideoView (com.dueeeke DKPlayer is not served): a FrameLayout that plays
// its URL with the media player from the configured PlayerFactory (android.media.MediaPlayer),
// shows it on a SurfaceView under the controller, tells the controller its state, and can move
// into the window's decor view for full screen.
package com.dueeeke.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/**
 * Plays through android.media.MediaPlayer on a SurfaceView and only ever reports the states named
 * here, so in this stub a controller never hears a buffering state, unlike DKPlayer's VideoView,
 * which also reports buffering.
 */
public class VideoView extends FrameLayout {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    private final FrameLayout playerContainer;
    private final SurfaceView surfaceView;
    private SurfaceHolder holder;
    private BaseVideoController controller;
    private MediaPlayer player;
    private String url;
    private int state = STATE_IDLE;
    private boolean fullScreen;
    private int startPosition;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerContainer = new FrameLayout(context);
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView = new SurfaceView(context);
        playerContainer.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder h) {
                holder = h;
                if (player != null) {
                    player.setDisplay(h);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder h) {
                holder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoController(BaseVideoController videoController) {
        if (controller != null) {
            playerContainer.removeView(controller);
        }
        controller = videoController;
        if (controller != null) {
            controller.setMediaPlayer(this);
            playerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setPlayState(state);
            controller.setPlayerState(fullScreen ? PLAYER_FULL_SCREEN : PLAYER_NORMAL);
        }
    }

    public void start() {
        if (state == STATE_PAUSED) {
            resume();
        } else if (state == STATE_IDLE || state == STATE_ERROR || state == STATE_PLAYBACK_COMPLETED) {
            startPosition = 0;
            open();
        }
    }

    private void open() {
        if (url == null) {
            return;
        }
        VideoViewManager.instance().setCurrentVideoPlayer(this);
        releasePlayer();
        final MediaPlayer mp = VideoViewManager.getConfig().mPlayerFactory != null
                ? VideoViewManager.getConfig().mPlayerFactory.createPlayer(getContext())
                : new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                setState(STATE_PREPARED);
                if (startPosition > 0) {
                    p.seekTo(startPosition);
                }
                p.start();
                setState(STATE_PLAYING);
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player) {
                    setState(STATE_PLAYBACK_COMPLETED);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    setState(STATE_ERROR);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(getContext(), Uri.parse(url));
            if (holder != null) {
                mp.setDisplay(holder);
            }
            mp.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            releasePlayer();
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        if (state == STATE_PLAYING && player != null) {
            player.pause();
            setState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (state == STATE_PAUSED && player != null) {
            player.start();
            setState(STATE_PLAYING);
        }
    }

    /** Jumps to position (ms) while playing or paused (the app's StandardVideoController seek bar). */
    public void seekTo(long position) {
        if (player != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            player.seekTo((int) position);
        }
    }

    /** Plays again from the start, or from where it is when resetPosition is false. */
    public void replay(boolean resetPosition) {
        startPosition = resetPosition ? 0 : (int) getCurrentPosition();
        open();
    }

    public void release() {
        if (fullScreen) {
            stopFullScreen();
        }
        releasePlayer();
        VideoViewManager.instance().clearCurrentVideoPlayer(this);
        setState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            mp.release();
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public long getDuration() {
        if (player != null && (state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED
                || state == STATE_PLAYBACK_COMPLETED)) {
            return player.getDuration();
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (player != null && (state == STATE_PLAYING || state == STATE_PAUSED)) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Moves the picture and controller over the whole window, in landscape. */
    public void startFullScreen() {
        Activity activity = scanForActivity(getContext());
        if (fullScreen || activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        removeView(playerContainer);
        decor.addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        fullScreen = true;
        if (controller != null) {
            controller.setPlayerState(PLAYER_FULL_SCREEN);
        }
    }

    public void stopFullScreen() {
        Activity activity = scanForActivity(getContext());
        if (!fullScreen || activity == null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(playerContainer);
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        fullScreen = false;
        if (controller != null) {
            controller.setPlayerState(PLAYER_NORMAL);
        }
    }

    /** Back: the controller's, then leaving full screen. True when handled. */
    public boolean onBackPressed() {
        if (controller != null && controller.onBackPressed()) {
            return true;
        }
        if (fullScreen) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    private void setState(int newState) {
        state = newState;
        if (controller != null) {
            controller.setPlayState(newState);
        }
    }

    private static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
