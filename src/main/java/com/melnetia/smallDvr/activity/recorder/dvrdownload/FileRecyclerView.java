package com.melnetia.smallDvr.activity.recorder.dvrdownload;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;

/**
 * RecyclerView of the download popup. Its rows are rebound on every progress tick, so the change
 * animations (which would make the rows flicker) can be switched off.
 */
public class FileRecyclerView extends RecyclerView {

    public FileRecyclerView(Context context) {
        super(context);
    }

    public FileRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FileRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Turns off the item animations.
     */
    public void closeAnimator() {
        ItemAnimator animator = getItemAnimator();
        if (animator != null) {
            animator.setAddDuration(0);
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
            animator.setRemoveDuration(0);
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }
    }
}
