// Stand-in for MobLink (vendor repository only). There is no Mob server here: getMobID keeps
// the scene in this process under a new id and reports that id on the main thread. A link carrying
// "mobid=<id>" that opens an activity implementing SceneRestorable (MobSDK.init watches the app's
// activities, or the app calls updateNewIntent) hands that scene to onReturnSceneData once.
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class MobLink {
    private static final HashMap<String, Scene> scenes = new HashMap<String, Scene>();

    public static void getMobID(Scene scene, final ActionListener<String> listener) {
        final String mobId = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        synchronized (scenes) {
            scenes.put(mobId, scene);
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(mobId);
            }
        });
    }

    /** The link that opened (or re-opened) the activity: restores its scene to a SceneRestorable. */
    public static void updateNewIntent(Intent intent, Activity activity) {
        if (!(activity instanceof SceneRestorable) || intent == null || intent.getData() == null
                || intent.getBooleanExtra("moblink_restored", false)) {
            return;
        }
        // the app appends "&mobid=<id>" to whatever link it shares, with or without a query of its own
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[?&]mobid=([^&#]+)").matcher(intent.getData().toString());
        String mobId = m.find() ? m.group(1) : null;
        Scene scene;
        synchronized (scenes) {
            scene = mobId == null ? null : scenes.get(mobId);
        }
        if (scene == null) {
            return;
        }
        intent.putExtra("moblink_restored", true);
        ((SceneRestorable) activity).onReturnSceneData(scene);
    }
}
