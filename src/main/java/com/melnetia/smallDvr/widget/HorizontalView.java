package com.melnetia.smallDvr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay of the cover strip (HorizontalLayout): draws the selection frame under the finger and
 * dims the rest of the strip.
 */
public class HorizontalView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private float frameWidth;
    /** Left edge of the frame, -1 until the first touch. */
    private float frameLeft = -1;

    public HorizontalView(Context context) {
        this(context, null);
    }

    public HorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        frameWidth = 40 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x88000000);
    }

    /**
     * Moves the frame to the touch x, kept inside 0..screenWidth.
     */
    public void autoMouse(float screenWidth, MotionEvent event) {
        float max = (screenWidth > 0 ? screenWidth : getWidth()) - frameWidth;
        float left = event.getX() - frameWidth / 2;
        if (left > max) {
            left = max;
        }
        if (left < 0) {
            left = 0;
        }
        frameLeft = left;
        invalidate();
    }

    /**
     * Touches go on to HorizontalLayout, which picks the frame and calls autoMouse.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameLeft < 0) {
            return;
        }
        int h = getHeight();
        canvas.drawRect(0, 0, frameLeft, h, shadePaint);
        canvas.drawRect(frameLeft + frameWidth, 0, getWidth(), h, shadePaint);
        float half = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(frameLeft + half, half, frameLeft + frameWidth - half, h - half, framePaint);
    }
}
