/*
 * Robolectric tests for the app's file screens: the cam's lists read over its Wi-Fi, the phone's
 * own files, trimming, sharing and the error paths. A DeviceStandIn answers as the cam with a
 * fixed card of photos and videos, and AppServer answers the app's server calls. Each test
 * launches the app, opens the screens it needs by clicking and by building the activities from the
 * Intents the app starts, then reads list rows as the text of their views. rows() measures and
 * lays out a RecyclerView at 480x4000 so every row is bound; itemAt() relies on that layout to
 * reach a view holder. Phone files are written to the app's folders with media metadata registered
 * on Robolectric's shadows, so thumbnails, durations and frames can be read back.
 */
package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melnetia.smallDvr.StandIns.idle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.media.MediaFormat;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.melnetia.smallDvr.activity.MusicActivity;
import com.melnetia.smallDvr.activity.map.SearchMusicDialog;
import com.melnetia.smallDvr.activity.recorder.SetVideoCoverActivity;
import com.melnetia.smallDvr.activity.recorder.SharePhotoActivity;
import com.melnetia.smallDvr.activity.recorder.ShareVideoActivity;
import com.melnetia.smallDvr.activity.recorder.TrimActivity;
import com.melnetia.smallDvr.login.LoginActivity;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.widget.HorizontalLayout;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Map;

import standin.server.AppServer;

