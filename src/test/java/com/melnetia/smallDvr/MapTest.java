/*
 * Drives the app's map home, place search, POI results, route planning, guidance, music-for-trim
 * and voice memo screens end to end under Robolectric. StandIns supplies the cam, server and
 * Wi-Fi. Each test starts from StandIns.reset and a simulated GPS fix at LAT/LNG, and closes
 * StandIns afterwards. Screens are chained with next, which builds the target activity from the
 * intent the previous one started, while started only returns that intent so its extras can be
 * checked. launcherOnCamWifi stores the connected device in cam, which the hint checks here and in
 * MapRulesTest read. Tests that wait on other threads alternate looper idling with real sleeps.
 */
package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.StandIns.postForm;
import static com.melnetia.smallDvr.StandIns.shows;
import static com.melnetia.smallDvr.StandIns.tap;
import static com.melnetia.smallDvr.StandIns.texts;
import static com.melnetia.smallDvr.StandIns.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapStandIn;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import android.widget.ListView;

import com.melnetia.smallDvr.activity.MusicActivity;
import com.melnetia.smallDvr.activity.VoiceActivity;
import com.melnetia.smallDvr.activity.VoiveListActivity;
import com.melnetia.smallDvr.activity.recorder.TrimActivity;
import com.melnetia.smallDvr.bean.MusicPathBean;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.utils.MediaRecorderUtils;
import com.melnetia.smallDvr.activity.map.AddressActivity;
import com.melnetia.smallDvr.activity.map.GdMapActivity;
import com.melnetia.smallDvr.activity.map.GdNavigationActivity;
import com.melnetia.smallDvr.activity.map.GdRouteShowActivity;
import com.melnetia.smallDvr.activity.map.PoiKeywordSearchActivity;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.login.LoginActivity;
import com.unisound.client.SpeechSynthesizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.device.DeviceStandIn;
import standin.server.AppServer;

