/*
 * Plays queued texts through a speech synthesizer one at a time, from a single shared instance.
 * Callers append strings to wordList and post TTS_PLAY or CHECK_TTS_PLAY to handler. The handler
 * takes the head of the list only while isPlaying is false and passes it to playText. Listener
 * events keep isPlaying current, and play end and error post TTS_PLAY again, so the list drains
 * without further calls. init creates mTts, which the handler locks on, so init has to run before
 * any message is posted.
 */
package com.melnetia.smallDvr.activity.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.melnetia.smallDvr.http.app.Debug;
import com.unisound.client.SpeechSynthesizer;
import com.unisound.client.SpeechSynthesizerListener;

import java.util.LinkedList;

/**
 * 语音合成封装
 */
public class USCTTSPlayer {
    private Context context;
    public SpeechSynthesizer mTts;
    /**
     * Single shared instance, made on the first getInstance call and kept in a static field for
     * the life of the process.
     */
    public static USCTTSPlayer uscttsPlayer;
    private String mFrontendModel = "/sdcard/unisound/tts/frontend_model";
    private String mBackendModel = "/sdcard/unisound/tts/backend_lzl";
    /**
     * Texts waiting to be spoken; the handler removes from the head, so texts added at the end
     * play in order.
     */
    public LinkedList<String> wordList = new LinkedList<String>();
    /**
     * Set true when playback starts and false on init finish, play end, error or stop. TTS_PLAY
     * starts the next text only while this is false.
     */
    private boolean isPlaying = false;

    /**
     * Not synchronized. Once the instance exists, the context passed to later calls is ignored.
     */
    public static USCTTSPlayer getInstance(Context context) {
        if (uscttsPlayer == null) {
            uscttsPlayer = new USCTTSPlayer(context);
        }
        return uscttsPlayer;
    }

    private USCTTSPlayer(Context context) {
        // Only the application context is kept, so the static instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 停止合成播放
     */
    public void stopSpeaking() {
        if (mTts != null) {
            mTts.stop();
        }
    }

    /**
     * 初始化
     */
    public void init() {
        // The default sdcard paths are replaced by files in the app's own files directory, e.g.
        // <filesDir>/frontend_model. These paths go to the engine under options 2030 and 2031
        // below.
        mFrontendModel = context.getFilesDir()
                .getAbsolutePath() + "/frontend_model";
        mBackendModel = context.getFilesDir()
                .getAbsolutePath() + "/backend_lzl";
        mTts = new SpeechSynthesizer(context,
                "YOUR_UNISOUND_APP_KEY", "YOUR_UNISOUND_SECRET");

        mTts.setOption(2020, 1);
        mTts.setOption(2030, mFrontendModel);
        mTts.setOption(2031, mBackendModel);
        mTts.setOption(2003, 80);
        mTts.setOption(2013, 3);
        // Most event codes are only logged. The begin, init-finish and stop events change
        // isPlaying, and play end also moves the queue on.
        mTts.setTTSListener(new SpeechSynthesizerListener() {

            @Override
            public void onEvent(int type) {
                switch (type) {
                    case 2101:
                        log_i("onInitFinish");
                        isPlaying = false;
                        break;
                    case 2102:
                        log_i("beginSynthesizer");
                        isPlaying = true;

                        break;
                    case 2103:
                        log_i("endSynthesizer");
                        break;

                    case 2104:
                        log_i("beginBuffer");
                        break;

                    case 2105:
                        log_i("bufferReady");
                        break;

                    case 2106:
                        log_i("onPlayBegin");
                        isPlaying = true;
                        break;
                    case 2107:
                        log_i("onPlayEnd");
                        Log.e("playtts", "结束了");
                        //播放完继续播放
                        handler.obtainMessage(TTS_PLAY).sendToTarget();
                        isPlaying = false;
                        setTTSButtonReady();
                        break;
                    case 2108:
                        log_i("pause");
                        break;
                    case 2109:
                        log_i("resume");
                        break;

                    case 2111:
                        log_i("stop");
                        isPlaying = false;
                        break;
                    case 2112:
                        log_i("release");
                        break;


                    default:
                        break;
                }
            }

            @Override
            public void onError(int type, String errorMSG) {
                // An error clears isPlaying and posts TTS_PLAY, so the queue moves on to the
                // next text as it does after a play end.
                log_i("onError " + errorMSG);
                isPlaying = false;
                handler.obtainMessage(TTS_PLAY).sendToTarget();
                setTTSButtonReady();
            }

        });

        mTts.init(null);
    }

    private static boolean TTS_PLAY_FLAGE;

    /**
     * Only clears the static flag; it runs after a play end and after an error.
     */
    private void setTTSButtonReady() {
        TTS_PLAY_FLAGE = false;
    }

    public final int TTS_PLAY = 1;
    public final int CHECK_TTS_PLAY = 2;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case TTS_PLAY:
                    // isPlaying is set before playText, so a second TTS_PLAY arriving before the
                    // begin events fire finds it true and leaves the next text in the list. An
                    // empty list does nothing.
                    synchronized (mTts) {
                        if (!isPlaying && mTts != null) {
                            if (wordList.size() > 0) {
                                isPlaying = true;
                                String word = wordList.removeFirst();
                                log_i(".................播放语音:" + word + "语音音量：" + mTts.getOption(2003));
                                Log.e("playtts", "开始了");
                                mTts.playText(word);
                            }
                        }
                    }
                    break;
                case CHECK_TTS_PLAY:
                    //如果没在播放,开始播放
                    if (!isPlaying) {
                        handler.obtainMessage(USCTTSPlayer.this.TTS_PLAY).sendToTarget();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void log_i(String string) {
        Debug.v("USCTTSPlayer", string);
    }
}