import com.melnetia.smallDvr.activity.recorder.MstarFileActivity;
import com.melnetia.smallDvr.frag.MstarUrgentFragment;
import com.melnetia.smallDvr.frag.MstarVideoFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.melnetia.smallDvr.activity.recorder.LocalFileManageActivity;
import com.melnetia.smallDvr.activity.map.HotspotDialog;
import com.melnetia.smallDvr.frag.LocalFileFragment;
import com.melnetia.smallDvr.frag.PictureFragment;
import com.melnetia.smallDvr.frag.TrimVideoFragment;
import com.melnetia.smallDvr.frag.UrgentFragment;
import com.melnetia.smallDvr.frag.VideoFragment;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.dueeeke.videoplayer.player.VideoView;
import com.melnetia.smallDvr.activity.live.LiveVpPhotoActivity;
import com.melnetia.smallDvr.utils.video.FullScreenActivity;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.melnetia.smallDvr.activity.recorder.DvrFileManageActivity;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.frag.DvrPhotoFragment;
import com.melnetia.smallDvr.frag.DvrUrgentFragment;
import com.melnetia.smallDvr.frag.DvrVideoFragment;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okserver.OkDownload;
import com.melnetia.smallDvr.order.GPDvrMsg;
import com.melnetia.smallDvr.socket.AppData;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnetia.smallDvr.activity.recorder.DvrFileActivity;
import com.melnetia.smallDvr.frag.RecorderFrag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * The cam of the current test; set by launchOnCam or by tests that preset settings before
     * launch.
     */
    private DeviceStandIn cam;
    /**
     * Kept so a test can pause and resume the cam file screen later and see its lists reloaded.
     */
    private ActivityController<DvrFileActivity> filesScreen;

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    /**
     * Runs the main looper, then checks done every 50 ms with the looper run in between; it fails
     * after 8000 ms and adds every request the cam got to the message.
     */
    private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // A wall-clock limit, since the cam and the app's network work run on real threads.
        long end = System.currentTimeMillis() + 8000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The request log in the message shows how far the app got with the cam.
                throw new AssertionError("timed out waiting for " + what + "; cam got " + DeviceStandIn.requests());
            }
            Thread.sleep(50);
            // idle() after each sleep delivers results that other threads posted to the main
            // looper.
            idle();
        }
    }

    /** The next started activity of this class (others started on the way, e.g. the guide, are skipped). */
    private static Intent started(Activity from, Class<?> target) throws InterruptedException {
        // Unlike waitFor, the 8 s limit is checked only while nothing is queued, so a long run of
        // other intents is drained without waiting.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            idle();
            // Reads the application's queue of started activities, so a screen started by any
            // activity or by the application is seen.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A matching intent is returned at once; others are consumed and dropped.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                return i;
            }
            // Sleeps only when the queue is empty; with intents of other classes left, it loops
            // straight on to the next one.
            if (i == null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("not started: " + target.getSimpleName());
                }
                Thread.sleep(50);
            }
        }
    }

    /**
     * Joins the text of every TextView under v in depth-first order, each followed by |; a date
     * header row gives for example 2018_12_04|.
     */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // A TextView's text is added before its children are visited.
        if (v instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) v).getText()).append('|');
        }
        // A view that is not a ViewGroup has no children to visit.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                sb.append(texts(g.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * setup() runs the activity through create, start, resume and visible; the controller is
     * returned so a caller can drive its lifecycle later.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Launches the app without an Intent, as from the launcher.
     */
    private MainActivity launch() {
        return open(MainActivity.class, null).get();
    }

    /** The launcher on the cam's Wi-Fi, connected. */
    private MainActivity launchOnCam(String model, String ssid) throws Exception {
        // A new device is made on every call, unlike launchOnCamWifi in DeviceControlTest.
        cam = StandIns.device(model);
        StandIns.joinWifi(ssid);
        MainActivity main = launch();
        // Connected means RecorderFrag.isConnectWifi is set and the cam has seen the last request
        // of the connect chain: ParkingDet for MSTAR, cmd=8006 otherwise.
        waitFor("connected", () -> RecorderFrag.isConnectWifi && !cam.requests(cam.isMstar() ? "ParkingDet" : "cmd=8006").isEmpty());
        // A short pause and idle() let replies still in flight reach the tab before the test goes
        // on.
        Thread.sleep(100);
        idle();
        return main;
    }

    /** The rows a list shows (texts of each bound child, in order). */
    private static List<String> rows(RecyclerView rv) {
        // Robolectric does not lay views out on its own; an exact 480x4000 pass makes the
        // RecyclerView bind enough rows for the lists here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // After layout, getChildCount is the number of bound rows, in adapter order from the top.
        rv.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        // Each row's texts become one entry, such as 09:30:15| for a file row under its date
        // header.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(texts(rv.getChildAt(i)));
        }
        return out;
    }

    /**
     * Every list page in these tests holds its list under the id recyclerView.
     */
    private static RecyclerView listOf(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Returns the first fragment of the given class among the activity's fragments, and fails if
     * none is attached.
     */
    private static <T extends Fragment> T page(AppCompatActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Laying the list out first makes sure the view holder for position exists.
     */
    private static View itemAt(RecyclerView rv, int position) {
        rows(rv);
        // position counts header rows too: in the video list 0 is the 2018_12_04 header and 1 the
        // newest video.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The cam's file list as the recorder tab opens it (recording is stopped first). */
    private DvrFileActivity openDvrFiles(MainActivity main) throws Exception {
        // recorder_file makes the app stop the cam's recording and then start DvrFileActivity.
        main.findViewById(R.id.recorder_file).performClick();
        Intent intent = started(main, DvrFileActivity.class);
        // The controller is kept in filesScreen for the later pause and resume.
        filesScreen = open(DvrFileActivity.class, intent);
        DvrFileActivity files = filesScreen.get();
        // The screen has loaded once its fragment manager holds its pages.
        waitFor("pages", () -> files.getSupportFragmentManager().getFragments().size() > 0);
        return files;
    }

    @Test
    public void novatekFileListGroupedByDateWithThumbnails() throws Exception {
        // The SSID is given with quotes, as Android reports an SSID it is connected to.
        MainActivity main = launchOnCam("novatek", "\"xiaofangd_standin\"");
        DvrFileActivity files = openDvrFiles(main);
        // The first cmd=2001 request has par=0, the stop sent before the list is read.
        assertEquals("0", cam.requests("cmd=2001").get(0).param("par"));
        // 3015 is the command that reads the cam's file list.
        assertTrue(cam.commands().contains(3015));

        // Photos are grouped under date headers, newest day first and newest file first within a
        // day.
        assertEquals(Arrays.asList("2018_12_04|", "09:30:15|", "2018_12_03|", "10:10:15|"),
                rows(listOf(page(files, DvrPhotoFragment.class))));
        // Photo thumbnails are saved in the temp folder as the cam file's name with .png appended.
        waitFor("photo thumbnails", () -> new File(FileHelper.TEMP_FOLDER_PATH + "2018_1204_093015_002.JPG.png").exists()
                && new File(FileHelper.TEMP_FOLDER_PATH + "2018_1203_101015_001.JPG.png").exists());
        // The thumbnail comes from the cam with custom=1&cmd=4001 added to the file's path.
        assertNotNull(cam.awaitRequest("/CARDV/PHOTO/2018_1204_093015_002.JPG?custom=1&cmd=4001", 10));

        // video_tv switches to the video page; idle() lets it bind.
        files.findViewById(R.id.video_tv).performClick();
        idle();
        assertEquals(Arrays.asList("2018_12_04|", "09:30:00|", "2018_12_03|", "10:11:10|", "10:10:10|"),
                rows(listOf(page(files, DvrVideoFragment.class))));
        files.findViewById(R.id.urg_tv).performClick();
        idle();
        // The urgent page lists the files in the cam's RO folder.
        assertEquals(Arrays.asList("2018_12_03|", "10:12:10|"), rows(listOf(page(files, DvrUrgentFragment.class))));
        // Video thumbnails are asked for in the same way as photo thumbnails, on the file's RO
        // path.
        assertNotNull(cam.awaitRequest("/CARDV/MOVIE/RO/2018_1203_101210_004.MOV?custom=1&cmd=4001", 3000));
    }

    @Test
    public void collisionDialogOpensTheUrgentTab() throws Exception {
        // The device is built first so the 8008 setting is in place when the app connects.
        cam = StandIns.device("novatek");
        // With 8008 set to 1 the app shows its collision dialog after connecting.
        cam.putSetting("8008", "1");
        StandIns.joinWifi("\"xiaofangd_standin\"");
        MainActivity main = launch();
        // The dialog is matched by its utils_tips_right button, to tell it from other dialogs that
        // may show first.
        waitFor("collision dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.utils_tips_right) != null);
        Dialog collision = ShadowDialog.getLatestDialog();
        // While the dialog shows, the app sends cmd=8009&par=0 to the cam.
        assertNotNull(cam.awaitRequest("cmd=8009&par=0", 3000));
        // The right button opens the cam's file screen on the urgent page.
        collision.findViewById(R.id.utils_tips_right).performClick();
        Intent intent = started(main, DvrFileActivity.class);
        // The isUrgent extra tells the file screen to open its urgent page.
        assertTrue(intent.getBooleanExtra("isUrgent", false));
        DvrFileActivity files = open(DvrFileActivity.class, intent).get();
        waitFor("pages", () -> files.getSupportFragmentManager().getFragments().size() > 0);
        // Page index 2 of the pager is the urgent page.
        assertEquals(2, ((ViewPager) files.findViewById(R.id.dvr_viewpager)).getCurrentItem());
        assertEquals(Arrays.asList("2018_12_03|", "10:12:10|"), rows(listOf(page(files, DvrUrgentFragment.class))));
    }

    @Test
    public void manageCamFilesDeletesAndLocksOnTheCam() throws Exception {
        MainActivity main = launchOnCam("novatek", "\"xiaofangd_standin\"");
        DvrFileActivity files = openDvrFiles(main);
        files.findViewById(R.id.video_tv).performClick();
        idle();
        RecyclerView videos = listOf(page(files, DvrVideoFragment.class));
        // long-press the newest video: the manage screen opens with it selected
        itemAt(videos, 1).findViewById(R.id.image_view).performLongClick();
        // The long press starts the manage screen with dvr_type dvr_video and the pressed row
        // selected.
        Intent intent = started(files, DvrFileManageActivity.class);
        // dvr_type tells the manage screen which cam list it works on.
        assertEquals("dvr_video", intent.getStringExtra("dvr_type"));
        DvrFileManageActivity manage = open(DvrFileManageActivity.class, intent).get();
        TextView title = manage.findViewById(R.id.tv_base_title);
        // The title counts the selected files, one after the long press.
        assertEquals("已选择1个", title.getText().toString());

        manage.findViewById(R.id.file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.utils_tips_left).performClick();
        // The newest video's path on the cam's card; it must disappear after the delete.
        File deleted = new File(cam.cardRoot(), "CARDV/MOVIE/2018_1204_093000_003.MOV");
        waitFor("deleted on the cam", () -> !deleted.exists());
        // The delete command's str parameter is the file's path on the card in backslash form
        // under A:.
        assertEquals("A:\\CARDV\\MOVIE\\2018_1204_093000_003.MOV", cam.requests("cmd=4003").get(0).param("str"));
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        // With its only video gone, the 2018_12_04 header is gone too, leaving one day with two
        // videos.
        waitFor("row gone", () -> rows(list).equals(Arrays.asList("2018_12_03|", "10:11:10|", "10:10:10|")));

        // lock the newest remaining video: it moves into the cam's RO folder and the urgent list
        itemAt(list, 1).findViewById(R.id.image_view).performClick();
        // The tap on the new row 1 selects it, so one file is selected again.
        assertEquals("已选择1个", title.getText().toString());
        manage.findViewById(R.id.file_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.utils_tips_left).performClick();
        // Locking on the cam moves the file into CARDV/MOVIE/RO.
        File locked = new File(cam.cardRoot(), "CARDV/MOVIE/RO/2018_1203_101110_002.MOV");
        waitFor("locked on the cam", locked::exists);
        // The locked video leaves the normal list, which now has one header and one video.
        waitFor("row gone", () -> rows(list).equals(Arrays.asList("2018_12_03|", "10:10:10|")));
        // AppData's list of RO videos now holds the locked file, which is what the urgent page
        // shows.
        assertTrue(AppData.getInstanse().getSearchDvrFile().getmDvrRoVideoFileList().stream()
                .anyMatch(f -> "2018_1203_101110_002.MOV".equals(f.getName())));

        // back on the list, the video tab shows what is left
        manage.finish();
        // Pausing and resuming the file screen makes its video page reload from the shared list.
        filesScreen.pause().resume();
        // videos is the list from before the manage screen was opened; after the resume it shows
        // what is left.
        assertEquals(Arrays.asList("2018_12_03|", "10:10:10|"), rows(videos));
    }

    /** The manage screen of the cam's videos, opened by a long press on the row at this position. */
    private DvrFileManageActivity manageCamVideos(int position) throws Exception {
        // Opens the cam's video list and long-presses the row at position, so that row is selected
        // when the manage screen opens.
        MainActivity main = launchOnCam("novatek", "\"xiaofangd_standin\"");
        DvrFileActivity files = openDvrFiles(main);
        files.findViewById(R.id.video_tv).performClick();
        idle();
        RecyclerView videos = listOf(page(files, DvrVideoFragment.class));
        // Position 1 is the newest video, 09:30:00; position 4 is the oldest, 10:10:10.
        itemAt(videos, position).findViewById(R.id.image_view).performLongClick();
        return open(DvrFileManageActivity.class, started(files, DvrFileManageActivity.class)).get();
    }

    @Test
    public void downloadQueueShowsProgressThenTheFileLandsInThePhonesFolder() throws Exception {
        DvrFileManageActivity manage = manageCamVideos(1);
        RecyclerView list = manage.findViewById(R.id.recyclerView);
        // A second file is selected, so two downloads are queued.
        itemAt(list, 4).findViewById(R.id.image_view).performClick(); // and the oldest one
        manage.findViewById(R.id.file_download).performClick();
        // The download button shows a PopupWindow holding the download queue.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView queue = popup.getContentView().findViewById(R.id.rv_download);
        assertEquals(View.VISIBLE, queue.getVisibility());
        // Each selected file becomes one entry in OkGo's DownloadManager.
        assertEquals(2, DownloadManager.getInstance().getAll().size());
        List<String> queued = rows(queue); // the rows show, each starts its download
        assertEquals(2, queued.size());
        // A queue row begins with the file's name.
        assertTrue(queued.get(0), queued.get(0).startsWith("2018_1204_093000_003.MOV|"));
        View row = queue.getChildAt(0);

        // Downloads land in the phone's video folder under the cam file's name.
        File newest = new File(FileHelper.VIDEO_FOLDER_PATH, "2018_1204_093000_003.MOV");
        File oldest = new File(FileHelper.VIDEO_FOLDER_PATH, "2018_1203_101010_001.MOV");
        // Each file is downloaded under a .temp name and renamed when done, so the wait is for the
        // final names.
        waitFor("downloads renamed", () -> newest.exists() && oldest.exists());
        assertArrayEquals(Files.readAllBytes(new File(cam.cardRoot(), "CARDV/MOVIE/2018_1204_093000_003.MOV").toPath()),
                Files.readAllBytes(newest.toPath()));
        // The .temp file is gone once the download is renamed.
        assertFalse(new File(FileHelper.VIDEO_FOLDER_PATH, "2018_1204_093000_003.temp").exists());
        assertNotNull(cam.awaitRequest("/CARDV/MOVIE/2018_1203_101010_001.MOV", 10));
        // The progress bar reads 10000 when the download is complete; the percent text then starts
        // with 100.
        waitFor("progress shown", () -> ((ProgressBar) row.findViewById(R.id.pb_down)).getProgress() == 10000);
        assertTrue(((TextView) row.findViewById(R.id.tv_percent)).getText().toString().startsWith("100"));
        // A finished download leaves the DownloadManager, and the popup then shows tv_nofile.
        waitFor("queue empty", () -> DownloadManager.getInstance().getAll().isEmpty()
                && popup.getContentView().findViewById(R.id.tv_nofile).getVisibility() == View.VISIBLE);

        // already on the phone: nothing is queued again
        manage.findViewById(R.id.file_download).performClick();
        idle();
        // Files already in the phone's folder are not queued again; a toast says so instead.
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());
        assertEquals("这些文件已下载过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void camVideoPlaysAndCamPhotoOpensInTheViewer() throws Exception {
        // The media info provider gives every source a 5000 ms length, so the player's duration
        // can be asserted.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        MainActivity main = launchOnCam("novatek", "\"xiaofangd_standin\"");
        DvrFileActivity files = openDvrFiles(main);
        RecyclerView photos = listOf(page(files, DvrPhotoFragment.class));
        // Photo row 3 is the 10:10:15 photo, under the 2018_12_03 header.
        itemAt(photos, 3).findViewById(R.id.image_view).performClick();
        Intent photo = started(files, LiveVpPhotoActivity.class);
        String base = "http://" + StandIns.HOST + "/";
        // mlist holds only the photos, without headers, newest first, as URLs on the cam's host.
        assertEquals(Arrays.asList(base + "CARDV/PHOTO/2018_1204_093015_002.JPG", base + "CARDV/PHOTO/2018_1203_101015_001.JPG"),
                photo.getStringArrayListExtra("mlist"));
        // The tapped photo is index 1 in mlist, so the viewer shows 2/2.
        assertEquals(1, photo.getIntExtra("pos", -1));
        LiveVpPhotoActivity viewer = open(LiveVpPhotoActivity.class, photo).get();
        // live_vp_num shows the 1-based index over the count.
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.live_vp_num)).getText().toString());
        assertNotNull("the viewer loads the photo from the cam",
                cam.awaitRequest("/CARDV/PHOTO/2018_1203_101015_001.JPG", 3000));

        files.findViewById(R.id.video_tv).performClick();
        idle();
        RecyclerView videos = listOf(page(files, DvrVideoFragment.class));
        // Video row 3 is 10:11:10, the 2018_1203_101110_002.MOV file.
        itemAt(videos, 3).findViewById(R.id.image_view).performClick();
        Intent play = started(files, FullScreenActivity.class);
        FullScreenActivity player = open(FullScreenActivity.class, play).get();
        // full_name shows the file name of the video playing.
        assertEquals("2018_1203_101110_002.MOV", ((TextView) player.findViewById(R.id.full_name)).getText().toString());
        VideoView video = player.findViewById(R.id.full_video);
        waitFor("playing", video::isPlaying);
        // The duration comes from the media info provider set at the start of the test.
        assertEquals(5000, video.getDuration());
        // full_next moves to the next older video in the list, 2018_1203_101010_001.MOV.
        player.findViewById(R.id.full_next).performClick();
        assertEquals("2018_1203_101010_001.MOV", ((TextView) player.findViewById(R.id.full_name)).getText().toString());
    }

    // ------------------------------------------------------------------ the phone's files

    /** A small picture file, as a snapshot or a download leaves it. */
    static File picture(String folder, String name) throws IOException {
        File f = new File(folder, name);
        f.getParentFile().mkdirs();
        // A 16x9 blue bitmap, so the file is a picture the app can decode.
        Bitmap b = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The format follows the name: .png gives PNG, anything else JPEG at quality 90.
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** A video file as a download or a trim leaves it; the host's media framework knows its length and first frame. */
    static File video(String folder, String name, int seconds) throws IOException {
        File f = new File(folder, name);
        f.getParentFile().mkdirs();
        // The file holds only text; its metadata and frames are registered on the retriever shadow
        // below, keyed by the same path.
        Files.write(f.toPath(), ("sample video " + name).getBytes());
        // Duration is in ms: 60 seconds gives 60000.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(seconds * 1000));
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "18");
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        // Frames at -1, 0 and 1000 µs and at half the length in µs, such as 30,000,000 µs for 60
        // seconds, so those getFrameAtTime calls return a bitmap.
        for (long t : new long[]{-1, 0, 1000, seconds * 1000L * 1000 / 2}) {
            ShadowMediaMetadataRetriever.addFrame(f.getPath(), t, frame);
        }
        // One frame per whole second in µs, so a 6-second clip has frames at 1,000,000 up to
        // 6,000,000.
        for (int i = 1; i <= seconds; i++) {
            ShadowMediaMetadataRetriever.addFrame(f.getPath(), i * 1000L * 1000, frame);
        }
        return f;
    }

    /**
     * Snapshot names: SNAP1 and SNAP2 are on 2018_12_05, SNAP3 on 2018_12_06 and so the newest.
     */
    private static final String SNAP1 = "2018_1205_080000_0011.png";
    private static final String SNAP2 = "2018_1205_080500_0012.png";
    private static final String SNAP3 = "2018_1206_090000_0011.png";
    /**
     * VIDEO1 and VIDEO2 share their names with cam videos, which matters when a cam download would
     * land on them.
     */
    private static final String VIDEO1 = "2018_1203_101010_001.MOV";
    private static final String VIDEO2 = "2018_1204_093000_003.MOV";
    /**
     * Goes into the RO folder, so it shows on the urgent page.
     */
    private static final String LOCKED = "2018_1203_101210_004.MOV";
    /**
     * Goes into the trim folder, so it shows on the share page.
     */
    private static final String TRIMMED = "2018_1207_120000_003.mp4";

    /**
     * Fills the phone with three snapshots, two 60-second videos, one locked video and one
     * 10-second trimmed clip.
     */
    private void phoneFiles() throws IOException {
        picture(FileHelper.PHOTO_VIDEO_PATH, SNAP1);
        picture(FileHelper.PHOTO_VIDEO_PATH, SNAP2);
        picture(FileHelper.PHOTO_VIDEO_PATH, SNAP3);
        video(FileHelper.VIDEO_FOLDER_PATH, VIDEO1, 60);
        video(FileHelper.VIDEO_FOLDER_PATH, VIDEO2, 60);
        video(FileHelper.RO_FOLDER_PATH, LOCKED, 60);
        // The trimmed clip is 10 seconds, so its metadata has frames for seconds 1 to 10.
        video(FileHelper.TRIM_VIDEO_PATH, TRIMMED, 10);
    }

    /**
     * tab_file shows LocalFileFragment in the main activity; the loop finds it among the attached
     * fragments.
     */
    private LocalFileFragment filesTab(MainActivity main) {
        main.findViewById(R.id.tab_file).performClick();
        idle();
        // The loop takes the first LocalFileFragment; fails below if the tab did not attach one.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalFileFragment) {
                return (LocalFileFragment) f;
            }
        }
        throw new AssertionError("no files tab");
    }

    /**
     * Looks among the parent's child fragments, where the files tab keeps its pages.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void filesTabListsThePhonesFilesByDateWithThumbnailsAndOpensThem() throws Exception {
        phoneFiles();
        // Every media source reports 60000 ms, the length of the phone's videos.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = launch();
        LocalFileFragment tab = filesTab(main);
        RecyclerView pictures = listOf(child(tab, PictureFragment.class));
        // The phone's snapshots are grouped by day, newest first: one on 2018_12_06, two on
        // 2018_12_05.
        assertEquals(Arrays.asList("2018_12_06|", "09:00:00|", "2018_12_05|", "08:05:00|", "08:00:00|"), rows(pictures));

        // Row 4 is 08:00:00, SNAP1, the oldest picture.
        itemAt(pictures, 4).findViewById(R.id.image_view).performClick();
        Intent photo = started(main, LiveVpPhotoActivity.class);
        // pos counts only pictures: SNAP1 is third of three, index 2.
        assertEquals(2, photo.getIntExtra("pos", -1));
        // mlist holds plain file paths on the phone, not URLs.
        assertEquals(new File(FileHelper.PHOTO_VIDEO_PATH, SNAP1).getPath(), photo.getStringArrayListExtra("mlist").get(2));
        LiveVpPhotoActivity viewer = open(LiveVpPhotoActivity.class, photo).get();
        // The viewer shows 3/3 for index 2 of three.
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.live_vp_num)).getText().toString());

        tab.getView().findViewById(R.id.video_tv).performClick();
        idle();
        RecyclerView videos = listOf(child(tab, VideoFragment.class));
        assertEquals(Arrays.asList("2018_12_04|", "09:30:00|", "2018_12_03|", "10:10:10|"), rows(videos));
        // A video's thumbnail is saved next to it with .png in place of its extension.
        File thumb = new File(FileHelper.VIDEO_FOLDER_PATH, "2018_1204_093000_003.png");
        waitFor("video thumbnail", thumb::exists);

        // Row 3 is VIDEO1, under the 2018_12_03 header.
        itemAt(videos, 3).findViewById(R.id.image_view).performClick();
        Intent play = started(main, FullScreenActivity.class);
        FullScreenActivity player = open(FullScreenActivity.class, play).get();
        assertEquals(VIDEO1, ((TextView) player.findViewById(R.id.full_name)).getText().toString());
        waitFor("playing", ((VideoView) player.findViewById(R.id.full_video))::isPlaying);
        assertEquals("file://" + new File(FileHelper.VIDEO_FOLDER_PATH, VIDEO1).getPath(),
                play.getStringArrayListExtra("urls").get(1));

        tab.getView().findViewById(R.id.urgent_tv).performClick();
        idle();
        // The urgent page lists only the locked video from the RO folder.
        assertEquals(Arrays.asList("2018_12_03|", "10:12:10|"), rows(listOf(child(tab, UrgentFragment.class))));
        tab.getView().findViewById(R.id.share_tv).performClick();
        idle();
        // The share page lists the trimmed clip from the trim folder.
        assertEquals(Arrays.asList("2018_12_07|", "12:00:00|"), rows(listOf(child(tab, TrimVideoFragment.class))));
    }

    @Test
    public void manageLocalFilesDeletesTheFileAndItsThumbnail() throws Exception {
        phoneFiles();
        // A thumbnail made ahead for VIDEO2, so the delete must remove it with the video.
        File thumb = picture(FileHelper.VIDEO_FOLDER_PATH, "2018_1204_093000_003.png");
        MainActivity main = launch();
        LocalFileFragment tab = filesTab(main);
        tab.getView().findViewById(R.id.video_tv).performClick();
        idle();
        RecyclerView videos = listOf(child(tab, VideoFragment.class));
        // Row 1 is VIDEO2, the newest video.
        itemAt(videos, 1).findViewById(R.id.image_view).performLongClick();
        Intent intent = started(main, LocalFileManageActivity.class);
        assertEquals("LOCAL_VIDEO", intent.getStringExtra("LOCAL_TYPE"));
        LocalFileManageActivity manage = open(LocalFileManageActivity.class, intent).get();
        // The title counts the selected files after the long press.
        assertEquals("已选择1个", ((TextView) manage.findViewById(R.id.tv_base_title)).getText().toString());

        manage.findViewById(R.id.file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.utils_tips_left).performClick();
        idle();
        // The selected video is deleted from the phone, along with its thumbnail below.
        assertFalse(new File(FileHelper.VIDEO_FOLDER_PATH, VIDEO2).exists());
        // The thumbnail is removed together with the video it belongs to.
        assertFalse(thumb.exists());
        assertTrue(new File(FileHelper.VIDEO_FOLDER_PATH, VIDEO1).exists());
        assertEquals(Arrays.asList("2018_12_03|", "10:10:10|"), rows(manage.findViewById(R.id.recyclerView)));
        // With nothing left selected, the title goes back to its plain text.
        assertEquals("文件管理", ((TextView) manage.findViewById(R.id.tv_base_title)).getText().toString());
    }

    @Test
    public void sharingOnTheCamsWifiPromptsForTheHotspot() throws Exception {
        phoneFiles();
        MainActivity main = launchOnCam("novatek", "\"xiaofangd_standin\"");
        LocalFileFragment tab = filesTab(main);
        RecyclerView pictures = listOf(child(tab, PictureFragment.class));
        itemAt(pictures, 1).findViewById(R.id.image_view).performLongClick();
        LocalFileManageActivity manage = open(LocalFileManageActivity.class, started(main, LocalFileManageActivity.class)).get();
        manage.findViewById(R.id.file_share).performClick();
        idle();
        // The share button shows share_iv while the prompt dialog is up.
        assertTrue(manage.findViewById(R.id.share_iv).isShown());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // On the cam's Wi-Fi a share needs the internet; the prompt's right button agrees to
        // switch to the hotspot.
        prompt.findViewById(R.id.utils_tips_right).performClick();
        idle();
        assertTrue(manage.isFinishing());
        // The manage screen closes and the recorder tab opens its HotspotDialog.
        assertTrue("the recorder asks for the hotspot", ShadowDialog.getLatestDialog() instanceof HotspotDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mstarFileListPagesDeletesLocksAndLeavesPlayback() throws Exception {
        MainActivity main = launchOnCam("mstar", "\"xiaofangq_standin\"");
        main.findViewById(R.id.recorder_file).performClick();
        Intent intent = started(main, MstarFileActivity.class);
        // The first Setting request sent while opening the MSTAR file screen has value enter.
        assertEquals("enter", cam.requests("property=Setting&value=").get(0).param("value"));
        MstarFileActivity files = open(MstarFileActivity.class, intent).get();
        MstarVideoFragment page = page(files, MstarVideoFragment.class);
        RecyclerView videos = page.getView().findViewById(R.id.mstar_recycle);
        // The rows come in after the list replies, so the wait is for all five rows.
        waitFor("videos", () -> rows(videos).size() == 5);
        assertEquals(Arrays.asList("2018_12_04|", "09:30:00|", "2018_12_03|", "10:11:10|", "10:10:10|"), rows(videos));
        // The first page of the Normal folder is asked from index 0.
        assertEquals("0", cam.requests("action=dir&property=Normal").get(0).param("from"));
        // MSTAR thumbnails are saved in the temp folder under a name built from the file's date
        // and time, with .png added.
        waitFor("thumbnails", () -> new File(FileHelper.TEMP_FOLDER_PATH + "2018_1204_093000F.MP4.png").exists());
        // The thumbnail comes from the cam's /thumb path for that file.
        assertNotNull(cam.awaitRequest("/thumb/Normal/F/FILE181204-093000F.MP4", 10));

        // the next page is asked from where the list ends
        ((SmartRefreshLayout) page.getView().findViewById(R.id.file_refreshLayout)).autoLoadmore();
        // The first page held three files, so the next page is asked with from=3.
        assertNotNull(cam.awaitRequest("action=dir&property=Normal&format=mp4&from=3", 3000));
        idle();

        // the urgent page, opened once
        files.findViewById(R.id.urg_tv).performClick();
        // The urgent page is attached after urg_tv; its views are kept for the refresh near the
        // end.
        MstarUrgentFragment urgentPage = page(files, MstarUrgentFragment.class);
        RecyclerView events = urgentPage.getView().findViewById(R.id.mstar_recycle);
        SmartRefreshLayout urgent = urgentPage.getView().findViewById(R.id.file_refreshLayout);
        // The urgent page shows the one event file on the card.
        waitFor("urgent files", () -> rows(events).equals(Arrays.asList("2018_12_03|", "10:12:10|")));
        // Back to the video page for the select-mode steps.
        files.findViewById(R.id.video_tv).performClick();

        // long press: select mode; delete it on the cam
        itemAt(videos, 1).findViewById(R.id.image_view).performLongClick();
        TextView title = files.findViewById(R.id.tv_base_title);
        // A long press on the MSTAR list enters select mode in the file screen itself, with one
        // file selected.
        assertEquals("已选择1个", title.getText().toString());
        files.findViewById(R.id.file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.utils_tips_left).performClick();
        // The newest video's path on the card; it must disappear after the delete.
        File deleted = new File(cam.cardRoot(), "Normal/F/FILE181204-093000F.MP4");
        waitFor("deleted on the cam", () -> !deleted.exists());
        waitFor("row gone", () -> rows(videos).equals(Arrays.asList("2018_12_03|", "10:11:10|", "10:10:10|")));

        // lock one: the cam moves it to its event folder
        itemAt(videos, 1).findViewById(R.id.image_view).performClick();
        files.findViewById(R.id.file_lock).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.utils_tips_left).performClick();
        waitFor("locked on the cam", () -> !new File(cam.cardRoot(), "Normal/F/FILE181203-101110F.MP4").exists());
        // The lock is sent as action=pro, with the file's /SD path as its property.
        assertEquals("/SD/Normal/F/FILE181203-101110F.MP4", cam.requests("action=pro").get(0).param("property"));
        waitFor("row gone", () -> rows(videos).equals(Arrays.asList("2018_12_03|", "10:10:10|")));

        // back leaves select mode
        files.onBackPressed();
        // Back in select mode leaves it and puts the screen's title back.
        assertEquals("记录仪文件", title.getText().toString());

        // a pull-down on the urgent page shows the locked file, and an event the cam recorded meanwhile once
        cam.simulateCollision();
        files.findViewById(R.id.urg_tv).performClick();
        // autoRefresh starts a pull-down refresh of the urgent page and returns true when it
        // starts.
        assertTrue(urgent.autoRefresh());
        waitFor("locked file and new event", () -> rows(events).contains("10:11:10|") && rows(events).size() == 5);
        // The event that was already listed appears once, so the refreshed list does not repeat
        // rows it had.
        assertEquals(1, java.util.Collections.frequency(rows(events), "10:12:10|"));

        // back again tells the cam to leave playback and closes
        files.onBackPressed();
        // Back outside select mode sends Setting&value=exit and closes the screen.
        assertNotNull(cam.awaitRequest("property=Setting&value=exit", 3000));
        waitFor("closed", files::isFinishing);
    }

    // ------------------------------------------------------------------ trim and share

    private static String signIn(String mobile) throws Exception {
        // Signs in through the login screen with a fixed password; the server decides whether the
        // mobile is accepted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileEditText)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText("123456");
        login.findViewById(R.id.pwdLogin).performClick();
        long end = System.currentTimeMillis() + 8000;
        // Polls until the app holds login info for this mobile, for up to 8 s, running the main
        // looper between checks.
        while (!(LoginUtils.hasLoginInfo() && mobile.equals(BaseApplication.getInstance().getLoginInfo().getMobile()))) {
            assertTrue("signed in", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
        // The user id is returned so tests can compare it with what a post sends.
        return BaseApplication.getInstance().getLoginInfo().getUserId();
    }

    /** Picks the first song of the first style, from the server, as a user does in the music dialog. */
    private String pickMusic(Activity screen) throws Exception {
        // The loop keeps the last showing SearchMusicDialog among all dialogs shown so far.
        SearchMusicDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SearchMusicDialog && d.isShowing()) {
                found = (SearchMusicDialog) d;
            }
        }
        // A final copy, since the lambda below needs an effectively final variable.
        SearchMusicDialog dialog = found;
        assertNotNull(dialog);
        GridView styles = dialog.findViewById(R.id.search_gv);
        // The styles come from the server; the grid is ready once its adapter has an item.
        waitFor("music styles", () -> styles.getAdapter() != null && styles.getAdapter().getCount() > 0);
        View style = styles.getAdapter().getView(0, null, styles);
        style.findViewById(R.id.search_music_iv).performClick();
        // Picking a style closes the dialog and starts MusicActivity.
        assertFalse(dialog.isShowing());
        MusicActivity music = open(MusicActivity.class, started(screen, MusicActivity.class)).get();
        RecyclerView songs = music.findViewById(R.id.music_recy);
        waitFor("songs", () -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0);
        View song = itemAt(songs, 0);
        String name = ((TextView) song.findViewById(R.id.music_title)).getText().toString();
        // A downloaded song is saved as its title plus .mp3 in the music folder.
        File mp3 = new File(FileHelper.XFMUSIC, name + ".mp3");
        // the host's media framework: the song has an audio track
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // The audio track is registered for the mp3's path before the download, so the app finds a
        // track when it reads the file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(mp3.getPath()), audio, new byte[4096]);
        song.findViewById(R.id.music_ll).performClick();
        // The music screen finishes once its song is downloaded.
        waitFor("song downloaded", music::isFinishing);
        assertTrue(mp3.length() > 0);
        return name;
    }

    @Test
    public void trimAVideoWithMusicWritesTheClipAndOpensSharing() throws Exception {
        video(FileHelper.VIDEO_FOLDER_PATH, VIDEO2, 15);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        MainActivity main = launch();
        LocalFileFragment tab = filesTab(main);
        tab.getView().findViewById(R.id.video_tv).performClick();
        idle();
        itemAt(listOf(child(tab, VideoFragment.class)), 1).findViewById(R.id.image_view).performLongClick();
        LocalFileManageActivity manage = open(LocalFileManageActivity.class, started(main, LocalFileManageActivity.class)).get();
        manage.findViewById(R.id.file_share).performClick();
        Intent intent = started(manage, TrimActivity.class);
        TrimActivity trim = open(TrimActivity.class, intent).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 s on the main looper the trim screen has read the 15-second length, shown as
        // 00:15.
        assertEquals("00:15", ((TextView) trim.findViewById(R.id.cut_time_right)).getText().toString());
        // The seek bar's end time is the whole clip in ms, within 1 ms.
        assertEquals(15000f, trim.am_video_seekbar.getEndTime(), 1);

        trim.findViewById(R.id.music_ll).performClick();
        String song = pickMusic(trim);
        assertEquals(song, ((TextView) trim.findViewById(R.id.music_tv)).getText().toString());

        trim.findViewById(R.id.btSave).performClick();
        Intent share = started(trim, ShareVideoActivity.class);
        // URL_PATH is the written clip's path.
        File clip = new File(share.getStringExtra("URL_PATH"));
        // The clip is written to the trim folder, and its name ends with the source's _003
        // sequence and .mp4.
        assertTrue(clip.getPath(), clip.getPath().startsWith(FileHelper.TRIM_VIDEO_PATH) && clip.getName().endsWith("_003.mp4"));
        // The clip's bytes match the source video.
        assertArrayEquals(Files.readAllBytes(new File(FileHelper.VIDEO_FOLDER_PATH, VIDEO2).toPath()), Files.readAllBytes(clip.toPath()));
        assertEquals(song, share.getStringExtra("MUSIC_NAME"));
        assertTrue(trim.isFinishing());
    }

    @Test
    public void shareATrimmedVideoWithTagCoverAndMusicThenTheSquareShowsIt() throws Exception {
        phoneFiles();
        File clip = new File(FileHelper.TRIM_VIDEO_PATH, TRIMMED);
        // The clip's video track says 6,000,000 µs, which is 6 seconds, for the cover screen's
        // frames.
        MediaFormat videoTrack = MediaFormat.createVideoFormat("video/avc", 320, 180);
        videoTrack.setLong(MediaFormat.KEY_DURATION, 6_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), videoTrack, new byte[8192]);
        // The player also reports 6000 ms for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // Sharing posts to the server as the signed-in user, whose id is checked in the post.
        String me = signIn("13800000001");
        MainActivity main = launch();
        LocalFileFragment tab = filesTab(main);
        tab.getView().findViewById(R.id.share_tv).performClick();
        idle();
        itemAt(listOf(child(tab, TrimVideoFragment.class)), 1).findViewById(R.id.image_view).performLongClick();
        LocalFileManageActivity manage = open(LocalFileManageActivity.class, started(main, LocalFileManageActivity.class)).get();
        manage.findViewById(R.id.file_share).performClick();
        ShareVideoActivity share = open(ShareVideoActivity.class, started(manage, ShareVideoActivity.class)).get();

        // a tag from the server
        GridView tags = share.findViewById(R.id.sharevideo_gv);
        waitFor("tags", () -> tags.getAdapter() != null && tags.getAdapter().getCount() > 0);
        View tag = tags.getAdapter().getView(0, null, tags);
        tag.findViewById(R.id.tv_gv).performClick();

        // a cover picked from the video's frames
        share.findViewById(R.id.share_image).performClick();
        Intent coverIntent = started(share, SetVideoCoverActivity.class);
        ActivityController<SetVideoCoverActivity> coverScreen = open(SetVideoCoverActivity.class, coverIntent);
        SetVideoCoverActivity cover = coverScreen.get();
        HorizontalLayout strip = cover.findViewById(R.id.cover_hl);
        // The cover strip is ready when it holds six frame views.
        waitFor("frames", () -> ((ViewGroup) strip.findViewById(R.id.ll_image)).getChildCount() == 6);
        // The cover window gets focus, as on a device, before the touches on the strip are sent.
        cover.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // A touch at a quarter of the strip's width, which the screen shows as 00:00:02.
        float x = strip.getWidth() * 0.25f;
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, 5, 0));
        // cover_time shows the time of the picked frame.
        assertEquals("00:00:02", ((TextView) cover.findViewById(R.id.cover_time)).getText().toString());
        cover.findViewById(R.id.base_title_right_container).performClick();
        assertTrue(new File(SetVideoCoverActivity.coverPath).exists());
        // Robolectric does not return results between activities itself; receiveResult gives the
        // share screen the cover screen's OK.
        shadowOf(share).receiveResult(coverIntent, Activity.RESULT_OK, null);

        // music mixed under the clip
        share.findViewById(R.id.music_ll).performClick();
        String song = pickMusic(share);
        assertEquals(song, ((TextView) share.findViewById(R.id.share_music)).getText().toString());
        File[] mixed = new File[1];
        waitFor("mixed", () -> {
            // The mixed clip is written to the trim folder with a name ending _xfq.mp4; exactly
            // one such file must exist.
            File[] out = new File(FileHelper.TRIM_VIDEO_PATH).listFiles((d, n) -> n.endsWith("_xfq.mp4"));
            mixed[0] = out != null && out.length == 1 ? out[0] : null;
            return mixed[0] != null && mixed[0].length() > 0;
        });
        // Mixing writes a new file and leaves the user's trimmed clip in place.
        assertTrue("the user's own clip is kept", clip.exists());

        // post it in public, on no other platform
        ((EditText) share.findViewById(R.id.share_edit)).setText("一路风景");
        share.findViewById(R.id.share_douyin).performClick(); // deselects the preset platform
        share.findViewById(R.id.share_start).performClick();
        waitFor("posted", share::isFinishing);
        // The last request the app sent to the share endpoint, as parameter name and value.
        Map<String, String> post = AppServer.lastRequest("/xiaofang/live/share");
        assertEquals(me, post.get("userid"));
        assertEquals("一路风景", post.get("title"));
        // live_type 1 is the video post, as sharePhotosUploadsEachAndPostsThemToTheServer posts 2
        // for photos.
        assertEquals("1", post.get("live_type"));
        assertEquals("1", post.get("is_public"));
        assertNotNull(post.get("tag_id"));
        assertNotNull(post.get("music_id"));
        assertTrue(post.get("image"), post.get("image").startsWith("http://media.example/"));
        // The video's key on the server is the part of video_url after the media host.
        String videoKey = post.get("video_url").substring("http://media.example/".length());
        // The uploaded video is the mixed file, not the plain trimmed clip.
        assertArrayEquals(Files.readAllBytes(mixed[0].toPath()), AppServer.file("/" + videoKey));

        main.findViewById(R.id.tab_square).performClick();
        // The square tab loads the posts from the server; the post's title shows in the main
        // window's text.
        waitFor("the square shows the post", () -> texts(main.getWindow().getDecorView()).contains("一路风景"));
    }

    @Test
    public void sharePhotosUploadsEachAndPostsThemToTheServer() throws Exception {
        phoneFiles();
        String me = signIn("13800000001");
        MainActivity main = launch();
        LocalFileFragment tab = filesTab(main);
        RecyclerView pictures = listOf(child(tab, PictureFragment.class));
        // Row 3 is SNAP2, under the 2018_12_05 header.
        itemAt(pictures, 3).findViewById(R.id.image_view).performLongClick();
        LocalFileManageActivity manage = open(LocalFileManageActivity.class, started(main, LocalFileManageActivity.class)).get();
        // Row 4 of the manage list is SNAP1, added to the selection.
        itemAt(manage.findViewById(R.id.recyclerView), 4).findViewById(R.id.image_view).performClick();
        manage.findViewById(R.id.file_share).performClick();
        Intent intent = started(manage, SharePhotoActivity.class);
        // Two selected pictures go to the share screen as two paths.
        assertEquals(2, intent.getStringArrayListExtra("URL_PATH_LIST").size());
        SharePhotoActivity share = open(SharePhotoActivity.class, intent).get();
        GridView tags = share.findViewById(R.id.share_gv);
        waitFor("tags", () -> tags.getAdapter() != null && tags.getAdapter().getCount() > 0);
        ((EditText) share.findViewById(R.id.share_edit)).setText("两张照片");
        share.findViewById(R.id.share_douyin).performClick(); // no platform: a public post
        share.findViewById(R.id.share_start).performClick();
        waitFor("posted", share::isFinishing);
        Map<String, String> post = AppServer.lastRequest("/xiaofang/live/share");
        assertEquals(me, post.get("userid"));
        assertEquals("2", post.get("live_type"));
        // A photo post sends an empty video_url.
        assertEquals("", post.get("video_url"));
        // imgs is a JSON array of the uploaded pictures' URLs, one per picture.
        JSONArray imgs = new JSONArray(post.get("imgs"));
        assertEquals(2, imgs.length());
        assertEquals(imgs.getString(0), post.get("image"));
        // Takes everything after the host's .example part, the leading slash included, as the key
        // AppServer stores the upload under.
        String key = imgs.getString(1).substring(imgs.getString(1).indexOf(".example/") + ".example".length());
        // The second uploaded image is SNAP1, the second picture selected.
        assertArrayEquals(Files.readAllBytes(new File(FileHelper.PHOTO_VIDEO_PATH, SNAP1).toPath()), AppServer.file(key));
        main.findViewById(R.id.tab_square).performClick();
        waitFor("the square shows the post", () -> texts(main.getWindow().getDecorView()).contains("两张照片"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void camFileListFailureClosesTheLoadingAndShowsEmptyPages() throws Exception {
        MainActivity main = launchOnCam("novatek", "\"xiaofangd_standin\"");
        DeviceStandIn.stop(); // the cam goes away before the list is asked for
        // Opens the file screen directly, with false as startSkipDvrFile's second argument.
        DvrFileActivity.startSkipDvrFile(main, false);
        DvrFileActivity files = open(DvrFileActivity.class, started(main, DvrFileActivity.class)).get();
        waitFor("pages", () -> files.getSupportFragmentManager().getFragments().size() > 0);
        DvrPhotoFragment photos = page(files, DvrPhotoFragment.class);
        // With the cam gone the list request fails, and the photo page shows rl_empty with no
        // rows.
        assertEquals(View.VISIBLE, photos.getView().findViewById(R.id.rl_empty).getVisibility());
        assertEquals(0, listOf(photos).getAdapter().getItemCount());
    }

    @Test
    public void failedCamDeleteKeepsTheListAndBusyDownloadsBlockDeleteAndLock() throws Exception {
        DvrFileManageActivity manage = manageCamVideos(1);
        // gone from the card meanwhile: the cam refuses, the screen closes, the entries stay
        assertTrue(new File(cam.cardRoot(), "CARDV/MOVIE/2018_1204_093000_003.MOV").delete());
        manage.findViewById(R.id.file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.utils_tips_left).performClick();
        // The cam refuses to delete a file no longer on its card; the screen shows the error toast
        // and finishes.
        waitFor("refused", manage::isFinishing);
        assertEquals("删除时出了意外，请稍后再试", ShadowToast.getTextOfLatestToast());
        filesScreen.pause().resume();
        // The list is reloaded on resume and still has all five rows, so the refused delete
        // removed nothing.
        assertEquals(5, rows(listOf(page(filesScreen.get(), DvrVideoFragment.class))).size());

        // while a download is queued, delete and lock are refused and the cam is not asked
        DvrFileManageActivity again = open(DvrFileManageActivity.class, new Intent(filesScreen.get(), DvrFileManageActivity.class)
                .putExtra("dvr_type", "dvr_video").putExtra("selectPosition", 3)).get();
        // save() puts an entry in OkGo's download database, which the manage screen reads as a
        // download in progress.
        OkDownload.request("queued", OkGo.get("http://" + StandIns.HOST + "/CARDV/MOVIE/x.MOV")).save();
        // The log is cleared so the checks below see only requests made after this point.
        cam.clearRequestLog();
        again.findViewById(R.id.file_delete).performClick();
        assertEquals("正在下载不能删除", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.file_lock).performClick();
        assertEquals("正在下载不能加锁", ShadowToast.getTextOfLatestToast());
        // Neither the delete command 4003 nor the lock command 8012 was sent to the cam.
        assertTrue(cam.requests("cmd=4003").isEmpty() && cam.requests("cmd=8012").isEmpty());
    }

    @Test
    public void trimRefusesAClipLongerThanTwentySeconds() throws Exception {
        File source = video(FileHelper.VIDEO_FOLDER_PATH, VIDEO1, 60);
        // A 60-second clip, longer than the trim screen accepts.
        ShadowMediaPlayer.setMediaInfoProvider(src -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TrimActivity trim = open(TrimActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrimActivity.class)
                .putExtra("videoUrl", source.getPath())).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // cut_time_cener shows the selected length in seconds.
        assertEquals("60秒", ((TextView) trim.findViewById(R.id.cut_time_cener)).getText().toString());
        trim.findViewById(R.id.btSave).performClick();
        // Save is refused with a toast.
        assertEquals("剪切视频不能超过20秒", ShadowToast.getTextOfLatestToast());
        String[] trimmed = new File(FileHelper.TRIM_VIDEO_PATH).list();
        // Nothing is written to the trim folder; the folder may not exist at all, so list() may be
        // null.
        assertTrue(trimmed == null || trimmed.length == 0);
        // The screen stays open, so the user can shorten the selection.
        assertFalse(trim.isFinishing());
    }
}
