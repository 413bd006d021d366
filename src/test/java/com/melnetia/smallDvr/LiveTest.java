package com.melnetia.smallDvr;

import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.StandIns.surfaceShown;
import static com.melnetia.smallDvr.SquareTest.last;
import static com.melnetia.smallDvr.StandIns.post;
import static com.melnetia.smallDvr.SquareTest.row;
import static com.melnetia.smallDvr.SquareTest.signIn;
import static com.melnetia.smallDvr.SquareTest.text;
import static com.melnetia.smallDvr.SquareTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;
import com.melnetia.smallDvr.activity.live.LiveEndActivity;
import com.melnetia.smallDvr.activity.live.LiveVpPhotoActivity;
import com.melnetia.smallDvr.activity.live.ReportActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoFullActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoIng;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoPrepare;
import com.melnetia.smallDvr.bean.RoomBean;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.frag.RecorderFrag;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import standin.device.DeviceStandIn;
import standin.server.AppServer;
import standin.server.ChatServer;

/** Live rooms: broadcast from the cam, live screen, full screen, watching, reporting. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    private final List<Closeable> open = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Closing a client closes its socket, which makes its reader thread's blocked readLine
        // throw, so that thread ends through its ignored catch.
        for (Closeable c : open) c.close();
        StandIns.close();
    }

    // ---------------------------------------------------------------- helpers

    /** Another phone on the chat server (the stand-in's TCP 30087), as the app's own socket talks to it. */
    static final class ChatClient implements Closeable {
        final Socket socket;
        /**
         * Filled by the reader thread while the test thread reads it in saw, hence a synchronized
         * list; iteration still needs the explicit lock taken in saw.
         */
        final List<JSONObject> got = Collections.synchronizedList(new ArrayList<>());

        /**
         * Connects, starts the reader and only then logs in as userId, so any reply to the login
         * is already being collected.
         */
        ChatClient(String userId) throws Exception {
            socket = new Socket(StandIns.HOST, 30087);
            // Each received line is parsed as one JSON message; a line that is not JSON, or a
            // closed socket, throws and ends the thread quietly.
            Thread reader = new Thread(() -> {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) got.add(new JSONObject(line));
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so a reader still blocked on the socket does not keep the JVM alive
            // after the tests.
            reader.setDaemon(true);
            reader.start();
            // The login message every client sends first, with the same fields the app's own
            // socket uses.
            send("cmd", "login", "from", userId, "platform", "Android");
        }

        /**
         * Takes alternating keys and values; send("cmd", "join", "room_id", "7") builds
         * {"cmd":"join","room_id":"7"}. An odd count throws at kv[i + 1], and every value goes out
         * as a string.
         */
        void send(String... kv) throws Exception {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
            OutputStream os = socket.getOutputStream();
            // Each message is the JSON text followed by a blank line, written and flushed at once
            // so the server sees it without waiting for more data.
            os.write((o + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.flush();
        }

        /**
         * Checks only what has arrived so far and never blocks, so callers wrap it in waitFor to
         * wait for a message.
         */
        boolean saw(Predicate<JSONObject> p) {
            // Iterating a synchronized list must hold its lock; without it, an add from the reader
            // thread mid-loop can throw ConcurrentModificationException.
            synchronized (got) {
                for (JSONObject o : got) if (p.test(o)) return true;
            }
            return false;
        }

        @Override
        public void close() throws java.io.IOException {
            // Closing the socket is what unblocks and ends the reader thread.
            socket.close();
        }
    }

    /**
     * Every client made here is closed in tearDown, so tests need not close them.
     */
    private ChatClient chat(String userId) throws Exception {
        ChatClient c = new ChatClient(userId);
        open.add(c);
        return c;
    }

    /**
     * The app from its launcher on the cam's Wi-Fi with the live view playing, then in hotspot mode: the state
     * RecorderFrag records itself once the cam has joined the phone's hotspot (isConnectApOK: isConnectAp set,
     * isConnectWifi cleared, the preview kept on the cam's address in "socket_ip").
     */
    private MainActivity launcherInHotspotMode() throws Exception {
        DeviceStandIn cam = StandIns.device("novatek");
        // The SSID is wrapped in double quotes, the form Android reports for a UTF-8 network name.
        StandIns.joinWifi("\"" + cam.wifiSsid() + "\"");
        MainActivity main = SquareTest.launch(null);
        // Waits until the cam has received a request containing cmd=8006; the message lists the
        // commands seen so far to help when it times out.
        waitFor("cam connected (asked so far: " + cam.commands() + ")", () -> !cam.requests("cmd=8006").isEmpty());
        // Marks the recorder's surface as shown before waiting for the live view that plays on it.
        surfaceShown(main.findViewById(R.id.recorder_surface));
        // Both flags are needed: isPlayStart is set and the live view object exists and has
        // started.
        waitFor("live view", () -> RecorderFrag.isPlayStart && RecorderFrag.mRtspVideo != null
                && RecorderFrag.mRtspVideo.isStart());
        // The hotspot flags are set only after the live view runs, so the preview stays on the
        // cam's address.
        hotspotMode();
        return main;
    }

    /** What RecorderFrag.isConnectApOK records once the cam is on the phone's hotspot. */
    private static void hotspotMode() {
        // Writes the two static flags directly instead of going through the cam joining the
        // phone's hotspot.
        RecorderFrag.isConnectWifi = false;
        RecorderFrag.isConnectAp = true;
    }

    /** A broadcast as the user does it, up to the live screen: returns ZhiBoIng built from the prepare screen's intent. */
    private ZhiBoIng goLive(MainActivity main, String title) throws Exception {
        // Sets the hotspot flags again, so callers that signed in after launch still start from
        // hotspot mode.
        hotspotMode();
        main.findViewById(R.id.tab_share).performClick();
        idle();
        // The share tab opens a popup; its iv2 item leads to the prepare screen.
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.iv2).performClick();
        idle();
        // The prepare screen is the activity main started next, built by SquareTest.next.
        ZhiBoPrepare prepare = SquareTest.next(main, ZhiBoPrepare.class);
        ((EditText) prepare.findViewById(R.id.et_title)).setText(title);
        prepare.findViewById(R.id.start).performClick();
        // The prepare screen finishes itself once the room exists and the live screen has been
        // started.
        waitFor("room created and live screen opened", prepare::isFinishing);
        return SquareTest.next(prepare, ZhiBoIng.class);
    }

    /** Plays only the given URL: the host's media player knows no other source. */
    private static void playable(String url) {
        // Only the given URL gets media info, 60000 ms long with no preparation delay; every other
        // source gets null, so it has no info to play from.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> ds.equals(DataSource.toDataSource(url))
                ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
    }

    // ---------------------------------------------------------------- prepare a broadcast

    @Test
    public void broadcastIsPreparedFromTheCamInHotspotMode() throws Exception {
        // The GPS fix is set before launch so the app's location resolves to the city awaited
        // below.
        MapTest.gpsFix();
        MainActivity main = launcherInHotspotMode();
        String me = signIn(SquareTest.USER1);
        // Sets hotspot mode again after sign-in, just before the share tab is used.
        hotspotMode();
        waitFor("located", () -> "深圳市".equals(BaseApplication.getInstance().getCity()));
        main.findViewById(R.id.tab_share).performClick();
        idle();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's weather line is filled later, so the test waits until it begins with the
        // city and the expected weather text.
        waitFor("the weather", () -> ((TextView) more.getContentView().findViewById(R.id.weather)).getText()
                .toString().startsWith("深圳市 多云"));
        more.getContentView().findViewById(R.id.iv2).performClick();
        idle();
        ZhiBoPrepare prepare = SquareTest.next(main, ZhiBoPrepare.class);

        // title, public, tag
        ((EditText) prepare.findViewById(R.id.et_title)).setText("从记录仪实时分享");
        // Tapping private and then open leaves the room public, which createRoom later sends as
        // is_public "1".
        prepare.findViewById(R.id.private_select).performClick();
        prepare.findViewById(R.id.open_select).performClick();
        GridView tags = prepare.findViewById(R.id.live_gv);
        // Waits until the grid has laid out a child for every tag in its adapter before tapping by
        // index.
        waitFor("tags", () -> tags.getAdapter() != null && tags.getChildCount() == tags.getAdapter().getCount());
        assertEquals("风景", ((TextView) tags.getChildAt(1).findViewById(R.id.tv_gv)).getText().toString());
        // The grid child at index 1 is the tag sent later as tag_id "2", whose name the room index
        // reports back.
        tags.getChildAt(1).findViewById(R.id.tv_gv).performClick();

        // cover: picked from the album, cropped by the crop app into the temp file, then uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.android.gallery", "Pick"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.android.gallery", "Pick"), pickFilter());
        prepare.findViewById(R.id.zhibo_photo_tv).performClick();
        idle();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LinearLayout items = sheet.getContentView().findViewById(R.id.utils_popup_items);
        items.getChildAt(items.getChildCount() - 1).performClick(); // 从相册选择
        // The pick request is only recorded by the shadow, so its result is fed back by hand
        // below.
        Intent pick = shadowOf(prepare).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns a media content URI as the chosen image; the prepare screen then asks for a
        // crop.
        shadowOf(prepare).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(prepare).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // No crop app runs, so the test writes the crop's output itself: a 200 by 200 JPEG at
        // quality 90 in the temp file the app reads.
        File cover = new File(FileHelper.TEMP_FOLDER_PATH + "ZHIBOPHOTO.JPG");
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries an empty intent; the app takes the cover from the temp file
        // written above.
        shadowOf(prepare).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload counts as done once the server saw it and the add-cover label is hidden.
        waitFor("cover uploaded", () -> AppServer.lastRequest("/api4/public/uploadimage") != null
                && prepare.findViewById(R.id.zhibo_photo_tv).getVisibility() == View.GONE);

        // start: the room on the server, the push through the cam's live view, the live screen
        prepare.findViewById(R.id.start).performClick();
        waitFor("room created and live screen opened", prepare::isFinishing);
        // The form fields of the last createRoom request, as the app posted them.
        java.util.Map<String, String> sent = last("/xiaofang/live/createRoom");
        assertEquals(me, sent.get("userid"));
        assertEquals("从记录仪实时分享", sent.get("title"));
        assertEquals("1", sent.get("is_public"));
        assertEquals("2", sent.get("tag_id"));
        assertTrue(sent.get("image"), sent.get("image").startsWith("https://img.cdn.example/media/upload/"));
        assertNotNull(AppServer.file(sent.get("image").substring("https://img.cdn.example/media".length())));
        assertTrue(prepare.isFinishing());
        // Starting the room turns on the push through the cam's live view.
        assertTrue(RecorderFrag.mRtspVideo.isInLive());

        ZhiBoIng live = SquareTest.next(prepare, ZhiBoIng.class);
        String roomId = live.getRoomBean().getRoom_id();
        // The server's room record shows status "1" and the chosen tag's name.
        JSONObject info = post("/xiaofang/live/index", "id", roomId).getJSONObject("data").getJSONObject("video_info");
        assertEquals("1", info.getString("status"));
        assertEquals("风景", info.getString("tag_name"));
        // Chat members are kept as the user id, a colon and a role; for a user u the anchor is u +
        // ":1" and a viewer u + ":0".
        waitFor("anchor in the chat room", () -> ChatServer.members(roomId).contains(me + ":1"));
        assertEquals("从记录仪实时分享", text(live.getWindow().getDecorView(), R.id.kai_live_zhibo_title));
    }

    /**
     * Declared to throw because addDataType throws the checked MalformedMimeTypeException.
     */
    private static IntentFilter pickFilter() throws Exception {
        IntentFilter f = new IntentFilter(Intent.ACTION_PICK);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("image/*");
        return f;
    }

    // ---------------------------------------------------------------- live in progress

    @Test
    public void liveScreenCountsViewersChatsSharesAndEndsWithConfirmation() throws Exception {
        MainActivity main = launcherInHotspotMode();
        String me = signIn(SquareTest.USER1);
        ZhiBoIng live = goLive(main, "直播进行中");
        String roomId = live.getRoomBean().getRoom_id();
        // The anchor must be in the chat room before viewers join, or the count below has no one
        // to update.
        waitFor("anchor joined", () -> ChatServer.members(roomId).contains(me + ":1"));

        // a viewer on another phone joins and says hello
        ChatClient viewer = chat("10002");
        // Role "0" joins as a viewer; the live screen should then show the one-viewer label.
        viewer.send("cmd", "join", "from", "10002", "room_id", roomId, "role", "0", "platform", "Android");
        TextView count = live.findViewById(R.id.zhibo_guankan_tv);
        waitFor("viewer count", () -> "1人观看".equals(count.getText().toString()));
        // A chat message in the same field layout the app uses, with empty head and to_name.
        viewer.send("cmd", "group_chat", "from", "10002", "room_id", roomId, "to", "0", "type", "1",
                "content", "主播好", "time", "2024-01-01 08:00:00", "platform", "Android", "name", "路上的风景",
                "head", "", "to_name", "", "role", "0");
        RecyclerView chatList = live.findViewById(R.id.comment_view).findViewById(R.id.comment_recycle);
        // Waits for one chat row and for its view holder to be bound, so the row was actually
        // drawn.
        waitFor("chat shown", () -> chatList.getAdapter() != null && chatList.getAdapter().getItemCount() == 1
                && chatList.findViewHolderForAdapterPosition(0) != null);

        // the anchor answers
        EditText input = live.findViewById(R.id.comment_view).findViewById(R.id.et_comment);
        input.setText("欢迎");
        live.findViewById(R.id.comment_view).findViewById(R.id.send).performClick();
        // The anchor's own message must reach the other phone marked with role "1".
        waitFor("anchor's chat reaches the viewer", () -> viewer.saw(o -> "欢迎".equals(o.optString("content"))
                && "1".equals(o.optString("role"))));
        // The list then holds two rows: the viewer's greeting and the anchor's own message.
        waitFor("own chat echoed", () -> chatList.getAdapter().getItemCount() == 2);

        // share
        live.findViewById(R.id.img_share).performClick();
        // Lets the share popup open before it is checked, then dismisses it so it does not stay on
        // top.
        idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        // back asks first; ending closes the room on the server and shows the end screen
        live.onBackPressed();
        // Back is handled with a confirmation dialog; the screen must still be open until it is
        // answered.
        idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(live.isFinishing());
        // Confirming ends the broadcast.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Ending both posts stopPlay and tells everyone in the chat room with a close action.
        waitFor("room closed", () -> AppServer.lastRequest("/xiaofang/live/stopPlay") != null
                && viewer.saw(o -> "close".equals(o.optString("action"))));
        assertEquals(roomId, last("/xiaofang/live/stopPlay").get("id"));
        // The push through the live view stops along with the room.
        assertFalse(RecorderFrag.mRtspVideo.isInLive());
        assertTrue(live.isFinishing());
        LiveEndActivity end = SquareTest.next(live, LiveEndActivity.class);
        // The end screen receives the same room as a serialized "bean" extra.
        assertEquals(roomId, ((RoomBean) end.getIntent().getSerializableExtra("bean")).getRoom_id());
        // The server now reports the room's status as "0".
        assertEquals("0", post("/xiaofang/live/status", "id", roomId).getJSONObject("data")
                .getJSONObject("data").getString("status"));
    }

    // ---------------------------------------------------------------- full screen while live

    @Test
    public void fullScreenWhileLiveKeepsThePushAndCounts() throws Exception {
        MainActivity main = launcherInHotspotMode();
        String me = signIn(SquareTest.USER1);
        ZhiBoIng live = goLive(main, "全屏直播");
        String roomId = live.getRoomBean().getRoom_id();
        waitFor("anchor joined", () -> ChatServer.members(roomId).contains(me + ":1"));
        // The full-screen button opens a separate screen with its own surface and counters.
        live.findViewById(R.id.zhibo_quanping).performClick();
        ZhiBoFullActivity full = SquareTest.next(live, ZhiBoFullActivity.class);
        surfaceShown(full.findViewById(R.id.full_surface));
        // Switching screens must not stop the live view or the push.
        assertTrue(RecorderFrag.mRtspVideo.isStart());
        assertTrue(RecorderFrag.mRtspVideo.isInLive());
        ChatClient viewer = chat("10003");
        viewer.send("cmd", "join", "from", "10003", "room_id", roomId, "role", "0", "platform", "Android");
        TextView count = full.findViewById(R.id.zhibo_guankan_tv);
        // The full screen shows the viewer count too, updated from the same chat room.
        waitFor("viewer count in full screen", () -> "1人观看".equals(count.getText().toString()));
        // The same button leaves full screen; the push still runs after it closes.
        full.findViewById(R.id.zhibo_quanping).performClick();
        assertTrue(full.isFinishing());
        assertTrue(RecorderFrag.mRtspVideo.isInLive());
    }

    // ---------------------------------------------------------------- watch a live room

    /** A live room broadcast from another phone: created on the server, its anchor on the chat server. */
    private String liveRoomOfAnotherPhone(ChatClient anchor, String anchorId, String title) throws Exception {
        // The room is created straight on the server with empty pub_url and mac, standing in for
        // another phone's broadcast.
        String roomId = post("/xiaofang/live/createRoom", "userid", anchorId, "title", title, "type", "0",
                "pub_url", "", "mac", "", "is_public", "1").getJSONObject("data").getString("room_id");
        // The other phone joins as anchor with role "1"; the helper waits until the server lists
        // it.
        anchor.send("cmd", "join", "from", anchorId, "room_id", roomId, "role", "1", "platform", "Android");
        waitFor("anchor joined", () -> ChatServer.members(roomId).contains(anchorId + ":1"));
        return roomId;
    }

    @Test
    public void watchingALiveRoomPlaysItsStreamChatsLikesAndRecordsTheVisit() throws Exception {
        ChatClient anchor = chat("10002");
        String roomId = liveRoomOfAnotherPhone(anchor, "10002", "另一台手机的直播");
        // The stream address comes from the room record, and only that address is made playable.
        String rtmp = post("/xiaofang/live/index", "id", roomId).getJSONObject("data").getJSONObject("video_info")
                .getJSONObject("url").getString("rtmp_url");
        playable(rtmp);
        String me = signIn(SquareTest.USER3);
        MainActivity main = SquareTest.squareTab();
        // Turns on the setting that lets the play screen play without Wi-Fi.
        com.melnetia.smallDvr.data.SpUtils.put(main, "iswifi", true); // the play screen's "play on mobile data" switch
        RecyclerView list = main.findViewById(R.id.comment_recycle);
        // The room is expected at adapter position 2 of the square; the test waits until that row
        // is bound and shows its title.
        waitFor("square", () -> list.findViewHolderForAdapterPosition(2) != null
                && "另一台手机的直播".equals(text(row(list, 2), R.id.zhibo_title)));
        row(list, 2).findViewById(R.id.pinglun).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Built through a controller rather than SquareTest.next, so the test can later pause,
        // stop and destroy it and check what leaving does.
        org.robolectric.android.controller.ActivityController<ZhiBoPlayVideoActivity> c =
                Robolectric.buildActivity(ZhiBoPlayVideoActivity.class, open).setup();
        ZhiBoPlayVideoActivity watch = c.get();

        // the stream plays, the viewer is in the chat room and the visit is recorded
        VideoView player = watch.findViewById(R.id.surface);
        waitFor("stream playing", player::isPlaying);
        waitFor("viewer joined", () -> ChatServer.members(roomId).contains(me + ":0"));
        // The anchor is told the room now has one viewer, as a get_numbers action with result "1".
        waitFor("anchor sees the viewer", () -> anchor.saw(o -> "get_numbers".equals(o.optString("action"))
                && "1".equals(o.optString("result"))));
        // Opening the room records the visit's start with the room id and the viewer's id.
        waitFor("visit recorded", () -> AppServer.lastRequest("/xiaofang/live/recodeFirst") != null);
        assertEquals(roomId, last("/xiaofang/live/recodeFirst").get("id"));
        assertEquals(me, last("/xiaofang/live/recodeFirst").get("userid"));
        TextView viewers = watch.findViewById(R.id.guankzn_iv);
        waitFor("count shown", () -> "1人观看".equals(viewers.getText().toString()));

        // chat both ways
        View chatView = watch.findViewById(R.id.zhi_bo_comment_view);
        ((EditText) chatView.findViewById(R.id.et_comment)).setText("路况怎么样");
        chatView.findViewById(R.id.send).performClick();
        // The viewer's message reaches the anchor from this user's id with role "0".
        waitFor("chat reaches the anchor", () -> anchor.saw(o -> "路况怎么样".equals(o.optString("content"))
                && me.equals(o.optString("from")) && "0".equals(o.optString("role"))));
        // The anchor replies to this user by id with role "1"; it becomes the second row.
        anchor.send("cmd", "group_chat", "from", "10002", "room_id", roomId, "to", me, "type", "1",
                "content", "很顺畅", "time", "2024-01-01 08:00:00", "platform", "Android", "name", "路上的风景",
                "head", "", "to_name", "老司机阿强", "role", "1");
        RecyclerView chatList = chatView.findViewById(R.id.comment_recycle);
        waitFor("anchor's chat shown", () -> chatList.getAdapter() != null && chatList.getAdapter().getItemCount() == 2);

        // like
        watch.findViewById(R.id.dianzan).performClick();
        // A like raises the label from nothing to "1", and the server's like_count agrees.
        waitFor("liked", () -> "1".equals(((TextView) watch.findViewById(R.id.dianzan_tv)).getText().toString()));
        assertEquals("1", post("/xiaofang/live/index", "userid", me, "id", roomId).getJSONObject("data")
                .getJSONObject("video_info").getString("like_count"));

        // leaving: out of the chat room, the visit's end recorded
        c.pause().stop().destroy();
        // Destroying the screen takes the viewer out of the chat room and records the visit's end.
        waitFor("left", () -> !ChatServer.members(roomId).contains(me + ":0")
                && AppServer.lastRequest("/xiaofang/live/recodeLast") != null);
        assertEquals(me, last("/xiaofang/live/recodeLast").get("userid"));
    }

    // ---------------------------------------------------------------- a recorded post and its photos

    @Test
    public void recordedPostTakesACommentAndAReplyAndTheSquareShowsTheCounts() throws Exception {
        // A recorded post, live_type "1", is created on the server; its room_id serves as the post
        // id.
        String post = post("/xiaofang/live/share", "userid", "10003", "live_type", "1", "title", "待评论的视频",
                "video_url", AppServer.baseUrl() + "/static/video1.mp4").getJSONObject("data").getString("room_id");
        // One comment from another user exists before the app opens the post, so the lists start
        // with one row.
        post("/xiaofang/live/addComment", "userid", "10003", "id", post, "comment", "欢迎评论");
        String video = post("/xiaofang/live/index", "id", post).getJSONObject("data").getJSONObject("video_info")
                .getString("video_url");
        playable(video);
        String me = signIn(SquareTest.USER2);
        MainActivity main = SquareTest.squareTab();
        com.melnetia.smallDvr.data.SpUtils.put(main, "iswifi", true); // the play screen's "play on mobile data" switch
        RecyclerView list = main.findViewById(R.id.comment_recycle);
        waitFor("square", () -> list.findViewHolderForAdapterPosition(2) != null
                && "待评论的视频".equals(text(row(list, 2), R.id.zhibo_title)));
        // The square row shows the single existing comment before anything is added.
        assertEquals("1", text(row(list, 2), R.id.pinglun_tv));
        row(list, 2).findViewById(R.id.pinglun).performClick();
        ZhiBoPlayVideoActivity watch = SquareTest.next(main, ZhiBoPlayVideoActivity.class);
        VideoView player = watch.findViewById(R.id.surface);
        waitFor("video playing", player::isPlaying);

        View comments = watch.findViewById(R.id.video_comment_view);
        RecyclerView rows = comments.findViewById(R.id.comment_recycle);
        // Waits for the existing comment row to be bound before typing.
        waitFor("comments", () -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null);
        EditText input = comments.findViewById(R.id.et_comment);

        // a comment
        input.setText("拍得真好");
        comments.findViewById(R.id.send).performClick();
        // The new comment adds a second row and goes out through addComment with this user's id.
        waitFor("comment sent", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals("拍得真好", last("/xiaofang/live/addComment").get("comment"));
        assertEquals(me, last("/xiaofang/live/addComment").get("userid"));

        // a reply: tap the other user's comment, write after the "对X说：" prefix
        View theirs = null;
        // Scrolls to each position so its holder is bound before reading it; a holder that is off
        // screen would be null and missed.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder h = rows.findViewHolderForAdapterPosition(i);
            if (h != null && "欢迎评论".equals(text(h.itemView, R.id.content))) theirs = h.itemView;
        }
        assertNotNull(theirs);
        theirs.performClick();
        // Tapping another user's comment fills the input with a prefix naming that commenter; text
        // typed after it becomes a reply.
        assertEquals("对老司机阿强说：", input.getText().toString());
        input.append("谢谢分享");
        comments.findViewById(R.id.send).performClick();
        // Replies go to feedComment rather than addComment, and the list grows to three rows.
        waitFor("reply sent", () -> AppServer.lastRequest("/xiaofang/live/feedComment") != null
                && rows.getAdapter().getItemCount() == 3);
        assertEquals("谢谢分享", last("/xiaofang/live/feedComment").get("comment"));
        // The first entry of comment_list is the newest comment; it carries the reply's text and
        // the nickname it answers.
        JSONObject newest = post("/xiaofang/live/index", "id", post).getJSONObject("data")
                .getJSONArray("comment_list").getJSONObject(0);
        assertEquals("谢谢分享", newest.getString("content"));
        assertEquals("老司机阿强", newest.getString("recomment_nickname"));
        assertEquals("3", ((TextView) watch.findViewById(R.id.pinglun_tv)).getText().toString());

        // like, then back on the square the row shows both counts
        watch.findViewById(R.id.dianzan).performClick();
        waitFor("liked", () -> "1".equals(((TextView) watch.findViewById(R.id.dianzan_tv)).getText().toString()));
        // Finishing the play screen returns to the square, whose row must pick up three comments
        // and one like.
        watch.finish();
        idle();
        waitFor("square counts", () -> "3".equals(text(row(list, 2), R.id.pinglun_tv))
                && "1".equals(text(row(list, 2), R.id.dianzan_tv)));
    }

    @Test
    public void photoPostOpensItsPhotos() throws Exception {
        String a = AppServer.baseUrl() + "/static/photo1.png", b = AppServer.baseUrl() + "/static/photo2.png";
        // live_type "2" makes this a photo post, shown on the square as a grid of its images.
        post("/xiaofang/live/share", "userid", "10003", "live_type", "2", "title", "两张照片",
                "imgs", "[\"" + a + "\",\"" + b + "\"]");
        MainActivity main = SquareTest.squareTab();
        RecyclerView list = main.findViewById(R.id.comment_recycle);
        waitFor("square", () -> list.findViewHolderForAdapterPosition(2) != null
                && "两张照片".equals(text(row(list, 2), R.id.zhibo_title)));
        RecyclerView grid = row(list, 2).findViewById(R.id.ph_gv);
        waitFor("photo grid", () -> grid.getChildCount() == 2);
        // Tapping the second photo opens the play screen for the post.
        grid.getChildAt(1).findViewById(R.id.gv_img).performClick();
        ZhiBoPlayVideoActivity watch = SquareTest.next(main, ZhiBoPlayVideoActivity.class);
        // Waits for the pager of photos to get its adapter before opening the full viewer.
        waitFor("photos", () -> ((android.support.v4.view.ViewPager) watch.findViewById(R.id.live_photo_vp)).getAdapter() != null);
        watch.findViewById(R.id.vp_iv).performClick();
        LiveVpPhotoActivity photos = SquareTest.next(watch, LiveVpPhotoActivity.class);
        // The viewer receives both URLs in their original order as the "mlist" extra, and its
        // pager has one page for each.
        assertEquals(java.util.Arrays.asList(a, b), photos.getIntent().getStringArrayListExtra("mlist"));
        assertEquals(2, ((android.support.v4.view.ViewPager) photos.findViewById(R.id.live_vp)).getAdapter().getCount());
    }

    // ---------------------------------------------------------------- report a room

    @Test
    public void reportingARoomReachesTheServer() throws Exception {
        ChatClient anchor = chat("10002");
        String roomId = liveRoomOfAnotherPhone(anchor, "10002", "被举报的直播");
        String me = signIn(SquareTest.USER1);
        MainActivity main = SquareTest.squareTab();
        RecyclerView list = main.findViewById(R.id.comment_recycle);
        waitFor("square", () -> list.findViewHolderForAdapterPosition(2) != null
                && "被举报的直播".equals(text(row(list, 2), R.id.zhibo_title)));
        row(list, 2).findViewById(R.id.pinglun).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Built through a controller so the screen can be destroyed at the end and the chat room
        // left.
        org.robolectric.android.controller.ActivityController<ZhiBoPlayVideoActivity> c =
                Robolectric.buildActivity(ZhiBoPlayVideoActivity.class, open).setup();
        ZhiBoPlayVideoActivity watch = c.get();
        watch.findViewById(R.id.iv_report).performClick();
        ReportActivity report = SquareTest.next(watch, ReportActivity.class);
        // The illegal-content choice is sent as type "1", with the typed text and phone number.
        report.findViewById(R.id.illegal).performClick();
        ((EditText) report.findViewById(R.id.etPSFContent)).setText("直播内容涉及违法行为");
        ((EditText) report.findViewById(R.id.phone_num)).setText("13912345678");
        report.findViewById(R.id.tvPSFSubmit).performClick();
        // After submitting, the report request reaches the server and a dialog is shown.
        waitFor("report sent", () -> AppServer.lastRequest("/Xiaofang/LiveCentre/report") != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        java.util.Map<String, String> sent = last("/Xiaofang/LiveCentre/report");
        assertEquals(roomId, sent.get("room_id"));
        assertEquals("1", sent.get("type"));
        assertEquals("13912345678", sent.get("mobile"));
        assertEquals("直播内容涉及违法行为", sent.get("content"));
        assertNotNull(me);
        // Destroying the play screen must take this viewer out of the reported room's chat.
        c.pause().stop().destroy();
        waitFor("left the room", () -> !ChatServer.members(roomId).contains(me + ":0"));
    }
}
