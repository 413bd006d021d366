/*
 * Draws a one-dp grey line along the bottom edge of an EditText, after its normal content.
 */
package com.melnetia.smallDvr.activity.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The live title field: an EditText drawn with a thin line under its text.
 */
public class LineEditText extends EditText {
    private Paint mPaint;

    public LineEditText(Context context) {
        this(context, null);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LineEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        // The display density in pixels equals one dp, for example 3 px at density 3.0.
        mPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mPaint.setColor(0xFFCECECE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is shifted by the scroll offsets, so adding getScrollY and getScrollX keeps
        // the line on the visible bottom edge while the text scrolls.
        int y = getHeight() - 1 + getScrollY();
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mPaint);
    }
}
