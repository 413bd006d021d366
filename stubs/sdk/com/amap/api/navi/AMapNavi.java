// Stand-in for AMap navi's AMapNavi, old (5.x) API (no matching AMap navi is served). It plans
// routes through the points it is given: one straight route for a single-route strategy, and for a
// multiple-route strategy (10 and up) also two detours that bend left and right half-way. The
// strategy sets the labels and the speed (highways preferred 80 km/h, avoided 40, else 60). It
// "drives" the chosen route at that speed: once a second it reports the location and a NaviInfo
// whose icon is the manoeuvre at the end of the leg within 300 m of it (straight on before), and it
// speaks the start, each manoeuvre 300 m ahead, a speed camera (limit 10 km/h below the route's
// speed) half-way along each leg of 600 m or more and the over-speed on passing it
// (onGetNavigationText, updateCameraInfo), the way points and the arrival (onArrivedWayPoint /
// onArriveDestination). Every callback reaches the listeners on the main thread. Aimless (cruise)
// mode only keeps its state: there is no location source here to cruise on.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Routes here are straight lines between the given points and ignore roads and traffic, unlike the
 * SDK, which plans them online over the road network.
 */
public class AMapNavi {
    private static final int ICON_STRAIGHT = 9;
    private static final int ICON_ARRIVED_WAYPOINT = 10;
    private static final int ICON_ARRIVED_DESTINATION = 15;
    private static final int NOTICE_DISTANCE = 300;
    private static final int CAMERA_SPEED = 0;
    private static final int EMULATOR = 2;
    private static AMapNavi instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private final List<AMapNaviView> views = new ArrayList<AMapNaviView>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<Integer, AMapNaviPath>();
    private int selectedRouteId = -1;
    private boolean aimless;
    private Runnable drive;

    /**
     * The context is ignored here, unlike the SDK, whose instance uses it to start its navigation
     * engine.
     */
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

