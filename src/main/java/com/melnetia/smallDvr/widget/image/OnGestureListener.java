/*
 * Receives drag, fling and scale gestures, each as float arguments.
 */
package com.melnetia.smallDvr.widget.image;

public interface OnGestureListener {
    void onDrag(float f, float f2);

    void onFling(float f, float f2, float f3, float f4);

    void onScale(float f, float f2, float f3);
}
