/*
 * A lazily created singleton over ActivityStackManager that reads the top activity and finishes
 * activities, either by exact class or all at once.
 */
package com.melnetia.smallDvr.http.app;

import android.app.Activity;

import com.melnetia.smallDvr.base.ActivityStackManager;
import com.melnetia.smallDvr.base.BaseActivity;

/**
 * 项目名称：smallDvr
 * 类描述：Activity 管理，基于 ActivityStackManager（BaseActivity 创建时加入，销毁时移除）
 */
public class AppManager {

    private static AppManager instance;

    private AppManager() {
    }

    /**
     * Synchronized so that two threads asking at once cannot create two instances.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 当前（最后加入的）Activity
     */
    public Activity currentActivity() {
        return ActivityStackManager.getInstance().getTop();
    }

    /**
     * 结束指定类的 Activity
     */
    public void finishActivity(Class<?> cls) {
        // The match is on the exact runtime class, so subclasses of cls are left running.
        // Activities already finishing are skipped so finish is not called on them again.
        for (BaseActivity activity : ActivityStackManager.getInstance().getAll()) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 结束所有 Activity
     */
    public void finishAllActivity() {
        // Only activities not yet finishing get finish; the stack itself is left for BaseActivity
        // to empty as each one is destroyed.
        for (BaseActivity activity : ActivityStackManager.getInstance().getAll()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
