/*
 * Loads an image from a URL with Glide and, once the bitmap arrives, plays a combined
 * shrink-and-slide animation on the given ImageView three times. A sound plays at the start of
 * each run, and there is a 600 ms pause before the third run. The view's window position and the
 * screen size fix the slide distance before the load starts. The bitmap callback then builds the
 * animation set, and a listener on that set counts finished runs, restarts the same set and
 * finally hides the view.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.Debug;

public class Animation3SetUtils {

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
        // Slide distance in pixels. For example, a 1080x1920 screen with the view's top at window
        // y 400 gives x = 540 + 200 = 740 and y = 1920 - 400 = 1520, which moves the view's top to
        // about the bottom edge when the window fills the screen.
        final int x = (screenWidth / 2) + 200;
        final int y = screenHeight - locationY;

        imageView.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap mBitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                        imageView.setImageBitmap(mBitmap);

                        // Shrinks to nothing around a pivot at the view's own right edge (1f of
                        // its width) and top (0f of its height), so the image collapses toward its
                        // top-right corner while the translate carries it away.
                        Animation scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
                                0f);
                        scale.setDuration(800);
                        scale.setFillAfter(true);

                        Animation translate = new TranslateAnimation(0.0f, x, 0.0f, y);
                        translate.setDuration(800);

                        // true makes both children share the set's interpolator; fill-after keeps
                        // the view in its final shrunk, moved state after each run ends.
                        final AnimationSet mAnimationSet = new AnimationSet(true);
                        mAnimationSet.addAnimation(scale);
                        mAnimationSet.setFillAfter(true);
                        mAnimationSet.addAnimation(translate);
                        // 动画共播放三次，第三次结束后隐藏图片
                        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
                            // Counts finished runs; the count carries across restarts because the
                            // same set, and therefore this same listener, is started each time.
                            private int runCount;

                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Plays the sound once (loop 0) at full volume on both channels at
                                // each run's start, using the static pool and sound id held by
                                // RecorderFrag.
                                RecorderFrag.mSoundPool.play(RecorderFrag.musicDanpai, 1.0f, 1.0f, 0, 0, 1.0f);
                                Debug.e("Speech", "声音播放");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                runCount++;
                                // The first end restarts at once and the second restarts after 600
                                // ms through a Handler on the current thread's looper; the third
                                // end clears the animation and hides the view.
                                if (runCount == 1) {
                                    imageView.startAnimation(mAnimationSet);
                                } else if (runCount == 2) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.startAnimation(mAnimationSet);
                                        }
                                    }, 600);

                                } else {
                                    imageView.clearAnimation();
                                    imageView.invalidate();
                                    imageView.setVisibility(View.GONE);
                                    mAnimationSet.cancel();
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


    public interface setAnimationListener {
        void Animation();
    }

}
