/*
 * Draws a white 270-degree arc centred in the view and, while the view is visible, moves its start
 * angle 12 degrees every 40 ms, so a full turn takes 30 frames, about 1.2 s. Each onDraw schedules
 * the next frame itself. onVisibilityChanged starts the chain again after the view has been
 * hidden.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner shown over the live preview until it plays: an arc that turns while the view
 * is visible. Callers only switch its visibility.
 */
public class RotateView extends View {

    private static final int STEP_DEGREES = 12;
    private static final long FRAME_DELAY = 40;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private int mStartAngle = 0;

    public RotateView(Context context) {
        this(context, null);
    }

    public RotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for a 40 dp square. resolveSize gives way to an exact size or a smaller
        // limit from the parent.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the shorter side, with a floor of 2 px; a 120 px view gets 12.
        float stroke = Math.max(2f, size / 10f);
        mPaint.setStrokeWidth(stroke);
        // The arc rectangle is the centred square inset by one full stroke on every side, which
        // keeps the centred stroke inside the bounds: a 120x120 view gives a rectangle from 12 to
        // 108 on both axes.
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        mArcRect.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        canvas.drawArc(mArcRect, mStartAngle, 270, false, mPaint);
        // This checks the view's own visibility. Once it is hidden, no further frame is posted and
        // the angle stays where it stopped.
        if (getVisibility() == VISIBLE) {
            mStartAngle = (mStartAngle + STEP_DEGREES) % 360;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Redraws to restart the frame chain that onDraw stopped posting while the view was
        // hidden.
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
