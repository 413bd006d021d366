// Stand-in for Vitamio's VideoView with the app's non-stock members `times` and setBackCallBack
// (Vitamio is not served): a SurfaceView that plays the path with android.media.MediaPlayer,
// starting as soon as it is prepared.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView {
    /** Times the player stalled to buffer since the owner last reset it. */
    public int times;

    private android.media.MediaPlayer player;
    private volatile boolean prepared;
    private SurfaceHolder holder;
    private MediaController mediaController;
    private MediaController.IFinishActivity backCallBack;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private int bufferSize;
    private int videoQuality;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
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

    public void setVideoPath(String path) {
        stopPlayback();
        final android.media.MediaPlayer mp = new android.media.MediaPlayer();
        player = mp;
        final MediaPlayer wrapper = new MediaPlayer(mp);
        mp.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer p) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(wrapper);
                }
                // Playback begins as soon as preparation ends, without waiting for start(),
                // whereas Vitamio's VideoView plays only once start() has asked for it.
                p.start();
            }
        });
        mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer p) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(wrapper);
                }
            }
        });
        mp.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer p, int what, int extra) {
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    times++;
                }
                return false;
            }
        });
        mp.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer p, int what, int extra) {
                prepared = false;
                return true;
            }
        });
        try {
            mp.setDataSource(path);
            if (holder != null) {
                mp.setDisplay(holder);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            stopPlayback();
        }
    }

    public void stopPlayback() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        android.media.MediaPlayer mp = player;
        try {
            return mp != null && prepared && mp.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public long getCurrentPosition() {
        android.media.MediaPlayer mp = player;
        try {
            return mp != null && prepared ? mp.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        controller.setAnchorView(this);
        controller.setFinishActivity(backCallBack);
    }

    public void setBackCallBack(MediaController.IFinishActivity callBack) {
        backCallBack = callBack;
        if (mediaController != null) {
            mediaController.setFinishActivity(callBack);
        }
    }

    public void setBufferSize(int bufSize) {
        // The value is only kept in a field and the platform player never receives it, whereas
        // Vitamio passes the buffer size to its own player.
        bufferSize = bufSize;
    }

    public void setVideoQuality(int quality) {
        // The value is likewise only kept in a field, while Vitamio hands the quality setting to
        // its player.
        videoQuality = quality;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return true;
    }
}
