// Stand-in for AMap navi's AMapNaviView (no matching AMap navi is served): a FrameLayout that
// keeps the view's state (lock, options, lifecycle), passes each navigation update's icon
// to its lazy NextTurnTipView, reports onNaviViewLoaded after onCreate, onLockMap(false) when
// the user drags it and onLockMap(true) on recoverLockMode. getMap() is a served AMap object
// over a MapStandIn that keeps the map's state (the 3dmap renderer is native and cannot run here).
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapStandIn;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.view.NextTurnTipView;

public class AMapNaviView extends FrameLayout {
    public static final int CAR_UP_MODE = 0;
    public static final int NORTH_UP_MODE = 1;

    private final AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private NextTurnTipView nextTurnTipView;
    private AMapNavi navi;
    private AMap map;
    private boolean locked = true;
    private boolean resumed;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
        navi = AMapNavi.getInstance(getContext());
        navi.addView(this);
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNaviViewLoaded();
                }
            }
        });
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        if (navi != null) {
            navi.removeView(this);
            navi = null;
        }
    }

    public AMap getMap() {
        if (map == null) {
            map = stateMap();
        }
        return map;
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener l) {
        listener = l;
    }

    public void setLazyNextTurnTipView(NextTurnTipView view) {
        nextTurnTipView = view;
    }

    public void setNaviMode(int mode) {
    }

    public void recoverLockMode() {
        locked = true;
        if (listener != null) {
            listener.onLockMap(true);
        }
    }

    void onNaviInfo(NaviInfo info) {
        if (nextTurnTipView != null) {
            nextTurnTipView.setIconType(info.getIconType());
        }
    }

    /** Dragging the map unlocks it from the car's position. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && locked) {
            locked = false;
            if (listener != null) {
                listener.onLockMap(false);
            }
        }
        return true;
    }

    /** A served AMap over the map stand-in's state (see com.amap.api.maps.MapStandIn). */
    private static AMap stateMap() {
        return new MapStandIn().map();
    }
}
