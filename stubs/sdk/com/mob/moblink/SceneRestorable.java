// Stand-in for MobLink's SceneRestorable (vendor repository only): an Activity that a link reopens.
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
