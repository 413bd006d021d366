/*
 * Draws a clip's frames as a strip and, in cut mode, two handles that pick the kept range in
 * milliseconds. setVideoUri selects the whole clip and reports its length in seconds. It then
 * starts a background thread that pulls up to eight frames into a list, which onDraw reads under
 * the same lock. A touch picks the nearer handle and moves it through moveHandle, which keeps the
 * range inside the clip and at least minCutTime long and reports both ends in seconds. reset and
 * destroy interrupt the loader, and destroy also recycles the frames and drops the listener.
 */
package com.melnetia.smallDvr.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Trim bar of the video cut screen: a strip of frames of the clip with two handles that mark the
 * part to keep. Times are kept in milliseconds (getStartTime/getEndTime); the listener gets whole
 * seconds.
 */
public class VideoSeekBar extends View {
    /**
     * This is both the number of frames requested and the number of equal cells the strip is split
     * into, so loaded frames keep their cell width while the other cells stay empty.
     */
    private static final int THUMB_COUNT = 8;

    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint();
    /**
     * The loader thread writes this list and onDraw reads it, so every access holds the list's own
     * lock.
     */
    private final List<Bitmap> thumbs = new ArrayList<>();
    /**
     * Space of 12 dp is reserved on each side of the bar, so a handle drawn outside the selection
     * still fits in the view at time 0 or at the clip's end.
     */
    private final float handleWidth;

    private OnTimeListener onTimeListener;
    private boolean cutMode;
    private float minCutTime;
    private int maxTime;
    /**
     * Once a handle moves, startTime and endTime stay within [0, maxTime] ms and at least
     * min(minCutTime, maxTime) apart.
     */
    private float startTime;
    private float endTime;
    /** 0 none, 1 left handle, 2 right handle */
    private int dragging;
    /**
     * Holds only the latest loader. A stopped thread is interrupted and forgotten, and it may
     * still be inside a frame call when the next one starts.
     */
    private Thread thumbThread;

    public interface OnTimeListener {
        /** Both handles, in seconds, while one is dragged. */
        void slide(int leftTime, int rightTime);

        /** The initial right end (the clip length), in seconds, once a clip is set. */
        void rightTime(int rightTime);
    }

