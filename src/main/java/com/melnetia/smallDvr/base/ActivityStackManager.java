/*
 * Keeps one lazily created shared list of live BaseActivity instances in creation order.
 * BaseActivity adds itself in onCreate and removes itself in onDestroy, so the last entry is the
 * newest activity still alive.
 */
package com.melnetia.smallDvr.base;

import java.util.ArrayList;

public class ActivityStackManager {
    /**
     * Insertion order is creation order, and the last element is treated as the top.
     */
    private ArrayList<BaseActivity> activitiesStack = new ArrayList<>();
    private static ActivityStackManager mInstance = null;

    private ActivityStackManager() {

    }

    public static ActivityStackManager getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityStackManager();
        }
        return mInstance;
    }

    public void add(BaseActivity activity) {
        activitiesStack.add(activity);
    }

    public void remove(BaseActivity activity) {
        activitiesStack.remove(activity);
    }

    public ArrayList<BaseActivity> getAll() {
        // Returns a copy, so iterating it is not affected by later add or remove calls.
        return new ArrayList<>(activitiesStack);
    }

    public BaseActivity getTop() {
        BaseActivity activity = null;
        if (activitiesStack.size() > 0) {
            activity = activitiesStack.get(activitiesStack.size() - 1);
        }
        return activity;
    }

    /**
     * Pops the last entry, or returns null and leaves the list unchanged when it is empty.
     * remove(Object) drops the first equal entry, which is the popped one unless the same activity
     * was added twice.
     */
    public BaseActivity getAndRemove() {
        BaseActivity activity = null;
        if (activitiesStack.size() > 0) {
            activity = activitiesStack.get(activitiesStack.size() - 1);
        }
        if (activity != null) {
            activitiesStack.remove(activity);
        }
        return activity;
    }

}
