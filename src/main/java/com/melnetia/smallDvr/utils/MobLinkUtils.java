package com.melnetia.smallDvr.utils;

import android.util.Log;

import com.mob.moblink.ActionListener;
import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;

import java.util.HashMap;

/**
 * Gets a MobLink id for a scene, so a shared link reopens the app on that scene
 * (MainActivity.onReturnSceneData reads the path as the room id and the "key1" parameter).
 */
public class MobLinkUtils {

    private static final String TAG = "MobLinkUtils";

    private final Scene scene;

    /**
     * @param key1 value of the scene's "key1" parameter (the page, e.g. "guangchang")
     * @param path the scene's path (the room id)
     */
    public MobLinkUtils(String key1, String path) {
        scene = new Scene();
        scene.path = path;
        scene.params = new HashMap<>();
        scene.params.put("key1", key1);
    }

    /**
     * Requests the id; the listener gets it once MobLink answers.
     */
    public void SetMobListener(final SetMobIdListerner listener) {
        MobLink.getMobID(scene, new ActionListener<String>() {
            @Override
            public void onResult(String mobId) {
                if (listener != null) {
                    listener.getMobid(mobId);
                }
            }

            @Override
            public void onError(Throwable t) {
                Log.e(TAG, "getMobID failed", t);
            }
        });
    }

    public interface SetMobIdListerner {
        void getMobid(String mobid);
    }
}
