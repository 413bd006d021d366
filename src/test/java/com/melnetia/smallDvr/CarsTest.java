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

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetia.smallDvr.activity.AddCarActivity;
import com.melnetia.smallDvr.activity.BindCarActivity;
import com.melnetia.smallDvr.activity.BindDeviceActivity;
import com.melnetia.smallDvr.activity.CarSelectList;
import com.melnetia.smallDvr.activity.MineCarActivity;
import com.melnetia.smallDvr.bean.SelectCarInfo;
import com.melnetia.smallDvr.bean.ShareLastProperty;
import com.melnetia.smallDvr.login.LoginActivity;
import com.melnetia.smallDvr.utils.CommonTitleBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.AppServer;

/** My cars (me tab), adding a car, the car-model picker, the device picker and binding a car to a device. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {

    static final String USER_A = "13800000001";  // seeded: car 粤B12345 (奥迪 A4L) with device A0B1C2D3E4F5
    static final String USER_B = "13800000002";
    static final String USER_C = "13800000003";

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    // ---- helpers ----

    /** The list row (the child of its AdapterView or RecyclerView) that shows this text. */
    static View rowOf(Activity a, String text) {
        return rowOf(a.getWindow().getDecorView(), text);
    }

    static View rowOf(View scope, String text) {
        List<TextView> found = texts(scope, text);
        assertEquals("rows showing " + text, 1, found.size());
        View row = found.get(0);
        while (!(row.getParent() instanceof AdapterView)
                && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the row under scope of an (expandable) list that shows this text; returns that list. */
    static View pick(View scope, String text) {
        View row = rowOf(scope, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        idle();
        return list;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the screen the last tap on this activity started, with the intent the app built. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the child's result back to its caller, as the system does when the child finishes. */
    static void returnResult(Activity caller, Activity child, ShadowActivity.IntentForResult request) {
        assertTrue(child.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Launcher, me tab, my cars while signed out: the login screen opens; signs in there. */
    static MainActivity signIn(String mobile) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        tap(main.findViewById(R.id.tab_user));
        tap(main.findViewById(R.id.user_car_tv));
        LoginActivity login = next(main, LoginActivity.class);
        idle();
        type(login, R.id.mobileEditText, mobile);
        type(login, R.id.pwdEditText, "123456");
        tap(login.findViewById(R.id.pwdLogin));
        waitFor("sign-in", login::isFinishing);
        return main;
    }

    static MineCarActivity openMyCars(MainActivity main) throws Exception {
        tap(main.findViewById(R.id.user_car_tv));
        return next(main, MineCarActivity.class);
    }

    static String userId() {
        return BaseApplication.getInstance().getLoginInfo().getUserId();
    }

    /** Province pop of the add-car screen: taps this abbreviation. */
    static void pickProvince(AddCarActivity add, String abbr) {
        tap(add.findViewById(R.id.rl_area));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        List<TextView> cell = texts(pop.getContentView(), abbr);
        assertEquals(1, cell.size());
        tap(cell.get(0));
        assertFalse(pop.isShowing());
    }

    /** Car-type row of the add-car screen: picks brand, then each further row (model, detail or 不限). */
    static SelectCarInfo pickModel(AddCarActivity add, String... rows) throws Exception {
        tap(add.findViewById(R.id.car_type_rl));
        ShadowActivity.IntentForResult request = shadowOf(add).peekNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        CarSelectList sel = next(add, CarSelectList.class);
        waitFor("brand list", () -> shows(sel, rows[0]));
        View scope = sel.getWindow().getDecorView();
        for (String row : rows) {
            assertFalse(sel.isFinishing());
            scope = pick(scope, row); // the next row is one of the picked row's list (model of brand, detail of model)
        }
        SelectCarInfo info = (SelectCarInfo) shadowOf(sel).getResultIntent().getSerializableExtra("result_key");
        returnResult(add, sel, request);
        return info;
    }

    /** Device row of the add-car screen: waits for the user's devices and picks the one with this serial. */
    static void pickDevice(AddCarActivity add, String serial) throws Exception {
        tap(add.findViewById(R.id.car_bind_rl));
        ShadowActivity.IntentForResult request = shadowOf(add).peekNextStartedActivityForResult();
        assertEquals(1002, request.requestCode);
        BindDeviceActivity devices = next(add, BindDeviceActivity.class);
        waitFor("device list", () -> shows(devices, "设备ID：" + serial));
        tap(rowOf(devices, "设备ID：" + serial));
        returnResult(add, devices, request);
    }

    /** A plate of six characters unique to this run, e.g. "K73105". */
    static String plate(char letter) {
        return letter + String.format("%05d", (int) (java.time.Instant.now().toEpochMilli() % 100000));
    }

    // ---- the server stand-in, read and set up over its own HTTP API ----

    static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The user's cars as the server holds them. */
    static List<JSONObject> serverCars(String userid) throws Exception {
        JSONArray a = postForm("/car/SvipMyCar/myCar", "userid=" + userid).getJSONArray("data");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    static JSONObject serverCar(String userid, String carnum) throws Exception {
        for (JSONObject c : serverCars(userid)) if (carnum.equals(c.getString("carnum"))) return c;
        return null;
    }

    static JSONObject serverDevice(String userid, String serial) throws Exception {
        JSONArray a = postForm("/car/SvipMyDevices/bindDevicesList", "userid=" + userid).getJSONArray("data");
        for (int i = 0; i < a.length(); i++) {
            if (serial.equals(a.getJSONObject(i).getString("serial_number"))) return a.getJSONObject(i);
        }
        return null;
    }

    // ---- jobs ----

    /**
     * From the launcher a signed-in user sees the server's cars, adds one with a
     * province prefix, plate, mileage, a model picked from the list and a device, sees the list reload with
     * it, and deletes it; the server holds each change.
     */
    @Test
    public void myCarsListsServerCarsAddsOneWithModelAndDeviceAndDeletesIt() throws Exception {
        MainActivity main = signIn(USER_A);
        String uid = userId();
        MineCarActivity cars = openMyCars(main);
        waitFor("the seeded car", () -> shows(cars, "粤B12345"));
        assertTrue(shows(cars, "奥迪A4L 2019款 40 TFSI 时尚型"));

        tap(cars.findViewById(R.id.add_car));
        ShadowActivity.IntentForResult addRequest = shadowOf(cars).peekNextStartedActivityForResult();
        assertEquals(1001, addRequest.requestCode);
        AddCarActivity add = next(cars, AddCarActivity.class);
        pickProvince(add, "冀");
        assertEquals("冀", text(add, R.id.area));
        String plate = plate('F');
        type(add, R.id.car_numb_edt, plate);
        type(add, R.id.car_mileage_edt, "8800");
        pickModel(add, "宝马", "3系", "2019款 325Li M运动套装");
        assertEquals("宝马 3系", text(add, R.id.car_name));
        assertEquals("2019款 325Li M运动套装", text(add, R.id.car_xinghao));
        pickDevice(add, "A0B1C2D3E4F5");
        assertEquals("设备ID：A0B1C2D3E4F5", text(add, R.id.tv_car_bind_id));

        tap(add.findViewById(R.id.add_car_sure));
        waitFor("the car saved", add::isFinishing);
        JSONObject saved = serverCar(uid, "冀" + plate);
        assertNotNull("server holds the new car", saved);
        assertEquals("2", saved.getString("brandid"));
        assertEquals("201", saved.getString("modelid"));
        assertEquals("20101", saved.getString("detailid"));
        assertEquals("8800km", saved.getString("mileage"));
        assertEquals("A0B1C2D3E4F5", saved.getString("serial_number"));

        returnResult(cars, add, addRequest);
        waitFor("the list reloaded", () -> shows(cars, "冀" + plate));
        View row = rowOf(cars, "冀" + plate);
        assertEquals(1, texts(row, "宝马3系 2019款 325Li M运动套装").size());
        assertEquals(1, texts(row, "设备ID：A0B1C2D3E4F5").size());

        tap(row.findViewById(R.id.item_car_delete));
        waitFor("the list reloaded without it", () -> !shows(cars, "冀" + plate));
        assertEquals(saved.getString("carid"), AppServer.lastRequest("/car/SvipMyCar/delMyCar").get("carid"));
        assertEquals(null, serverCar(uid, "冀" + plate));
        assertTrue(shows(cars, "粤B12345"));
    }

    /**
     * A car added from the add-car screen is saved on the server and announced on RxBus
     * "bindCarObservable": the bind-car screen, which opened the add-car screen, reloads and lists it.
     */
    @Test
    public void addedCarIsSavedAndAnnouncedToTheBindCarScreen() throws Exception {
        signIn(USER_B);
        String uid = userId();
        String load = "POST /car/SvipMyCar/myCar {userid=" + uid + "}";
        long loads = AppServer.requestLog().stream().filter(load::equals).count();
        BindCarActivity bind = Robolectric.buildActivity(BindCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindCarActivity.class).putExtra("devicesid", "")).setup().get();
        waitFor("the car list", () -> AppServer.requestLog().stream().filter(load::equals).count() > loads);

        tap(bind.findViewById(CommonTitleBar.rightId0));
        AddCarActivity add = next(bind, AddCarActivity.class);
        assertEquals("0", add.getIntent().getStringExtra("formId"));
        pickProvince(add, "川");
        String plate = plate('A');
        type(add, R.id.car_numb_edt, plate);
        type(add, R.id.car_mileage_edt, "150");
        pickModel(add, "奔驰", "不限");
        tap(add.findViewById(R.id.add_car_sure));
        waitFor("the car saved", add::isFinishing);
        JSONObject saved = serverCar(uid, "川" + plate);
        assertNotNull(saved);
        assertEquals("3", saved.getString("brandid"));
        assertEquals("", saved.getString("modelid"));
        assertEquals("150km", saved.getString("mileage"));
        assertEquals("", saved.getString("serial_number"));

        waitFor("the bind-car list reloaded", () -> shows(bind, "川" + plate));
        assertEquals(1, texts(rowOf(bind, "川" + plate), "奔驰").size());
    }

    /**
     * The model picker lists the brands of the raw car data under their pinyin letters; a brand's
     * "不限" picks the brand alone, a model's "不限" brand and model; recent picks are kept newest first.
     */
    @Test
    public void modelPickerIndexesBrandsAndPicksBrandOrModelAndKeepsRecentPicks() throws Exception {
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCarActivity.class).putExtra("formId", "1")).setup().get();

        tap(add.findViewById(R.id.car_type_rl));
        ShadowActivity.IntentForResult request = shadowOf(add).peekNextStartedActivityForResult();
        CarSelectList sel = next(add, CarSelectList.class);
        waitFor("brand list", () -> shows(sel, "奥迪"));
        // letter headers: one per letter, on its first brand (奥迪 under A; 宝马, 奔驰, 本田 ... under B)
        assertEquals(1, texts(sel.getWindow().getDecorView(), "A").size() - texts(sel.findViewById(R.id.autoselect_ll), "A").size());
        assertEquals(1, texts(sel.getWindow().getDecorView(), "B").size() - texts(sel.findViewById(R.id.autoselect_ll), "B").size());
        View first = rowOf(sel, "奥迪");
        assertEquals(0, ((AdapterView<?>) first.getParent()).getPositionForView(first));
        assertEquals(1, texts(first, "A").size());
        View brands = pick(sel.getWindow().getDecorView(), "奔驰");
        assertTrue(shows(sel, "C级"));
        pick(brands, "不限");
        SelectCarInfo brandOnly = (SelectCarInfo) shadowOf(sel).getResultIntent().getSerializableExtra("result_key");
        returnResult(add, sel, request);
        assertEquals("3", brandOnly.getBrandId());
        assertEquals("奔驰", brandOnly.getBrandName());
        assertEquals("", brandOnly.getModelId());
        assertEquals("", brandOnly.getDetailId());
        assertEquals("奔驰 ", text(add, R.id.car_name));

        // a second add-car screen, the next time the user adds a car
        add = Robolectric.buildActivity(AddCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCarActivity.class).putExtra("formId", "1")).setup().get();
        SelectCarInfo model = pickModel(add, "宝马", "3系", "不限");
        assertEquals("2", model.getBrandId());
        assertEquals("201", model.getModelId());
        assertEquals("3系", model.getModelName());
        assertEquals("", model.getDetailId());
        assertEquals("宝马 3系", text(add, R.id.car_name));
        assertEquals("", text(add, R.id.car_xinghao));

        ShareLastProperty recent = new ShareLastProperty(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("宝马,3系", "奔驰"), recent.getLastCarTypeNameList());
        assertEquals(Arrays.asList("2,201", "3"), recent.getLastCarTypeIdList());
    }

    /**
     * The device picker lists the user's devices from the server; the add icon's dialog adds a device
     * on the server, the list reloads with it, and picking it hands its id and serial back to the add-car screen.
     */
    @Test
    public void devicePickerAddsADeviceOnTheServerAndHandsItBack() throws Exception {
        signIn(USER_C);
        String uid = userId();
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCarActivity.class).putExtra("formId", "1")).setup().get();
        tap(add.findViewById(R.id.car_bind_rl));
        ShadowActivity.IntentForResult request = shadowOf(add).peekNextStartedActivityForResult();
        BindDeviceActivity devices = next(add, BindDeviceActivity.class);
        waitFor("the device list", () -> AppServer.lastRequest("/car/SvipMyDevices/bindDevicesList") != null
                && uid.equals(AppServer.lastRequest("/car/SvipMyDevices/bindDevicesList").get("userid")));

        tap(devices.findViewById(CommonTitleBar.rightId0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String serial = "CAR" + plate('D');
        ((EditText) dialog.findViewById(R.id.add_equipment_edt)).setText(serial);
        tap(dialog.findViewById(R.id.add_equipment_sure));
        waitFor("the device added", () -> !dialog.isShowing());
        JSONObject device = serverDevice(uid, serial);
        assertNotNull("server holds the device for the user", device);

        waitFor("the list reloaded", () -> shows(devices, "设备ID：" + serial));
        assertEquals(View.GONE, devices.findViewById(R.id.bind_list_bg).getVisibility());
        tap(rowOf(devices, "设备ID：" + serial));
        assertEquals(device.getString("devices_id"), shadowOf(devices).getResultIntent().getStringExtra("bind_result_id"));
        returnResult(add, devices, request);
        assertEquals("设备ID：" + serial, text(add, R.id.tv_car_bind_id));
    }

    /**
     * The bind-car screen (started directly: nothing in the app starts it) lists the user's cars and
     * binds the tapped one to its device on the server.
     */
    @Test
    public void bindCarScreenBindsTheTappedCarToTheDevice() throws Exception {
        signIn(USER_B);
        String uid = userId();
        String serial = "BIND" + plate('E');
        JSONObject device = postForm("/car/SvipMyDevices/addDevices", "userid=" + uid + "&serial_number=" + serial).getJSONObject("data");
        String carnum = "鲁" + plate('B');
        JSONObject car = postForm("/car/SvipMyCar/addMyCar", "userid=" + uid + "&carnum=" + enc(carnum)
                + "&brandid=4&modelid=401&detailid=40101&mileage=10km").getJSONObject("data");

        // a device the server no longer has: the bind is refused and the screen stays open
        BindCarActivity refused = Robolectric.buildActivity(BindCarActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BindCarActivity.class).putExtra("devicesid", "0")).setup().get();
        waitFor("the car list", () -> shows(refused, carnum));
        tap(rowOf(refused, carnum));
        waitFor("the refused bind", () -> AppServer.lastRequest("/car/SvipMyCar/bindDevice") != null);
        Thread.sleep(500); // its reply reaches the screen
        idle();
        assertFalse(refused.isFinishing());

        BindCarActivity bind = Robolectric.buildActivity(BindCarActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BindCarActivity.class).putExtra("devicesid", device.getString("devices_id"))).setup().get();
        waitFor("the car list", () -> shows(bind, carnum));
        assertEquals(View.GONE, bind.findViewById(R.id.car_list_bg).getVisibility());
        assertEquals(1, texts(rowOf(bind, carnum), "本田雅阁").size());

        tap(rowOf(bind, carnum));
        waitFor("the car bound", bind::isFinishing);
        Map<String, String> sent = AppServer.lastRequest("/car/SvipMyCar/bindDevice");
        assertEquals(uid, sent.get("userid"));
        assertEquals(car.getString("carid"), sent.get("carid"));
        assertEquals(serial, serverCar(uid, carnum).getString("serial_number"));
    }
}
