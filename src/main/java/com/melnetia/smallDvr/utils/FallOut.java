/*
 * Exit animation that shrinks the view from full size to 0.1 while fading it out over 1.5× the
 * duration, so the fade ends after the shrink.
 */
package com.melnetia.smallDvr.utils;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class FallOut extends BaseEffects  {

    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.1f).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(mDuration*3/2)
        );
    }

}
