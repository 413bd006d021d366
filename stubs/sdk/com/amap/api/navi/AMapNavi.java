// Stand-in for AMap navi's AMapNavi, old (5.x) API (no matching AMap navi is served). It plans
// straight-line routes through the points it is given and "drives" the chosen one at 60 km/h:
// once a second it reports the location and a NaviInfo, and it speaks the start and the arrival
// (onGetNavigationText) and reports onArrivedWayPoint / onArriveDestination. Every callback
// reaches the listeners on the main thread. Aimless (cruise) mode only keeps its state: there is
// no location source here to cruise on.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {
    private static final double SPEED = 60 / 3.6; // m/s
    private static final int ICON_STRAIGHT = 9;
    private static final int ICON_ARRIVED_WAYPOINT = 14;
    private static final int ICON_ARRIVED_DESTINATION = 15;
    private static final int EMULATOR = 2;
    private static AMapNavi instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private final List<AMapNaviView> views = new ArrayList<AMapNaviView>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<Integer, AMapNaviPath>();
    private int selectedRouteId = -1;
    private boolean aimless;
    private Runnable drive;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    void addView(AMapNaviView view) {
        views.add(view);
    }

    void removeView(AMapNaviView view) {
        views.remove(view);
    }

    /** AMap's multiple-route strategy codes (10 default ... 20). */
    public int strategyConvert(boolean congestion, boolean avoidHighSpeed, boolean cost,
                               boolean highSpeed, boolean multipleRoute) {
        if (highSpeed && !avoidHighSpeed && !cost) {
            return congestion ? 20 : 19;
        }
        int[] codes = {10, 13, 14, 15, 12, 16, 17, 18};
        return codes[(avoidHighSpeed ? 1 : 0) | (cost ? 2 : 0) | (congestion ? 4 : 0)];
    }

    /** Plans one straight route from the first start through the way points to the first end. */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            final int error = from == null || from.isEmpty() ? 3 : 6; // start / end point error
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
                        l.onCalculateRouteFailure(error);
                    }
                }
            });
            return false;
        }
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(0));
        List<AMapNaviStep> steps = new ArrayList<AMapNaviStep>();
        int length = 0;
        for (int i = 1; i < points.size(); i++) {
            int leg = (int) Math.round(distance(points.get(i - 1), points.get(i)));
            steps.add(new AMapNaviStep(leg, 0));
            length += leg;
        }
        final int routeId = 12;
        paths.clear();
        paths.put(routeId, new AMapNaviPath(points, steps, length, (int) Math.round(length / SPEED), "推荐"));
        selectedRouteId = routeId;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
                    l.onCalculateRouteSuccess(new int[]{routeId});
                }
            }
        });
        return true;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    public boolean selectRouteId(int id) {
        if (!paths.containsKey(id)) {
            return false;
        }
        selectedRouteId = id;
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return paths.get(selectedRouteId);
    }

    public boolean startNavi(final int naviType) {
        final AMapNaviPath path = getNaviPath();
        if (path == null) {
            return false;
        }
        stopNavi();
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
                    l.onStartNavi(naviType);
                    l.onGetNavigationText(naviType, "准备出发");
                }
            }
        });
        drive = new Runnable() {
            private double travelled;
            private int nextWayPoint;

            @Override
            public void run() {
                if (drive != this) {
                    return;
                }
                travelled = Math.min(travelled + SPEED, path.getAllLength());
                List<AMapNaviStep> steps = path.getSteps();
                int step = 0;
                double stepStart = 0;
                while (step < steps.size() - 1 && travelled >= stepStart + steps.get(step).getLength()) {
                    stepStart += steps.get(step).getLength();
                    step++;
                }
                int stepLength = steps.get(step).getLength();
                double t = stepLength == 0 ? 1 : Math.min(1, (travelled - stepStart) / stepLength);
                NaviLatLng a = path.getCoordList().get(step);
                NaviLatLng b = path.getCoordList().get(step + 1);
                AMapNaviLocation location = new AMapNaviLocation(new NaviLatLng(
                        a.getLatitude() + (b.getLatitude() - a.getLatitude()) * t,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t));
                boolean last = step == steps.size() - 1;
                NaviInfo info = new NaviInfo();
                // straight on until the last two seconds of the leg
                info.setIconType(stepStart + stepLength - travelled > 2 * SPEED ? ICON_STRAIGHT
                        : last ? ICON_ARRIVED_DESTINATION : ICON_ARRIVED_WAYPOINT);
                int remaining = (int) Math.round(path.getAllLength() - travelled);
                info.setPathRetainDistance(remaining);
                info.setPathRetainTime((int) Math.round(remaining / SPEED));
                info.setCurStepRetainDistance((int) Math.round(stepStart + stepLength - travelled));
                info.setCurrentSpeed((int) Math.round(SPEED * 3.6));
                info.setCurrentRoadName("无名道路");
                info.setNextRoadName(last ? "目的地" : "途经点");
                for (AMapNaviView v : new ArrayList<AMapNaviView>(views)) {
                    v.onNaviInfo(info);
                }
                List<AMapNaviListener> copy = new ArrayList<AMapNaviListener>(listeners);
                for (AMapNaviListener l : copy) {
                    l.onLocationChange(location);
                    l.onNaviInfoUpdate(info);
                }
                while (nextWayPoint < step) {
                    for (AMapNaviListener l : copy) {
                        l.onGetNavigationText(naviType, "到达途经点");
                        l.onArrivedWayPoint(nextWayPoint);
                    }
                    nextWayPoint++;
                }
                if (remaining <= 0) {
                    drive = null;
                    for (AMapNaviListener l : copy) {
                        l.onGetNavigationText(naviType, "到达目的地，本次导航结束");
                        if (naviType == EMULATOR) {
                            l.onEndEmulatorNavi();
                        }
                        l.onArriveDestination();
                    }
                } else {
                    main.postDelayed(this, 1000);
                }
            }
        };
        main.postDelayed(drive, 1000);
        return true;
    }

    public void stopNavi() {
        if (drive != null) {
            main.removeCallbacks(drive);
            drive = null;
        }
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        views.clear();
        paths.clear();
        selectedRouteId = -1;
        aimless = false;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void startAimlessMode(int mode) {
        aimless = true;
    }

    public void stopAimlessMode() {
        aimless = false;
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
