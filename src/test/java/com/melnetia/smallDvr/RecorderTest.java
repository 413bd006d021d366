package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.StandIns.surfaceShown;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.melnetia.smallDvr.data.DvrStatus;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.activity.Advertisement;
import com.melnetia.smallDvr.activity.map.HotspotDialog;
import com.melnetia.smallDvr.activity.recorder.FullScreenRecorderActivity;
import com.melnetia.smallDvr.activity.recorder.GuiDeZpActivity;
import com.melnetia.smallDvr.bean.FileBean;
import com.melnetia.smallDvr.dialog.SevenOneConnectDialog;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.socket.AppData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.device.DeviceStandIn;

/**
 * The recorder tab against the dash-cam stand-in: connect on the cam's Wi-Fi, live view, record, sound,
 * snapshot, full screen and the switch to the phone's hotspot, for the Novatek and the Mstar model.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /**
     * Kept as a field so tests can pause, resume or destroy the tab's activity around the
     * full-screen screen and between two launches.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set by launchOnCamWifi and connected, or directly by a test;
     * failedStopForSoundLeavesNoPendingSoundChange replaces it after stopping the first one.
     */
    private DeviceStandIn cam;

    /**
     * JUnit creates a new test instance per test method, so this list starts empty in every test;
     * only onFileBean adds to it.
     */
    private final List<FileBean> fileEvents = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        StandIns.close();
    }

    /**
     * With the default thread mode EventBus calls this on the posting thread, which need not be
     * the test thread, hence the lock around the add.
     */
    @Subscribe
    public void onFileBean(FileBean bean) {
        synchronized (fileEvents) {
            fileEvents.add(bean);
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Lets time pass on the main looper and in real time until the condition holds (at most ms). */
    private static boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        // The deadline is wall-clock time, while each round also advances the paused main looper
        // by 50 ms of virtual time.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // The condition is checked after every looper step, so it is checked at least once
            // even with ms of 0, and false comes back only once the deadline has passed. With ms
            // 5000 this makes roughly 50 to 100 rounds, advancing looper time by a comparable
            // number of seconds. until(() -> false, 500) is used elsewhere just to let time pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /**
     * The generic return lets callers assign to ViewPager or other types without a cast; a wrong
     * target type fails with ClassCastException at the caller, and an unknown id gives null.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * isShown is true only when the view and all its ancestors are visible and attached, so a
     * hidden parent layout makes this false.
     */
    private boolean shown(int id) {
        View v = view(id);
        return v != null && v.isShown();
    }

    private String text(int id) {
        // Fails with ClassCastException for a view that is not a TextView and with
        // NullPointerException for an unknown id.
        return ((TextView) view(id)).getText().toString();
    }

    /** Starts the stand-ins, joins the cam's Wi-Fi as the host reports it, and opens the app from its launcher. */
    private void launchOnCamWifi(String model) throws Exception {
        // The SSID is wrapped in double quotes the way WifiInfo reports UTF-8 SSIDs, so the app
        // sees the same form as on a device.
        cam = StandIns.device(model);
        StandIns.joinWifi("\"" + cam.wifiSsid() + "\"");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Launches on the cam's Wi-Fi and waits until the tab is connected and its live view plays. */
    private void connected(String model) throws Exception {
        launchOnCamWifi(model);
        // The last request of the init chain differs per model: "ParkingDet" for the "mstar"
        // model, cmd=8006 otherwise. Waiting for it together with the connected layout means the
        // whole chain was answered.
        String last = "mstar".equals(model) ? "ParkingDet" : "cmd=8006";
        assertTrue("init chain answered", until(() -> !cam.requests(last).isEmpty()
                && shown(R.id.recorder_connect_layout), 5000));
        // The player is only expected to start after the surface exists, so the isPlayStart wait
        // must follow this call.
        surfaceShown(view(R.id.recorder_surface));
        assertTrue(until(() -> RecorderFrag.isPlayStart, 2000));
        // Dialogs raised while connecting are closed so later getLatestDialog checks and clicks
        // meet only dialogs the test itself opened.
        dismissDialogs();
    }

    private void dismissDialogs() {
        // getShownDialogs also returns dialogs that were shown earlier and already closed, hence
        // the isShowing check before dismiss.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        idle();
    }

    private int drawableId(int imageViewId) {
        Drawable d = ((ImageView) view(imageViewId)).getDrawable();
        // Icons are compared by the resource id the drawable was created from; an ImageView
        // without a drawable makes shadowOf fail.
        return shadowOf(d).getCreatedFromResId();
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also catches a button
        // with no listener.
        assertTrue(view(id).performClick());
        idle();
    }

    private static File[] photos() {
        // listFiles returns null when the folder does not exist yet; that case becomes an empty
        // array, and only .png files are counted.
        File[] files = new File(FileHelper.PHOTO_VIDEO_PATH).listFiles((dir, name) -> name.endsWith(".png"));
        return files == null ? new File[0] : files;
    }

    private static void clearPhotos() {
        for (File f : photos()) {
            f.delete();
        }
    }

    // ------------------------------------------------------------------ connect

    /** Novatek on its Wi-Fi: init chain, connected layout, record clock from 2016 wrapping at the loop length, lock, preview, guide. */
    @Test
    public void novatekConnectsOnCamWifiWithRecordClockLockPreviewAndGuide() throws Exception {
        cam = StandIns.device("novatek");
        // The push happens before joining the Wi-Fi, so the app finds the cam already in that
        // state on its first requests.
        cam.push(8); // the cam is in an urgent (locked) recording when the phone joins
        StandIns.joinWifi("\"" + cam.wifiSsid() + "\"");
        // No idle call here: the until loop below drives the looper while waiting for the init
        // chain.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();

        assertTrue("init chain answered", until(() -> !cam.requests("cmd=8006").isEmpty()
                && shown(R.id.recorder_lock_img), 5000));
        // Waiting for 8006 above guarantees at least eight commands, so both subList calls are in
        // range.
        assertEquals(java.util.Arrays.asList(3014, 3024, 3012, 2016, 3005, 3006), cam.commands().subList(0, 6));
        // then 8007 (sent on the 3006 reply) and 8006 (sent by the tab's refresh a message later): two requests
        // in flight together, so the cam may hear them in either order
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(8007, 8006)),
                new java.util.HashSet<>(cam.commands().subList(6, 8)));
        assertTrue(shown(R.id.recorder_connect_layout));
        assertTrue(!shown(R.id.recorder_disconnect_layout));
        assertEquals(cam.macId(), SpUtils.getString(activity, "8007"));

        // the record clock runs on from the seconds the cam reported (2016), one minute loops (2003 = 1)
        long recorded = Long.parseLong(SpUtils.getString(activity, "2016"));
        // These bounds keep the arithmetic below inside one loop of 60 seconds. Example: with
        // recorded = 5, three seconds later the clock shows getTimeString(8); idling 60-5-3 = 52
        // more seconds shows 00:01:00, and two more seconds wrap it to 00:00:02.
        assertTrue(recorded >= 1 && recorded < 30);
        assertTrue(shown(R.id.recorder_time));
        assertEquals(R.drawable.xf_lz, drawableId(R.id.recorder_luzhi));
        // idleFor advances only the looper's virtual clock, so the clock's per-second updates run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DvrStatus.getInstance().getTimeString(recorded + 3), text(R.id.recorder_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60 - recorded - 3));
        assertEquals("00:01:00", text(R.id.recorder_time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00:02", text(R.id.recorder_time));

        // live view: the host creates the surface, the player starts and the spinner goes
        assertTrue(shown(R.id.recorder_rotate));
        surfaceShown(view(R.id.recorder_surface));
        assertTrue(until(() -> RecorderFrag.isPlayStart && !shown(R.id.recorder_rotate), 2000));

        // the one-time guide for this model
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuiDeZpActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getStringExtra(GuiDeZpActivity.TYPE).contains("xiaofangd"));
        // The guide activity is built from the captured intent so the preference it leaves can be
        // checked right after.
        Robolectric.buildActivity(GuiDeZpActivity.class, guide).setup();
        assertEquals("GuiDeZpActivity", SpUtils.getString(activity, "GuiDeZpActivity"));
    }

    /** Mstar joined after the app started (the host's Wi-Fi broadcast): menu read, clock set, Mstar controls. */
    @Test
    public void mstarConnectsWhenPhoneJoinsCamWifiAfterStart() throws Exception {
        // Launched with no cam Wi-Fi joined, so the tab starts in its disconnected layout.
        launch();
        assertTrue(shown(R.id.recorder_disconnect_layout));
        cam = StandIns.device("mstar");
        // Set before joining, so the menu read during connection reports OFF and the saved
        // preference can be checked.
        cam.putSetting("SoundRecord", "OFF");
        StandIns.joinWifi("\"" + cam.wifiSsid() + "\"");
        // This broadcast stands in for the host announcing the new network while the app is
        // already running; joinWifi alone only changes what the host reports.
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        activity.getApplicationContext().sendBroadcast(joined);

        assertTrue(until(() -> !cam.requests("ParkingDet").isEmpty() && shown(R.id.recorder_connect_layout), 5000));
        // The menu read must be requested no later than the time setting.
        assertTrue(cam.requests("Camera.Menu.*").get(0).time() <= cam.requests("TimeSettings").get(0).time());
        assertEquals("OFF", SpUtils.getString(activity, "SoundRecord"));
        assertEquals("XFQ_V1.0.12", SpUtils.getString(activity, "FWversion"));
        assertTrue(!shown(R.id.recorder_luzhi));          // no record button on this model
        assertTrue(!shown(R.id.recorder_time));
        assertTrue(shown(R.id.recorder_luzhi_img));
        assertEquals(R.drawable.xf_jy, drawableId(R.id.recorder_jinyin));
        assertEquals(activity.getString(R.string.recorder_text_qc), text(R.id.recorder_dvr_title));
        surfaceShown(view(R.id.recorder_surface));
        assertTrue(until(() -> RecorderFrag.isPlayStart, 2000));
    }

    /** Off the cam's Wi-Fi the tab shows the server's banner (tid 3); a tap reports the ad and opens its page. */
    @Test
    public void bannerFromServerOpensAdPage() throws Exception {
        launch();
        // The pager has no adapter until the server's banner answer arrives, so both conditions
        // are polled.
        assertTrue(until(() -> {
            ViewPager pager = view(R.id.recorder_viewpager);
            return pager.getAdapter() != null && pager.isShown();
        }, 5000));
        ViewPager pager = view(R.id.recorder_viewpager);
        // Two pages and, in view_ll, one indicator child per page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) view(R.id.view_ll)).getChildCount());
        assertTrue(!shown(R.id.reco_iv));

        pager.getChildAt(0).findViewById(R.id.vp_img).performClick();
        assertTrue(until(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals(Advertisement.class.getName(), ad.getComponent().getClassName());
        // The ad id the app reported to read_ad must match the id at the end of the page link it
        // opens.
        java.util.Map<String, String> read = standin.server.AppServer.lastRequest("/Xiaofang/Index/read_ad");
        assertNotNull(read);
        assertTrue(ad.getStringExtra("href").endsWith("/page/ad/" + read.get("id")));
    }

    // ------------------------------------------------------------------ record, sound

    @Test
    public void novatekRecordStopStartAndSoundOff() throws Exception {
        connected("novatek");
        // connected leaves the cam recording after the init chain, so the first click stops it.
        assertTrue(cam.isRecording());

        click(R.id.recorder_luzhi);
        assertTrue(until(() -> !shown(R.id.recorder_time), 3000));
        // Index 0 is the first 2001 request, whose par of "0" stops recording; the one at index 1
        // later starts it with "1".
        assertEquals("0", cam.requests("cmd=2001").get(0).param("par"));
        assertTrue(!cam.isRecording());
        assertEquals(R.drawable.xf_tz, drawableId(R.id.recorder_luzhi));
        // Stopping also resets the saved record seconds to "0".
        assertEquals("0", SpUtils.getString(activity, "2016"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // buttons come back
        click(R.id.recorder_luzhi);
        assertTrue(until(() -> shown(R.id.recorder_time), 3000));
        assertEquals("1", cam.requests("cmd=2001").get(1).param("par"));
        assertTrue(cam.isRecording());
        assertEquals(R.drawable.xf_lz, drawableId(R.id.recorder_luzhi));
        assertEquals("00:00:00", text(R.id.recorder_time));

        // sound off while recording: stop, 2007 par 0, record again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With the log cleared, commands() holds only what the sound click sends, so the exact
        // three-step order can be compared.
        cam.clearRequestLog();
        click(R.id.recorder_jinyin);
        // Waits for the third command and for recording to be back on, since the sound change is
        // wrapped in a stop and a restart.
        assertTrue(until(() -> cam.commands().size() >= 3 && cam.isRecording(), 5000));
        assertEquals(java.util.Arrays.asList(2001, 2007, 2001), cam.commands());
        assertEquals("0", cam.requests("cmd=2007").get(0).param("par"));
        assertEquals("0", cam.setting("2007"));
        assertEquals("0", SpUtils.getString(activity, "2007"));
        assertEquals(R.drawable.xf_jy, drawableId(R.id.recorder_jinyin));
        assertTrue(until(() -> shown(R.id.recorder_time), 2000));
    }

    @Test
    public void mstarSoundToggleSetsSoundRecordAndIcon() throws Exception {
        connected("mstar");
        assertEquals(R.drawable.xf_, drawableId(R.id.recorder_jinyin));
        click(R.id.recorder_jinyin);
        assertTrue(until(() -> "OFF".equals(cam.setting("SoundRecord")), 3000));
        assertTrue(until(() -> drawableId(R.id.recorder_jinyin) == R.drawable.xf_jy, 2000));
        assertEquals("OFF", SpUtils.getString(activity, "SoundRecord"));
        // The latest dialog may be null or closed; either way nothing is left showing after the
        // toggle.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

    }

    // ------------------------------------------------------------------ snapshots

    @Test
    public void novatekSnapshotSingleAndBurstWriteFilesPlaySoundAndPostFileBean() throws Exception {
        connected("novatek");
        clearPhotos();
        // mSoundPool is static on RecorderFrag; its shadow records played resources, cleared first
        // so only this test's sounds count.
        org.robolectric.shadows.ShadowSoundPool pool = shadowOf(RecorderFrag.mSoundPool);
        pool.clearPlayed();

        click(R.id.recorder_zhuapai);
        assertEquals(1, photos().length);
        assertTrue(photos()[0].getName().endsWith("_0011.png"));
        assertTrue(pool.wasResourcePlayed(R.raw.danpai));
        assertEquals(activity.getString(R.string.snapshot_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, fileEvents.size());

        clearPhotos();
        // Moving to a new second keeps the burst's file names from clashing with the single
        // shot's.
        Thread.sleep(1100); // the photo names carry the second
        assertTrue(view(R.id.recorder_zhuapai).performLongClick());
        idle();
        List<String> names = new ArrayList<>();
        for (File f : photos()) {
            // The last nine characters, such as "_0011.png", are the counter suffix and extension.
            names.add(f.getName().substring(f.getName().length() - 9));
            byte[] png = Files.readAllBytes(f.toPath());
            // 0x89 is the first byte of the PNG signature, so each file is a real PNG.
            assertEquals((byte) 0x89, png[0]);
        }
        // listFiles gives no order, so the suffixes are sorted before comparing.
        java.util.Collections.sort(names);
        assertEquals(java.util.Arrays.asList("_0011.png", "_0012.png", "_0013.png"), names);
        // The burst of three files adds a single FileBean, making two events in total with the
        // single shot.
        assertEquals(2, fileEvents.size());
    }

    @Test
    public void mstarSnapshotGetsTimeAndLogoWatermark() throws Exception {
        connected("mstar");
        clearPhotos();
        click(R.id.recorder_zhuapai);
        assertEquals(1, photos().length);
        byte[] stamped = Files.readAllBytes(photos()[0].toPath());
        File raw = File.createTempFile("raw", ".png");
        // The player's own snapshot, taken without the stamp, is the baseline the watermarked file
        // must differ from.
        assertTrue(RecorderFrag.mRtspVideo.snapshot(raw.getPath())); // the player's own frame, unstamped
        byte[] plain = Files.readAllBytes(raw.toPath());
        raw.delete();
        assertTrue("the watermark rewrote the player's frame", !java.util.Arrays.equals(plain, stamped));
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(stamped));
        assertEquals(160, img.getWidth());
        assertEquals(90, img.getHeight());
        assertEquals(1, fileEvents.size());
    }

    // ------------------------------------------------------------------ full screen

    @Test
    public void fullScreenRecordsSnapsAndReturnsToTabThatHearsTheCamAgain() throws Exception {
        connected("novatek");
        click(R.id.recorder_quanping);
        Intent full = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started earlier, such as the guide; intents are popped
        // until the full-screen one turns up.
        while (full != null && !FullScreenRecorderActivity.class.getName().equals(full.getComponent().getClassName())) {
            full = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(full);
        assertTrue(full.getStringExtra(FullScreenRecorderActivity.CONNECTWIFINAME).contains("xiaofangd"));
        // The tab is paused as it would be when another activity covers it.
        controller.pause();
        ActivityController<FullScreenRecorderActivity> fc = Robolectric.buildActivity(FullScreenRecorderActivity.class, full).setup();
        FullScreenRecorderActivity screen = fc.get();
        surfaceShown(screen.findViewById(R.id.full_surface));
        assertTrue(screen.findViewById(R.id.full_time).isShown());

        // record off from full screen
        cam.clearRequestLog();
        assertTrue(screen.findViewById(R.id.full_lz).performClick());
        assertTrue(until(() -> !screen.findViewById(R.id.full_time).isShown(), 3000));
        assertEquals("0", cam.requests("cmd=2001").get(0).param("par"));
        assertTrue(!cam.isRecording());
        assertEquals(R.drawable.xf_tz, shadowOf(((ImageView) screen.findViewById(R.id.full_lz)).getDrawable()).getCreatedFromResId());

        // snapshot from full screen
        clearPhotos();
        assertTrue(screen.findViewById(R.id.full_zp).performClick());
        idle();
        assertEquals(1, photos().length);

        // back to the tab: it handles the cam's replies again
        assertTrue(screen.findViewById(R.id.full_qp).performClick());
        idle();
        assertTrue(screen.isFinishing());
        // The finishing screen is taken through its lifecycle by hand, then the tab resumes to
        // prove it handles the cam's replies again.
        fc.pause().stop().destroy();
        controller.resume();
        idle();
        // Three seconds of looper time let the record button come back before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.recorder_luzhi);
        assertTrue(until(() -> cam.isRecording() && shown(R.id.recorder_time), 3000));
        assertEquals(R.drawable.xf_lz, drawableId(R.id.recorder_luzhi));
    }

    // ------------------------------------------------------------------ the phone's hotspot

    /** Novatek: the user names the hotspot, the cam gets 8002 and joins the phone on TCP 15678; AP mode. */
    @Test
    public void novatekSwitchesToPhoneHotspotAndReportsTheConnection() throws Exception {
        connected("novatek");
        switchToHotspot("MyPhoneAP", "abcd1234");
        assertEquals("MyPhoneAP", cam.hotspotSsid());
        assertEquals("abcd1234", cam.hotspotPassword());
        // The 8002 string starts with name and key separated by colons; the fields after them are
        // not checked.
        assertTrue(cam.requests("cmd=8002").get(0).param("str").startsWith("MyPhoneAP:abcd1234:"));
        assertEquals(cam.macId(), reportedConnection().get("mac"));
        // the user turns the hotspot off: the host reports it, the tab drops the cam
        Intent off = new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED");
        // The intent carries the action and extra the tab listens for when the hotspot state
        // changes.
        off.putExtra("wifi_state", 11);
        activity.getApplicationContext().sendBroadcast(off);
        idle();
        assertTrue(shown(R.id.recorder_disconnect_layout));
        // Losing the hotspot also clears the static AP flag.
        assertTrue(!RecorderFrag.isConnectAp);
    }

    /** Mstar: Net reset ... STA, the cam's UDP hello on 15678 gives its address; AP mode with the DeviceID as MAC. */
    @Test
    public void mstarSwitchesToPhoneHotspot() throws Exception {
        connected("mstar");
        switchToHotspot("MyPhoneAP", "abcd1234");
        // The STA request's target carries the hotspot name as value2 and the key as value3.
        assertTrue(cam.requests("value5=STA").get(0).target().contains("value2=MyPhoneAP&value3=abcd1234"));
        assertEquals("欢迎您!", cam.phoneReply());
        assertEquals(cam.macId(), reportedConnection().get("mac"));
    }

    /**
     * Set by switchToHotspot and read by reportedConnection, so the switch must run before the
     * report is awaited.
     */
    private int reportsBefore;

    /**
     * Counts upload requests in the server log case-insensitively, since the path is written with
     * mixed case elsewhere.
     */
    private static int connectionReports() {
        int n = 0;
        for (String line : standin.server.AppServer.requestLog()) {
            if (line.toLowerCase().contains("/xiaofang/servicelink/uploaddata")) {
                n++;
            }
        }
        return n;
    }

    private void switchToHotspot(String name, String key) throws Exception {
        reportsBefore = connectionReports();
        // A short join delay lets the cam reach the phone soon after 8002; the timeout test uses a
        // long one instead.
        cam.setJoinDelay(100);
        click(R.id.recorder_navigation);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof HotspotDialog && d.isShowing());
        ((EditText) d.findViewById(R.id.hot_etname)).setText(name);
        ((EditText) d.findViewById(R.id.hot_etpwd)).setText(key);
        d.findViewById(R.id.hot_sheding).performClick();
        idle();
        Dialog seven = ShadowDialog.getLatestDialog();
        assertTrue(seven instanceof SevenOneConnectDialog && seven.isShowing());
        seven.findViewById(R.id.skip_syetem_setting).performClick();
        idle();
        Intent tether = shadowOf(activity).getNextStartedActivity();
        // Intents are popped until the system tethering settings turn up; reaching an intent
        // without a component also ends the loop.
        while (tether != null && tether.getComponent() != null
                && !"com.android.settings.TetherSettings".equals(tether.getComponent().getClassName())) {
            tether = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the user is sent to turn the hotspot on", tether);
        // Both the cam's join and the tab's AP flag are awaited, for up to eight seconds.
        assertTrue(until(() -> cam.joinedPhone() && RecorderFrag.isConnectAp, 8000));
        assertTrue(shown(R.id.recorder_connect_layout));
        // The tab saves the address the cam bound from as socket_ip.
        assertEquals(cam.bindAddress().getHostAddress(), SpUtils.getString(activity, "socket_ip"));
        surfaceShown(view(R.id.recorder_surface));
        assertTrue(until(() -> RecorderFrag.isPlayStart, 2000));
    }

    private java.util.Map<String, String> reportedConnection() throws InterruptedException {
        assertTrue(until(() -> connectionReports() > reportsBefore, 5000));
        java.util.Map<String, String> r = standin.server.AppServer.lastRequest("/Xiaofang/ServiceLink/uploadData");
        // Every upload checked here carries an id of "0".
        assertEquals("0", r.get("id"));
        return r;
    }

    // ------------------------------------------------------------------ rules and failure paths

    /** Only the cam's SSIDs connect; xiaofangb gets the Novatek layout without live and device photos. */
    @Test
    public void onlyCamSsidsConnectAndEachModelGetsItsControls() throws Exception {
        cam = StandIns.device("novatek");
        // A non-cam SSID: the app must send nothing to the cam.
        StandIns.joinWifi("\"HomeWifi\"");
        launch();
        // The result is ignored; this only lets half a second pass.
        until(() -> false, 500);
        assertTrue(cam.requestLog().isEmpty());
        assertTrue(shown(R.id.recorder_disconnect_layout));
        // The first activity is destroyed before the second launch, so only one tab reacts to the
        // cam.
        controller.pause().stop().destroy();

        StandIns.joinWifi("\"XiaoFangB_1234\"");
        launch();
        assertTrue(until(() -> !cam.requests("cmd=8006").isEmpty() && shown(R.id.recorder_connect_layout), 5000));
        assertTrue(shown(R.id.recorder_luzhi));
        assertTrue(shown(R.id.navi_layout));
        assertTrue(!shown(R.id.zhibo_layout));
        assertTrue(!shown(R.id.openimage_layout));
        assertEquals(activity.getString(R.string.recorder_text_bz), text(R.id.recorder_dvr_title));
    }

    /** A hotspot password under 8 characters is refused: nothing goes to the cam. */
    @Test
    public void hotspotPasswordShorterThanEightIsRefused() throws Exception {
        connected("novatek");
        // The live button opens the same hotspot dialog as the navigation button.
        click(R.id.recorder_zhibo);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof HotspotDialog);
        ((EditText) d.findViewById(R.id.hot_etname)).setText("MyPhoneAP");
        ((EditText) d.findViewById(R.id.hot_etpwd)).setText("abc123");
        d.findViewById(R.id.hot_sheding).performClick();
        idle();
        assertEquals("密码不能少于8位", ShadowToast.getTextOfLatestToast());
        // The refused dialog stays open so the user can correct the key.
        assertTrue(d.isShowing());
        assertTrue(cam.requests("cmd=8002").isEmpty());
    }

    /** The cam accepts 8002 but never reaches the phone: after 35 s the tab gives up and shows it disconnected. */
    @Test
    public void hotspotSwitchThatNeverCompletesGivesUpAfter35Seconds() throws Exception {
        connected("novatek");
        // Ten minutes of join delay, far past the tab's 35-second limit.
        cam.setJoinDelay(600_000);
        click(R.id.recorder_navigation);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.hot_etname)).setText("MyPhoneAP");
        ((EditText) d.findViewById(R.id.hot_etpwd)).setText("abcd1234");
        d.findViewById(R.id.hot_sheding).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_syetem_setting).performClick();
        idle();
        // After the skip click, the latest dialog is the waiting one the tab shows until the cam
        // joins.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(until(() -> !cam.requests("cmd=8002").isEmpty(), 3000));
        assertTrue(waiting.isShowing());
        // 36 seconds of looper time passes the 35-second limit, so the tab gives up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(36));
        assertTrue(!waiting.isShowing());
        assertTrue(!RecorderFrag.isConnectAp);
        assertTrue(shown(R.id.recorder_disconnect_layout));
    }

    /**
     * Sound off while recording with the cam gone: the stop fails, the wait is dropped, the dialog closes; a later
     * record stop must not fire the forgotten sound change.
     */
    @Test
    public void failedStopForSoundLeavesNoPendingSoundChange() throws Exception {
        connected("novatek");
        // Stopping the cam makes the recording stop sent for the sound change fail.
        DeviceStandIn.stop();
        click(R.id.recorder_jinyin);
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof com.melnetia.smallDvr.utils.DialogLoading);
        assertTrue(until(() -> !waiting.isShowing(), 6000));

        // A fresh cam is started so the later record stop succeeds and its log holds only new
        // requests.
        cam = StandIns.device("novatek");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.recorder_luzhi);
        assertTrue(until(() -> !cam.isRecording() && !shown(R.id.recorder_time), 3000));
        // Another half second gives any left-over sound change time to reach the cam before the
        // log is checked.
        until(() -> false, 500);
        assertTrue(cam.requests("cmd=2007").isEmpty());
        // The new cam's sound setting stays at "1" because no 2007 request arrived.
        assertEquals("1", cam.setting("2007"));
    }
}
