/*
 * Robolectric tests that drive the dash-cam app through its screens while a DeviceStandIn answers
 * as the cam on its Wi-Fi and AppServer answers as the app's server. Most tests start with
 * launchOnCamWifi, which joins the cam's SSID, launches MainActivity and waits until the cam has
 * seen the last request of the connect chain. Tests then click views, wait on cam state or UI
 * state through waitFor, and assert what the cam stored or what the screens show. Screens the app
 * starts are not launched by Robolectric itself: started() picks the matching Intent and the test
 * builds that activity from it. The cam is kept in the cam field so the helpers and the test body
 * share one device.
 */
package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.StandIns.surfaceShown;
import static com.melnetia.smallDvr.StandIns.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.melnetia.smallDvr.activity.DevicePhotoActivity;
import com.melnetia.smallDvr.activity.IcarActivity;
import com.melnetia.smallDvr.activity.OtaDownloadActivity;
import com.melnetia.smallDvr.activity.recorder.ConnectWifiActivity;
import com.melnetia.smallDvr.activity.setting.DvrSetPassWordActivity;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.activity.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.device.DeviceStandIn;
import standin.server.AppServer;

/**
 * Robolectric runs each test in a fresh application on the JVM, so views, shadows and
 * SharedPreferences are inspected directly.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    /**
     * The device the app talks to in this test; it is null until launchOnCamWifi creates it, or
     * until a test builds it first to preset settings.
     */
    private DeviceStandIn cam;

    /**
     * StandIns.reset runs before every test, so each test starts from the state StandIns sets up
     * rather than from what an earlier test left behind.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    /**
     * StandIns.close runs after every test, even a failed one.
     */
    @After
    public void tearDown() {
        StandIns.close();
    }

    /** The phone is on the cam's Wi-Fi; the app starts from its launcher and the recorder tab connects. */
    private MainActivity launchOnCamWifi(String model, String ssid) throws Exception {
        // A device is created only when the test has not made one, so settings a test put on its
        // own cam before launching are kept.
        if (cam == null) {
            cam = StandIns.device(model);
        }
        // The joined SSID decides how the recorder tab treats the network; an SSID that is not the
        // cam's leaves the tab disconnected, as connectGuideLeadsToTheSystemWifiSettings shows.
        StandIns.joinWifi(ssid);
        // setup() runs create, start, resume and visible, so the recorder tab begins its connect
        // chain right away.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The connect chain ends with a different request per model: ParkingDet when the cam is
        // MSTAR, cmd=8006 otherwise; its arrival at the cam means the whole chain was sent.
        String last = cam.isMstar() ? "ParkingDet" : "cmd=8006";
        try {
            // requests(last) lists the cam's requests matching that text; an empty list means the
            // chain has not reached its end yet.
            waitFor("the connect chain", () -> !cam.requests(last).isEmpty());
        } catch (AssertionError e) {
            // On timeout the cam's request log is added to the message, so a failure shows how far
            // the chain got.
            throw new AssertionError(e.getMessage() + "; cam got " + cam.requestLog());
        }
        StandIns.awaitCamReplies(); // the chain's last reply (the lock state) has reached the tab
        return activity;
    }

    /** The next screen the app started of this class (others, like the one-time guide, are passed over). */
    static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        // A one-slot array lets the lambda hand back the Intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] found = new Intent[1];
        // waitFor keeps calling the lambda until it returns true, so a screen started a little
        // later is still found.
        waitFor(screen.getSimpleName() + " started", () -> {
            Intent i;
            // Each call drains the queue of started activities; intents of other classes are
            // consumed and dropped, so a later call for them will not see them again.
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                // An Intent with no component (an action-only Intent) is passed over rather than
                // compared.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Only reached after waitFor saw a match, so the result is not null.
        return found[0];
    }

    /** The user switches the cam over to the phone's hotspot "PhoneAP" from the recorder tab. */
    static void switchToHotspot(Activity main) {
        // The recorder_navigation click opens the hotspot dialog, which the next lines fill in
        // from the latest dialog.
        main.findViewById(R.id.recorder_navigation).performClick();
        idle();
        // The dialog is taken as the latest shown one, so no other dialog may open between the
        // click and this line.
        Dialog hotspot = ShadowDialog.getLatestDialog();
        ((EditText) hotspot.findViewById(R.id.hot_etname)).setText("PhoneAP");
        ((EditText) hotspot.findViewById(R.id.hot_etpwd)).setText("12345678");
        // hot_sheding submits the name and password to the cam; idle() then lets the follow-up
        // dialog appear.
        hotspot.findViewById(R.id.hot_sheding).performClick();
        idle();
        // The follow-up dialog offers the system settings; skip_syetem_setting goes on without
        // them.
        clickDialogButton(R.id.skip_syetem_setting);
        // RecorderFrag.isConnectAp is a static flag, read here straight from the test; it turns
        // true once the cam has joined the phone's hotspot.
        waitFor("the cam on the hotspot", () -> com.melnetia.smallDvr.frag.RecorderFrag.isConnectAp);
    }

    /**
     * Clicks a view inside the latest dialog and runs the main looper so the click's effects are
     * done when it returns.
     */
    static void clickDialogButton(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails with a clear assertion when no dialog is showing, rather than a
        // NullPointerException on the next line.
        assertNotNull(d);
        d.findViewById(id).performClick();
        idle();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, so the test can compare
     * it with R.drawable values; it needs the view to be an ImageView with a drawable loaded from
     * a resource.
     */
    private static int imageRes(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /**
     * Each cam push code is followed by a wait for its effect: 2 stopped icon, 1 recording icon, 8
     * lock shown, 9 lock hidden, -11 card-full toast, 3 power-off.
     */
    @Test
    public void novatekStatusPushesShowOnTheRecorderTab() throws Exception {
        MainActivity activity = launchOnCamWifi(DeviceStandIn.NOVATEK, "xiaofangd_standin");
        // The app must have opened the cam's status channel within 5000 ms before pushes can reach
        // it.
        assertTrue(cam.awaitStatusClient(5000));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recorder_connect_layout).getVisibility());

        cam.push(2);
        waitFor("stopped icon", () -> imageRes(activity.findViewById(R.id.recorder_luzhi)) == R.drawable.xf_tz);
        cam.push(1);
        waitFor("recording icon", () -> imageRes(activity.findViewById(R.id.recorder_luzhi)) == R.drawable.xf_lz);
        cam.push(8);
        waitFor("lock icon", () -> activity.findViewById(R.id.recorder_lock_img).getVisibility() == View.VISIBLE);
        cam.push(9);
        waitFor("lock icon gone", () -> activity.findViewById(R.id.recorder_lock_img).getVisibility() == View.GONE);
        // -11 shows only a toast, so the wait compares the text of the latest toast with the
        // card-full string.
        cam.push(-11);
        waitFor("card full toast", () -> activity.getString(R.string.cardv_storagecard_full_delete_other_file)
                .equals(ShadowToast.getTextOfLatestToast()));
        // After push 3 the tab switches to its disconnected layout and the power-off toast is the
        // latest one.
        cam.push(3);
        waitFor("power-off", () -> activity.findViewById(R.id.recorder_disconnect_layout).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.recorder_poweroff), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiEventsFromTheSystemDisconnectAndReconnectTheRecorderTab() throws Exception {
        MainActivity activity = launchOnCamWifi(DeviceStandIn.NOVATEK, "xiaofangd_standin");
        // The broadcast is sent on the application context so the receiver declared in the
        // manifest gets it.
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's receiver: the phone leaves the cam's Wi-Fi.
        Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // ShadowNetworkInfo.newInstance takes the detailed state, the network type (1 is
        // ConnectivityManager.TYPE_WIFI), a subtype, whether the network is available, and the
        // state.
        lost.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(lost);
        waitFor("disconnected layout", () ->
                activity.findViewById(R.id.recorder_disconnect_layout).getVisibility() == View.VISIBLE);
        // The connect layout is gone while the disconnect layout shows; the two are shown one at a
        // time.
        assertEquals(View.GONE, activity.findViewById(R.id.recorder_connect_layout).getVisibility());

        // It joins again: the receiver reports the cam's SSID and the tab runs the connect chain anew.
        cam.clearRequestLog();
        Thread.sleep(2100); // the tab takes one disconnect per 2 s
        Intent back = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        back.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(back);
        // The log was cleared before the reconnect, so any cmd=3014 request here was sent by the
        // new connect chain.
        waitFor("reconnect chain", () -> !cam.requests("cmd=3014").isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recorder_connect_layout).getVisibility());
    }

    @Test
    public void novatekSettingsShowTheCamsValuesAndTheCamKeepsTheChanges() throws Exception {
        // Each pair is a cam setting code and its value, put on the cam before launch so the
        // settings screen must read them from the cam.
        String[][] preset = {{"2003", "2"}, {"2011", "3"}, {"2002", "1"}, {"2008", "0"}, {"8016", "1"},
                {"8013", "4"}, {"8010", "1"}};
        // The device is made here, before launchOnCamWifi, which then keeps it because cam is no
        // longer null.
        cam = StandIns.device(DeviceStandIn.NOVATEK);
        for (String[] kv : preset) {
            cam.putSetting(kv[0], kv[1]);
        }
        // The app connects after the presets are in place, so the first values it reads are the
        // preset ones.
        MainActivity activity = launchOnCamWifi(DeviceStandIn.NOVATEK, "xiaofangd_standin");
        activity.findViewById(R.id.sett_iv).performClick();
        // The cam records, so the app stops it first and opens the settings on the reply.
        Intent intent = started(activity, SettingActivity.class);
        // The settings screen opens only after the cam was told to stop recording with
        // cmd=2001&par=0.
        assertTrue(!cam.requests("cmd=2001&par=0").isEmpty());
        // The settings screen is built from the Intent the app started, so it gets the same extras
        // the app passed.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // idle() lets the screen finish reading the cam's values before the selected state of the
        // rows is checked.
        idle();
        // Each preset value selects one button per row; these asserts check the screen shows what
        // the cam holds.
        assertTrue(s.findViewById(R.id.time_three_btn).isSelected());
        assertTrue(s.findViewById(R.id.sensitivity_btn3).isSelected());
        assertTrue(s.findViewById(R.id.image_quality_btn2).isSelected());
        assertTrue(s.findViewById(R.id.change_video_btn2).isSelected());
        assertTrue(s.findViewById(R.id.lapsetime_bt3).isSelected());
        assertTrue(s.findViewById(R.id.change_mod_btn2).isSelected());
        // The firmware version and MAC shown come from the cam's answers, not from the app's own
        // data.
        assertEquals(cam.firmwareVersion(), ((TextView) s.findViewById(R.id.versoin_txt)).getText().toString());
        assertEquals(cam.macId(), ((TextView) s.findViewById(R.id.setting_mac)).getText().toString());

        // One click per row, each sending a new value to the cam; the sb_watermark click toggles
        // the watermark switch.
        s.findViewById(R.id.time_five_btn).performClick();
        s.findViewById(R.id.sensitivity_btn1).performClick();
        s.findViewById(R.id.image_quality_btn1).performClick();
        s.findViewById(R.id.sb_watermark).performClick();
        s.findViewById(R.id.change_video_btn1).performClick();
        s.findViewById(R.id.lapsetime_bt1).performClick();
        s.findViewById(R.id.change_mod_btn1).performClick();
        // idle() runs the click handlers' main-thread work; the cam's writes are then awaited
        // below.
        idle();
        assertTrue(s.findViewById(R.id.time_five_btn).isSelected());
        // The values the cam must hold after the clicks above, pair by pair, in the same code
        // order as the presets.
        String[][] want = {{"2003", "3"}, {"2011", "1"}, {"2002", "0"}, {"2008", "1"}, {"8016", "0"},
                {"8013", "2"}, {"8010", "0"}};
        // The wait passes only when every code has its wanted value, so a single missed write
        // keeps the test waiting until it times out.
        waitFor("the cam holds the changes", () -> {
            for (String[] kv : want) {
                if (!kv[1].equals(cam.setting(kv[0]))) {
                    return false;
                }
            }
            return true;
        });
        // Shrink mode asks first.
        s.findViewById(R.id.change_video_btn2).performClick();
        // change_video_btn2 opens a confirm dialog first; utils_tips_left confirms it, and only
        // then does 8016 change on the cam.
        clickDialogButton(R.id.utils_tips_left);
        waitFor("8016 = 1", () -> "1".equals(cam.setting("8016")));

        // Wi-Fi password.
        s.findViewById(R.id.setting_dvr_pwd).performClick();
        // The password screen is started by the settings screen, so started() looks at s rather
        // than at the main activity.
        DvrSetPassWordActivity pwd = Robolectric.buildActivity(DvrSetPassWordActivity.class,
                started(s, DvrSetPassWordActivity.class)).setup().get();
        ((EditText) pwd.findViewById(R.id.newpwd)).setText("abcd1234");
        ((EditText) pwd.findViewById(R.id.agian)).setText("abcd1234");
        // Both fields hold the same text; enter_wifi sends it and the screen finishes once the cam
        // has taken it.
        pwd.findViewById(R.id.enter_wifi).performClick();
        waitFor("password set", pwd::isFinishing);
        // The cam's stored Wi-Fi password proves the new value reached it.
        assertEquals("abcd1234", cam.wifiPassword());

        // Factory reset: the rows show the cam's defaults again.
        s.findViewById(R.id.setting_reset_dvr).performClick();
        // The reset also asks first; utils_tips_left confirms it.
        clickDialogButton(R.id.utils_tips_left);
        waitFor("reset done", () -> activity.getString(R.string.recorder_reset_ok).equals(ShadowToast.getTextOfLatestToast()));
        // After the reset 2003 holds 1 on the cam and the screen selects time_one_btn again, so
        // the row is redrawn from the cam's values.
        assertEquals("1", cam.setting("2003"));
        assertTrue(s.findViewById(R.id.time_one_btn).isSelected());

        // Format SD card.
        s.findViewById(R.id.setting_reset_sdcard).performClick();
        // Formatting asks first as well; on success the cam's file list is empty.
        clickDialogButton(R.id.utils_tips_left);
        waitFor("format done", () -> activity.getString(R.string.recorder_formart_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cam.files().isEmpty());
    }

    @Test
    public void mstarSettingsEnterBeatAndExitAndTheCamKeepsTheChanges() throws Exception {
        // The MSTAR cam takes named settings and text values instead of numeric codes; they are
        // preset before launch as in the NOVATEK test.
        cam = StandIns.device(DeviceStandIn.MSTAR);
        cam.putSetting("VideoClipTime", "3MIN");
        cam.putSetting("GSensor", "LEVEL0");
        cam.putSetting("RecordMode", "ShrinkMode");
        cam.putSetting("TimelapseTime", "24H");
        MainActivity activity = launchOnCamWifi(DeviceStandIn.MSTAR, "xiaofangq_standin");
        activity.findViewById(R.id.sett_iv).performClick();
        Intent intent = started(activity, SettingActivity.class);
        // The cam's Setting state is already enter when the settings screen is started, so the app
        // enters setting mode before opening it.
        assertEquals("enter", cam.state().get("Setting"));
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        idle();
        // The preset values select these buttons: 3MIN time_three_btn, LEVEL0 sensitivity_btn3,
        // ShrinkMode change_video_btn2, 24H lapsetime_bt2.
        assertTrue(s.findViewById(R.id.time_three_btn).isSelected());
        assertTrue(s.findViewById(R.id.sensitivity_btn3).isSelected());
        assertTrue(s.findViewById(R.id.change_video_btn2).isSelected());
        assertTrue(s.findViewById(R.id.lapsetime_bt2).isSelected());
        assertEquals(cam.firmwareVersion(), ((TextView) s.findViewById(R.id.versoin_txt)).getText().toString());
        assertEquals(cam.macId(), ((TextView) s.findViewById(R.id.setting_mac)).getText().toString());
        // While the screen is open the app sends Setting&value=heartbeat requests to the cam.
        waitFor("heartbeat", () -> !cam.requests("Setting&value=heartbeat").isEmpty());

        s.findViewById(R.id.time_one_btn).performClick();
        s.findViewById(R.id.sensitivity_btn1).performClick();
        s.findViewById(R.id.image_quality_btn2).performClick();
        s.findViewById(R.id.sb_watermark).performClick();
        s.findViewById(R.id.change_video_btn1).performClick();
        s.findViewById(R.id.change_mod_btn1).performClick();
        // The values the MSTAR cam must hold after the six clicks above, one per click in click
        // order.
        String[][] want = {{"VideoClipTime", "1MIN"}, {"GSensor", "LEVEL4"}, {"VideoRes", "720P30"},
                {"RecStamp", "OFF"}, {"RecordMode", "ParkingMode"}, {"RecordDisplayMode", "TimeMode"}};
        waitFor("the cam holds the changes", () -> {
            for (String[] kv : want) {
                if (!kv[1].equals(cam.setting(kv[0]))) {
                    return false;
                }
            }
            return true;
        });

        s.findViewById(R.id.setting_dvr_pwd).performClick();
        DvrSetPassWordActivity pwd = Robolectric.buildActivity(DvrSetPassWordActivity.class,
                started(s, DvrSetPassWordActivity.class)).setup().get();
        ((EditText) pwd.findViewById(R.id.newpwd)).setText("abcd1234");
        ((EditText) pwd.findViewById(R.id.agian)).setText("abcd1234");
        pwd.findViewById(R.id.enter_wifi).performClick();
        waitFor("password set", pwd::isFinishing);
        assertEquals("abcd1234", cam.wifiPassword());
        // The SSID on the cam stays the one the phone joined; only the password was changed.
        assertEquals("xiaofangq_standin", cam.wifiSsid());

        s.findViewById(R.id.setting_reset_dvr).performClick();
        clickDialogButton(R.id.utils_tips_left);
        // The reset toast text is compared as a literal string rather than through a string
        // resource.
        waitFor("reset done", () -> "恢复出厂设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // The defaults after reset select time_one_btn and sensitivity_btn2.
        assertTrue(s.findViewById(R.id.time_one_btn).isSelected());
        assertTrue(s.findViewById(R.id.sensitivity_btn2).isSelected());

        s.findViewById(R.id.setting_reset_sdcard).performClick();
        clickDialogButton(R.id.utils_tips_left);
        waitFor("format done", () -> activity.getString(R.string.recorder_formart_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cam.files().isEmpty());

        // Back is what sends Setting&value=exit to the cam.
        s.onBackPressed();
        // the screen may already be finishing (the new Wi-Fi key drops the link): wait for the cam to hear the exit
        waitFor("exit", () -> s.isFinishing() && !cam.requests("Setting&value=exit").isEmpty());
        // The cam's own state confirms it left setting mode.
        assertEquals("exit", cam.state().get("Setting"));
    }

    @Test
    public void connectGuideLeadsToTheSystemWifiSettings() throws Exception {
        // HomeNet is not the cam's SSID, so the recorder tab stays in its disconnected layout and
        // no cam is made.
        StandIns.joinWifi("HomeNet");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recorder_disconnect_layout).getVisibility());
        // recorder_to_connect starts the connect guide, which the test builds from the started
        // Intent.
        activity.findViewById(R.id.recorder_to_connect).performClick();
        ConnectWifiActivity guide = Robolectric.buildActivity(ConnectWifiActivity.class,
                started(activity, ConnectWifiActivity.class)).setup().get();
        idle();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // The guide starts on its first page; connect_next moves to the second.
        assertEquals(0, pager.getCurrentItem());
        guide.findViewById(R.id.connect_next).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        guide.findViewById(R.id.connect_go).performClick();
        idle();
        // connect_go opens the system Wi-Fi settings by action and closes the guide.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(guide).getNextStartedActivity().getAction());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void devicePhotosListTheCamsPhotos() throws Exception {
        MainActivity activity = launchOnCamWifi(DeviceStandIn.NOVATEK, "xiaofangd_standin");
        // Counts the cam's files whose path holds PHOTO; the list screen must show as many photo
        // rows.
        long photos = cam.files().stream().filter(f -> f.contains("PHOTO")).count();
        assertTrue(photos > 0);
        activity.findViewById(R.id.recorder_openimage).performClick();
        DevicePhotoActivity list = Robolectric.buildActivity(DevicePhotoActivity.class,
                started(activity, DevicePhotoActivity.class)).setup().get();
        // The page is ready once the RecyclerView exists and has an adapter.
        waitFor("the photo page", () -> list.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter() != null);
        // cmd=3015 is the request the photo list was read with.
        assertTrue(!cam.requests("cmd=3015").isEmpty());
        RecyclerView.Adapter<?> a = ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        int shown = 0;
        // Items of view type 1 are not counted, so only the other rows are compared with the photo
        // count.
        for (int i = 0; i < a.getItemCount(); i++) {
            if (a.getItemViewType(i) != 1) {
                shown++;
            }
        }
        assertEquals(photos, shown);
    }

    @Test
    public void firmwareCheckFromSettingsDownloadsAndUploadsToTheCam() throws Exception {
        AppServer.publishFirmware("XFYGJ", "1.0.0.9", "新固件");
        MainActivity activity = launchOnCamWifi(DeviceStandIn.NOVATEK, "xiaofangy_standin");
        // The basic model works out its firmware version and family a few seconds after connecting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The family worked out after connecting is stored under gjname; the update check uses it.
        assertEquals("XFYGJ", SpUtils.getString(activity, "gjname"));
        activity.findViewById(R.id.sett_iv).performClick();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class,
                started(activity, SettingActivity.class)).setup().get();
        s.findViewById(R.id.setting_version).performClick();
        // The update offer is an AlertDialog; the wait needs one that is showing, not just
        // created.
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Taking the offer starts OtaDownloadActivity from the settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OtaDownloadActivity ota = Robolectric.buildActivity(OtaDownloadActivity.class,
                started(s, OtaDownloadActivity.class)).setup().get();
        // Done when the cam holds a firmware and the app stored the new version under firmware.
        waitFor("the upload", () -> cam.firmware() != null && "1.0.0.9".equals(SpUtils.getString(ota, "firmware")));
        // The bytes the cam got are the ones AppServer publishes for XFYGJ 1.0.0.9.
        assertEquals("FIRMWARE XFYGJ 1.0.0.9\n", new String(cam.firmware(), StandardCharsets.UTF_8));
        // The settings screen closes during the update flow.
        assertTrue(s.isFinishing());
    }

    @Test
    public void aFirmwareFileOnThePhoneIsOfferedAndSentToTheCam() throws Exception {
        // A firmware file left in the app's folder on the phone; the app offers it after
        // connecting.
        File fw = new File(FileHelper.SMALLDVR_PATH + "FW96655A.bin");
        fw.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(fw)) {
            out.write("FW96655A".getBytes(StandardCharsets.UTF_8));
        }
        // The file is written before the app launches, so the check after connecting finds it.
        MainActivity activity = launchOnCamWifi(DeviceStandIn.NOVATEK, "xiaofangy_standin");
        // idleFor moves the main looper's clock on by 6 s, so delayed work posted at connect time
        // runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The offer must be the latest AlertDialog; taking it starts IcarActivity.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The same Intent is used twice below: once for a failed upload, once for a good one.
        Intent send = started(activity, IcarActivity.class);
        // The cam's address is kept so it can be put back after the failing run.
        String camIp = SpUtils.getString(activity, "socket_ip");
        SpUtils.put(activity, "socket_ip", StandIns.HOST + ":1"); // the cam out of reach: the user is told, the file stays
        // The first run reads the unreachable address, fails, shows the failure toast and
        // finishes.
        IcarActivity failed = Robolectric.buildActivity(IcarActivity.class, send).setup().get();
        waitFor("the failure", failed::isFinishing);
        assertEquals("升级失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // The local file is kept after a failed upload, so the user can try again.
        assertTrue(fw.exists());
        // With the cam's address back, the second IcarActivity reaches it.
        SpUtils.put(activity, "socket_ip", camIp);
        IcarActivity icar = Robolectric.buildActivity(IcarActivity.class, send).setup().get();
        // The upload is done when the cam has a firmware and the phone's file is gone; the app
        // deletes it only after sending it.
        waitFor("the upload", () -> cam.firmware() != null && !fw.exists());
        // The cam got the exact bytes of the local file.
        assertTrue(Arrays.equals("FW96655A".getBytes(StandardCharsets.UTF_8), cam.firmware()));
        // gjname is cleared after a local flash, so the family is worked out again next time.
        assertEquals("", SpUtils.getString(icar, "gjname"));
    }

    @Test
    public void voiceCommandsOnTheHotspotReachTheCam() throws Exception {
        MainActivity activity = launchOnCamWifi(DeviceStandIn.NOVATEK, "xiaofangd_standin");
        cam.setJoinDelay(2500); // the phone listens on 15678 two seconds after the switch starts
        // Voice runs once the cam is on the phone's hotspot: the user switches it over.
        switchToHotspot(activity);
        // The SSID the cam joined is the one entered in the hotspot dialog.
        assertEquals("PhoneAP", cam.hotspotSsid());

        // speak() feeds a phrase to the speech library's EventManagerFactory as if the user said
        // it; the app then sends the matching cam command.
        com.baidu.speech.EventManagerFactory.speak("开始录制"); // the cam is recording already: it goes on
        com.baidu.speech.EventManagerFactory.speak("关屏");
        // The screen commands set 8015 on the cam: 0 for off, then 1 for on.
        waitFor("screen off", () -> "0".equals(cam.setting("8015")));
        com.baidu.speech.EventManagerFactory.speak("开屏");
        waitFor("screen on", () -> "1".equals(cam.setting("8015")));
        // The first start phrase was spoken while recording, and the cam still records after the
        // screen commands.
        assertTrue(cam.isRecording());
        com.baidu.speech.EventManagerFactory.speak("停止录制");
        // the cam's reply has reached the tab too (its record clock), as the user sees before speaking again
        waitFor("recording stopped", () -> !cam.isRecording()
                && activity.findViewById(R.id.recorder_time).getVisibility() == View.GONE);
        com.baidu.speech.EventManagerFactory.speak("开始录制");
        waitFor("recording again", () -> cam.isRecording()
                && activity.findViewById(R.id.recorder_time).getVisibility() == View.VISIBLE);
        com.baidu.speech.EventManagerFactory.speak("静音");
        waitFor("muted", () -> "0".equals(cam.setting("2007")));
        // surfaceShown makes the recorder surface ready; the live view then starts and
        // RecorderFrag.isPlayStart turns true.
        surfaceShown(activity.findViewById(R.id.recorder_surface));
        waitFor("live view", () -> com.melnetia.smallDvr.frag.RecorderFrag.isPlayStart);
        File photos = new File(FileHelper.SMALLDVR_PATH + "photo");
        // Counts the photos already in the folder, so the wait below looks for exactly three new
        // files from the snapshot phrase.
        int before = photos.exists() ? photos.list().length : 0;
        com.baidu.speech.EventManagerFactory.speak("拍照");
        // One spoken photo command leaves three snapshot files in the photo folder.
        waitFor("three snapshots", () -> photos.exists() && photos.list().length == before + 3);
    }

    /** On the phone's hotspot the app checks the cam's firmware family; the user takes the offer and the cam is flashed. */
    private void flashAfterHotspot(String model, String ssid, String family) throws Exception {
        // The firmware the server offers for the family the cam reports.
        AppServer.publishFirmware(family, "1.0.0.99", "新固件");
        MainActivity activity = launchOnCamWifi(model, ssid);
        // A short join delay lets the cam reach the hotspot quickly.
        cam.setJoinDelay(100);
        switchToHotspot(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the firmware check runs 3 s later
        // The family found on the hotspot is stored under gjname and must match the one published
        // above.
        assertEquals(family, SpUtils.getString(activity, "gjname"));
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OtaDownloadActivity ota = Robolectric.buildActivity(OtaDownloadActivity.class,
                started(activity, OtaDownloadActivity.class)).setup().get();
        // On timeout the request log and the cam's notes are added to the message, to show where
        // the flash stopped.
        try {
            waitFor("the flash", () -> cam.isFirmwareFlashed());
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; cam got " + cam.requestLog() + "; " + cam.notes());
        }
        // The cam holds the bytes the server published for this family and version.
        assertEquals("FIRMWARE " + family + " 1.0.0.99\n", new String(cam.firmware(), StandardCharsets.UTF_8));
        // The app stores the new version under firmware once the flash is done.
        assertEquals("1.0.0.99", SpUtils.getString(ota, "firmware"));
    }

    @Test
    public void novatekOnTheHotspotIsFlashedWithTheServersFirmware() throws Exception {
        flashAfterHotspot(DeviceStandIn.NOVATEK, "xiaofangd_standin", "XFGJ");
        // The NOVATEK cam is flashed through a cmd=3013 request.
        assertTrue(!cam.requests("cmd=3013").isEmpty());
    }

    @Test
    public void mstarOnTheHotspotIsFlashedWithTheServersFirmware() throws Exception {
        flashAfterHotspot(DeviceStandIn.MSTAR, "xiaofangq_standin", "XFQGJ");
        // The MSTAR cam is switched into update mode with UIMode&value=UPDATEFW and flashed with
        // action=flash.
        assertTrue(!cam.requests("UIMode&value=UPDATEFW").isEmpty());
        assertTrue(!cam.requests("action=flash").isEmpty());
    }
}
