/*
 * Draws the image through three matrices. baseMatrix fits the drawable, centred, into the padded
 * view; suppMatrix holds the user's zoom and pan on top of it; drawMatrix is their product, which
 * is passed to setImageMatrix. Every touch event goes to a pinch detector and a gesture detector.
 * Each handler changes suppMatrix and then calls applyMatrix, which either pulls the zoomed image
 * back against the view edges or, at 1x, clears suppMatrix. A new drawable or a size change
 * rebuilds baseMatrix and drops any zoom.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for the full-screen picture: the image is fitted to the view, pinch zooms it (1x to
 * 4x), a drag moves it while zoomed and a double tap switches between 1x and 2x.
 */
public class ScaleView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Only reset, scaled uniformly and translated, so its MSCALE_X value is the zoom factor.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps the step so the zoom lands exactly on a bound. At 3.5x a factor of 1.5
                // would give 5.25, so it becomes 4/3.5, about 1.14. At 1.2x a factor of 0.5
                // becomes 1/1.2.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers in place.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // The detector reports the previous position minus the current one, so the
                    // distance is negated to make the image follow the finger.
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x, even 4x, goes straight back to the fitted view. At 1x the
                // image doubles around the tapped point.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The single tap is confirmed only after the double-tap timeout. Because
                // onTouchEvent consumes every event, this is the only way a click listener gets
                // called.
                return performClick();
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Always MATRIX: the fitting is done here.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (suppMatrix != null) { // null while the ImageView constructor runs
            // A new picture always starts at the fitted 1x view.
            resetMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize refits the image and discards any zoom or pan.
        resetMatrix();
    }

    /** Current zoom relative to the fitted image. */
    public float getScale() {
        // Reads suppMatrix only, so 1 means fitted, whatever scale baseMatrix applied to fit the
        // image.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        suppMatrix.reset();
        baseMatrix.reset();
        // Before layout the size is 0, so baseMatrix stays the identity until onSizeChanged calls
        // this again. The guards also keep empty rectangles away from setRectToRect.
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, vw, vh);
            // CENTER scales uniformly to fit the whole image and centres it. A 2000x1000 image in
            // a 1000x1000 area is scaled by 0.5 to 1000x500 and moved down 250.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null && getScale() > 1f) {
            // keep the zoomed image over the view: no empty border on a side it covers
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            // Maps the image bounds into view coordinates to find the gaps at the edges.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            int w = getWidth(), h = getHeight();
            // Along each axis, an image no larger than the view is centred; a larger one has any
            // gap closed. In a 1000 px wide view, an image spanning 100..2100 moves by -100, and
            // one spanning -1500..500 moves by +500.
            if (rect.width() <= w) {
                dx = (w - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < w) {
                dx = w - rect.right;
            }
            if (rect.height() <= h) {
                dy = (h - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < h) {
                dy = h - rect.bottom;
            }
            // The correction goes into suppMatrix, so it carries over into the next gesture.
            suppMatrix.postTranslate(dx, dy);
        } else {
            // At exactly 1x, which a pinch clamped at the minimum reaches, any pan is discarded
            // along with the zoom.
            suppMatrix.reset();
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // while zoomed the drag belongs to the picture, not to a pager around it
        if (getParent() != null) {
            // A single finger at 1x lets the parent take the gesture back. Two or more fingers
            // keep it here even at 1x, so a pinch is not stolen.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // Returning true claims the whole gesture, so the later move and up events reach the
        // detectors.
        return true;
    }
}
