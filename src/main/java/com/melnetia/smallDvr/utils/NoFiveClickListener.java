package com.melnetia.smallDvr.utils;

import android.view.View;

/**
 * Click listener that accepts at most one click every five seconds (the recorder buttons wait
 * for the device's reply).
 */
public abstract class NoFiveClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 5000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
