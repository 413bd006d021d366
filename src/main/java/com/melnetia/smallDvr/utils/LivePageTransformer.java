package com.melnetia.smallDvr.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Banner pager effect: the centred page is full size, its neighbours shrink a little.
 */
public class LivePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View page, float position) {
        float scale = MIN_SCALE;
        if (position >= -1 && position <= 1) {
            scale = MIN_SCALE + (1 - Math.abs(position)) * (1 - MIN_SCALE);
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
