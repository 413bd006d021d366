/*
 * Declares the single callback used for the dialog's button and list listeners, which receives an
 * untyped Object.
 */
package com.melnetia.smallDvr.dialog;

public interface AnimationDialogClickListener {
    void onAnimationDialogClick(Object object);
}
