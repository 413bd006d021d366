// Stand-in for the engine behind the served 3dmap AMap (its IAMap delegate and the marker, polyline,
// UI-settings and projection objects it hands out), whose GL renderer is native and cannot run here.
// It draws nothing and keeps the map's state: camera (target, zoom, tilt, bearing), markers and
// polylines, traffic switch, my-location layer (its LocationSource is activated when the layer is
// enabled, and fixes it reports move the camera as the location type says), listeners and UI
// settings. Screen points and coordinates convert with a Web Mercator projection centred on the
// camera over the map view's size. The map views (TextureMapView, MapView, SupportMapFragment,
// AMapNaviView) each own one.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.autonavi.amap.mapcore.CameraUpdateMessage;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.interfaces.IMarker;
import com.autonavi.amap.mapcore.interfaces.IPolyline;
import com.autonavi.amap.mapcore.interfaces.IProjection;
import com.autonavi.amap.mapcore.interfaces.IUiSettings;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapStandIn {
    public static final float MIN_ZOOM = 3f;
    public static final float MAX_ZOOM = 20f;

    private final AMap map;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final Map<String, Object> listeners = new HashMap<String, Object>();
    private LatLng target = new LatLng(39.90923, 116.397428); // AMap's default centre (Beijing)
    private float zoom = 10f;
    private float tilt;
    private float bearing;
    private boolean traffic;
    private boolean myLocationEnabled;
    private int myLocationType = AMap.LOCATION_TYPE_LOCATE;
    private Object myLocationStyle;
    private LocationSource locationSource;
    private boolean sourceActive;
    private Location myLocation;
    private int width;
    private int height;
    private int nextId;

    public MapStandIn() {
        map = newProxyOwner();
    }

    /** The served AMap over this state. */
    public AMap map() {
        return map;
    }

    /** The state behind a map made here (null for any other AMap). */
    public static MapStandIn of(AMap map) {
        try {
            Field f = AMap.class.getDeclaredField("a");
            f.setAccessible(true);
            Object delegate = f.get(map);
            if (delegate != null && Proxy.isProxyClass(delegate.getClass())) {
                InvocationHandler h = Proxy.getInvocationHandler(delegate);
                if (h instanceof Engine) {
                    return ((Engine) h).owner();
                }
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return null;
    }

    public synchronized List<Marker> markers() {
        return new ArrayList<Marker>(markers);
    }

    public synchronized List<Polyline> polylines() {
        return new ArrayList<Polyline>(polylines);
    }

    public CameraPosition camera() {
        return new CameraPosition(target, zoom, tilt, bearing);
    }

    /** The map view's size in pixels (projection and bounds fitting use it). */
    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /** A long press on the view at these pixels: the long-click listener gets the coordinate. */
    public boolean longPress(int x, int y) {
        Object l = listeners.get("setOnMapLongClickListener");
        if (l == null) {
            return false;
        }
        ((AMap.OnMapLongClickListener) l).onMapLongClick(fromScreen(new Point(x, y)));
        return true;
    }

    /** A tap on the view: a marker under it gets the marker click (and its info window), else the map click. */
    public boolean tap(int x, int y) {
        for (Marker m : markers()) {
            Point p = toScreen(m.getPosition());
            // A marker counts as hit when the tap lies within 24 pixels of its position on each
            // axis, whatever size its icon has, whereas the library tests against the icon it
            // drew.
            if (Math.abs(p.x - x) <= 24 && Math.abs(p.y - y) <= 24) {
                Object l = listeners.get("setOnMarkerClickListener");
                if (l == null || !((AMap.OnMarkerClickListener) l).onMarkerClick(m)) {
                    m.showInfoWindow();
                }
                return true;
            }
        }
        Object l = listeners.get("setOnMapClickListener");
        if (l != null) {
            ((AMap.OnMapClickListener) l).onMapClick(fromScreen(new Point(x, y)));
            return true;
        }
        return false;
    }

    /** The map view went away: the my-location source is deactivated. */
    public void destroy() {
        deactivate();
    }

    // ------------------------------------------------------------------ camera and projection

    private int w() {
        return width > 0 ? width : 480;
    }

    private int h() {
        return height > 0 ? height : 800;
    }

    private static double worldX(double lng, double z) {
        return (lng + 180) / 360 * 256 * Math.pow(2, z);
    }

    private static double worldY(double lat, double z) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, z);
    }

    private static LatLng fromWorld(double x, double y, double z) {
        double size = 256 * Math.pow(2, z);
        double lng = x / size * 360 - 180;
        double n = Math.PI * (1 - 2 * y / size);
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /**
     * The projection ignores tilt and bearing, so its points agree with the library only for an
     * upright, north-up camera.
     */
    Point toScreen(LatLng p) {
        double x = w() / 2.0 + worldX(p.longitude, zoom) - worldX(target.longitude, zoom);
        double y = h() / 2.0 + worldY(p.latitude, zoom) - worldY(target.latitude, zoom);
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    LatLng fromScreen(Point p) {
        double x = worldX(target.longitude, zoom) + p.x - w() / 2.0;
        double y = worldY(target.latitude, zoom) + p.y - h() / 2.0;
        return fromWorld(x, y, zoom);
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    private void apply(CameraUpdate update) {
        CameraUpdateMessage m = update == null ? null : update.getCameraUpdateFactoryDelegate();
        if (m == null || m.nowType == null) {
            return;
        }
        switch (m.nowType) {
            case zoomIn:
                zoom = clampZoom(zoom + 1);
                break;
            case zoomOut:
                zoom = clampZoom(zoom - 1);
                break;
            case zoomBy:
                zoom = clampZoom(zoom + m.amount);
                break;
            case zoomTo:
                zoom = clampZoom(m.zoom);
                break;
            case scrollBy:
                target = fromScreen(new Point((int) (w() / 2 + m.xPixel), (int) (h() / 2 + m.yPixel)));
                break;
            case newLatLngBounds:
            case newLatLngBoundsWithSize:
                fit(m.bounds, m.paddingLeft + m.paddingRight, m.paddingTop + m.paddingBottom,
                        m.width > 0 ? m.width : w(), m.height > 0 ? m.height : h());
                break;
            default:
                if (m.cameraPosition != null && m.cameraPosition.target != null) {
                    target = m.cameraPosition.target;
                } else if (m.geoPoint != null) {
                    target = fromWorld(m.geoPoint.x, m.geoPoint.y, 20);
                }
                if (!Float.isNaN(m.zoom)) {
                    zoom = clampZoom(m.zoom);
                }
                if (!Float.isNaN(m.tilt)) {
                    tilt = m.tilt;
                }
                if (!Float.isNaN(m.bearing)) {
                    bearing = m.bearing;
                }
                break;
        }
    }

    private void fit(LatLngBounds bounds, int padX, int padY, int w, int h) {
        if (bounds == null) {
            return;
        }
        double x1 = worldX(bounds.southwest.longitude, 0);
        double x2 = worldX(bounds.northeast.longitude, 0);
        double y1 = worldY(bounds.northeast.latitude, 0);
        double y2 = worldY(bounds.southwest.latitude, 0);
        target = fromWorld((x1 + x2) / 2, (y1 + y2) / 2, 0);
        int aw = w - padX > 0 ? w - padX : w;
        int ah = h - padY > 0 ? h - padY : h;
        double zx = x2 - x1 > 0 ? Math.log(aw / (x2 - x1)) / Math.log(2) : MAX_ZOOM;
        double zy = y2 - y1 > 0 ? Math.log(ah / (y2 - y1)) / Math.log(2) : MAX_ZOOM;
        zoom = clampZoom((float) Math.min(zx, zy));
    }

    // ------------------------------------------------------------------ my location

    private void activate() {
        if (myLocationEnabled && locationSource != null && !sourceActive) {
            sourceActive = true;
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                private boolean first = true;

                @Override
                public void onLocationChanged(Location location) {
                    if (location == null) {
                        return;
                    }
                    myLocation = location;
                    // Rotating location types only move the target here and never change the
                    // bearing, whereas in the library they also turn the map.
                    if (first || myLocationType != AMap.LOCATION_TYPE_LOCATE) {
                        target = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                    first = false;
                    Object l = listeners.get("setOnMyLocationChangeListener");
                    if (l != null) {
                        ((AMap.OnMyLocationChangeListener) l).onMyLocationChange(location);
                    }
                }
            });
        }
    }

    private void deactivate() {
        if (sourceActive) {
            sourceActive = false;
            locationSource.deactivate();
        }
    }

    // ------------------------------------------------------------------ the delegate objects

    private AMap newProxyOwner() {
        IAMap delegate = (IAMap) Proxy.newProxyInstance(IAMap.class.getClassLoader(),
                new Class<?>[]{IAMap.class}, new Engine());
        try {
            Constructor<AMap> constructor = AMap.class.getDeclaredConstructor(IAMap.class);
            constructor.setAccessible(true);
            return constructor.newInstance(delegate);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the IAMap calls the served AMap forwards. */
    private final class Engine implements InvocationHandler {
        private UiSettings uiSettings;
        private Projection projection;

        MapStandIn owner() {
            return MapStandIn.this;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            synchronized (MapStandIn.this) {
                switch (name) {
                    case "getCameraPosition":
                        return camera();
                    case "moveCamera":
                    // Animated moves land at once with no frames in between, whereas the library
                    // moves the camera over time.
                    case "animateCamera":
                        apply((CameraUpdate) args[0]);
                        return null;
                    case "animateCameraWithCallback":
                    case "animateCameraWithDurationAndCallback": {
                        apply((CameraUpdate) args[0]);
                        Object cb = args[args.length - 1];
                        if (cb != null) {
                            ((AMap.CancelableCallback) cb).onFinish();
                        }
                        return null;
                    }
                    case "getMaxZoomLevel":
                        return MAX_ZOOM;
                    case "getMinZoomLevel":
                        return MIN_ZOOM;
                    case "addMarker":
                        return addMarker((MarkerOptions) args[0]);
                    case "addMarkers": {
                        ArrayList<Marker> added = new ArrayList<Marker>();
                        for (Object o : (List<?>) args[0]) {
                            added.add(addMarker((MarkerOptions) o));
                        }
                        return added;
                    }
                    case "addPolyline":
                        return addPolyline((PolylineOptions) args[0]);
                    case "getMapScreenMarkers": {
                        List<Marker> shown = new ArrayList<Marker>();
                        for (Marker m : markers) {
                            Point p = toScreen(m.getPosition());
                            if (p.x >= 0 && p.y >= 0 && p.x <= w() && p.y <= h()) {
                                shown.add(m);
                            }
                        }
                        return shown;
                    }
                    case "clear":
                        markers.clear();
                        polylines.clear();
                        return null;
                    case "isTrafficEnabled":
                        return traffic;
                    case "setTrafficEnabled":
                        traffic = (Boolean) args[0];
                        return null;
                    case "isMyLocationEnabled":
                        return myLocationEnabled;
                    case "setMyLocationEnabled":
                        myLocationEnabled = (Boolean) args[0];
                        if (myLocationEnabled) {
                            activate();
                        } else {
                            deactivate();
                        }
                        return null;
                    case "setLocationSource":
                        deactivate();
                        locationSource = (LocationSource) args[0];
                        activate();
                        return null;
                    case "getMyLocation":
                        return myLocation;
                    case "setMyLocationType":
                        myLocationType = (Integer) args[0];
                        return null;
                    case "setMyLocationStyle":
                        myLocationStyle = args[0];
                        return null;
                    case "getMyLocationStyle":
                        return myLocationStyle;
                    case "getAMapUiSettings":
                        if (uiSettings == null) {
                            // UI settings are only stored and read back, so a disabled gesture or
                            // control changes nothing here, and tap and longPress never consult
                            // them.
                            uiSettings = new UiSettings(stateProxy(IUiSettings.class, null));
                        }
                        return uiSettings;
                    case "getAMapProjection":
                        if (projection == null) {
                            projection = new Projection((IProjection) Proxy.newProxyInstance(
                                    IProjection.class.getClassLoader(), new Class<?>[]{IProjection.class},
                                    new InvocationHandler() {
                                        @Override
                                        public Object invoke(Object p, Method m, Object[] a) {
                                            if (m.getName().equals("toScreenLocation")) {
                                                return toScreen((LatLng) a[0]);
                                            } else if (m.getName().equals("fromScreenLocation")) {
                                                return fromScreen((Point) a[0]);
                                            }
                                            return objectMethod(p, m, a);
                                        }
                                    }));
                        }
                        return projection;
                    default:
                        if (name.startsWith("setOn") && name.endsWith("Listener") && args != null && args.length == 1) {
                            listeners.put(name.equals("setOnMaploadedListener") ? "setOnMapLoadedListener" : name, args[0]);
                            return null;
                        }
                        // Any other IAMap call gets a zero, false or null from objectMethod and
                        // has no effect, whereas the library would act on it.
                        return objectMethod(proxy, method, args);
                }
            }
        }
    }

    private Marker addMarker(MarkerOptions options) {
        final Map<String, Object> state = new HashMap<String, Object>();
        final String id = "Marker" + (nextId++);
        state.put("Position", options.getPosition());
        state.put("Title", options.getTitle());
        state.put("Snippet", options.getSnippet());
        state.put("Icon", options.getIcon());
        state.put("Visible", options.isVisible());
        state.put("Draggable", options.isDraggable());
        state.put("ZIndex", options.getZIndex());
        state.put("Period", options.getPeriod());
        final Marker[] self = new Marker[1];
        IMarker delegate = stateProxy(IMarker.class, new Special() {
            @Override
            public Object call(String name, Object[] args) {
                switch (name) {
                    case "getId":
                        return id;
                    case "remove":
                        synchronized (MapStandIn.this) {
                            return markers.remove(self[0]);
                        }
                    case "destroy":
                        synchronized (MapStandIn.this) {
                            markers.remove(self[0]);
                        }
                        return null;
                    case "isRemoved":
                        synchronized (MapStandIn.this) {
                            return !markers.contains(self[0]);
                        }
                    case "showInfoWindow":
                        state.put("InfoWindowShown", true);
                        // Showing the info window only records a flag, so no window is drawn.
                        return null;
                    case "hideInfoWindow":
                        state.put("InfoWindowShown", false);
                        return null;
                    case "startAnimation":
                        // This reports success whenever an animation has been set, but no
                        // animation is run.
                        return state.get("Animation") != null;
                    case "equalsRemote":
                        try {
                            return args[0] != null && id.equals(((IMarker) args[0]).getId());
                        } catch (Exception e) {
                            return false;
                        }
                    case "hashCodeRemote":
                        return id.hashCode();
                    default:
                        return NONE;
                }
            }
        }, state);
        Marker marker = new Marker(delegate);
        self[0] = marker;
        markers.add(marker);
        return marker;
    }

    private Polyline addPolyline(PolylineOptions options) {
        final Map<String, Object> state = new HashMap<String, Object>();
        final String id = "Polyline" + (nextId++);
        state.put("Points", new ArrayList<LatLng>(options.getPoints()));
        state.put("Width", options.getWidth());
        state.put("Color", options.getColor());
        state.put("ZIndex", options.getZIndex());
        state.put("Visible", options.isVisible());
        state.put("Transparency", options.getTransparency());
        state.put("Options", options);
        final Polyline[] self = new Polyline[1];
        IPolyline delegate = stateProxy(IPolyline.class, new Special() {
            @Override
            public Object call(String name, Object[] args) {
                switch (name) {
                    case "getId":
                        return id;
                    case "remove":
                    case "destroy":
                        synchronized (MapStandIn.this) {
                            polylines.remove(self[0]);
                        }
                        return null;
                    case "equalsRemote":
                        try {
                            return args[0] != null && id.equals(((IPolyline) args[0]).getId());
                        } catch (Exception e) {
                            return false;
                        }
                    case "hashCodeRemote":
                        return id.hashCode();
                    default:
                        return NONE;
                }
            }
        }, state);
        Polyline polyline = new Polyline(delegate);
        self[0] = polyline;
        polylines.add(polyline);
        return polyline;
    }

    // ------------------------------------------------------------------ state proxies

    private static final Object NONE = new Object();

    private interface Special {
        Object call(String name, Object[] args);
    }

    /** An object of the interface whose setX/getX/isX keep X in the map; special calls answer first. */
    @SuppressWarnings("unchecked")
    private static <T> T stateProxy(final Class<T> type, final Special special, Map<String, Object> initial) {
        final Map<String, Object> state = initial != null ? initial : new HashMap<String, Object>();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (special != null) {
                    Object answer = special.call(name, args);
                    if (answer != NONE) {
                        return answer;
                    }
                }
                synchronized (state) {
                    if (name.startsWith("set") && args != null && args.length == 1) {
                        state.put(name.substring(3), args[0]);
                        return null;
                    }
                    String key = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
                    if (key != null && (args == null || args.length == 0) && state.containsKey(key)) {
                        return state.get(key);
                    }
                }
                return objectMethod(proxy, method, args);
            }
        });
    }

    private static <T> T stateProxy(Class<T> type, Special special) {
        return stateProxy(type, special, null);
    }

    /** Object's own methods, and type defaults for the rest. */
    static Object objectMethod(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("equals") && args != null && args.length == 1) {
            return proxy == args[0];
        } else if (name.equals("hashCode") && (args == null || args.length == 0)) {
            return System.identityHashCode(proxy);
        } else if (name.equals("toString") && (args == null || args.length == 0)) {
            return "MapStandIn delegate";
        }
        Class<?> t = method.getReturnType();
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == char.class) return (char) 0;
        return null;
    }
}
