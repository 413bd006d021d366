/*
 * Loads an image from a URL with Glide and, when the bitmap arrives, plays one 800 ms animation on
 * the ImageView, then hides the view. The animation shrinks the image toward its top-right corner
 * while sliding it right and down. The slide distance comes from the view's window position and
 * the screen size, both read before the load starts. The animation listener ends the flow by
 * clearing the animation and setting the view GONE.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class AnimationSetUtils {

    public static void getImgAnimation(Context context, final ImageView imageView, String url) {
        int[] location = new int[2];
        imageView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
        final int locationX = location[0];
        final int locationY = location[1];

        DisplayMetrics mDisplayMetrics = context.getResources().getDisplayMetrics();
        float density = mDisplayMetrics.density;
        int densityDPI = mDisplayMetrics.densityDpi;
        int screenWidth = mDisplayMetrics.widthPixels;
        int screenHeight = mDisplayMetrics.heightPixels;
        // For example, on a 720x1280 screen with the view's top at window y 300, x = 360 + 200 =
        // 560 px right and y = 1280 - 300 = 980 px down, which brings the view's top to the
        // screen's bottom when the window fills the screen.
        final int x = (screenWidth / 2) + 200 ;
        final int y = screenHeight - locationY;

        // Made visible before the load starts; with DiskCacheStrategy.SOURCE, Glide caches the
        // downloaded source data rather than transformed results.
        imageView.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap mBitmap, GlideAnimation<? super Bitmap> mglideAnimation) {

                        imageView.setImageBitmap(mBitmap);

                        Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                                0f);
                        scale.setDuration(800);
                        scale.setFillAfter(true);

                        Animation translate = new TranslateAnimation(0.0f, x, 0.0f, y);
                        translate.setDuration(800);

                        // false lets each child keep its own interpolator instead of sharing the
                        // set's; both children last 800 ms, so they finish together.
                        final AnimationSet mAnimationSet = new AnimationSet(false);
                        mAnimationSet.addAnimation(scale);
                        mAnimationSet.setFillAfter(true);
                        mAnimationSet.addAnimation(translate);

                        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (imageView != null) {
                                    imageView.clearAnimation();
                                    imageView.setVisibility(View.GONE);
                                }
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        imageView.startAnimation(mAnimationSet);
                    }
                });
    }

}
