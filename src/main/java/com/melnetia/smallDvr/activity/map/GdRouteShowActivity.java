/*
 * Plans driving routes from the current location to a destination passed in the launch intent, and
 * previews them on a map so the user can pick one before navigating. initView reads the
 * coordinates, starts an asynchronous reverse geocode of the destination, and calls getRoutes,
 * which asks the shared AMapNavi instance to calculate routes. The result arrives in
 * onCalculateRouteSuccess or onCalculateRouteFailure through the listener registered here. Each
 * calculated path becomes a RouteOverLay in routeOverlays and a row in routesList, and changeRoute
 * highlights one overlay and tells AMapNavi which route id was chosen. EventBus events switch
 * routes or trigger recalculation, and the navigation button hands the selected route over to
 * GdNavigationActivity.
 */
package com.melnetia.smallDvr.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapRestrictionInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.ChangeRouteBean;
import com.melnetia.smallDvr.bean.GdRoutesAdapter;
import com.melnetia.smallDvr.bean.MJRoutesBean;
import com.melnetia.smallDvr.bean.ReRouteSettingBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GdRouteShowActivity extends BaseActivity implements AMapNaviListener {

    private TextureMapView mRouteMapView;
    private AMap mAmap;
    private TextView title_tv;
    private AMapNavi mAMapNavi;
    private double endLat;
    private double endLng;
    private double dwlat;
    private double dwlng;
    private Button navigation;
    private String title;
    private String detailedtitle;
    private ImageView settings;
    private UiSettings mUiSettings;
    private List<MJRoutesBean> routesList;
    private GridView listView;
    private String address;
    private GdRoutesAdapter adapter;
    /**
     * Draw order for the highlighted overlay. It starts at 1 and grows by one on every multi-route
     * selection, so the most recently chosen route gets the highest z-index set so far.
     */
    private int zindex = 1;
    /**
     * Set true by drawRoutes once any path is drawn and set false on calculation failure.
     * changeRoute and the navigation button refuse to go on while it is false.
     */
    private boolean calculateSuccess = false;
    /**
     * Set by changeRoute after a route id is passed to AMapNavi. While it is still false, the
     * navigation button falls back to selecting position 0.
     */
    private boolean chooseRouteSuccess = false;
    private DialogLoading dialogLoading;
    private List<NaviLatLng> startList = new ArrayList<>();
    private List<NaviLatLng> wayList = new ArrayList<>();
    private List<NaviLatLng> endList = new ArrayList<>();
    private String formatAddress;
    /**
     * Route overlays keyed by the route id that AMapNavi reported. keyAt positions follow
     * ascending id order, which is how changeRoute maps a list position to a route.
     */
    private SparseArray<RouteOverLay> routeOverlays = new SparseArray<RouteOverLay>();
    private NaviLatLng cityStartLatlng;// 当前定位
    private NaviLatLng cityEndLatlng;// 字符串地址的经纬度
    /**
     * Single-element start and end lists passed to calculateDriveRoute. They are filled once in
     * initView and reused for every recalculation.
     */
    List<NaviLatLng> citysList = new ArrayList<>();
    List<NaviLatLng> cityeList = new ArrayList<>();
    private NaviLatLng mNaviStart;
    private NaviLatLng mNaviEnd;
    private NaviLatLng mStartPoint;
    private NaviLatLng mEndPoint;
    private String startaddress;
    private String locationCity;
    private String substring;
    private RelativeLayout gd_back;
    /**
     * Strategy code from the last successful strategyConvert in getRoutes. The settings event
     * compares against it to skip recalculating when nothing changed.
     */
    private int oldStrategyFlag = 0;

    @Override
    protected void initTitle(TitleViews titleViews) {
        // The layout supplies its own title view and back control (gd_back), so the base title
        // container is hidden.
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    /**
     * Left empty because views are set up in initView(Bundle), which needs the saved state to
     * forward to the map view.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdrroute);
        // Setup runs here rather than in the base initView because the TextureMapView must receive
        // savedInstanceState in its own onCreate.
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        dialogLoading = new DialogLoading(this);
        mRouteMapView = findViewById(R.id.navi_view);
        title_tv = findViewById(R.id.title);
        listView = findViewById(R.id.navi_listView);
        navigation = findViewById(R.id.navigation);
        settings = findViewById(R.id.settings);
        gd_back = findViewById(R.id.gd_back);
        // The map view must get onCreate before getMap is called. The lifecycle overrides below
        // also forward onResume, onPause, onSaveInstanceState and onDestroy to it.
        mRouteMapView.onCreate(savedInstanceState);
        mAmap = mRouteMapView.getMap();
        mUiSettings = mAmap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        Intent intent = getIntent();
        // The launching intent must carry extras; otherwise getExtras returns null and the reads
        // below throw. The citydw keys hold the current position and the city keys hold the
        // destination.
        Bundle extras = intent.getExtras();
        dwlat = extras.getDouble("citydwstart");
        dwlng = extras.getDouble("citydwsend");
        endLat = extras.getDouble("citystart");
        endLng = extras.getDouble("citysend");
        title = extras.getString("title");
        startaddress = extras.getString("startaddress");
        locationCity = extras.getString("locationCity");
        address = extras.getString("endAdd");
        substring = extras.getString("substring");
        Debug.d("并传入数据", startaddress + "==" + address);
        title_tv.setText(title);

        cityStartLatlng = new NaviLatLng(dwlat, dwlng);
        cityEndLatlng = new NaviLatLng(endLat, endLng);
        // Reverse geocoding runs asynchronously and only fills formatAddress and detailedtitle.
        // Route calculation does not wait for it.
        getAddress(new LatLng(endLat, endLng));
        citysList.add(cityStartLatlng);
        cityeList.add(cityEndLatlng);
        mAMapNavi = AMapNavi.getInstance(this);
        // Registering before getRoutes lets the calculation result, delivered through
        // onCalculateRouteSuccess or onCalculateRouteFailure, reach this activity.
        mAMapNavi.addAMapNaviListener(this);
        // The dialog stays up until one of those two callbacks dismisses it.
        dialogLoading.show();
        routesList = new ArrayList<MJRoutesBean>();
        // The adapter shares routesList, so the grid is updated by refilling that list and calling
        // notifyDataSetChanged.
        adapter = new GdRoutesAdapter(this, routesList, this);
        listView.setAdapter(adapter);
        getRoutes();


        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the user never picked a route, the first one is selected so AMapNavi has a
                // chosen route id. When no route was calculated, changeRoute shows its own toast
                // and returns, and the check below stops the hand-off.
                if (!chooseRouteSuccess) {
                    changeRoute(0);
                }
                if (!calculateSuccess) {
                    ToastUtil.getInstance(GdRouteShowActivity.this).showToast("未搜索到终点");
                } else {
                    // No extras are passed; the chosen route is held by the AMapNavi instance
                    // obtained with getInstance.
                    Intent intent = new Intent(GdRouteShowActivity.this, GdNavigationActivity.class);
                    GdRouteShowActivity.this.startActivity(intent);
                    GdRouteShowActivity.this.finish();
                }
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GdDialog gdDialog = new GdDialog(GdRouteShowActivity.this);
                gdDialog.show();
            }
        });
        gd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 生命周期管理
     */
    @Override
    public void onResume() {
        super.onResume();
        mRouteMapView.onResume();
        // EventBus rejects registering the same subscriber twice, so this check keeps repeated
        // onResume calls from throwing. Unregistering happens only in onDestroy, so events are
        // still delivered while the activity is paused.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mRouteMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mRouteMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lists, overlays and the map are cleared before the map view is destroyed. The navi
        // listener is removed last so the shared AMapNavi instance stops calling back into a
        // finished activity.
        startList.clear();
        wayList.clear();
        endList.clear();
        mAmap.clear();
        routeOverlays.clear();
        routesList.clear();
        mRouteMapView.onDestroy();
        dialogLoading.dismiss();
        EventBus.getDefault().unregister(this);
        mAMapNavi.removeAMapNaviListener(this);
    }
    /*******************************************
     * 算路
     ****************************************************/

    int strategyFlag = 0;

    private void getRoutes() {
        clearRoute();
        try {
            // The four stored boolean route preferences are converted into an AMapNavi strategy
            // code. A negative result skips the calculation below.
            strategyFlag = mAMapNavi.strategyConvert(SpUtils.getBoolean(GdRouteShowActivity.this, "duobiyongdu"),
                    SpUtils.getBoolean(GdRouteShowActivity.this, "buzougaoshu"),
                    SpUtils.getBoolean(GdRouteShowActivity.this, "bimianshoufei"),
                    SpUtils.getBoolean(GdRouteShowActivity.this, "gaoshuyouxian"), true);
            oldStrategyFlag = strategyFlag;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (strategyFlag >= 0) {
            // wayList is passed empty, so routes have no intermediate stops. Results arrive
            // through the listener callbacks rather than from this call.
            mAMapNavi.calculateDriveRoute(citysList, cityeList, wayList, strategyFlag);
            LatLngBounds latLngBounds = getLatLngBounds();
            // The camera frames the start and destination with 200 pixels of padding while routes
            // are still being calculated.
            mAmap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200));

        }
    }

    /**
     * Position last passed to changeRoute, stored even when the call is refused.
     */
    private int index = 0;

    /**
     * Route list selections arrive on the main thread as ChangeRouteBean events carrying the grid
     * position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangeRouteBean changeRouteBean) {
        int position = changeRouteBean.position;
        changeRoute(position);
    }

    private ArrayList<NaviLatLng> mStartPoints = new ArrayList<>();
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReRouteSettingBean changeRouteBean) {
        // This local flag shadows the field. getRoutes converts the preferences again and updates
        // the field itself.
        int strategyFlag = mAMapNavi.strategyConvert(SpUtils.getBoolean(GdRouteShowActivity.this, "duobiyongdu"),
                SpUtils.getBoolean(GdRouteShowActivity.this, "buzougaoshu"),
                SpUtils.getBoolean(GdRouteShowActivity.this, "bimianshoufei"),
                SpUtils.getBoolean(GdRouteShowActivity.this, "gaoshuyouxian"), true);
        // Unchanged preferences give the same strategy code, so the current routes stay and no
        // loading dialog appears.
        if (oldStrategyFlag == strategyFlag) {
            return;
        }
        // A fresh dialog replaces the field so that onCalculateRouteSuccess or
        // onCalculateRouteFailure dismisses this one.
        dialogLoading = new DialogLoading(GdRouteShowActivity.this);
        dialogLoading.show();
        getRoutes();
    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {
        // Both collections are reset so the overlay positions and the list rows are rebuilt
        // together from this result.
        routeOverlays.clear();
        routesList.clear();
        HashMap<Integer, AMapNaviPath> paths = mAMapNavi.getNaviPaths();
        for (int i = 0; i < ids.length; i++) {
            // Ids with no entry in the path map get neither a row nor an overlay, so the two stay
            // in step but may be fewer than the ids.
            AMapNaviPath aMapNaviPath = paths.get(ids[i]);
            int trafficLightNumber = 0;
            if (aMapNaviPath != null) {
                // Traffic lights are summed over all steps. For example, steps with 2, 0 and 3
                // lights give 5.
                for (AMapNaviStep step : aMapNaviPath.getSteps()) {
                    trafficLightNumber += step.getTrafficLightNumber();
                }
            }
            MJRoutesBean mjRoutesBean = new MJRoutesBean();
            if (aMapNaviPath != null) {
                drawRoutes(ids[i], aMapNaviPath);
                // Route_id is the 1-based position in ids, not the AMapNavi route id. For example,
                // ids {12, 7} give labels 1 and 2.
                mjRoutesBean.setRoute_id(String.valueOf(i + 1));
                mjRoutesBean.setRoute_name(aMapNaviPath.getLabels());
                mjRoutesBean.setRoute_time(aMapNaviPath.getAllTime());
                mjRoutesBean.setRoute_distance(aMapNaviPath.getAllLength());
                mjRoutesBean.setTrafficLightNumber(trafficLightNumber);
                // Only the first row starts checked, matching the changeRoute(0) call below.
                if (i == 0) {
                    mjRoutesBean.setChecked(true);
                } else {
                    mjRoutesBean.setChecked(false);
                }
                routesList.add(mjRoutesBean);
            }
        }
        adapter.notifyDataSetChanged();
        // Selecting position 0 highlights the first overlay and tells AMapNavi which route is
        // active.
        changeRoute(0);
        dialogLoading.dismiss();
    }

    @Override
    public void onCalculateRouteFailure(int i) {
        // Clearing the flag keeps the navigation button and changeRoute from acting when this
        // calculation produced no route.
        calculateSuccess = false;
        ToastUtil.getInstance(this).showToast("计算路线失败");
        dialogLoading.dismiss();
    }

    /**
     * The remaining AMapNaviListener callbacks, down to onServiceAreaUpdate, are left empty; this
     * activity reacts only to route calculation results.
     */
    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes2) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    /**
     * 绘制路径
     *
     * @param routId   路径id
     * @param naviPath
     */
    private void drawRoutes(int routId, AMapNaviPath naviPath) {
        // Drawing any path marks the calculation as successful, even if other ids had no path.
        calculateSuccess = true;
        // Tilt is reset to 0 so routes are shown flat from above.
        mAmap.moveCamera(CameraUpdateFactory.changeTilt(0));
        RouteOverLay routeOverLay = new RouteOverLay(mAmap, naviPath, this);
        // Traffic colouring is set before addToMap.
        routeOverLay.setTrafficLine(true);
        routeOverLay.addToMap();
        // Storing by route id lets changeRoute later dim, raise and select this overlay through
        // selectRouteId.
        routeOverlays.put(routId, routeOverLay);
    }

    /**
     * 路径切换
     *
     * @param routePosition
     */
    public void changeRoute(int routePosition) {
        index = routePosition;
        if (!calculateSuccess) {
            ToastUtil.getInstance(this).showToast("请先算路");
            return;
        }
        // With one route there is nothing to dim, so the view zooms to it and its id is selected
        // directly. The restriction check below is skipped in this case.
        if (routeOverlays.size() == 1) {
            chooseRouteSuccess = true;
            // 必须告诉AMapNavi 你最后选择的哪条路
            routeOverlays.get(routeOverlays.keyAt(0)).zoomToSpan();
            mAMapNavi.selectRouteId(routeOverlays.keyAt(0));
            return;
        }
        // routePosition indexes routeOverlays in ascending route-id order, because keyAt returns
        // keys sorted.
        int chooseRouteID = routeOverlays.keyAt(routePosition);

        // Every overlay is first dimmed to 40% opacity; then the chosen one is restored to full
        // opacity and raised above the rest.
        for (int i = 0; i < routeOverlays.size(); i++) {
            int key = routeOverlays.keyAt(i);
            routeOverlays.get(key).setTransparency(0.4f);
        }
        routeOverlays.get(chooseRouteID).setTransparency(1);
        // zindex grows on each selection. For example, choosing positions 1, 0, 1 sets z-indexes
        // 1, 2, 3, so the latest choice has the highest.
        routeOverlays.get(chooseRouteID).setZindex(zindex++);
        mAMapNavi.selectRouteId(chooseRouteID);
        chooseRouteSuccess = true;
        // Read after selectRouteId, so the restriction info belongs to the newly selected route. A
        // non-empty restriction title is shown to the user.
        AMapRestrictionInfo info = mAMapNavi.getNaviPath().getRestrictionInfo();
        if (!TextUtils.isEmpty(info.getRestrictionTitle())) {
            ToastUtil.getInstance(this).showToast(info.getRestrictionTitle());
        }
    }

    /*****************************
     * 算路
     *****************************************/
    private LatLngBounds getLatLngBounds() {
        // The bounds span only the current position and the destination, ignoring the route
        // shapes.
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(dwlat, dwlng));
        b.include(new LatLng(endLat, endLng));
        return b.build();
    }

    private void clearRoute() {
        // Each overlay must be removed from the map before the array is cleared; otherwise its
        // lines stay drawn with no reference left to remove them.
        for (int i = 0; i < routeOverlays.size(); i++) {
            RouteOverLay routeOverlay = routeOverlays.valueAt(i);
            routeOverlay.removeFromMap();
        }
        routeOverlays.clear();
        // routesList is refilled and the grid refreshed in onCalculateRouteSuccess.
        routesList.clear();
    }

    /**
     * 逆地理编码获取终点地址
     */

    public void getAddress(final LatLng latlonPoint) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // A failed code or a missing address leaves formatAddress and detailedtitle at
                // their previous values.
                if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null
                        || result.getRegeocodeAddress() == null) {
                    return;
                }
                formatAddress = result.getRegeocodeAddress().getFormatAddress();
                detailedtitle = formatAddress;
                Debug.e("formatAddress", "GeocodeResult===" + formatAddress);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                for (GeocodeAddress address : result.getGeocodeAddressList()) {
                }
            }
        });
        LatLonPoint ll = new LatLonPoint(latlonPoint.latitude, latlonPoint.longitude);
        // Searches within 200 metres of the point using AMap coordinates. The answer comes back in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(ll, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }
}
