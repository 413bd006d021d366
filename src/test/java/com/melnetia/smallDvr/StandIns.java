package com.melnetia.smallDvr;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lzy.okgo.db.DownloadManager;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.network.ChatSocket;
import com.melnetia.smallDvr.socket.AppData;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import standin.device.DeviceStandIn;
import standin.server.AppServer;
import standin.server.ChatServer;

/**
 * Test side of the stand-ins in stubs/: starts them on this run's loopback address (-Dstandin.host, default
 * 127.0.0.2, so that runs side by side don't share ports), points the app's settings at them, and joins the
 * cam's Wi-Fi the way the host (Robolectric's WifiManager) reports it.
 */
public final class StandIns {

    public static final String HOST = System.getProperty("standin.host", "127.0.0.2");

    private StandIns() {
    }

    /** Starts the app server and the chat server once per sandbox and sets smalldvr.server. */
    public static String server() throws IOException {
        if (AppServer.port() <= 0) {
            AppServer.start(HOST, 0);
            ChatServer.start(HOST, 30087);
        }
        System.setProperty("smalldvr.server", AppServer.baseUrl());
        return AppServer.baseUrl();
    }

    /** Starts the dash-cam stand-in playing this model ("novatek" or "mstar") and sets smalldvr.device. */
    public static DeviceStandIn device(String model) throws IOException {
        System.setProperty("smalldvr.device", HOST);
        return DeviceStandIn.start(model, HOST, null, null);
    }

    /** The phone's Wi-Fi is connected to this SSID, as the host reports it. */
    public static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    // ---------------------------------------------------------------- one test = one fresh start of the app

    /**
     * All tests share one Robolectric sandbox, so what the app keeps process-wide (singletons, static flags,
     * sockets, timers, bus subscriptions) would outlive a test. Call reset() first in each test class's @Before
     * and close() last in its @After.
     */
    private static final Map<Activity, String> SCREENS = new LinkedHashMap<>();
    private static Set<Thread> threadsBefore = Collections.emptySet();