    public VideoSeekBar(Context context) {
        this(context, null);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        handleWidth = 12 * density;
        shadePaint.setColor(0xAA000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        emptyPaint.setColor(0xFF444444);
    }

    public void setOnTimeListener(OnTimeListener onTimeListener) {
        this.onTimeListener = onTimeListener;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    /** Shows or hides the handles; without them the bar only shows the frames. */
    public void setCutMode(boolean cutMode) {
        this.cutMode = cutMode;
        invalidate();
    }

    /** Forgets the clip: no frames, both times 0. */
    public void reset() {
        stopThumbThread();
        synchronized (thumbs) {
            thumbs.clear();
        }
        startTime = 0;
        endTime = 0;
        maxTime = 0;
        dragging = 0;
        invalidate();
    }

    /**
     * Sets the clip. The whole clip is selected at first.
     *
     * @param isLocal    path is a local file (else a URL the retriever can open)
     * @param path       the clip
     * @param minCutTime shortest selection, ms
     * @param maxTime    clip length, ms
     */
    public void setVideoUri(final boolean isLocal, final String path, float minCutTime, int maxTime) {
        this.minCutTime = minCutTime;
        // A negative length becomes 0, which makes onDraw and onTouchEvent skip the handles.
        this.maxTime = Math.max(maxTime, 0);
        this.startTime = 0;
        this.endTime = this.maxTime;
        if (onTimeListener != null) {
            // This is sent before any frame loads, and the ms value is truncated, so 9500 ms
            // reports 9.
            onTimeListener.rightTime((int) (endTime / 1000));
        }
        invalidate();
        loadThumbs(isLocal, path, this.maxTime);
    }

    /**
     * Frames are appended in the order they load, so a time for which the retriever returns null
     * leaves no gap and later frames take the earlier cells.
     */
    private void loadThumbs(final boolean isLocal, final String path, final int length) {
        stopThumbThread();
        thumbThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // A local file is opened by its path; any other path goes to the overload that
                    // takes request headers, here an empty map.
                    if (isLocal) {
                        retriever.setDataSource(path);
                    } else {
                        retriever.setDataSource(path, new java.util.HashMap<String, String>());
                    }
                    // The interrupt flag is checked before each frame, so stopping takes effect
                    // after the frame in progress.
                    for (int i = 0; i < THUMB_COUNT && !Thread.currentThread().isInterrupted(); i++) {
                        // Times are evenly spaced from the start: for a 16000 ms clip, i = 3 gives
                        // 16000 × 1000 × 3 / 8 = 6,000,000 µs. The long cast comes first because a
                        // 600000 ms clip would reach 4.2 billion at i = 7, which is past int
                        // range.
                        long timeUs = (long) length * 1000L * i / THUMB_COUNT;
                        // OPTION_CLOSEST_SYNC takes the nearest sync frame, so a cell may show a
                        // frame some way from its exact time.
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            synchronized (thumbs) {
                                // This is checked under the lock because reset and destroy
                                // interrupt before they clear the list under that same lock, so a
                                // frame arriving afterwards is recycled instead of reappearing.
                                if (Thread.currentThread().isInterrupted()) {
                                    frame.recycle();
                                    break;
                                }
                                thumbs.add(frame);
                            }
                            postInvalidate();
                        }
                    }
                } catch (RuntimeException e) {
                    // A clip the retriever cannot open or read ends the loop here, keeping the
                    // frames added so far.
                    e.printStackTrace();
                } finally {
                    try {
                        // This runs on every exit path, including the break after an interrupt.
                        retriever.release();
                    } catch (Exception e) {
                        // release() declares IOException on this SDK
                    }
                }
            }
        }, "VideoSeekBar-thumbs");
        thumbThread.start();
    }

    private void stopThumbThread() {
        if (thumbThread != null) {
            // This only sets the flag and the thread ends on its own; clearing the reference lets
            // the next loader take its place.
            thumbThread.interrupt();
            thumbThread = null;
        }
    }

    /** Stops the frame loading and frees the frames. */
    public void destroy() {
        // The times are left as they are. Afterwards the strip draws only its empty background
        // until new frames load.
        stopThumbThread();
        synchronized (thumbs) {
            for (Bitmap bitmap : thumbs) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            thumbs.clear();
        }
        // Once this is cleared, no later slide or rightTime call reaches the old listener.
        onTimeListener = null;
    }

    private float barLeft() {
        return getPaddingLeft() + handleWidth;
    }

    private float barWidth() {
        // The width never goes below 1, so xToTime does not divide by zero before layout. In a 400
        // px view with no padding at density 2, the handles take 24 px each, which gives barLeft
        // 24 and barWidth 352.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * handleWidth);
    }

    private float timeToX(float time) {
        // With maxTime 10000 and the figures above, time 2500 maps to 24 + 352 × 0.25 = 112.
        return maxTime <= 0 ? barLeft() : barLeft() + barWidth() * time / maxTime;
    }

    private float xToTime(float x) {
        float t = (x - barLeft()) / barWidth() * maxTime;
        // The result is clamped, so touches in the handle margins or beyond the view give 0 or
        // maxTime.
        return Math.max(0, Math.min(maxTime, t));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = barLeft();
        float width = barWidth();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // The dark fill shows through wherever no frame has loaded yet.
        canvas.drawRect(left, top, left + width, bottom, emptyPaint);
        synchronized (thumbs) {
            float cell = width / THUMB_COUNT;
            for (int i = 0; i < thumbs.size(); i++) {
                Bitmap b = thumbs.get(i);
                if (!b.isRecycled()) {
                    // Each frame is stretched to its cell without keeping its aspect ratio; cell i
                    // spans from left + i × cell to left + (i + 1) × cell.
                    canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()),
                            new RectF(left + i * cell, top, left + (i + 1) * cell, bottom), null);
                }
            }
        }
        // Frames show even outside cut mode; the handles are drawn only when the length is known.
        if (!cutMode || maxTime <= 0) {
            return;
        }
        float sx = timeToX(startTime);
        float ex = timeToX(endTime);
        canvas.drawRect(left, top, sx, bottom, shadePaint);
        canvas.drawRect(ex, top, left + width, bottom, shadePaint);
        canvas.drawRect(sx, top, ex, bottom, framePaint);
        // The handles sit outside the selection: the left one ends at sx and the right one starts
        // at ex. So they never cover kept frames, and at the extremes they fill the margins that
        // barLeft and barWidth leave.
        canvas.drawRect(sx - handleWidth, top, sx, bottom, handlePaint);
        canvas.drawRect(ex, top, ex + handleWidth, bottom, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views when the bar is disabled, not in cut
        // mode, or has no length.
        if (!isEnabled() || !cutMode || maxTime <= 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // These are the distances to the two handle centres, which sit half a handle width
                // outside sx and ex; a tie goes to the left handle.
                float toStart = Math.abs(x - (timeToX(startTime) - handleWidth / 2));
                float toEnd = Math.abs(x - (timeToX(endTime) + handleWidth / 2));
                dragging = toStart <= toEnd ? 1 : 2;
                // Keeps a scrolling parent from taking over the gesture during the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The down event already moves the chosen handle, so a tap makes the nearer handle
                // jump to the touch.
                moveHandle(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release point is applied before the drag ends.
                moveHandle(x);
                dragging = 0;
                return true;
        }
        // Other actions, such as a second pointer going down, are not handled.
        return false;
    }

    private void moveHandle(float x) {
        if (dragging == 0) {
            return;
        }
        // If the clip is shorter than minCutTime, the whole clip becomes the least allowed range.
        float min = Math.min(minCutTime, maxTime);
        if (dragging == 1) {
            // Adding half a handle width turns the touched handle centre into the selection edge.
            // With maxTime 10000, minCutTime 3000 and endTime 8000, dragging to 7000 gives
            // min(7000, 5000) = 5000.
            startTime = Math.min(xToTime(x + handleWidth / 2), endTime - min);
            startTime = Math.max(0, startTime);
        } else {
            // This mirrors the left case: with startTime 5000, dragging to 6000 gives max(6000,
            // 8000) = 8000, which is then capped at maxTime.
            endTime = Math.max(xToTime(x - handleWidth / 2), startTime + min);
            endTime = Math.min(maxTime, endTime);
        }
        invalidate();
        if (onTimeListener != null) {
            // This is reported on every move, including the down event; seconds are truncated, so
            // 5999 ms reads 5.
            onTimeListener.slide((int) (startTime / 1000), (int) (endTime / 1000));
        }
    }
}
