/*
 * Shows a row of bitmaps as equal-width image strips and reports which strip a finger slides over.
 * setImageViewList fills the inflated LinearLayout and records how many zones to split it into.
 * setZone, run when the window gains focus, measures that layout's width and derives the zone
 * size. On each move event onTouchEvent finds the zone under the touch x, hands its index and
 * bitmap to the SlideListener, then forwards the event to the HorizontalView.
 */
package com.melnetia.smallDvr.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.Debug;

import java.util.List;

public class HorizontalLayout extends RelativeLayout {
    private final String TAG = HorizontalLayout.class.getSimpleName();
    private List<Bitmap> bitmapList;
    private float screenWidth;
    private LinearLayout ll_image;
    private SlideListener slideListener;
    private int length;
    /**
     * Width of one touch zone, screenWidth divided by length; it is 0 while screenWidth is still
     * unmeasured.
     */
    private float zoneSize;
    private HorizontalView horizontalview;
    private Context context;

    public HorizontalLayout(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.cover_layout_horizontal, this);
        horizontalview = (HorizontalView) v.findViewById(R.id.horizontalview);
        horizontalview.setClickable(true);
        ll_image = (LinearLayout) v.findViewById(R.id.ll_image);
    }

    public void setImageViewList(List<Bitmap> bitmapList, int length) {
        this.bitmapList = bitmapList;
        this.length = length;

        ll_image.removeAllViews();
        if (this.bitmapList != null) {
            // Before the first focus change screenWidth is still 0, so this yields 0 and setZone
            // recomputes it later.
            zoneSize = screenWidth / length;
        }
        if (this.bitmapList == null) {
            return;
        }
        for (Bitmap bitmap : bitmapList) {
            ImageView imageView = new ImageView(context);
            // Weight 1 on each view splits the row evenly between the bitmaps.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1));
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ll_image.addView(imageView);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            setZone();
        }
    }

    private void setZone() {
        // Example: a 1000-pixel row with length 10 gives zones of 100 pixels.
        screenWidth = ll_image.getWidth();
        zoneSize = screenWidth / length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Debug.i(TAG, "" + event.getX());
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Expects setImageViewList and addSlideListener to have been called first. Zones use
            // strict bounds: with 100-pixel zones x = 250 selects index 2, while x = 200 exactly
            // matches no zone.
            for (int i = 0; i < bitmapList.size(); i++) {
                if (Math.abs(event.getX()) > i * zoneSize && Math.abs(event.getX()) < (i + 1) * zoneSize) {
                    slideListener.slideImageItem(i,bitmapList.get(i));
                }
            }

            horizontalview.autoMouse(screenWidth, event);

        }

        // Returning true consumes every event, including ACTION_DOWN, so this view keeps receiving
        // the move events.
        return true;
    }

    public void addSlideListener(SlideListener aSlideListener) {
        slideListener = aSlideListener;
    }

    public interface SlideListener {
        void slideImageItem(int index, Bitmap bitmap);
    }

}
