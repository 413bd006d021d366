// Stand-in for MobLink's ActionListener (vendor repository only).
package com.mob.moblink;

public interface ActionListener<T> {
    void onResult(T result);

    void onError(Throwable t);
}
