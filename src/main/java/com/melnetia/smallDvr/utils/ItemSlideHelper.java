package com.melnetia.smallDvr.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a RecyclerView row slide left to uncover the action view at its right (the row's scrollX
 * goes from 0 to the callback's horizontal range). A slide past half the range, or a fling, opens
 * the row; a touch outside an open row's action view closes it again.
 */
public class ItemSlideHelper implements RecyclerView.OnItemTouchListener, GestureDetector.OnGestureListener {
    private static final int DEFAULT_DURATION = 200;

    private View mTargetView;
    private int mTouchSlop;
    private int mMaxVelocity;
    private int mMinVelocity;
    private int mLastX;
    private int mLastY;
    private boolean mIsDragging;
    private Animator mExpandAndCollapseAnim;
    private GestureDetectorCompat mGestureDetector;
    private Callback mCallback;

    public ItemSlideHelper(Context context, Callback callback) {
        this.mCallback = callback;
        mGestureDetector = new GestureDetectorCompat(context, this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        // While the list scrolls, an open row closes and nothing is intercepted.
        if (rv.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            if (mTargetView != null) {
                smoothHorizontalExpandOrCollapse(DEFAULT_DURATION / 2);
                mTargetView = null;
            }
            return false;
        }
        if (mExpandAndCollapseAnim != null && mExpandAndCollapseAnim.isRunning()) {
            return true;
        }
        boolean needIntercept = false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                mLastY = y;
                // With a row open, a touch outside its action view is taken to close it.
                if (mTargetView != null) {
                    return !inView(x, y);
                }
                mTargetView = mCallback.canSlide() ? mCallback.findTargetView(x, y) : null;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    return false;
                }
                needIntercept = mIsDragging = mTargetView != null && Math.abs(deltaX) >= mTouchSlop;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (isExpanded()) {
                    // A tap on the action view goes through to it; any other tap closes the row.
                    if (!inView(x, y)) {
                        needIntercept = true;
                    }
                    smoothHorizontalExpandOrCollapse(DEFAULT_DURATION / 2);
                }
                mTargetView = null;
                break;
        }
        return needIntercept;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if ((mExpandAndCollapseAnim != null && mExpandAndCollapseAnim.isRunning()) || mTargetView == null) {
            return;
        }
        // A fling is handled by onFling.
        if (mGestureDetector.onTouchEvent(e)) {
            mIsDragging = false;
            return;
        }
        int x = (int) e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int deltaX = mLastX - x;
                if (mIsDragging) {
                    horizontalDrag(deltaX);
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsDragging) {
                    if (!smoothHorizontalExpandOrCollapse(0) && isCollapsed()) {
                        mTargetView = null;
                    }
                    mIsDragging = false;
                }
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean isExpanded() {
        return mTargetView != null && mTargetView.getScrollX() != 0 && mTargetView.getScrollX() == getHorizontalRange();
    }

    private boolean isCollapsed() {
        return mTargetView != null && mTargetView.getScrollX() == 0;
    }

    /**
     * Whether (x, y) lies on the uncovered action view of the open row.
     */
    private boolean inView(int x, int y) {
        if (mTargetView == null) {
            return false;
        }
        int left = mTargetView.getWidth() - mTargetView.getScrollX();
        Rect rect = new Rect(left, mTargetView.getTop(), left + getHorizontalRange(), mTargetView.getBottom());
        return rect.contains(x, y);
    }

    private void horizontalDrag(int delta) {
        int scrollX = mTargetView.getScrollX() + delta;
        int scrollY = mTargetView.getScrollY();
        int range = getHorizontalRange();
        if (scrollX <= 0) {
            mTargetView.scrollTo(0, scrollY);
        } else {
            mTargetView.scrollTo(Math.min(scrollX, range), scrollY);
        }
    }

    /**
     * Animates the row open or shut. velocityX 0 settles by position (past half opens); a fling
     * left opens, a fling right closes. Returns false when there is nothing to animate.
     */
    private boolean smoothHorizontalExpandOrCollapse(float velocityX) {
        if (mTargetView == null || mExpandAndCollapseAnim != null) {
            return false;
        }
        int scrollX = mTargetView.getScrollX();
        int range = getHorizontalRange();
        int to = 0;
        int duration = DEFAULT_DURATION;
        if (velocityX == 0) {
            if (scrollX > range / 2) {
                to = range;
            }
        } else {
            to = velocityX > 0 ? 0 : range;
            duration = (int) ((1.f - Math.abs(velocityX) / mMaxVelocity) * DEFAULT_DURATION);
        }
        if (to == scrollX) {
            return false;
        }
        final View target = mTargetView;
        mExpandAndCollapseAnim = ObjectAnimator.ofInt(target, "scrollX", to);
        mExpandAndCollapseAnim.setDuration(Math.max(duration, 0));
        mExpandAndCollapseAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mExpandAndCollapseAnim = null;
                if (mTargetView == target && isCollapsed()) {
                    mTargetView = null;
                }
            }
        });
        mExpandAndCollapseAnim.start();
        return true;
    }

    private int getHorizontalRange() {
        RecyclerView.ViewHolder viewHolder = mCallback.getChildViewHolder(mTargetView);
        return mCallback.getHorizontalRange(viewHolder);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) > mMinVelocity && Math.abs(velocityX) < mMaxVelocity) {
            if (!smoothHorizontalExpandOrCollapse(velocityX) && isCollapsed()) {
                mTargetView = null;
            }
            return true;
        }
        return false;
    }

    public interface Callback {
        /**
         * How far the row may slide, in pixels.
         */
        int getHorizontalRange(RecyclerView.ViewHolder holder);

        RecyclerView.ViewHolder getChildViewHolder(View childView);

        /**
         * The row under the touch, or null.
         */
        View findTargetView(float x, float y);

        /**
         * Whether rows of this list may slide at all.
         */
        boolean canSlide();
    }
}
