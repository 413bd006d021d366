package com.melnetia.smallDvr;

import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.CarsTest.pickProvince;
import static com.melnetia.smallDvr.CarsTest.plate;
import static com.melnetia.smallDvr.CarsTest.serverCar;
import static com.melnetia.smallDvr.CarsTest.serverDevice;
import static com.melnetia.smallDvr.CarsTest.signIn;
import static com.melnetia.smallDvr.StandIns.tap;
import static com.melnetia.smallDvr.CarsTest.type;
import static com.melnetia.smallDvr.CarsTest.userId;
import static com.melnetia.smallDvr.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.melnetia.smallDvr.activity.AddCarActivity;
import com.melnetia.smallDvr.activity.BindDeviceActivity;
import com.melnetia.smallDvr.utils.CommonTitleBar;
import com.melnetia.smallDvr.utils.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import standin.server.AppServer;

/** The rules and error paths the car jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CarsRulesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    /**
     * Matches by prefix because each log entry carries the form body after the path, as in "POST
     * /car/SvipMyCar/myCar {userid=...}".
     */
    private static long addCarRequests() {
        return AppServer.requestLog().stream().filter(l -> l.startsWith("POST /car/SvipMyCar/addMyCar")).count();
    }

    /**
     * The add-car screen asks for the province first (nothing is sent), and a car the server refuses (no
     * model picked) leaves the screen open with the server's reason and announces nothing.
     */
    @Test
    public void addCarNeedsProvinceAndStaysOpenWhenTheServerRefuses() throws Exception {
        signIn(CarsTest.USER_B);
        String uid = userId();
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCarActivity.class).putExtra("formId", "1")).setup().get();
        List<Boolean> announced = new ArrayList<>();
        // Every value announced on the topic the add-car screen uses for saved cars is recorded,
        // so an empty list later proves nothing was announced.
        Observable<Boolean> bus = RxBus.getRxBus().register("bindCarObservable");
        bus.subscribe(announced::add);
        try {
            String plate = plate('C');
            type(add, R.id.car_numb_edt, plate);
            type(add, R.id.car_mileage_edt, "300");
            // Snapshot taken before the tap; an unchanged count after it shows the missing
            // province stopped the request locally.
            long sent = addCarRequests();
            tap(add.findViewById(R.id.add_car_sure));
            assertEquals("省简称不能为空", ShadowToast.getTextOfLatestToast());
            // Gives any request started off the main thread time to reach the log before
            // recounting.
            Thread.sleep(50);
            assertEquals(sent, addCarRequests());

            pickProvince(add, "粤");
            Thread.sleep(2000); // the confirm button takes one tap per two seconds
            tap(add.findViewById(R.id.add_car_sure));
            // No model is picked, so the server's refusal is the toast awaited here.
            waitFor("the server's answer", () -> "请选择车型".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(add.isFinishing());
            assertTrue(announced.isEmpty());
            // The server stores the car number as province plus plate, so the lookup joins them
            // the same way.
            assertNull(serverCar(uid, "粤" + plate));
        } finally {
            // Unregistered in finally so the subscription does not outlive the test when an
            // assertion fails.
            RxBus.getRxBus().unregister("bindCarObservable", bus);
        }
    }

    /**
     * The add-device dialog wants a device ID, and a device another user holds is refused: the dialog stays
     * open with the server's reason and the device stays with its owner.
     */
    @Test
    public void addDeviceNeedsAnIdAndRefusesAnotherUsersDevice() throws Exception {
        signIn(CarsTest.USER_C);
        String uid = userId();
        BindDeviceActivity devices = Robolectric.buildActivity(BindDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BindDeviceActivity.class)).setup().get();
        // Runs the main looper's pending tasks so the screen has settled before the title bar's
        // add icon is tapped.
        idle();
        tap(devices.findViewById(CommonTitleBar.rightId0));
        // The add icon opens a dialog, which ShadowDialog hands back as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.add_equipment_sure));
        assertEquals("设备ID不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.add_equipment_edt)).setText("A0B1C2D3E4F5");
        tap(dialog.findViewById(R.id.add_equipment_sure));
        waitFor("the server's answer", () -> "该设备已被其他用户添加".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // Null means the serial is absent from USER_C's device list on the server, so it stays
        // with USER_A.
        assertNull(serverDevice(uid, "A0B1C2D3E4F5"));
    }
}