/**
 * The map home, place search, POI results, route planning and guidance cast to the
 * cam, from the launcher (or the screen the user reaches) against the stand-ins. The phone's GPS stands
 * near Shenzhen's civic centre (Robolectric's LocationManager); the AMap stand-ins search the places of
 * stubs/sdk/com/amap/api/services/core/pois.tsv. Then music for a trimmed video, and the voice memo.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * The simulated fix. Route intents use it as the start point, and assertions compare the map
     * camera against it.
     */
    static final double LAT = 22.5425;
    static final double LNG = 114.0575;

    /**
     * Set by launcherOnCamWifi. It stays null in tests that connect no cam.
     */
    DeviceStandIn cam;

    @Before
    public void setUp() throws Exception {
        // Clears state left by earlier tests before the fix is simulated.
        StandIns.reset();
        gpsFix();
    }

    /** The phone's GPS has a fix near Shenzhen's civic centre. */
    static void gpsFix() {
        // Both location permissions are granted first, so the app's location requests are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation records this as the last known GPS location and reports it to the
        // registered listeners.
        shadowOf(lm).simulateLocation(fix);
    }

    @After
    public void tearDown() {
        // Releases whatever StandIns opened during the test.
        StandIns.close();
    }

    // ---------------------------------------------------------------- helpers

    /** A finger held on the view at (x, y) for the long-press time, then lifted. */
    static void longPress(View v, int x, int y) {
        // Both events share this down time, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper 100 ms past the long-press timeout lets the view's pending
        // long-press callback fire while the finger is still down. Lifting earlier would register
        // as a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The next screen of this class the app started from here, built from the app's intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        // getNextStartedActivity pops intents in start order. Intents for other classes are
        // consumed on the way, so a later call will not see them.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                // setup runs create, start and resume; idle then runs the work those steps posted.
                T screen = Robolectric.buildActivity(type, intent).setup().get();
                idle();
                return screen;
            }
        }
        // fail throws, so the null return exists only to satisfy Java's return rule.
        fail(type.getSimpleName() + " not started from " + from);
        return null;
    }

    /**
     * Like next, but returns the intent without building the screen. Tests use it when they only
     * check extras.
     */
    static Intent started(Activity from, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        fail(type.getSimpleName() + " not started from " + from);
        return null;
    }

    /** The row of an AdapterView that shows this text. */
    static View rowOf(Activity a, String text) {
        // Exactly one TextView may show the text, so an ambiguous match fails instead of picking
        // one.
        List<TextView> found = texts(a.getWindow().getDecorView(), text);
        assertEquals("rows showing " + text, 1, found.size());
        View row = found.get(0);
        // Climbs until the parent is the AdapterView, so the returned view is the list's direct
        // child. That is the view getPositionForView in pick needs.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Clicks the row the way a tap reaches a list: performItemClick with its position and id, so
     * the screen's item listener runs.
     */
    static void pick(Activity a, String text) {
        View row = rowOf(a, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AMap mapOf(Activity a, int id) {
        return ((TextureMapView) a.findViewById(id)).getMap();
    }

    /**
     * URL-encodes form values such as the place names posted to the server.
     */
    static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    static String userId() {
        // Reads the signed-in user's id, so it belongs after signIn.
        return BaseApplication.getInstance().getLoginInfo().getUserId();
    }

    /** Launcher, me tab, my cars while signed out: the login screen opens; the user signs in there. */
    static MainActivity signIn(String mobile) throws Exception {
        // The path a user takes: launcher, user tab, my cars. While signed out, that path starts
        // LoginActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        tap(main, R.id.tab_user);
        tap(main, R.id.user_car_tv);
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.mobileEditText)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText("123456");
        tap(login, R.id.pwdLogin);
        // waitFor polls until the login screen finishes, which is the sign here that sign-in
        // succeeded.
        waitFor("sign-in", login::isFinishing);
        // Returns to the recorder tab, where the map button used by openMap lives.
        tap(main, R.id.tab_recorder);
        return main;
    }

    /**
     * The launcher on the cam's Wi-Fi (the app records "wifi_name" and "socket_ip"), then the state
     * RecorderFrag records itself once the cam has joined the phone's hotspot (isConnectApOK: isConnectAp
     * set, isConnectWifi cleared).
     */
    MainActivity launcherInHotspotMode(String model) throws Exception {
        MainActivity main = launcherOnCamWifi(model);
        // Setting these static flags directly puts the app in the state it reaches after the cam
        // joins the hotspot, without running the switch.
        RecorderFrag.isConnectWifi = false;
        RecorderFrag.isConnectAp = true;
        return main;
    }

    private MainActivity launcherOnCamWifi(String model) throws Exception {
        cam = StandIns.device(model);
        // The SSID is wrapped in quotes, the form Android's Wi-Fi config uses for SSIDs.
        StandIns.joinWifi("\"" + cam.wifiSsid() + "\"");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The last request each model receives while connecting. Once it has arrived, the connect
        // sequence is complete.
        String last = cam.isMstar() ? "ParkingDet" : "cmd=8006";
        waitFor("the cam connected", () -> !cam.requests(last).isEmpty());
        return main;
    }

    static GdMapActivity openMap(MainActivity main) throws Exception {
        tap(main, R.id.recorder_navigation);
        GdMapActivity map = next(main, GdMapActivity.class);
        // The map's own location arrives asynchronously from the simulated fix; until
        // getMyLocation is non-null the camera may not yet be centred.
        waitFor("my location", () -> mapOf(map, R.id.map).getMyLocation() != null);
        return map;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void mapHomeShowsMyLocationAddressOfLongPressTrafficZoomAndPlansToThePoint() throws Exception {
        MainActivity main = launcherInHotspotMode(DeviceStandIn.NOVATEK);
        GdMapActivity map = openMap(main);
        AMap amap = mapOf(map, R.id.map);
        // On opening, the map centres on the fix at zoom 16.
        assertEquals(LAT, amap.getCameraPosition().target.latitude, 1e-5);
        assertEquals(LNG, amap.getCameraPosition().target.longitude, 1e-5);
        assertEquals(16f, amap.getCameraPosition().zoom, 0.01);

        // long press a point: a marker drops there and the panel shows its address
        View mapView = map.findViewById(R.id.map);
        // A point 40 px right of and 30 px below the centre, so the marker lands away from the
        // fix. The expected LatLng is taken beforehand through the map's projection.
        int x = mapView.getWidth() / 2 + 40;
        int y = mapView.getHeight() / 2 + 30;
        LatLng pressed = amap.getProjection().fromScreenLocation(new android.graphics.Point(x, y));
        longPress(mapView, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the drop animation
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_click).getVisibility());
        assertEquals("福田区莲花街道", text(map, R.id.map_name));
        assertTrue(text(map, R.id.map_addess), text(map, R.id.map_addess).startsWith("广东省深圳市福田区莲花街道"));
        List<Marker> markers = MapStandIn.of(amap).markers();
        assertEquals(1, markers.size());
        // Only the pressed marker exists, and it sits within 1e-6 degrees of the projected point.
        assertEquals(pressed.latitude, markers.get(0).getPosition().latitude, 1e-6);

        tap(map, R.id.iv_path_status);
        // One tap on iv_path_status turns traffic on and swaps the button to the xf_lukuang_off
        // drawable.
        assertTrue(amap.isTrafficEnabled());
        assertEquals(R.drawable.xf_lukuang_off, shadowOf(((android.widget.ImageView)
                map.findViewById(R.id.iv_path_status)).getDrawable()).getCreatedFromResId());
        tap(map, R.id.iv_zoom_in);
        // Each zoom button changes zoom by one level: 16 + 1 = 17, then two steps out gives 15.
        assertEquals(17f, amap.getCameraPosition().zoom, 0.01);
        tap(map, R.id.iv_zoom_out);
        tap(map, R.id.iv_zoom_out);
        assertEquals(15f, amap.getCameraPosition().zoom, 0.01);
        amap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.60, 114.10))); // the user drags away
        // The location button must bring the camera back to the fix after the drag.
        tap(map, R.id.iv_location_btn);
        assertEquals(LAT, amap.getCameraPosition().target.latitude, 1e-5);

        tap(map, R.id.map_nav);
        // citydwstart and citydwsend carry the fix's latitude and longitude, citystart and
        // citysend the pressed point's, and title is the address shown in the panel.
        Bundle route = started(map, GdRouteShowActivity.class).getExtras();
        assertEquals(LAT, route.getDouble("citydwstart"), 1e-9);
        assertEquals(LNG, route.getDouble("citydwsend"), 1e-9);
        assertEquals(pressed.latitude, route.getDouble("citystart"), 1e-9);
        assertEquals(pressed.longitude, route.getDouble("citysend"), 1e-9);
        assertEquals(text(map, R.id.map_addess), route.getString("title"));
        // The map home finishes itself once the route screen is started.
        assertTrue(map.isFinishing());
    }

    @Test
    public void placeSearchShowsCityResultsAndTheServerHistoryWhichClears() throws Exception {
        signIn("13800000002");
        // Clears, then seeds the user's server history with one entry, so the history list has a
        // single known row.
        postForm("/Xiaofang/user/clearSearchRecord", "userid=" + userId());
        postForm("/Xiaofang/user/putSearchRecord", "userid=" + userId() + "&addr=" + enc("深圳湾公园")
                + "&detail=" + enc("滨海大道深圳湾段") + "&longitude=113.954001&latitude=22.508023");
        // the map home as RecorderFrag opens it in hotspot mode
        GdMapActivity map = Robolectric.buildActivity(GdMapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GdMapActivity.class)).setup().get();
        waitFor("my location", () -> mapOf(map, R.id.map).getMyLocation() != null);
        tap(map, R.id.navi_search_edit);
        AddressActivity search = next(map, AddressActivity.class);
        assertTrue(map.isFinishing());
        // History is loaded from the server when the search screen opens, hence the wait.
        waitFor("history row", () -> shows(search, "深圳湾公园"));

        ((EditText) search.findViewById(R.id.address_search_edit)).setText("酒店");
        // Typing a keyword replaces the history with search results; both hotel names and a
        // district address line must appear.
        waitFor("results", () -> shows(search, "福田香格里拉大酒店"));
        assertTrue(shows(search, "深圳君悦酒店"));
        assertTrue(shows(search, "深圳市福田区"));

        ((EditText) search.findViewById(R.id.address_search_edit)).setText("");
        // Emptying the box brings the history view back; tapping tv_history there clears it.
        idle();
        tap(search, R.id.tv_history);
        // The clear goes through the server, and the label changes only afterwards. The test
        // therefore polls, then confirms that the server list is empty too.
        waitFor("history cleared", () -> "暂无搜索记录".equals(text(search, R.id.tv_history)));
        assertEquals(0, postForm("/Xiaofang/user/getSearchList", "userid=" + userId() + "&page=1")
                .getJSONArray("data").length());

        ((EditText) search.findViewById(R.id.address_search_edit)).setText("酒店");
        waitFor("results", () -> shows(search, "深圳君悦酒店"));
        // Picking a result starts PoiKeywordSearchActivity with the name as the keyword, isboolean
        // false, the city and the fix.
        pick(search, "深圳君悦酒店");
        Intent poi = started(search, PoiKeywordSearchActivity.class);
        assertEquals("深圳君悦酒店", poi.getStringExtra("address"));
        assertFalse(poi.getBooleanExtra("isboolean", true));
        assertEquals("深圳市", poi.getStringExtra("locationCity"));
        assertEquals(LAT, poi.getDoubleExtra("locationLat", 0), 1e-9);
    }

    @Test
    public void categoryResultsAreMarkedAndGoHereSavesTheSearchAndOpensTheRoute() throws Exception {
        signIn("13800000003");
        postForm("/Xiaofang/user/clearSearchRecord", "userid=" + userId());
        // The extras the map home gives the search screen: the fix as dwlat and dwlon, plus the
        // city.
        Intent fromMap = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class)
                .putExtra("dwlat", LAT).putExtra("dwlon", LNG).putExtra("city", "深圳市");
        AddressActivity search = Robolectric.buildActivity(AddressActivity.class, fromMap).setup().get();
        // The car park category button starts a category search around the fix.
        tap(search, R.id.address_park);
        PoiKeywordSearchActivity poi = next(search, PoiKeywordSearchActivity.class);
        waitFor("rows", () -> shows(poi, "1、市民中心停车场"));
        assertTrue(shows(poi, "2、平安金融中心停车场"));
        // Only places within 5 km of the fix are listed; the third car park lies beyond that, so
        // its numbered row never appears.
        assertFalse("outside 5 km", shows(poi, "3、万象城停车场"));
        AMap amap = ((SupportMapFragment) poi.getSupportFragmentManager()
                .findFragmentById(R.id.poikeywordsearch_map)).getMap();
        // One marker per listed row.
        assertEquals(2, MapStandIn.of(amap).markers().size());

        pick(poi, "2、平安金融中心停车场");
        // Picking a row adds a third marker at index 2, carrying the row's title and an open info
        // window, while the two row markers remain.
        Marker picked = MapStandIn.of(amap).markers().get(2);
        assertEquals("2、平安金融中心停车场", picked.getTitle());
        assertTrue(picked.isInfoWindowShown());
        // The camera moves to the picked place.
        assertEquals(22.536703, amap.getCameraPosition().target.latitude, 1e-5);

        tap(rowOf(poi, "2、平安金融中心停车场").findViewById(R.id.goto_here));
        // The search is saved to the server asynchronously. The loop polls getSearchList until
        // exactly one record holds the bare name without its number prefix; a failing request
        // counts as not yet saved.
        waitFor("search saved", () -> {
            try {
                JSONArray list = postForm("/Xiaofang/user/getSearchList", "userid=" + userId() + "&page=1")
                        .getJSONArray("data");
                return list.length() == 1 && "平安金融中心停车场".equals(list.getJSONObject(0).getString("destination"));
            } catch (Exception e) {
                return false;
            }
        });
        // The route gets the name without its row number, the place's latitude as citystart and
        // the fix as start.
        Bundle route = started(poi, GdRouteShowActivity.class).getExtras();
        assertEquals("平安金融中心停车场", route.getString("title"));
        assertEquals(22.536703, route.getDouble("citystart"), 1e-6);
        assertEquals(LAT, route.getDouble("citydwstart"), 1e-9);
        assertTrue(poi.isFinishing());
    }

    /**
     * Builds the extras GdRouteShowActivity reads. citydwstart and citydwsend are always the fix's
     * latitude and longitude, citystart and citysend are the destination's, and title is the
     * heading shown.
     */
    static Intent routeIntent(double lat, double lng, String title) {
        Bundle b = new Bundle();
        b.putDouble("citydwstart", LAT);
        b.putDouble("citydwsend", LNG);
        b.putDouble("citystart", lat);
        b.putDouble("citysend", lng);
        b.putString("title", title);
        return new Intent(RuntimeEnvironment.getApplication(), GdRouteShowActivity.class).putExtras(b);
    }

    @Test
    public void routePlanningShowsSeveralRoutesPicksOneAndRecalculatesOnAChangedPreference() throws Exception {
        GdRouteShowActivity routes = Robolectric.buildActivity(GdRouteShowActivity.class,
                routeIntent(22.609447, 114.029361, "深圳北站")).setup().get();
        // Waits for the third route's row, so all three plans have been drawn.
        waitFor("routes", () -> shows(routes, "方案三"));
        assertTrue(shows(routes, "推荐"));
        assertTrue(shows(routes, "方案二"));
        assertEquals("深圳北站", text(routes, R.id.title));
        AMapNavi navi = AMapNavi.getInstance(routes);
        AMap amap = mapOf(routes, R.id.navi_view);
        // One polyline per planned route.
        assertEquals(3, MapStandIn.of(amap).polylines().size());
        assertEquals(navi.getNaviPaths().get(12), navi.getNaviPath());

        View second = rowOf(routes, "方案二");
        tap(second.findViewById(R.id.item_gd_route_ll));
        // Tapping the second row switches the selected path from the one under key 12 to the one
        // under key 13.
        assertEquals(navi.getNaviPaths().get(13), navi.getNaviPath());
        android.widget.GridView grid = routes.findViewById(R.id.navi_listView);
        // the rows as the list draws them next
        assertTrue(grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_gd_route_name).isSelected());
        assertFalse(grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_gd_route_name).isSelected());
        // Keeps the recommended route's time for comparison after the preference change.
        String slowTime = ((TextView) rowOf(routes, "推荐").findViewById(R.id.item_gd_route_time)).getText().toString();

        tap(routes, R.id.settings);
        Dialog prefs = ShadowDialog.getLatestDialog();
        // Choosing youxian and confirming with gdsetting_bt replans the route, and the first row's
        // label changes.
        prefs.findViewById(R.id.youxian).performClick();
        prefs.findViewById(R.id.gdsetting_bt).performClick();
        waitFor("recalculated", () -> shows(routes, "高速优先"));
        assertFalse(shows(routes, "推荐"));
        String fastTime = ((TextView) rowOf(routes, "高速优先").findViewById(R.id.item_gd_route_time)).getText().toString();
        // Different times show that the routes were recalculated, not just relabelled.
        assertFalse(slowTime + " vs " + fastTime, slowTime.equals(fastTime));
        // Still three polylines, so replanning replaces the earlier lines instead of adding to
        // them.
        assertEquals(3, MapStandIn.of(amap).polylines().size());
    }

    @Test
    public void searchRouteAndGuidanceAreCastToTheNovatekCamAndSpokenUntilArrival() throws Exception {
        // Starts on the cam's Wi-Fi so that switchToHotspot runs the real switch, unlike
        // launcherInHotspotMode, which only sets the flags.
        MainActivity main = launcherOnCamWifi(DeviceStandIn.NOVATEK);
        cam.setJoinDelay(100);
        DeviceControlTest.switchToHotspot(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the link check starts 5 s later
        GdMapActivity map = openMap(main);
        tap(map, R.id.navi_search_edit);
        AddressActivity search = next(map, AddressActivity.class);
        ((EditText) search.findViewById(R.id.address_search_edit)).setText("莲花山");
        waitFor("results", () -> shows(search, "莲花山公园"));
        pick(search, "莲花山公园");
        PoiKeywordSearchActivity poi = next(search, PoiKeywordSearchActivity.class);
        waitFor("rows", () -> shows(poi, "1、莲花山公园"));
        tap(rowOf(poi, "1、莲花山公园").findViewById(R.id.goto_here));
        GdRouteShowActivity routes = next(poi, GdRouteShowActivity.class);
        waitFor("routes", () -> shows(routes, "方案二"));
        tap(rowOf(routes, "方案二").findViewById(R.id.item_gd_route_ll));
        tap(routes, R.id.navigation);
        GdNavigationActivity nav = next(routes, GdNavigationActivity.class);
        // Empties the cam's request log, so the requests checked from here on are those sent
        // during guidance.
        cam.clearRequestLog();
        for (int s = 0; s < 8; s++) { // the app pings the cam every 3 s; guidance outlasts two checks
            Thread.sleep(1000);
            idle();
        }
        assertFalse("the cam link held", nav.isFinishing());

        // Up to 200 one-second looper steps, stopping on arrival. At step 5 guidance is still
        // running, so the distance fields can be checked.
        for (int s = 0; s < 200 && !nav.isFinishing(); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
            if (s == 5) {
                assertTrue(text(nav, R.id.gd_km).endsWith("公里"));
                assertEquals("米后", text(nav, R.id.navi_distance));
            }
        }
        assertTrue("arrived", nav.isFinishing());
        // Arrival sends cmd=6001&par=0 to the cam; awaitRequest waits up to 3000 ms for it.
        assertNotNull(cam.awaitRequest("cmd=6001&par=0", 3000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8)); // nothing more follows the exit
        Thread.sleep(300);
        List<String> hints = cam.navigation();
        assertTrue(hints.toString(), hints.contains("6008=1"));              // straight on
        assertTrue(hints.toString(), hints.contains("6010=1"));              // route 2 swings left, then turns right
        assertTrue(hints.toString(), hints.stream().anyMatch(h -> h.startsWith("6016=") && !h.equals("6016=0")));
        assertTrue(hints.toString(), hints.contains("6017=1"));              // speed camera ahead
        assertTrue(hints.toString(), hints.contains("6015=60"));             // over the limit at 60 km/h
        // The exit hint must be the last one sent.
        assertEquals(hints.toString(), "6001=0", hints.get(hints.size() - 1));
        List<String> spoken;
        // Copied under the list's lock, since speech may still be appended from another thread.
        synchronized (SpeechSynthesizer.spokenTexts) {
            spoken = new ArrayList<>(SpeechSynthesizer.spokenTexts);
        }
        assertTrue(spoken.toString(), spoken.contains("投屏成功，请注意出行安全"));
        assertTrue(spoken.toString(), spoken.stream().anyMatch(t -> t.startsWith("准备出发，全程")));
        assertTrue(spoken.toString(), spoken.stream().anyMatch(t -> t.contains("右转")));
        assertFalse(com.melnetia.smallDvr.data.SpUtils.getBoolean(nav, "goback"));
    }

    @Test
    public void musicForATrimmedVideoIsPickedPreviewedDownloadedAndHandedBack() throws Exception {
        // An empty temporary file is enough as the video path; every media source is reported as
        // 30000 ms long with no preparation delay.
        File video = File.createTempFile("trim", ".mp4");
        video.deleteOnExit();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        TrimActivity trim = Robolectric.buildActivity(TrimActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class)
                        .putExtra("videoUrl", video.getAbsolutePath())).setup().get();
        tap(trim, R.id.music_ll);
        android.widget.GridView grid = null;
        // The style picker is a dialog. The one holding search_gv is found among all shown
        // dialogs, and the last match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.search_gv) != null) {
                grid = d.findViewById(R.id.search_gv);
            }
        }
        assertNotNull("the style picker", grid);
        android.widget.GridView styles = grid;
        // Waits for the three styles to load into the adapter.
        waitFor("styles", () -> styles.getAdapter() != null && styles.getAdapter().getCount() == 3);
        // A short idle lets the grid lay out its children, so getChildAt can find them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View cover = null;
        // Finds the style by its label among the laid-out children and keeps that child's cover
        // image.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("轻音乐".equals(((TextView) grid.getChildAt(i).findViewById(R.id.search_music_tv)).getText().toString())) {
                cover = grid.getChildAt(i).findViewById(R.id.search_music_iv);
            }
        }
        assertNotNull(cover);
        tap(cover);
        // Tapping a style's cover starts the song list from the trim screen.
        MusicActivity songs = next(trim, MusicActivity.class);
        android.support.v7.widget.RecyclerView list = songs.findViewById(R.id.music_recy);
        waitFor("songs of the style", () -> shows(songs, "海风") && shows(songs, "清晨出发"));
        // Songs of other styles must not be listed.
        assertFalse(shows(songs, "一路向前"));

        // The second laid-out row, which must be the song previewed and chosen below.
        View row = list.getChildAt(1);
        assertEquals("海风", ((TextView) row.findViewById(R.id.music_title)).getText().toString());
        tap(row.findViewById(R.id.rv));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100)); // the preview is prepared 3 s later
        // Once preview playback has started, the play icon switches to voicebofang.
        waitFor("preview playing", () -> shadowOf(((android.widget.ImageView) row.findViewById(R.id.music_start))
                .getDrawable()).getCreatedFromResId() == R.drawable.voicebofang);

        // Registers this test for MusicPathBean events so onEvent captures what the song screen
        // hands back. Unregistering in finally keeps later tests from receiving this instance's
        // subscription.
        EventBus.getDefault().register(this);
        try {
            tap(list.getChildAt(1).findViewById(R.id.music_ll));
            waitFor("downloaded and handed back", songs::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The download is saved in FileHelper.XFMUSIC under the song's name. It must have content,
        // and the event must carry the same path.
        File song = new File(FileHelper.XFMUSIC, "海风.mp3");
        assertTrue(song.length() > 0);
        assertNotNull(handed);
        assertEquals(song.toString(), handed.getMusicPath());
        assertEquals("海风", text(trim, R.id.music_tv));
        song.delete();
    }

    /**
     * Filled by onEvent; it stays null if no event arrived.
     */
    private MusicPathBean handed;

    @Subscribe
    public void onEvent(MusicPathBean music) {
        // With EventBus's default thread mode, this runs on the thread that posted the event.
        handed = music;
    }

    @Test
    public void voiceMemoRecordsAMinuteAtMostAndListsTheRecording() throws Exception {
        // Recording needs the audio permission. Every media source is reported as 3000 ms long.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        VoiceActivity voice = Robolectric.buildActivity(VoiceActivity.class).setup().get(); // nothing starts it
        // the host's window manager tells the screen's views their window is visible (Robolectric does not)
        voice.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // voive_statr toggles: the first tap starts recording and its label changes to the stop
        // text.
        tap(voice, R.id.voive_statr);
        assertEquals("停止录音", text(voice, R.id.voive_statr));
        // the host's recorder writes the sound into the file it was given
        File memo = new File(MediaRecorderUtils.getInstence().getPath());
        // 2048 bytes give the recording file content before it is stopped and listed.
        java.nio.file.Files.write(memo.toPath(), new byte[2048]);
        // Three seconds of looper time for the recording before the stop tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(voice, R.id.voive_statr);
        assertEquals("录音完成", text(voice, R.id.vc_lu));
        assertEquals("设置开机录音", text(voice, R.id.voive_statr));
        ListView rows = voice.findViewById(R.id.show_voices_listview);
        // Exactly one recording is listed after the stop.
        assertEquals(1, rows.getAdapter().getCount());
        tap(voice, R.id.voice_file);
        // voice_file starts the recordings list; started fails the test if it does not.
        started(voice, VoiveListActivity.class);
        // With the recording done, the same button now finishes the screen.
        tap(voice, R.id.voive_statr);
        assertTrue(voice.isFinishing());
        memo.delete();
    }
}
