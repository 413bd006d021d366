package com.melnetia.smallDvr.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, by comparing the window's visible frame with the
 * root view's height on every layout pass.
 */
public class KeyBoardShowListener {
    /**
     * A height loss above this many dp counts as an open keyboard.
     */
    private static final int KEYBOARD_DP = 148;
    private Context context;

    public KeyBoardShowListener(Context context) {
        this.context = context;
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Call after setContentView. The listener hears only changes, not the first state.
     */
    public final void setKeyboardListener(final OnKeyboardVisibilityListener listener, Activity activity) {
        final View rootView = activity.findViewById(android.R.id.content);
        final int keyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                KEYBOARD_DP, context.getResources().getDisplayMetrics());
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect rect = new Rect();
            private boolean wasOpened;

            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = rootView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isOpened = heightDiff >= keyboardHeight;
                if (isOpened == wasOpened) {
                    return;
                }
                wasOpened = isOpened;
                listener.onVisibilityChanged(isOpened);
            }
        });
    }
}
