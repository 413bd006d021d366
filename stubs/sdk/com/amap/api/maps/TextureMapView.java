// Stand-in for the served 3dmap TextureMapView, whose GL renderer is native and cannot run here: a
// plain FrameLayout that owns a MapStandIn (camera, markers, overlays, my-location layer) and
// hands out the served AMap over it. A long press on the view reaches the map's long-click
// listener with the coordinate under the finger; a tap reaches the marker or map click listener.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
    private final MapStandIn state = new MapStandIn();
    private float downX;
    private float downY;

    public TextureMapView(Context context) {
        super(context);
        init(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        try {
            MapsInitializer.initialize(context);
        } catch (android.os.RemoteException ignored) {
            // declared by the served method, never thrown
        }
        setClickable(true);
        setLongClickable(true);
    }

    public AMap getMap() {
        return state.map();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        state.destroy();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        state.setSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick(float x, float y) {
        return state.longPress((int) x, (int) y) || super.performLongClick(x, y);
    }

    @Override
    public boolean performClick() {
        boolean handled = state.tap((int) downX, (int) downY);
        return super.performClick() || handled;
    }
}
