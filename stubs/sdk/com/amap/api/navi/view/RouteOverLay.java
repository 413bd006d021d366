// Stand-in for AMap navi's RouteOverLay (no matching AMap navi is served): draws a path as a
// polyline on the served AMap and keeps its look (traffic colours, transparency, z-index) as state.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private Polyline polyline;
    private boolean trafficLine;
    private float transparency = 1f;
    private int zIndex;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public void setTrafficLine(boolean enabled) {
        trafficLine = enabled;
    }

    public void addToMap() {
        if (map == null || polyline != null) {
            return;
        }
        // The whole route is drawn as one polyline in a single fixed colour, with no start or end
        // markers, unlike AMap navi, which colours each stretch of a traffic line by its traffic
        // state.
        polyline = map.addPolyline(new PolylineOptions().addAll(points()).width(18)
                .color(trafficLine ? 0xFF1FB30F : 0xFF537EDC).transparency(transparency).zIndex(zIndex));
    }

    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    public void zoomToSpan() {
        if (map == null || path.getCoordList().isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng p : points()) {
            bounds.include(p);
        }
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    /** 0 (invisible) to 1 (opaque). */
    public void setTransparency(float value) {
        transparency = value;
        if (polyline != null) {
            polyline.setTransparency(value);
        }
    }

    public void setTransparency(int value) {
        setTransparency((float) value);
    }

    public void setZindex(int value) {
        zIndex = value;
        if (polyline != null) {
            polyline.setZIndex(value);
        }
    }

    private List<LatLng> points() {
        List<LatLng> points = new ArrayList<LatLng>();
        for (NaviLatLng p : path.getCoordList()) {
            points.add(new LatLng(p.getLatitude(), p.getLongitude()));
        }
        return points;
    }
}
