/*
 * Shows a map centred on the device's live position, lets the user long-press to drop a pin, and
 * hands that pin or a search off to other screens. onCreate wires the buttons and the map, then
 * enables my-location, which makes the map call activate; activate starts a continuous location
 * client whose fixes arrive in onLocationChanged. A long press runs setMark, then dropInto
 * (animation) and getAddress (async reverse geocode), which fills the bottom panel and
 * formatAddress. onClick then reads the stored fix (dwlat/dwlon, city) and the pin (maplatLng,
 * formatAddress) to start the search or route screen and finish this one.
 */
package com.melnetia.smallDvr.activity.map;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.Projection;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.NaiBack;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.utils.SetUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GdMapActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, View.OnClickListener {
    private TextureMapView gmapview;
    private AMap aMap;
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mapLocationClient;
    private AMapLocationClientOption mapLocationClientOption;
    /**
     * Doubles as a "no fix yet" flag: null makes the next successful fix take the first-fix branch
     * in onLocationChanged.
     */
    private LatLonPoint latLonPoint;
    private static final int STROKE_COLOR = Color.argb(0, 228, 234, 240);
    private static final int FILL_COLOR = Color.argb(30, 66, 135, 255);
    private MyLocationStyle myLocationStyle;
    private AMapLocation mLocation;
    private UiSettings mUiSettings;
    private AMapNavi aMapNavi;
    private ImageView iv_path_status;
    /**
     * Position of the first fix since creation or the last pause; both stay 0.0 until a fix
     * arrives and are sent to the search and route screens.
     */
    private double dwlon;
    private double dwlat;
    private LatLng latLng;
    /**
     * Refreshed on every successful fix, so it stays null until the first one.
     */
    private String city;
    private TextView map_name;
    private TextView map_addess;
    private TextView map_nav;
    private LinearLayout map_click;
    /**
     * Reverse-geocoded address of the pin; null until a geocode result arrives, and used as the
     * route screen title.
     */
    private String formatAddress;
    /**
     * Last long-pressed point, the route destination; null until the first long press.
     */
    private LatLng maplatLng;

    @Override
    protected void initView() {

    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdmap);
        gmapview = (TextureMapView) findViewById(R.id.map);
        findViewById(R.id.iv_location_btn).setOnClickListener(this);
        findViewById(R.id.iv_zoom_in).setOnClickListener(this);
        findViewById(R.id.iv_zoom_out).setOnClickListener(this);
        findViewById(R.id.navi_search_edit).setOnClickListener(this);
        map_click = (LinearLayout) findViewById(R.id.map_click);
        map_name = (TextView) findViewById(R.id.map_name);
        map_addess = (TextView) findViewById(R.id.map_addess);
        map_nav = (TextView) findViewById(R.id.map_nav);
        map_nav.setOnClickListener(this);
        iv_path_status = (ImageView) findViewById(R.id.iv_path_status);
        iv_path_status.setOnClickListener(this);
        // The map view must receive onCreate before getMap is called, or the map it returns is not
        // ready.
        gmapview.onCreate(savedInstanceState);

        aMap = gmapview.getMap();

        aMapNavi = AMapNavi.getInstance(this);
        aMapNavi.startAimlessMode(3);
        // A negative bottom margin moves the map logo away from its default spot.
        aMap.getUiSettings().setLogoBottomMargin(-500);
        mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        aMap.setOnMapLongClickListener(longListener);
        // Enabling my-location inside setUp makes the map call activate, which starts the location
        // updates.
        getMap();
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Each long press replaces the pin and re-runs the address lookup for the new point.
     */
    private AMap.OnMapLongClickListener longListener = new AMap.OnMapLongClickListener() {
        @Override
        public void onMapLongClick(LatLng latLng) {
            maplatLng = latLng;
            setMark(latLng);
        }
    };

    private void setMark(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions()
                .period(100)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.dingwei));
        markerOptions.position(latLng);
        if (aMap != null) {
            // Removes the previous pin so only one dropped marker is on the map at a time.
            aMap.clear(true);
        }
        Marker marker = aMap.addMarker(markerOptions);
        dropInto(marker, latLng);
    }

    /**
     * Animates the marker falling from the top edge of the screen to its position, then starts the
     * address lookup at once without waiting for the animation.
     */
    private void dropInto(final Marker marker, final LatLng latLng2) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final LatLng markerLatlng = marker.getPosition();
        Projection proj = aMap.getProjection();
        // The start point keeps the marker's screen x but sets y to 0, so the pin drops straight
        // down from the top edge.
        Point startPoint = proj.toScreenLocation(markerLatlng);
        final LatLng startLatLng = proj.fromScreenLocation(new Point(startPoint.x,
                0));

        final Interpolator interpolator = new AccelerateInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Progress runs over 500 ms; AccelerateInterpolator with its default factor
                // squares the fraction, so at 250 ms t is 0.25 and the pin has covered a quarter
                // of the drop, speeding up after.
                float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / 500));
                // Linear blend from the top-edge point (t = 0) to the real position (t = 1).
                double lng = t * markerLatlng.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * markerLatlng.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Re-posts about every 16 ms, near one frame, until t reaches 1, which leaves
                    // the marker exactly on its target.
                    handler.postDelayed(this, 16);
                }
            }
        });

        getAddress(latLng2);
    }

    /**
     * Shows the address panel right away, then fills it when the async reverse geocode returns; on
     * a null result it only logs rCode and the panel keeps its old text.
     */
    public void getAddress(final LatLng latLng) {
        map_click.setVisibility(View.VISIBLE);
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                    Debug.e("formatAddress", "rCode:" + rCode);
                    return;
                }
                //解析result获取地址信息
                formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                String name = regeocodeResult.getRegeocodeAddress().getDistrict();
                // Panel title is district plus township; the full formatted address goes in the
                // line below.
                map_name.setText(name + regeocodeResult.getRegeocodeAddress().getTownship());
                map_addess.setText(formatAddress);
                Debug.e("formatAddress", "formatAddress:" + formatAddress);
                Debug.e("formatAddress", "rCode:" + regeocodeResult.getRegeocodeAddress().getDistrict());
                Debug.e("formatAddress", "rCode:" + String.valueOf(latLng));
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                List<GeocodeAddress> geocodeAddressList = result.getGeocodeAddressList();
                for (GeocodeAddress geocode : geocodeAddressList) {
                    Debug.e("formatAddress", "GeocodeResult===" + geocode.getFormatAddress());
                }
            }
        });
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude,latLng.longitude);
        // Searches within 200 m of the point, with the point given in the map's own coordinate
        // system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onResume() {
        super.onResume();
        gmapview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing this makes the first fix after resume re-centre the camera and overwrite
        // dwlat/dwlon with the new position.
        latLonPoint=null;
        gmapview.onPause();
    }

    /**
     * Another screen can close this one by posting a NaiBack event; it is delivered on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NaiBack event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gmapview.onDestroy();
        // Stops the aimless navigation mode started in onCreate and drops the EventBus
        // registration made there.
        aMapNavi.stopAimlessMode();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 在地图上绘制设备所在位置
     */
    private void getMap() {
        if (aMap == null) {
            setUp();
        } else {
            // Removes existing overlays and re-fetches the map before applying the location
            // settings again.
            aMap.clear();
            aMap = gmapview.getMap();
            setUp();
        }

    }

    /**
     * 设置aMap的一些属性
     */
    private void setUp() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationType(2);
    }

    /**
     * 定位监听
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The listener is kept for onLocationChanged to move the map's location dot; the client is
        // built only once, so a repeated activate just swaps the listener.
        mListener = listener;
        if (mapLocationClient == null) {
            mapLocationClient = new AMapLocationClient(this);
            mapLocationClientOption = new AMapLocationClientOption();
            //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Address data is requested so each fix carries the city used by the search screen.
            mapLocationClientOption.setNeedAddress(true);
            mapLocationClientOption.setOnceLocation(false);//连续定位
            mapLocationClientOption.setWifiScan(true); //设置是否强制刷新WIFI
            mapLocationClientOption.setOnceLocationLatest(false); //设置是否返回最新的wifi定位结果
            mapLocationClientOption.setMockEnable(false);
            // Continuous updates about every 2 s, each delivered to onLocationChanged.
            mapLocationClientOption.setInterval(2000);//设置定位间隔,单位毫秒
            mapLocationClient.setLocationOption(mapLocationClientOption); //设置定位参数
            mapLocationClient.setLocationListener(this);//设置定位回调监听
            mapLocationClient.startLocation();//启动定位
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and nulls it, so the next activate builds a fresh one.
        mListener = null;
        if (mapLocationClient != null) {
            mapLocationClient.stopLocation();
            mapLocationClient.onDestroy();
        }
        mapLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Stored before the error check, so the location button reads the most recent callback
        // whatever its error code.
        mLocation = amapLocation;
        // Error code 0 is taken as a usable fix; anything else is only logged.
        if (amapLocation.getErrorCode() == 0) {
            StringBuffer buffer = new StringBuffer();
            myLocationStyle = new MyLocationStyle();
            int locationType = amapLocation.getLocationType();
            amapLocation.getAccuracy();
            buffer.append(locationType + amapLocation.getAddress());
            city = amapLocation.getCity();
            // Only the first fix centres the camera at zoom 16 and sets the style; every fix is
            // forwarded to the map listener. The first fix also sets dwlat/dwlon, which later fixes never
            // change, so search and routing use that first position.
            if (latLonPoint == null) {
                latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                Debug.i("aMapLocation", amapLocation.getLatitude() + "---" + amapLocation.getLongitude());
                dwlat = amapLocation.getLatitude();
                dwlon = amapLocation.getLongitude();
                latLng = new LatLng(dwlat, dwlon);
                // Centring and zooming are two separate camera updates applied one after the
                // other.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                mListener.onLocationChanged(amapLocation);
                myLocationStyle = new MyLocationStyle();
                myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
                myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细
                myLocationStyle.radiusFillColor(FILL_COLOR);// 设置圆形的填充颜色
                aMap.setMyLocationStyle(myLocationStyle);
            } else {

                // Later fixes update latLonPoint in place and move the my-location dot.
                if (mListener != null) {
                    mListener.onLocationChanged(amapLocation);
                }
                latLonPoint.setLatitude(amapLocation.getLatitude());
                latLonPoint.setLongitude(amapLocation.getLongitude());
                Debug.i("latLonPoint", amapLocation.getLatitude() + "---" + amapLocation.getLongitude());
            }
        } else {
            String errText = "location Error, ErrCode:"
                    + amapLocation.getErrorCode() + ", errInfo:"
                    + amapLocation.getErrorInfo();
            Debug.e("AmapError", errText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location_btn:
                if (mLocation != null) {
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLocation.getLatitude(),
                            mLocation.getLongitude())));
                }
                break;
            case R.id.iv_zoom_in:
                aMap.animateCamera((CameraUpdateFactory.zoomIn()));
                break;
            case R.id.iv_zoom_out:
                aMap.animateCamera((CameraUpdateFactory.zoomOut()));
                break;
            case R.id.iv_path_status: {
                // Flips the traffic layer; the icon then follows the new state, so with traffic on
                // it shows xf_lukuang_off.
                boolean open = gmapview.getMap().isTrafficEnabled();
                gmapview.getMap().setTrafficEnabled(!open);
                iv_path_status.setImageResource(gmapview.getMap().isTrafficEnabled() ? R.drawable.xf_lukuang_off : R.drawable.xf_lukuang_on);
            }
            break;
            case R.id.navi_search_edit: {
                // Hands the stored fix and city to the search screen and closes this one; before
                // any fix they are 0.0 and null.
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("dwlat",dwlat);
                intent.putExtra("dwlon",dwlon);
                intent.putExtra("city",city);
                startActivity(intent);
                finish();
            }
            break;
            case R.id.map_nav: {
                // Routing needs the network, so without it only a toast is shown and the pin
                // stays.
                if (SetUtils.checkNetwork(this)) {
                    Intent intent = new Intent(this, GdRouteShowActivity.class);
                    Bundle bundle = new Bundle();
                    // Start uses the citydwstart/citydwsend keys for latitude/longitude and the
                    // destination uses citystart/citysend, both taken from maplatLng, which a long
                    // press sets.
                    bundle.putDouble("citydwstart", dwlat);
                    bundle.putDouble("citydwsend", dwlon);
                    bundle.putDouble("citystart", maplatLng.latitude);
                    bundle.putDouble("citysend", maplatLng.longitude);
                    bundle.putString("title", formatAddress);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Hides the panel and clears the pin before finishing, then the route screen
                    // takes over.
                    map_click.setVisibility(View.GONE);
                    aMap.clear(true);
                    finish();
                } else {
                    Toast.makeText(this, "网络不畅通,请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }
}
