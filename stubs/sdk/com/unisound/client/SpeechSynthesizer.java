// Stand-in for the Unisound TTS SDK (not on Maven). There is no speech engine here: options are
// kept, init reports init-finish, playText records the text and reports play-begin and play-end,
// stop reports stop; every event reaches the listener on the main thread with the SDK's codes.
package com.unisound.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeechSynthesizer {
    static final int TTS_EVENT_INIT = 2101;
    static final int TTS_EVENT_SYNTHESIZER_START = 2102;
    static final int TTS_EVENT_SYNTHESIZER_END = 2103;
    static final int TTS_EVENT_PLAYING_START = 2106;
    static final int TTS_EVENT_PLAYING_END = 2107;
    static final int TTS_EVENT_STOP = 2111;

    /** Every text given to playText, in order. */
    public static final List<String> spokenTexts = new ArrayList<String>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final HashMap<Integer, Object> options = new HashMap<Integer, Object>();
    private SpeechSynthesizerListener listener;
    private boolean playing;

    public SpeechSynthesizer(Context context, String appKey, String secret) {
    }

    public void setOption(int key, Object value) {
        options.put(key, value);
    }

    public Object getOption(int key) {
        return options.get(key);
    }

    public void setTTSListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int init(String config) {
        report(TTS_EVENT_INIT);
        return 0;
    }

    public void playText(String text) {
        synchronized (spokenTexts) {
            spokenTexts.add(text);
        }
        playing = true;
        report(TTS_EVENT_SYNTHESIZER_START);
        report(TTS_EVENT_SYNTHESIZER_END);
        report(TTS_EVENT_PLAYING_START);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    playing = false;
                    deliver(TTS_EVENT_PLAYING_END);
                }
            }
        });
    }

    public void stop() {
        if (playing) {
            playing = false;
            report(TTS_EVENT_STOP);
        }
    }

    private void report(final int type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver(type);
            }
        });
    }

    private void deliver(int type) {
        if (listener != null) {
            listener.onEvent(type);
        }
    }
}
