/*
 * Maps an animation's time fraction to a float that runs from the start value past the end value
 * and settles back onto it, giving a rebound effect.
 */
package com.melnetia.smallDvr.popUtils;

import android.animation.TypeEvaluator;

/***
 * 继承Android动画TypeEvaluator
 * TypeEvaluator:估值器,相当于Java的工具类
 * 根据时间百分比来动态设置当前propertyValuesHolder的值
 * 回弹效果
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
    private final float s = 1.70158f;

    float mDuration = 0;

    /***设置时间*/
    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float timePercent = fraction * mDuration;
        return calculate(timePercent, startValue, endValue - startValue, mDuration);
    }

    /***
     * @param time:已经消耗的时间
     * @param start         :起始值
     * @param end           :从start到end的变化
     * @param duration:动画的持续时间
     * */
    public Float calculate(float time, float start, float end, float duration) {
        // Shifts time into the range −1..0. At fraction 0 the bracket is 1·(−1)+1 = 0, which gives
        // start. At fraction 1 it is 1, which gives start plus change. Duration must be nonzero,
        // or 0/0 gives NaN.
        time = time / duration - 1;
        float v =
                end * (time * time * ((s + 1) * time + s) + 1) + start;
        return v;
    }
}