    /**
     * Plans the straight route from the first start through the way points to the first end, and
     * for a multiple-route strategy two detours besides.
     */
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
        List<Boolean> wayPoint = new ArrayList<Boolean>();
        points.add(from.get(0));
        wayPoint.add(false);
        if (wayPoints != null) {
            for (NaviLatLng p : wayPoints) {
                points.add(p);
                wayPoint.add(true);
            }
        }
        points.add(to.get(0));
        wayPoint.add(false);
        boolean highway = strategy == 19 || strategy == 20;
        boolean noHighway = strategy == 13 || strategy == 15 || strategy == 16 || strategy == 18;
        double speed = (highway ? 80 : noHighway ? 40 : 60) / 3.6;
        paths.clear();
        final int[] ids = strategy >= 10 ? new int[]{12, 13, 14} : new int[]{12};
        for (int r = 0; r < ids.length; r++) {
            List<NaviLatLng> route = new ArrayList<NaviLatLng>(points);
            List<Boolean> via = new ArrayList<Boolean>(wayPoint);
            if (r > 0) {
                // a bend half-way along the last leg, to the left (r 1) or right (r 2)
                NaviLatLng a = route.get(route.size() - 2);
                NaviLatLng b = route.get(route.size() - 1);
                double side = r == 1 ? 0.35 : -0.35;
                double dLat = b.getLatitude() - a.getLatitude();
                double dLng = (b.getLongitude() - a.getLongitude()) * Math.cos(Math.toRadians(a.getLatitude()));
                double midLat = (a.getLatitude() + b.getLatitude()) / 2 + side * dLng;
                double midLng = (a.getLongitude() + b.getLongitude()) / 2
                        - side * dLat / Math.cos(Math.toRadians(a.getLatitude()));
                route.add(route.size() - 1, new NaviLatLng(midLat, midLng));
                via.add(via.size() - 1, false);
            }
            List<AMapNaviStep> steps = new ArrayList<AMapNaviStep>();
            int length = 0;
            for (int i = 1; i < route.size(); i++) {
                int leg = (int) Math.round(distance(route.get(i - 1), route.get(i)));
                int icon = i == route.size() - 1 ? ICON_ARRIVED_DESTINATION
                        : via.get(i) ? ICON_ARRIVED_WAYPOINT : turn(route.get(i - 1), route.get(i), route.get(i + 1));
                steps.add(new AMapNaviStep(leg, leg / 1000, icon));
                length += leg;
            }
            String label = r == 0 ? label(strategy) : r == 1 ? "方案二" : "方案三";
            paths.put(ids[r], new AMapNaviPath(route, steps, length, (int) Math.round(length / speed), label));
        }
        selectedRouteId = ids[0];
        main.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
                    l.onCalculateRouteSuccess(ids);
                }
            }
        });
        return true;
    }

    private static String label(int strategy) {
        switch (strategy) {
            case 12: return "躲避拥堵";
            case 13: return "不走高速";
            case 14: return "避免收费";
            case 15: return "躲避拥堵 不走高速";
            case 16: return "避免收费 不走高速";
            case 17: return "躲避拥堵 避免收费";
            case 18: return "躲避拥堵 避免收费 不走高速";
            case 19: return "高速优先";
            case 20: return "躲避拥堵 高速优先";
            default: return "推荐";
        }
    }

    /** AMap's icon for the turn at b when driving a -> b -> c. */
    private static int turn(NaviLatLng a, NaviLatLng b, NaviLatLng c) {
        double delta = bearing(b, c) - bearing(a, b);
        while (delta > 180) delta -= 360;
        while (delta <= -180) delta += 360;
        double abs = Math.abs(delta);
        boolean right = delta > 0;
        if (abs < 20) return ICON_STRAIGHT;
        if (abs < 60) return right ? 5 : 4;
        if (abs < 135) return right ? 3 : 2;
        return right ? 7 : 6;
    }

    private static double bearing(NaviLatLng a, NaviLatLng b) {
        double dLng = (b.getLongitude() - a.getLongitude()) * Math.cos(Math.toRadians(a.getLatitude()));
        return Math.toDegrees(Math.atan2(dLng, b.getLatitude() - a.getLatitude()));
    }

    private static String say(int icon) {
        switch (icon) {
            case 2: return "左转";
            case 3: return "右转";
            case 4: return "向左前方行驶";
            case 5: return "向右前方行驶";
            case 6: return "向左后方行驶";
            case 7: return "向右后方行驶";
            case ICON_ARRIVED_WAYPOINT: return "到达途经点";
            case ICON_ARRIVED_DESTINATION: return "到达目的地";
            default: return "直行";
        }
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

    /**
     * Both GPS (1) and emulator (2) types drive the planned route at a fixed speed here, unlike
     * the SDK, whose GPS navigation follows the device's real location.
     */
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
        final double speed = path.getAllTime() > 0 ? (double) path.getAllLength() / path.getAllTime() : 60 / 3.6;
        final int speedKmh = (int) Math.round(speed * 3.6);
        drive = new Runnable() {
            private double travelled;
            private int nextWayPoint;
            private int noticedStep = -1;
            private int warnedCamera = -1;
            private int passedCamera = -1;

            @Override
            public void run() {
                if (drive != this) {
                    return;
                }
                travelled = Math.min(travelled + speed, path.getAllLength());
                List<AMapNaviStep> steps = path.getSteps();
                int step = 0;
                double stepStart = 0;
                while (step < steps.size() - 1 && travelled >= stepStart + steps.get(step).getLength()) {
                    stepStart += steps.get(step).getLength();
                    step++;
                }
                AMapNaviStep current = steps.get(step);
                int stepLength = current.getLength();
                double t = stepLength == 0 ? 1 : Math.min(1, (travelled - stepStart) / stepLength);
                NaviLatLng a = path.getCoordList().get(step);
                NaviLatLng b = path.getCoordList().get(step + 1);
                AMapNaviLocation location = new AMapNaviLocation(new NaviLatLng(
                        a.getLatitude() + (b.getLatitude() - a.getLatitude()) * t,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * t));
                boolean last = step == steps.size() - 1;
                int stepLeft = (int) Math.round(stepStart + stepLength - travelled);
                NaviInfo info = new NaviInfo();
                info.setIconType(stepLeft > NOTICE_DISTANCE ? ICON_STRAIGHT : current.getIconType());
                int remaining = (int) Math.round(path.getAllLength() - travelled);
                info.setPathRetainDistance(remaining);
                info.setPathRetainTime((int) Math.round(remaining / speed));
                info.setCurStepRetainDistance(stepLeft);
                info.setCurrentSpeed(speedKmh);
                // Road names are fixed texts here, unlike the SDK, which reports the names of the
                // roads on the route.
                info.setCurrentRoadName("无名道路");
                info.setNextRoadName(last ? "目的地" : "无名道路");
                List<String> texts = new ArrayList<String>();
                List<AMapNaviCameraInfo> cameras = new ArrayList<AMapNaviCameraInfo>();
                if (stepLeft <= NOTICE_DISTANCE && noticedStep < step && remaining > 0) {
                    noticedStep = step;
                    texts.add("前方" + stepLeft + "米" + say(current.getIconType()));
                }
                double camera = stepStart + stepLength / 2.0;
                int limit = Math.max(10, (speedKmh - 10) / 10 * 10);
                if (stepLength >= 2 * NOTICE_DISTANCE) {
                    int ahead = (int) Math.round(camera - travelled);
                    if (ahead > 0 && ahead <= NOTICE_DISTANCE) {
                        cameras.add(new AMapNaviCameraInfo(CAMERA_SPEED));
                        if (warnedCamera < step) {
                            warnedCamera = step;
                            texts.add("前方" + ahead + "米有测速拍照，限速" + limit + "公里");
                        }
                    } else if (ahead <= 0 && passedCamera < step && speedKmh > limit) {
                        passedCamera = step;
                        texts.add("您已超速");
                    }
                }
                for (AMapNaviView v : new ArrayList<AMapNaviView>(views)) {
                    v.onNaviInfo(info);
                }
                List<AMapNaviListener> copy = new ArrayList<AMapNaviListener>(listeners);
                for (AMapNaviListener l : copy) {
                    for (String text : texts) {
                        l.onGetNavigationText(naviType, text);
                    }
                    if (!cameras.isEmpty()) {
                        l.updateCameraInfo(cameras.toArray(new AMapNaviCameraInfo[0]));
                    }
                    l.onLocationChange(location);
                    l.onNaviInfoUpdate(info);
                }
                while (nextWayPoint < step) {
                    if (steps.get(nextWayPoint).getIconType() == ICON_ARRIVED_WAYPOINT) {
                        for (AMapNaviListener l : copy) {
                            l.onGetNavigationText(naviType, "到达途经点");
                            l.onArrivedWayPoint(nextWayPoint);
                        }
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
