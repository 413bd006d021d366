/*
 * Turns the platform chronometer's per-tick callback into a count of whole elapsed seconds. The
 * three-argument constructor, which the other two reach, installs the inner tick listener once.
 * Callers then attach their own listener through setOnMyChronometerTickListener.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * A Chronometer that also reports each tick as whole seconds since its base.
 */
public class MyChronometer extends Chronometer {
    private OnMyChronometerTickListener onMyChronometerTickListener;

    public interface OnMyChronometerTickListener {
        void onMyChronometerTick(int time);
    }

    public MyChronometer(Context context) {
        this(context, null);
    }

    public MyChronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Chronometer holds a single tick listener, so calling setOnChronometerTickListener later
        // would replace this one and stop the second-count callbacks.
        setOnChronometerTickListener(new OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (onMyChronometerTickListener != null) {
                    // Elapsed time is measured from getBase() on the elapsedRealtime clock and
                    // truncated, so 2999 ms past the base reports 2.
                    onMyChronometerTickListener.onMyChronometerTick(
                            (int) ((SystemClock.elapsedRealtime() - getBase()) / 1000));
                }
            }
        });
    }

    public void setOnMyChronometerTickListener(OnMyChronometerTickListener listener) {
        this.onMyChronometerTickListener = listener;
    }
}
