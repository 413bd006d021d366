package com.melnetia.smallDvr.utils;

import android.view.View;

/**
 * Click listener that drops clicks arriving within the delay after the last accepted one.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    private final long delay;
    private long lastClickTime = 0;

    /**
     * Two seconds between accepted clicks.
     */
    public NoDoubleClickListener() {
        this(2);
    }

    /**
     * @param second seconds between accepted clicks
     */
    public NoDoubleClickListener(int second) {
        this.delay = second * 1000L;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= delay) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
