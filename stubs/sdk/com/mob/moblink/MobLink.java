// Stand-in for MobLink (vendor repository only). There is no Mob server here: getMobID keeps
// the scene in this process under a new id and reports that id on the main thread.
package com.mob.moblink;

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
}
