/*
 * Wraps a native RTSP player: the constructor creates a native handle, and the public methods
 * forward to static native calls with that handle, returning false or doing nothing once the
 * handle is 0. Native code is given only a WeakReference to this object and calls back through the
 * private static FromNative methods, which resolve it and return quietly if the object has been
 * collected. Player events are posted to an EventHandler on the creating thread's looper, or the
 * main looper, and delivered there to the NotifyCallback. The same callbacks let native code open,
 * read and close the microphone through the AudioRecord kept in mRecord.
 */
package com.melnetia.smallDvr;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.melnetia.smallDvr.http.app.Debug;

import java.lang.ref.WeakReference;

public class RtspVideo {

    static {
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("rtspvideoz");
    }
    public final void setNotifyCallback(NotifyCallback l) {
        mNotifyCallback = l;
    }
    //节点指针
    private long mPlayer = 0;
    //消息回调
    private NotifyCallback mNotifyCallback = null;
    //事件回调
    private EventHandler mEventHandler = null;
    //录音对象
    private AudioRecord mRecord = null;

    public RtspVideo() {
        // Events go to the constructing thread if it has a looper, otherwise to the main thread;
        // with neither, mEventHandler stays null and postEventFromNative drops every event.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        // Only a weak reference is handed over, so the native side does not keep this object
        // alive; a returned handle of 0 leaves every public method inert.
        mPlayer = playerCreate(new WeakReference<Object>(this));
    }

    /**
     * Frees the native player and zeroes the handle, so a second call does nothing and later calls
     * return false; mRecord is not released here.
     */
    public void release() {
        if (mPlayer != 0) {
            playerDestroy(mPlayer);
            mPlayer = 0;
        }
    }

    public boolean isStart() {
        if (mPlayer != 0) {
            return playerIsStart(mPlayer);
        }

        return false;
    }
    public  boolean isInLive(){
        if(mPlayer!=0)
            return playerIsInLive(mPlayer);
        return false;
    }
    public boolean start(String url, Surface surface) {
        if (mPlayer != 0) {
            Debug.e("RtspVideo","rtsp走start方法mSurface="+surface);
            return playerStartPreview(mPlayer, url, surface);
        }

        return false;
    }

    public boolean stop() {
        if (mPlayer != 0) {
            return playerStopPreview(mPlayer);
        }

        return false;
    }
    public boolean setPreviewSurface(Surface surface) {
        if (mPlayer != 0) {
            // surface.toString() is logged first, so surface must be non-null here.
            Debug.e("RTSP--setPreviewSurface=",surface.toString());
            return playerSetPreviewSurface(mPlayer, surface);
        }
        return false;
    }

    public boolean snapshot(String szPath) {
        if (mPlayer != 0) {
            return playerSnapshot(mPlayer, szPath);
        }

        return false;
    }

    public boolean startLive(String szPath) {
        if (mPlayer != 0) {
            return playerStartLive(mPlayer, szPath);
        }

        return false;
    }

    public void stopLive() {
        if (mPlayer != 0) {
            playerStopLive(mPlayer);
        }
    }


    /**
     * Event codes fall into three numeric groups: connection and playback (1 to 5), snapshot
     * result (6 and 7) and publishing (20 to 23).
     */
    public class MessageType {

        public static final int CONNECT_SUCCESS     = 1;
        public static final int CONNECT_FAILED      = 2;
        public static final int PLAY_START          = 3;
        public static final int PLAY_END            = 4;
        public static final int CONNECTION_LOST     = 5;

        public static final int SNAP_SUCCESS        = 6;
        public static final int SNAP_FAILED         = 7;

        public static final int PUBLISH_SUCCESS     = 20;
        public static final int PUBLISH_FAILED      = 21;
        public static final int PUBLISH_END         = 22;
        public static final int PUBLISH_LOST        = 23;

    }