    /** The app as a freshly started process on a fresh phone has it: no singleton, flag or subscriber left. */
    public static void reset() throws Exception {
        release();
        // app singletons (several keep the Application they were made with) and static state
        setStatic(AppData.class, "mInstanse", null);
        setStatic(AppData.class, "mHandler", null);
        setStatic(com.melnetia.smallDvr.order.GPDvrMsg.class, "mInstance", null);
        setStatic(com.melnetia.smallDvr.data.DvrStatus.class, "mInstance", null);
        setStatic(com.melnetia.smallDvr.base.ActivityStackManager.class, "mInstance", null);
        setStatic(com.melnetia.smallDvr.http.app.AppManager.class, "instance", null);
        setStatic(com.melnetia.smallDvr.http.app.ClientBuilder.class, "mCookies", null);
        setStatic(com.melnetia.smallDvr.http.app.ClientBuilder.class, "client", null);
        setStatic(com.melnetia.smallDvr.http.app.XfDvrHttp.class, "retrofit", null);
        setStatic(com.melnetia.smallDvr.http.app.OkHttpManager.class, "instance", null);
        setStatic(com.melnetia.smallDvr.utils.RxBus.class, "instance", null);
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        setStatic(com.callerex.utillib.utils.ToastUtil.class, "sInstance", null);
        setStatic(com.callerex.utillib.utils.ClickUtil.class, "time", new long[]{0, 0});
        setStatic(com.melnetia.smallDvr.login.LoginUtils.class, "objectObservable", null);
        setStatic(com.melnetia.smallDvr.login.LoginUtils.class, "mTipsDialog", null);
        setStatic(ChatSocket.class, "isConnction", false);
        ChatSocket.isMyRoom = false;
        ChatSocket.ISNOTCONNECT = true;
        ChatSocket.ISNOTSOCKET = true;
        RecorderFrag.isConnectWifi = false;
        RecorderFrag.isConnectAp = false;
        RecorderFrag.isLockedVideo = false;
        RecorderFrag.isPlayStart = false;
        RecorderFrag.mSoundPool = null;
        com.melnetia.smallDvr.order.GPDvrHeardBeat.isSeedHeart = false;
        com.melnetia.smallDvr.order.mstar.MstarHeardBeat.isSeedMstarHeart = false;
        com.melnetia.smallDvr.activity.live.ZhiBoIng.isStartVideo = false;
        com.melnetia.smallDvr.activity.live.ZhiBoIng.isJoinSuccess = false;
        com.melnetia.smallDvr.activity.live.ZhiBoPrepare.roomId = "";
        com.melnetia.smallDvr.activity.map.GdNavigationActivity.isnvi = false;
        setStatic(com.melnetia.smallDvr.activity.map.GdNavigationActivity.class, "isSend", false);
        setStatic(com.melnetia.smallDvr.activity.map.GdNavigationActivity.class, "count", 1);
        setStatic(com.melnetia.smallDvr.activity.map.GdNavigationActivity.class, "naviListener", null);
        setStatic(com.melnetia.smallDvr.activity.map.USCTTSPlayer.class, "TTS_PLAY_FLAGE", false);
        setStatic(com.melnetia.smallDvr.utils.yuyin.SpeechUtils.class, "instance", null);
        setStatic(com.melnetia.smallDvr.utils.MediaRecorderUtils.class, "instence", null);
        setStatic(com.melnetia.smallDvr.utils.MapSearchUtil.class, "instance", null);
        setStatic(com.melnetia.smallDvr.qiniu.QiniuUploadUtil.class, "instance", null);
        com.melnetia.smallDvr.qiniu.QiniuUploadUtil.isCancelled = false;
        setStatic(com.melnetia.smallDvr.utils.okgo.download.OkGoDownLoad.class, "instance", null);
        setStatic(com.melnetia.smallDvr.bean.ShareLastProperty.class, "sharedPreferences", null);
        com.melnetia.smallDvr.adapter.DvrManageFileAdapter.isDeleteFile = false;
        com.melnetia.smallDvr.adapter.DvrManageFileAdapter.isLockedFile = false;
        // the SDK stand-ins' process-wide state
        ((Collection<?>) getStatic(com.baidu.speech.EventManagerFactory.class, "recognisers")).clear();
        synchronized (com.unisound.client.SpeechSynthesizer.spokenTexts) {
            com.unisound.client.SpeechSynthesizer.spokenTexts.clear();
        }
        ((Map<?, ?>) getStatic(cn.sharesdk.framework.ShareSDK.class, "platforms")).clear();
        ((Map<?, ?>) getField(com.lzy.okserver.OkDownload.getInstance(), "taskMap")).clear();
        DownloadManager.getInstance().clear();
        setField(com.dueeeke.videoplayer.player.VideoViewManager.instance(), "current", null);
        // a fresh phone: nothing in the app's folders; the stand-ins are where the app looks
        deleteUnder(new File(FileHelper.SMALLDVR_PATH));
        // fresh stand-in servers: no user, post, request or chat message a test made is seen by the next
        AppServer.start(HOST, 0);
        if (ChatServer.port() <= 0) {
            ChatServer.start(HOST, 30087); // the app's chat port is fixed: started once, then reset
        }
        ChatServer.reset();
        System.setProperty("smalldvr.server", AppServer.baseUrl());
        System.setProperty("smalldvr.device", HOST);
        // follow this test's screens, so that close() can end those the test leaves open
        SCREENS.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { SCREENS.put(a, "created"); }
            public void onActivityStarted(Activity a) { SCREENS.put(a, "started"); }
            public void onActivityResumed(Activity a) { SCREENS.put(a, "resumed"); }
            public void onActivityPaused(Activity a) { SCREENS.put(a, "paused"); }
            public void onActivityStopped(Activity a) { SCREENS.put(a, "stopped"); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { SCREENS.put(a, "destroyed"); }
        });
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /**
     * Ends what the test left open, as a user leaving the app would: its screens (paused, stopped, destroyed),
     * the chat and cam connections, the phone's hotspot listener, timers and the cam stand-in; then waits for the
     * app's threads the test started, so that none of them acts in the next test.
     */
    public static void close() {
        List<Activity> open = new ArrayList<>(SCREENS.keySet());
        Collections.reverse(open);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity a : open) {
            String state = SCREENS.get(a);
            try {
                if ("resumed".equals(state)) {
                    instrumentation.callActivityOnPause(a);
                    state = "paused";
                }
                if ("paused".equals(state) || "started".equals(state)) {
                    instrumentation.callActivityOnStop(a);
                    state = "stopped";
                }
                if (!"destroyed".equals(state)) {
                    instrumentation.callActivityOnDestroy(a);
                }
            } catch (RuntimeException e) {
                System.err.println("closing " + a + " failed:");
                e.printStackTrace();
            }
        }
        SCREENS.clear();
        try {
            idle();
        } catch (RuntimeException e) {
            e.printStackTrace(); // work the closed screens left behind
        }
        release();
        DeviceStandIn.stop();
        settleThreads();
    }

    /** Closes the app's process-wide connections, listeners and timers. */
    private static void release() {
        try {
            Object chat = getStatic(ChatSocket.class, "chatSocket");
            if (chat != null) {
                ((ChatSocket) chat).release();
            }
            Timer chatTimer = (Timer) getStatic(ChatSocket.class, "mTimer");
            if (chatTimer != null) {
                chatTimer.cancel();
                setStatic(ChatSocket.class, "mTimer", null);
            }
            Object appData = getStatic(AppData.class, "mInstanse");
            if (appData != null) {
                Object manager = getField(appData, "dvrSocketManager"); // the phone's hotspot listener (15678)
                if (manager != null) {
                    closeQuietly(getField(manager, "mServerSocket"));
                    closeQuietly(getField(manager, "udpSocket"));
                    closeQuietly(getField(manager, "mSocket"));
                    Object pool = getField(manager, "mExecutorService");
                    if (pool != null) {
                        ((java.util.concurrent.ExecutorService) pool).shutdownNow();
                    }
                }
                Object camSocket = getField(appData, "mGPDvrSocket"); // the cam's status socket (3333)
                if (camSocket != null) {
                    closeQuietly(getField(camSocket, "so"));
                }
            }
            Timer navigation = com.melnetia.smallDvr.activity.map.GdNavigationActivity.navigationTimer;
            if (navigation != null) {
                navigation.cancel();
                com.melnetia.smallDvr.activity.map.GdNavigationActivity.navigationTimer = null;
            }
            if (RecorderFrag.mRtspVideo != null) {
                RecorderFrag.mRtspVideo.stopLive();
                RecorderFrag.mRtspVideo.release();
                RecorderFrag.mRtspVideo = null;
            }
            com.melnetia.smallDvr.activity.map.USCTTSPlayer tts = com.melnetia.smallDvr.activity.map.USCTTSPlayer.uscttsPlayer;
            if (tts != null) {
                tts.stopSpeaking();
                com.melnetia.smallDvr.activity.map.USCTTSPlayer.uscttsPlayer = null;
            }
            Object navi = getStatic(com.amap.api.navi.AMapNavi.class, "instance");
            if (navi != null) {
                ((com.amap.api.navi.AMapNavi) navi).destroy();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Interrupts the app's threads this test started and waits (at most 3 s) until they have ended. */
    private static void settleThreads() {
        List<Thread> running = appThreads();
        for (Thread t : running) {
            t.interrupt();
        }
        long end = System.currentTimeMillis() + 3000;
        while (!running.isEmpty() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            running = appThreads();
        }
        for (Thread t : running) {
            System.err.println("app thread still running after its test: " + t + " at "
                    + java.util.Arrays.toString(t.getStackTrace()));
        }
    }

    private static List<Thread> appThreads() {
        List<Thread> out = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().isAlive() || threadsBefore.contains(e.getKey()) || e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().startsWith("com.melnetia.") || frame.getClassName().startsWith("com.callerex.")) {
                    out.add(e.getKey());
                    break;
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers several test classes use

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP and sockets run on background threads), at most 8 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no command of the app to the cam is in flight, then hands the replies to the screens. */
    public static void awaitCamReplies() {
        waitFor("the app's commands to the cam answered", () -> {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("DvrHttpRequest".equals(t.getName()) && t.isAlive() && !threadsBefore.contains(t)) {
                    return false; // http.dvr.BaseHttpRequestInterface sends each command on one of these
                }
            }
            return true;
        });
        idle();
    }

    /**
     * A user's tap on a shown view that handles it, not sooner than the app's double-tap filter lets the next one
     * through (ClickUtil: 400 ms of wall-clock time after the last tap it took).
     */
    public static void tap(View v) {
        try {
            long wait = ((long[]) getStatic(com.callerex.utillib.utils.ClickUtil.class, "time"))[0] + 401
                    - System.currentTimeMillis();
            if (wait > 0) {
                Thread.sleep(wait);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        assertTrue("shown: " + v, v.isShown());
        assertTrue("tap handled: " + v, v.performClick());
        idle();
    }

    public static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** Every shown TextView under root whose text is text. */
    public static List<TextView> texts(View root, String text) {
        List<TextView> out = new ArrayList<>();
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            out.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return out;
    }

    public static boolean shows(Activity a, String text) {
        return !texts(a.getWindow().getDecorView(), text).isEmpty();
    }

    /** The host's window system creates a shown SurfaceView's surface (Robolectric's fake holder has none). */
    public static void surfaceShown(SurfaceView surface) {
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(surface).getFakeSurfaceHolder();
        android.view.Surface real = new android.view.Surface(new android.graphics.SurfaceTexture(0));
        SurfaceHolder holder = (SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(
                SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> "getSurface".equals(method.getName()) ? real : method.invoke(fake, args));
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>(fake.getCallbacks());
        for (SurfaceHolder.Callback c : callbacks) {
            c.surfaceCreated(holder);
        }
        for (SurfaceHolder.Callback c : callbacks) {
            c.surfaceChanged(holder, 1, 1280, 720);
        }
        idle();
    }

    /** A form POST to the app-server stand-in, as another client would send it (key, value, ...); its JSON reply. */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return postForm(path, form.toString());
    }

    /** A POST of an encoded form to the app-server stand-in; its JSON reply. */
    public static JSONObject postForm(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppServer.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void deleteUnder(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteUnder(f);
                } else {
                    f.delete();
                }
            }
        }
    }

    private static void closeQuietly(Object closeable) {
        if (closeable != null) {
            try {
                ((Closeable) closeable).close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object getStatic(Class<?> type, String name) throws ReflectiveOperationException {
        return field(type, name).get(null);
    }

    static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(null, value);
    }

    private static Object getField(Object owner, String name) throws ReflectiveOperationException {
        return field(owner.getClass(), name).get(owner);
    }

    private static void setField(Object owner, String name, Object value) throws ReflectiveOperationException {
        field(owner.getClass(), name).set(owner, value);
    }
}
