/*
 * Computes and draws the crop square on every onDraw. The square's side and margins come from the
 * view size, SCALE and the top bar height, and they are stored in fields that the getters return.
 * Four shade rectangles surround the square, and a white border outlines it. The draw-complete
 * listener fires after each draw. The getters return 0 until the first draw, so a caller can wait
 * for that callback before reading the clip geometry.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Crop frame laid over the picture of the crop screen: a square in the middle of the area below
 * the top bar, the rest dimmed. Its size is SCALE of the view width (0 = the default 0.8).
 */
public class ClipView extends View {
    private static final float DEFAULT_SCALE = 0.8f;
    /**
     * This field is static, so every ClipView shares it. A value of 0 or below selects
     * DEFAULT_SCALE.
     */
    public static float SCALE = 0;

    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int customTopBarHeight = 0;
    private int clipWidth;
    private int clipHeight;
    private int clipLeftMargin;
    private int clipTopMargin;
    private OnDrawListenerComplete listenerComplete;

    public interface OnDrawListenerComplete {
        void onDrawCompelete();
    }

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadePaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float scale = SCALE > 0 ? SCALE : DEFAULT_SCALE;
        clipWidth = (int) (width * scale);
        int areaHeight = height - customTopBarHeight;
        // Capping the side by the area height keeps the square inside the space below the bar. For
        // example, with width 1080, height 900 and bar 100, the side 1080*0.8=864 is larger than
        // 800, so it becomes 800; the left margin is then 140 and the top margin 100.
        if (clipWidth > areaHeight) {
            clipWidth = areaHeight;
        }
        clipHeight = clipWidth;
        clipLeftMargin = (width - clipWidth) / 2;
        clipTopMargin = customTopBarHeight + (areaHeight - clipHeight) / 2;

        // The shades cover the space above, left of, right of and below the square. The bar area
        // and the square itself stay undimmed.
        canvas.drawRect(0, customTopBarHeight, width, clipTopMargin, shadePaint);
        canvas.drawRect(0, clipTopMargin, clipLeftMargin, clipTopMargin + clipHeight, shadePaint);
        canvas.drawRect(clipLeftMargin + clipWidth, clipTopMargin, width, clipTopMargin + clipHeight, shadePaint);
        canvas.drawRect(0, clipTopMargin + clipHeight, width, height, shadePaint);
        canvas.drawRect(clipLeftMargin, clipTopMargin, clipLeftMargin + clipWidth,
                clipTopMargin + clipHeight, borderPaint);

        if (listenerComplete != null) {
            listenerComplete.onDrawCompelete();
        }
    }

    public int getCustomTopBarHeight() {
        return customTopBarHeight;
    }

    public void setCustomTopBarHeight(int customTopBarHeight) {
        this.customTopBarHeight = customTopBarHeight;
    }

    public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
        this.listenerComplete = listener;
    }

    public void removeOnDrawCompleteListener() {
        this.listenerComplete = null;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipLeftMargin() {
        return clipLeftMargin;
    }

    public int getClipTopMargin() {
        return clipTopMargin;
    }
}
