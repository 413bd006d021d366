/*
 * Declares a touch handler that takes motion events, reports whether it is scaling, and passes
 * gestures to one listener.
 */
package com.melnetia.smallDvr.widget.image;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean isScaling();

    boolean onTouchEvent(MotionEvent motionEvent);

    void setOnGestureListener(OnGestureListener onGestureListener);
}
