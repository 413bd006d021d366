// Stand-in for the Baidu speech SDK's offline recogniser (no Maven coordinates exist).
// create() gives a recogniser that keeps its state (grammar loaded, session listening) and reports
// the SDK's events to its listeners on the main thread: asr.loaded/asr.unloaded, asr.ready on
// asr.start, asr.exit when a session ends. There is no microphone here: speak(word) stands for
// the user saying word, and a listening session reports asr.begin, asr.end, asr.partial with
// {"result_type":"final_result","best_result":word,...}, asr.finish and asr.exit.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {
    private static final List<Recogniser> recognisers = new ArrayList<Recogniser>();

    public static EventManager create(Context context, String name) {
        Recogniser recogniser = new Recogniser();
        synchronized (recognisers) {
            recognisers.add(recogniser);
        }
        return recogniser;
    }

    /**
     * The user says word: every recogniser with a listening session hears it. Returns whether one
     * did.
     */
    public static boolean speak(String word) {
        boolean heard = false;
        synchronized (recognisers) {
            for (Recogniser r : recognisers) {
                heard |= r.hear(word);
            }
        }
        return heard;
    }

    private static class Recogniser implements EventManager {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new ArrayList<EventListener>();
        private boolean loaded;
        private boolean listening;
        private int session;

        @Override
        public synchronized void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public synchronized void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.kws.load".equals(name)) {
                loaded = true;
                post("asr.loaded", "{}");
            } else if ("asr.kws.unload".equals(name)) {
                loaded = false;
                post("asr.unloaded", "{}");
            } else if ("asr.start".equals(name)) {
                if (!listening) {
                    listening = true;
                    session++;
                    post("asr.ready", "{}");
                }
            } else if ("asr.stop".equals(name) || "asr.cancel".equals(name)) {
                endSession();
            }
        }

        synchronized boolean hear(String word) {
            if (!listening || !loaded) {
                return false;
            }
            JSONObject result = new JSONObject();
            try {
                result.put("results_recognition", new JSONArray().put(word));
                result.put("result_type", "final_result");
                result.put("best_result", word);
                result.put("origin_result", new JSONObject().put("word", new JSONArray().put(word)));
                result.put("error", 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            final int heardIn = session;
            post("asr.begin", "{}");
            post("asr.end", "{}");
            post("asr.partial", result.toString());
            main.post(new Runnable() {
                @Override
                public void run() {
                    // A listener that cancelled and restarted on the result owns a new session.
                    synchronized (Recogniser.this) {
                        if (listening && session == heardIn) {
                            deliver("asr.finish", "{\"error\":0}");
                            endSession();
                        }
                    }
                }
            });
            return true;
        }

        private void endSession() {
            if (listening) {
                listening = false;
                post("asr.exit", "{}");
            }
        }

        private void post(final String name, final String params) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliver(name, params);
                }
            });
        }

        private void deliver(String name, String params) {
            List<EventListener> copy;
            synchronized (this) {
                copy = new ArrayList<EventListener>(listeners);
            }
            for (EventListener l : copy) {
                l.onEvent(name, params, null, 0, 0);
            }
        }
    }
}