    // 创建AudioRecord
    private static int createAudioRecordFromNative(Object weak_thiz, int sampleRateInHz, int channelCount) {
        // Called from native code with the weak reference it was given; returns 1 once recording
        // has started, and 0 if the object is gone or the recorder cannot be built or started.
        RtspVideo cls = (RtspVideo) ((WeakReference) weak_thiz).get();
        int audioFormat     = AudioFormat.ENCODING_PCM_16BIT;
        // A channelCount of 2 selects stereo; any other count, including 1 or 0, records mono.
        int channleConfig   = channelCount == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;

        if (cls == null) {
            return 0;
        }

        // A recorder left from an earlier call is stopped and released first, so each player holds
        // at most one microphone capture.
        if (cls.mRecord != null) {
            cls.mRecord.stop();
            cls.mRecord.release();
            cls.mRecord = null;
        }

        // The buffer is the platform minimum for this rate, channel mask and 16-bit PCM; a
        // negative error from getMinBufferSize makes the constructor throw, which lands in the
        // catch and returns 0.
        int min_buf_size = AudioRecord.getMinBufferSize(sampleRateInHz, channleConfig, audioFormat);
        try {
            cls.mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channleConfig, audioFormat, min_buf_size);
            cls.mRecord.startRecording();
            return 1;
        } catch(Exception e) {
            // The half-built recorder is released so mRecord ends null and no microphone handle is
            // left open.
            if (cls.mRecord != null) {
                cls.mRecord.release();
                cls.mRecord = null;
            }
            return 0;
        }
    }

    // 销毁AudioRecord
    private static void destroyAudioRecordFromNative(Object weak_thiz) {
        RtspVideo cls = (RtspVideo) ((WeakReference) weak_thiz).get();

        if (cls != null && cls.mRecord != null) {
            cls.mRecord.stop();
            cls.mRecord.release();
            cls.mRecord = null;
        }
    }

    // 读取录音数据
    private static int readAudioDataFromNative(Object weak_thiz, byte[] data, int data_len) {
        // Fills data from offset 0 with up to data_len bytes; the result is AudioRecord.read's
        // value (bytes read or a negative error code), or 0 when the object or recorder is
        // missing.
        RtspVideo cls = (RtspVideo) ((WeakReference) weak_thiz).get();

        if (cls != null && cls.mRecord != null) {
            return cls.mRecord.read(data, 0, data_len);
        }
        return 0;

    }

    // 播放器初始化
    private static native long playerCreate(Object weak_thiz);

    // 播放器销毁
    private static native boolean playerDestroy(long mPlayer);

    // 是否在推流
    private static native boolean playerIsInLive(long mplayer);

    // 是否在预览
    private static native boolean playerIsStart(long mPlayer);

    // 预览
    private static native boolean playerStartPreview(long mPlayer, String url, Surface surface);

    // 设置surface
    private static native boolean playerSetPreviewSurface(long mPlayer, Surface surface);

    // 停止预览
    private static native boolean playerStopPreview(long mPlayer);

    // 截图
    private static native boolean playerSnapshot(long mPlayer, String szPath);

    // 推流
    private static native boolean playerStartLive(long mPlayer, String szPath);

    // 停止推流
    private static native boolean playerStopLive(long mPlayer);

    /**
     * 事件处理器
     */
    private class EventHandler extends Handler {
        private RtspVideo owner = null;

        public EventHandler(RtspVideo obj, Looper looper) {
            super(looper);
            owner = obj;
        }

        @Override
        public void handleMessage(Message msg) {
            // mNotifyCallback is read when the message is handled, not when it was posted; arg1
            // and arg2 are not forwarded.
            if (mNotifyCallback != null) {
                mNotifyCallback.onNotify(msg.what, msg.obj, owner);
            }
        }
    }

    // 事件回调
    private static void postEventFromNative(Object weak_thiz, int what, int arg1, int arg2, Object obj) {
        // May run on a native thread; sending the Message moves delivery onto the handler's looper
        // thread.
        RtspVideo player = (RtspVideo) ((WeakReference) weak_thiz).get();
        if (player == null) {
            return;
        }

        if (player.mEventHandler != null) {
            Message msg = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            player.mEventHandler.sendMessage(msg);
        }
    }


    public interface NotifyCallback {
        //原生层事件通过此接口通知
        public void onNotify(int what, Object args, RtspVideo player);
    }
};
