/*
 * A screen that searches points of interest by keyword through the AMap PoiSearch service and
 * shows the results both as a list and as map markers. onCreate reads the start location, city,
 * initial keyword and a flag from the intent, obtains the map, then runs a first search with that
 * keyword. Each later non-empty edit of the search box starts a new search. The asynchronous
 * callback accepts only the result matching the latest query, then clears the map and rebuilds the
 * markers and the list. Tapping a list row drops a marker at that place, opens its info window and
 * moves the camera onto it.
 */
package com.melnetia.smallDvr.activity.map;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.PoiListviewAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.PoiAddessInfo;
import com.melnetia.smallDvr.http.app.Debug;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * POI关键字搜索
 */
public class PoiKeywordSearchActivity extends BaseActivity implements AMap.OnMarkerClickListener {

    private LinearLayout poikeywordsearch_layout_back;
    private ListView poikeywordsearch_listview;
    private AutoCompleteTextView poikeywordsearch_search_edit;
    private AMap aMap;
    private UiSettings mUiSettings;//UiSettings类是用来对地图Ui 的一些设置
    private PoiResult poiResult; // poi返回的结果
    /**
     * currentPage is reset to 0 on every search and is never advanced, so only the first page of
     * up to 20 items is ever requested.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private String trim;
    private List<PoiItem> poiItems;
    private List<PoiAddessInfo> listString;
    private PoiAddessInfo poiAddessInfo;
    /**
     * latitude and longitude hold the position of the most recently processed result item, and are
     * overwritten on each pass of the result loop.
     */
    private double latitude;
    public double longitude;
    private String locationCity;
    private double locationLat;
    private double locationLng;
    private String startaddress;
    private String address;
    /**
     * isBoolean comes from the "isboolean" extra (default true). When true, searches are limited
     * to a 5000 m circle around locationLat/locationLng; when false, only the city restricts them.
     */
    private boolean isBoolean;
    /**
     * marker always holds the last marker added by setMark, and the list click handler relies on
     * that right after calling it.
     */
    private Marker marker;
    private MarkerOptions markerOptions;

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poisearch);
        isBoolean = getIntent().getBooleanExtra("isboolean", true);
        startaddress = getIntent().getStringExtra("startaddress");
        address = getIntent().getStringExtra("address");
        // Missing location extras fall back to 0, and that point is then used both as the search
        // centre and as the origin for the distances shown in the list.
        locationLat = getIntent().getDoubleExtra("locationLat", 0);
        locationLng = getIntent().getDoubleExtra("locationLng", 0);
        locationCity = getIntent().getStringExtra("locationCity");
        init();
        poikeywordsearch_layout_back = findViewById(R.id.poikeywordsearch_layout_back);
        poikeywordsearch_layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoiKeywordSearchActivity.this.finish();
            }
        });
        poikeywordsearch_listview = findViewById(R.id.poikeywordsearch_listview);
        poikeywordsearch_search_edit = findViewById(R.id.poikeywordsearch_search_edit);
        // The text is set before the watcher is attached, so it does not trigger a search. The
        // explicit doSearchQuery call below runs the initial search instead.
        poikeywordsearch_search_edit.setText(address);
        doSearchQuery(address);
        poikeywordsearch_search_edit.addTextChangedListener(changelistener);
        poikeywordsearch_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setMark is called with isClick true, which skips the grow animation. It also
                // replaces the marker field, so the next line opens the info window of this new
                // marker and not an older one.
                setMark(listString.get(position).getEndLatlng().latitude, listString.get(position).getEndLatlng().longitude, listString.get(position).getTitle(), true);
                marker.showInfoWindow();// 设置默认显示一个infowinfow
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(listString.get(position).getEndLatlng().latitude, listString.get(position).getEndLatlng().longitude)));
            }
        });
    }

    @Override
    protected void initViewListener() {

    }

    private void init() {
        if (aMap == null) {
            // The map comes from the fragment declared in the activity_poisearch layout, so
            // setContentView must run before init. The aMap null check keeps the setup from
            // running twice.
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.poikeywordsearch_map)).getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            aMap.setOnMarkerClickListener(this);
            aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Tapping an info window only logs the marker's position and title.
                    Debug.d("当前的经纬度", "lat==" + marker.getPosition().latitude + "long==" + marker.getPosition().longitude + marker.getTitle());

                }
            });
        }
    }

    /**
     * 注册监听
     */
    private TextWatcher changelistener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            // Every non-empty change starts a new search. Rapid typing can leave several requests
            // in flight, and the callback drops all but the one matching the latest query.
            String newText = s.toString().trim();
            if (!TextUtils.isEmpty(newText)) {
                doSearchQuery(newText);
            } else {
                // Clearing the box only hides the list. The markers from the last result stay on
                // the map.
                poikeywordsearch_listview.setVisibility(View.GONE);

            }

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs.
        return false;
    }

    /**
     * 开始进行poi搜索
     */
    private void doSearchQuery(String neiText) {
        // Both branches build the same query: keyword, empty type and locationCity as the region,
        // 20 items per page, page 0. They differ only in the circular bound set in the second
        // branch. Assigning the query field before searching is what lets the callback recognise
        // stale results.
        trim = neiText.toString().trim();
        if (!isBoolean) {
            Debug.d("doSearchQuery", "zoule");
            currentPage = 0;
            query = new PoiSearch.Query(trim, "", locationCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
            query.setPageSize(20);// 设置每页最多返回多少条poiitem
            query.setPageNum(currentPage);// 设置查第一页
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(poilistener);
            poiSearch.searchPOIAsyn();
        } else {
            currentPage = 0;
            query = new PoiSearch.Query(trim, "", locationCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
            query.setPageSize(20);// 设置每页最多返回多少条poiitem
            query.setPageNum(currentPage);// 设置查第一页
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(poilistener);
            // 设置搜索区域为以定位点为圆心，其周围5000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(locationLat, locationLng), 5000, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }

    }

    /**
     * POI信息查询回调方法
     */
    private PoiSearch.OnPoiSearchListener poilistener = new PoiSearch.OnPoiSearchListener() {
        /**
         * 返回poi结果列表
         */
        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            // A result with a non-success rCode is dropped silently. The failure toast below
            // appears only for a success code that arrives with a null result or a null query.
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 搜索poi的结果
                if (result != null && result.getQuery() != null) {// 搜索poi的结果
                    // A result whose query no longer equals the query field belongs to an older
                    // keyword and is ignored, so typing quickly cannot leave stale rows on screen.
                    if (result.getQuery().equals(query)) {// 是否是同一条
                        poiResult = result;
                        poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                        // The list and the map markers are rebuilt for every accepted result.
                        aMap.clear();
                        listString = new ArrayList<PoiAddessInfo>();
                        poikeywordsearch_listview.setVisibility(View.VISIBLE);

                        // The bounds builder grows with each item, and the camera is refitted on
                        // every pass with 10 px padding. The last pass fits all result points.
                        // With zero items the loop never runs, so the camera stays where it is and
                        // the list shows an empty adapter.
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (int i = 0; i < poiItems.size(); i++) {
                            latitude = poiItems.get(i).getLatLonPoint().getLatitude();
                            longitude = poiItems.get(i).getLatLonPoint().getLongitude();
                            Debug.d("onGetInputtips", "=====" + latitude + "=====" + longitude);
                            // The numbered title, such as "1、" followed by the POI title, serves
                            // as both the list row title and the marker title.
                            String value = (i + 1) + "、" + poiItems.get(i).getTitle();
                            String address = poiItems.get(i).getSnippet();
                            LatLng latLng = new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i).getLatLonPoint().getLongitude());
                            // calculateLineDistance returns metres, so dividing by 1000 gives
                            // kilometres. For example, 1234.5 m becomes "1.2345".
                            String distanceText = String.valueOf(AMapUtils.calculateLineDistance(new LatLng(locationLat, locationLng), latLng) / 1000);
                            // The text is cut to at most four characters before "km" is added, so
                            // "1.2345" becomes "1.23km". Math.min keeps shorter strings such as
                            // "5.0" whole, giving "5.0km".
                            String distance = distanceText.substring(0, Math.min(4, distanceText.length())) + "km";
                            poiAddessInfo = new PoiAddessInfo(value, address, distance, latLng);
                            listString.add(poiAddessInfo);
                            setMark(latitude, longitude, value, false);
                            builder.include(new LatLng(latitude, longitude));
                            LatLngBounds bounds = builder.build();
                            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
                        }
                        // The adapter also receives the start location and this activity, along
                        // with the freshly built listString. The list click handler indexes that
                        // same listString by position.
                        PoiListviewAdapter poiListviewAdapter = new PoiListviewAdapter(PoiKeywordSearchActivity.this, listString, locationLat, locationLng, PoiKeywordSearchActivity.this);
                        poikeywordsearch_listview.setAdapter(poiListviewAdapter);
                        poiListviewAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.getInstance(PoiKeywordSearchActivity.this).showToast("搜索失败,请重新搜索");
                }
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {
        }
    };

    /**
     * 往地图上添加一个Marker
     */
    public void setMark(double latitude, double longitude, String snippet, boolean isClick) {
        // Each call adds a new marker and keeps earlier ones. Only aMap.clear() in the search
        // callback removes them.
        markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.dizhi_moren)).position(new LatLng(latitude, longitude)).title(snippet);
        marker = aMap.addMarker(markerOptions);
        if (!isClick) {
            startGrowAnimation(marker);
        }
    }

    /**
     * 标记动画
     */
    private void startGrowAnimation(Marker marker) {
        if (marker != null) {
            // The marker scales from 0 to 1 on both axes, linearly over 500 ms, so result markers
            // appear to grow out of their points.
            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(500);// 设置动画时间
            marker.setAnimation(animation);
            marker.startAnimation();
        }
    }


}
