/*
 * Entry animation that shrinks the view from twice its size through 1.5× to normal while fading it
 * in over 1.5× the duration. For example, an mDuration of 700 gives a 1050 fade.
 */
package com.melnetia.smallDvr.utils;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects  {

    @Override
    protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 2, 1.5f,1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 2, 1.5f,1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration*3/2)
        );
    }

}
