/*
 * A single isChecked flag drives drawing. The click listener flips it, redraws and calls the
 * listener, while setCheck only sets and redraws it. onMeasure defaults the size to 50 by 28 dp,
 * and onDraw derives the track and knob from the actual size.
 */
package com.melnetia.smallDvr.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melnetia.smallDvr.R;

/**
 * On/off switch: a rounded track (coloured when on, grey when off) with a round knob at the
 * right (on) or left (off). A tap flips it and tells the listener; setCheck does not.
 */
public class SlipButton extends View {

    private boolean isChecked;
    private OnChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A tap is the only path that notifies the listener, so the listener sees user changes
        // only.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isChecked = !isChecked;
                invalidate();
                if (listener != null) {
                    listener.OnChanged(isChecked);
                }
            }
        });
    }

    /**
     * Redraws only and never calls the listener, so code can set the state without triggering the
     * change handling.
     */
    public void setCheck(boolean isChecked) {
        this.isChecked = isChecked;
        invalidate();
    }

    public void mSetOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 50 by 28 dp unless the layout imposes a size; at density 3 that is 150 by 84 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Half the height as corner radius gives fully round ends.
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(getResources().getColor(isChecked ? R.color.utils_slip_on : R.color.utils_slip_off));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob is 2 dp smaller than the track radius, leaving a coloured rim: at density 3 and
        // 84 px height, 42 - 6 = 36 px.
        float knobRadius = radius - 2 * getResources().getDisplayMetrics().density;
        // The knob centre sits one radius in from the chosen end: with 150 by 84 px it is at 108
        // when on and 42 when off.
        float cx = isChecked ? w - radius : radius;
        canvas.drawCircle(cx, radius, knobRadius, paint);
    }

    public interface OnChangedListener {
        void OnChanged(boolean checkState);
    }
}
