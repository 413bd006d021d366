package com.melnetia.smallDvr.widget;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the corners of a video view (or any view) by clipping it to a rounded outline.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TextureVideoViewOutlineProvider extends ViewOutlineProvider {
    /**
     * Corner radius in dp.
     */
    private static final float RADIUS_DP = 8;
    private final float mRadius;

    public TextureVideoViewOutlineProvider(float radius) {
        this.mRadius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
    }

    /**
     * Clips the view to rounded corners. Does nothing before Android 5.0, which has no outlines.
     */
    public static void setClipViewCornerRadius(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float radius = RADIUS_DP * view.getResources().getDisplayMetrics().density;
            view.setOutlineProvider(new TextureVideoViewOutlineProvider(radius));
            view.setClipToOutline(true);
        }
    }
}
