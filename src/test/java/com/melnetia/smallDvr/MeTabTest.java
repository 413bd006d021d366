/*
 * Drives the me tab's screens end to end against the AppServer test server, and holds the static
 * helpers that MeTabRulesTest also imports. Data is seeded with direct posts (newUser, createRoom,
 * dolike, follower), and a user is signed in by planting the saved login before the launcher is
 * built. Screens are then walked: a view is tapped, the started intent is taken from Robolectric's
 * queue by class name or action, and start builds the activity from it. Lists are laid out tall
 * enough that every row is bound before it is read, and results of for-result screens are handed
 * back by returnResult, innermost screen first.
 */
package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.StandIns.post;
import static com.melnetia.smallDvr.StandIns.tap;
import static com.melnetia.smallDvr.StandIns.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetia.smallDvr.activity.AboutActivity;
import com.melnetia.smallDvr.activity.AgreementActivity;
import com.melnetia.smallDvr.activity.CommentActivity;
import com.melnetia.smallDvr.activity.DownloadActivity;
import com.melnetia.smallDvr.activity.FansActivity;
import com.melnetia.smallDvr.activity.FollowActivity;
import com.melnetia.smallDvr.activity.GuanZhuActivity;
import com.melnetia.smallDvr.activity.LikeActivity;
import com.melnetia.smallDvr.activity.LiveRecordActivity;
import com.melnetia.smallDvr.activity.MessageActivity;
import com.melnetia.smallDvr.activity.MessageDetail;
import com.melnetia.smallDvr.activity.MstarMessageActivity;
import com.melnetia.smallDvr.activity.MyFollowActivity;
import com.melnetia.smallDvr.activity.PersonalFeedback;
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.activity.StatusSettingActivity;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.frag.UserFrag;
import com.melnetia.smallDvr.http.app.LoginInformation;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.login.PersonChangeData;
import com.melnetia.smallDvr.utils.EncryptionUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.AppServer;

/**
 * The me tab (frag.UserFrag) of the launcher, signed in through the saved-login path the app uses at start
 * (login.AutoLoginUtil), against the server stand-in: profile, home pages, follows, messages, watch history,
 * settings, about and feedback. Users that a test changes are registered fresh on the server stand-in
 * (SMS code sign-up), so that the seeded users stay as seeded for other tests.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Source of new mobile numbers; it starts from the clock so that runs differ, and each
     * incrementAndGet gives the next number, e.g. 12345 becomes 12346 and the mobile
     * "13900012346".
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.nanoTime() % 100000));

    @Before
    public void setUp() throws Exception {
        // Called before every test; the users a test changes come from newUser, so the users
        // seeded on the server stay as seeded.
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    // ---------------------------------------------------------------- helpers

    static String md5(String s) throws Exception {
        // Lowercase hex MD5 of the UTF-8 bytes: each of the 16 digest bytes becomes two digits (a
        // byte of -1 gives "ff"), 32 characters in all; newUser sends this as the password.
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Registers a new user (password 123456) through the SMS-code sign-up; returns {userid, mobile}. */
    static String[] newUser() throws Exception {
        // "139" plus the counter zero-padded to eight digits, so each call in a run gives a number
        // not used before in that run.
        String mobile = "139" + String.format("%08d", SEQ.incrementAndGet());
        // A fresh captcha from AppServer goes with the SMS request; status "1" is required before
        // the code is read back.
        JSONObject sms = post("/api4/public/sms", "mobile", mobile, "code", AppServer.newCaptcha(), "type", "1",
                "app", "1", "isvoice", "0");
        assertEquals(sms.toString(), "1", sms.getString("status"));
        // AppServer.lastSmsCode gives the code sent to this mobile, which registration needs as
        // "verify".
        JSONObject reg = post("/api4/user/reg", "mobile", mobile, "verify", AppServer.lastSmsCode(mobile),
                "password", md5("123456"));
        assertEquals(reg.toString(), "1", reg.getString("status"));
        // Index 0 holds the user id and index 1 the mobile; signIn takes the mobile and the server
        // posts take the id.
        return new String[]{reg.getJSONObject("data").getString("userid"), mobile};
    }

    /** The saved login (mobile + password) replayed by the launcher at start; returns the launcher. */
    static MainActivity signIn(String mobile) {
        // The saved login must be in BaseApplication before the launcher is built, since the
        // launcher replays it while starting.
        LoginInformation saved = new LoginInformation();
        saved.setMobile(mobile);
        BaseApplication.getInstance().setLoginInfo(saved);
        // The password has to be the MD5 of the same "123456" that newUser registered, or the
        // replayed login fails and the wait below times out.
        BaseApplication.getInstance().setLoginPwd(EncryptionUtil.md5("123456"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both the logged-in flag and a user id, because the id only arrives with the
        // server's answer to the replayed login.
        waitFor("the saved login to be replayed", () -> LoginJudge.hasLogined()
                && BaseApplication.getInstance().getLoginInfo().getUserId() != null);
        assertEquals(mobile, BaseApplication.getInstance().getLoginInfo().getMobile());
        return main;
    }

    /** The me tab of the launcher. */
    static UserFrag meTab(MainActivity main) {
        // The tab is tapped first so that the me fragment is created and shown; the first UserFrag
        // that is not hidden is returned.
        tap(main, R.id.tab_user);
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFrag && !f.isHidden()) return (UserFrag) f;
        }
        throw new AssertionError("me tab not shown");
    }

    /** The next screen of this class started (by startActivity or for a result); other starts are passed over. */
    static Intent nextStarted(String simpleName) {
        // A one-element array lets the waiting lambda hand the matched intent out.
        Intent[] got = new Intent[1];
        waitFor("a " + simpleName + " to be started", () -> {
            Intent i;
            // Drains the queue of started intents; intents that do not match are consumed and
            // lost, so later calls cannot see them.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Matching on "." plus the simple name accepts
                // "com.melnetia.smallDvr.activity.AddCity" for "AddCity" but not a class whose
                // name only ends in "AddCity".
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + simpleName)) {
                    got[0] = i;
                    return true;
                }
            }
            return false;
        });
        return got[0];
    }

    static Intent nextStarted(Class<?> cls) {
        return nextStarted(cls.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent, Class<T> expected) {
        // Fails at once if the intent names another screen; then the activity is built and taken
        // through setup with the intent.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(expected, intent).setup().get();
        // Lets queued main-thread work, such as the first requests' answers, run before the test
        // reads the screen.
        idle();
        return a;
    }

    /** Taps a row of the me tab and starts the screen it opens. */
    static <T extends Activity> T openFromMe(MainActivity main, int rowId, Class<T> expected) {
        UserFrag me = meTab(main);
        // The row is looked up in the fragment's own view, so the ids must belong to the me tab's
        // layout.
        tap(me.getView().findViewById(rowId));
        return start(nextStarted(expected), expected);
    }

    /** Taps a view and starts the screen it opens (started for a result: the request intent is returned in req[0]). */
    static <T extends Activity> T openFrom(Activity from, View v, Class<T> expected) {
        tap(v);
        return start(nextStarted(expected), expected);
    }

    /** Lays a list out tall enough to hold all its rows. */
    static void layOut(ViewGroup list) {
        // An exact 1080 by 30000 pixel size makes the list bind every row at once, so a row far
        // down still has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 30000);
        idle();
    }

    static View row(RecyclerView rv, int pos) {
        layOut(rv);
        // findViewHolderForAdapterPosition returns a holder only for bound rows; without the
        // layout above, rows past the first screen would fail the assertion.
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + pos, vh);
        return vh.itemView;
    }

    static int rows(RecyclerView rv) {
        // No adapter counts as zero rows, so a wait condition can poll the list before the screen
        // has set its adapter.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The view under root showing this text (a TextView), or null. */
    static TextView findText(View root, String text) {
        // Depth first: the root is checked before its children, children in index order, and the
        // first TextView whose trimmed text equals the given text wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the row of a picker list showing this name (its R.id.llname). */
    static void pick(ListView list, String name) {
        // A ListView only has child views after a layout; the scan goes over children, not adapter
        // items, and taps the row's llname view.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (findText(child, name) != null) {
                tap(child.findViewById(R.id.llname));
                return;
            }
        }
        // A name not shown in the list fails the test instead of tapping nothing.
        throw new AssertionError(name + " not in the list");
    }

    /** Hands a finished child's result back to the screen that started it. */
    static void returnResult(Activity parent, Intent request, Activity child) {
        // The child must have finished; its result code and result intent are then delivered to
        // the parent against the original request intent.
        assertTrue(child + " finished", child.isFinishing());
        // The parent's onActivityResult runs here, and idle lets any screen it starts or request
        // it sends go ahead.
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The next started intent with this action (another app's screen). */
    static Intent nextStartedAction(String action) {
        Intent[] got = new Intent[1];
        waitFor(action + " to be started", () -> {
            Intent i;
            // Same draining as nextStarted, matched on the intent action instead of the class, for
            // screens of other apps such as the dialer or a crop tool.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (action.equals(i.getAction())) {
                    got[0] = i;
                    return true;
                }
            }
            return false;
        });
        return got[0];
    }

    /** The request intent of the next screen of this class started for a result. */
    static Intent nextForResult(Class<?> cls) {
        // Screens started for a result are queued the same way as plain starts, so this returns
        // what nextStarted(cls) finds.
        return nextStarted(cls);
    }

    static void confirmLatestDialog(int buttonId) {
        // The most recent dialog shown anywhere in the app; the tap lands on the given button
        // inside it.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        tap(d.findViewById(buttonId));
    }

    static JSONObject myIndex(String uid, String viewer) throws Exception {
        // uid is the user whose page is read and userid the viewer, so fields such as is_fans are
        // from the viewer's side.
        return post("/Xiaofang/user/my_index", "uid", uid, "userid", viewer).getJSONObject("data");
    }

    static String createRoom(String userid, String title) throws Exception {
        // Returns the new room's id from the server's "data" object.
        return post("/xiaofang/live/createRoom", "userid", userid, "title", title).getJSONObject("data").getString("room_id");
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---------------------------------------------------------------- jobs

    /** Nickname, sex, address down to the fourth level, an album avatar cropped and uploaded; saved. */
    @Test
    public void editProfileSavesNicknameSexAddressAndAvatarOnTheServer() throws Exception {
        String[] me = newUser();
        MainActivity main = signIn(me[1]);
        PersonChangeData edit = openFromMe(main, R.id.user_info_rl, PersonChangeData.class);

        ((EditText) edit.findViewById(R.id.person_name)).setText("新昵称");

        {
            // relative_2 opens SexEditActivity for a result; choosing sex_sel_womrl ends it, and
            // the editor shows "女", which the server later holds as "2".
            tap(edit, R.id.relative_2);
            Intent req = nextForResult(com.melnetia.smallDvr.activity.SexEditActivity.class);
            Activity sex = start(req, com.melnetia.smallDvr.activity.SexEditActivity.class);
            tap(sex, R.id.sex_sel_womrl);
            returnResult(edit, req, sex);
            assertEquals("女", ((TextView) edit.findViewById(R.id.person_sex)).getText().toString());
        }

        tap(edit, R.id.relative_3);
        Intent provReq = nextForResult(com.melnetia.smallDvr.activity.AddManagement.class);
        Activity provinces = start(provReq, com.melnetia.smallDvr.activity.AddManagement.class);
        pick((ListView) provinces.findViewById(R.id.pitem), "广东省");
        Intent cityReq = nextForResult(com.melnetia.smallDvr.activity.AddCity.class);
        Activity cities = start(cityReq, com.melnetia.smallDvr.activity.AddCity.class);
        pick((ListView) cities.findViewById(R.id.clist), "深圳市");
        Intent distReq = nextForResult(com.melnetia.smallDvr.activity.AddDistrict.class);
        Activity districts = start(distReq, com.melnetia.smallDvr.activity.AddDistrict.class);
        pick((ListView) districts.findViewById(R.id.clist), "南山区");
        Intent forthReq = nextForResult(com.melnetia.smallDvr.activity.AddressForth.class); // the fourth level exists for 南山区 on the server
        Activity streets = start(forthReq, com.melnetia.smallDvr.activity.AddressForth.class);
        ListView streetList = streets.findViewById(R.id.clist);
        // The fourth-level list loads after the screen starts, so it is awaited until it has its
        // three entries before picking.
        waitFor("the fourth level list", () -> streetList.getAdapter().getCount() == 3);
        pick(streetList, "粤海街道");
        // Each level's screen gets its child's result before it is handed back itself: street to
        // district, district to city, city to province, province to editor.
        returnResult(districts, forthReq, streets);
        returnResult(cities, distReq, districts);
        returnResult(provinces, cityReq, cities);
        returnResult(edit, provReq, provinces);
        // Shown and saved address stop at the district; the street picked at the fourth level is
        // not part of it.
        assertEquals("广东省 深圳市 南山区", ((TextView) edit.findViewById(R.id.person_address)).getText().toString().trim());

        // avatar: the album (a picker app is on the phone, storage granted), then the crop app writes its output
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName gallery = new ComponentName("com.android.gallery", "com.android.gallery.Pick");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
        // The upload count before the avatar flow, so the wait below only succeeds on a new
        // upload.
        long uploadsBefore = uploads();
        tap(edit, R.id.relative_1);
        // relative_1 opens a popup sheet; the album option is found by the text of its string
        // resource.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(findText(sheet.getContentView(), edit.getString(R.string.personal_info_choose_album)));
        Intent albumReq = nextStartedAction(Intent.ACTION_PICK);
        assertEquals(Intent.ACTION_PICK, albumReq.getAction());
        // A real PNG file is written where the pick result points, so the app can read the image
        // it is given.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        picked.getParentFile().mkdirs();
        writePng(picked);
        shadowOf(edit).receiveResult(albumReq, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        // After the pick the app asks for a crop, passing the file it wants written in the
        // "output" extra.
        Intent cropReq = nextStartedAction("com.android.camera.action.CROP");
        assertEquals("com.android.camera.action.CROP", cropReq.getAction());
        Uri out = cropReq.getParcelableExtra("output");
        // The test writes the crop output itself at that path and returns it as the crop result.
        writePng(new File(out.getPath()));
        shadowOf(edit).receiveResult(cropReq, Activity.RESULT_OK, new Intent().setData(out));
        // Done once an upload request is logged and the latest dialog is no longer showing.
        waitFor("the avatar upload", () -> uploads() > uploadsBefore && !ShadowDialog.getLatestDialog().isShowing());

        tap(edit.findViewById(R.id.tv_base_title_right)); // 保存
        waitFor("the profile to be saved", edit::isFinishing);

        JSONObject server = myIndex(me[0], me[0]);
        assertEquals("新昵称", server.getString("nickname"));
        assertEquals("2", server.getString("sex"));
        assertEquals("广东省 深圳市 南山区", server.getString("address"));
        // The stored photo path must contain "/upload/", and the part from there on must name a
        // file AppServer holds.
        String photo = server.getString("photo");
        assertTrue(photo, photo.contains("/upload/"));
        assertNotNull("the uploaded avatar is stored", AppServer.file(photo.substring(photo.indexOf("/upload/"))));
        // The saved nickname is copied into the app's local login info as well as to the server.
        assertEquals("新昵称", BaseApplication.getInstance().getLoginInfo().getNickName());
    }

    static long uploads() {
        // Counts every logged upload request; callers compare it with an earlier count.
        return AppServer.requestLog().stream().filter(l -> l.contains("/api4/public/uploadimage")).count();
    }

    /** The position a SlipButton shows (on = right). */
    static boolean checked(View slipButton) {
        try {
            // getDeclaredField only looks in the view's own class, so the field must be declared
            // there; reflection errors fail the test.
            java.lang.reflect.Field f = slipButton.getClass().getDeclaredField("isChecked");
            f.setAccessible(true);
            return f.getBoolean(slipButton);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void writePng(File f) throws Exception {
        // A 64 by 64 bitmap filled with one colour, written as PNG; the quality argument has no
        // effect for lossless PNG.
        Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF2196F3);
        try (FileOutputStream o = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Own page (posts, likes, delete own post), another user's page from a liked post, follow. */
    @Test
    public void homePagesShowPostsAndLikesDeleteOwnPostAndFollowAnother() throws Exception {
        String[] me = newUser();
        String[] other = newUser();
        // One post each; the signed-in user then likes the other user's post, so the likes tab has
        // one entry.
        String mine = createRoom(me[0], "我的早高峰");
        String theirs = createRoom(other[0], "别人的夜景");
        post("/Xiaofang/LiveCentre/dolike", "userid", me[0], "room_id", theirs);
        MainActivity main = signIn(me[1]);

        PersonalHomePageActivity home = openFromMe(main, R.id.user_home_tv, PersonalHomePageActivity.class);
        assertEquals(me[0], home.getIntent().getStringExtra("uid"));
        RecyclerView list = home.findViewById(R.id.comment_recycle);
        // The list reaches three rows before the header's own request fills it; the post is at
        // position 2 and the header at 0.
        waitFor("my posts and my header", () -> rows(list) == 3 // the header fills in from its own request
                && ((TextView) row(list, 0).findViewById(R.id.person_fans)).getText().length() > 0);
        assertEquals("我的早高峰", ((TextView) row(list, 2).findViewById(R.id.zhibo_title)).getText().toString());
        // The person_message view shows on the user's own page.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.person_message).getVisibility());

        // The same list is reused for likes; the wait ends when position 2 shows the other user's
        // post.
        tap(home, R.id.personal_home_rl2); // 喜欢
        waitFor("my likes", () -> rows(list) == 3
                && "别人的夜景".equals(((TextView) row(list, 2).findViewById(R.id.zhibo_title)).getText().toString()));
        // the poster's avatar on a liked post opens their home page
        PersonalHomePageActivity theirPage = openFrom(home, row(list, 2).findViewById(R.id.userPhoto),
                PersonalHomePageActivity.class);
        assertEquals(other[0], theirPage.getIntent().getStringExtra("uid"));
        RecyclerView theirList = theirPage.findViewById(R.id.comment_recycle);
        waitFor("their header", () -> rows(theirList) >= 2
                && row(theirList, 0).findViewById(R.id.person_gz).getVisibility() == View.VISIBLE);
        // person_gz is tapped to follow; the header then shows person_ygz instead.
        tap(row(theirList, 0).findViewById(R.id.person_gz));
        waitFor("the follow", () -> row(theirList, 0).findViewById(R.id.person_ygz).getVisibility() == View.VISIBLE);
        // Read as the signed-in user viewing the other user's page, is_fans 1 means the follow
        // reached the server.
        assertEquals(1, myIndex(other[0], me[0]).getInt("is_fans"));

        tap(home, R.id.personal_home_rl1); // 动态
        waitFor("my posts again", () -> rows(list) == 3
                && "我的早高峰".equals(((TextView) row(list, 2).findViewById(R.id.zhibo_title)).getText().toString()));
        // Only the user's own post is given a visible delete view.
        View delete = row(list, 2).findViewById(R.id.delelt_tv);
        assertEquals(View.VISIBLE, delete.getVisibility());
        tap(delete);
        confirmLatestDialog(R.id.queding);
        waitFor("the post to go", () -> rows(list) == 2);
        // Both users' posts are read from the server: the signed-in user has none left, while the
        // other user's post stays.
        JSONArray left = post("/Xiaofang/user/indexContent", "uid", me[0], "userid", me[0], "type", "0", "page", "1")
                .getJSONArray("data");
        assertEquals(0, left.length());
        assertEquals("the other user's post stays", 1,
                post("/Xiaofang/user/indexContent", "uid", other[0], "userid", me[0], "type", "0", "page", "1")
                        .getJSONArray("data").length());
        assertFalse(mine.isEmpty());
    }

    /** My fans (follow one back), my follows (unfollow one), another user's follows. */
    @Test
    public void fansFollowBackMyFollowsUnfollowAndAnothersFollows() throws Exception {
        String[] me = newUser();
        String[] fan = newUser();
        String[] idol = newUser();
        // Seeds one fan of the user (fan follows the user), one follow (the user follows idol),
        // and fan also follows idol.
        post("/Xiaofang/user/follower", "userid", fan[0], "follower_id", me[0], "type", "0");
        post("/Xiaofang/user/follower", "userid", me[0], "follower_id", idol[0], "type", "0");
        post("/Xiaofang/user/follower", "userid", fan[0], "follower_id", idol[0], "type", "0");
        MainActivity main = signIn(me[1]);
        PersonalHomePageActivity home = openFromMe(main, R.id.user_home_tv, PersonalHomePageActivity.class);
        RecyclerView header = home.findViewById(R.id.comment_recycle);
        // The header's fans text ending in "1" means the count from the server has arrived.
        waitFor("my header", () -> rows(header) >= 2
                && ((TextView) row(header, 0).findViewById(R.id.person_fans)).getText().toString().endsWith("1"));

        FansActivity fans = openFrom(home, row(header, 0).findViewById(R.id.person_fans), FansActivity.class);
        RecyclerView fansList = fans.findViewById(R.id.fans_recy);
        waitFor("my fans", () -> rows(fansList) == 1);
        TextView state = row(fansList, 0).findViewById(R.id.fans_time);
        // The fan's row says "未关注" because the user does not yet follow the fan; tapping it
        // follows back.
        assertEquals("未关注", state.getText().toString());
        tap(state);
        waitFor("the follow back", () -> "已关注".equals(((TextView) row(fansList, 0).findViewById(R.id.fans_time))
                .getText().toString()));
        assertEquals(1, myIndex(fan[0], me[0]).getInt("is_fans"));
        // the fan leaves: a pull-down empties the list and shows the empty view
        post("/Xiaofang/user/follower", "userid", fan[0], "follower_id", me[0], "type", "1");
        // autoRefresh returns true when it starts the pull-down refresh that reloads the list.
        assertTrue(((SmartRefreshLayout) fans.findViewById(R.id.fansfreshLayout)).autoRefresh());
        waitFor("no fans", () -> fans.findViewById(R.id.not_layout).getVisibility() == View.VISIBLE);
        // The fan follows again, so after the follow back the user follows both idol and fan.
        post("/Xiaofang/user/follower", "userid", fan[0], "follower_id", me[0], "type", "0"); // and comes back

        MyFollowActivity mine = openFrom(home, row(header, 0).findViewById(R.id.person_follow), MyFollowActivity.class);
        RecyclerView followList = mine.findViewById(R.id.recy);
        waitFor("my follows", () -> rows(followList) == 2);
        String idolName = myIndex(idol[0], me[0]).getString("nickname");
        // Row order is not relied on; the idol's row is the one whose text holds the idol's
        // nickname.
        int idolRow = findText(row(followList, 0), idolName) != null ? 0 : 1;
        tap(row(followList, idolRow).findViewById(R.id.follw_tv_delete));
        confirmLatestDialog(R.id.queding);
        waitFor("the unfollow", () -> rows(followList) == 1);
        assertEquals(0, myIndex(idol[0], me[0]).getInt("is_fans"));
        // Only the idol was unfollowed; the follow of the fan stays on the server.
        assertEquals(1, myIndex(fan[0], me[0]).getInt("is_fans"));

        // another user's follows: from their home page
        PersonalHomePageActivity fansPage = start(new Intent(home, PersonalHomePageActivity.class).putExtra("uid", fan[0]),
                PersonalHomePageActivity.class);
        RecyclerView fh = fansPage.findViewById(R.id.comment_recycle);
        waitFor("their header", () -> rows(fh) >= 2);
        FollowActivity theirs = openFrom(fansPage, row(fh, 0).findViewById(R.id.person_follow), FollowActivity.class);
        RecyclerView theirList = theirs.findViewById(R.id.recy);
        // The fan follows both the user and idol, so the fan's follows list has two rows.
        waitFor("their follows", () -> rows(theirList) == 2);
    }

    /** The message centre's counts, the message list (open, open a post = its room, delete one, delete all). */
    @Test
    public void messagesCountsOpenGoToRoomDeleteOneAndAll() throws Exception {
        String[] me = newUser();
        String[] other = newUser();
        String room = createRoom(other[0], "朋友的实时路况");
        // Two pushed messages; the second carries the room id of the other user's room.
        AppServer.pushMessage(me[0], "系统通知", "<p>今晚维护</p>", null, null);
        AppServer.pushMessage(me[0], "好友开播", "<p>快来看</p>", null, room);
        String myRoom = createRoom(me[0], "我的路况");
        // The other user comments on and likes the user's own room, one notice of each kind.
        post("/xiaofang/live/addComment", "userid", other[0], "id", myRoom, "comment", "拍得好");
        post("/Xiaofang/LiveCentre/dolike", "userid", other[0], "room_id", myRoom);
        MainActivity main = signIn(me[1]);

        MstarMessageActivity centre = openFromMe(main, R.id.user_message_tv, MstarMessageActivity.class);
        waitFor("the counts", () -> centre.findViewById(R.id.mTv1).getVisibility() == View.VISIBLE);
        // mTv1 counts the two messages, mTv2 the one comment and mTv5 the one like; mTv3 stays
        // hidden because there are no follow notices.
        assertEquals("2", ((TextView) centre.findViewById(R.id.mTv1)).getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.mTv2)).getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.mTv5)).getText().toString());
        assertEquals(View.GONE, centre.findViewById(R.id.mTv3).getVisibility());

        MessageActivity messages = openFrom(centre, centre.findViewById(R.id.mR1), MessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.msg_recycle);
        waitFor("the messages", () -> rows(list) == 2);
        // The message pushed second is at the top of the list.
        assertEquals("好友开播", ((TextView) row(list, 0).findViewById(R.id.msg_title)).getText().toString());
        assertEquals("系统通知", ((TextView) row(list, 1).findViewById(R.id.msg_title)).getText().toString());

        tap(row(list, 1).findViewById(R.id.ll_item));
        MessageDetail detail = start(nextStarted(MessageDetail.class), MessageDetail.class);
        assertNotNull(findText(detail.getWindow().getDecorView(), "系统通知"));

        tap(row(list, 0).findViewById(R.id.ll_item)); // a post: its room
        // The room screen's intent is only checked, not built; its room id travels in "ext".
        Intent toRoom = nextStarted("ZhiBoPlayVideoActivity");
        assertTrue(toRoom.getComponent().getClassName().endsWith(".ZhiBoPlayVideoActivity"));
        assertEquals(room, toRoom.getStringExtra("ext"));

        // Deleting the system notice leaves one row, and the server also returns one message.
        tap(row(list, 1).findViewById(R.id.tv_delete));
        waitFor("one message deleted", () -> rows(list) == 1);
        assertEquals(1, post("/Xiaofang/XiaofangPush/message", "userid", me[0], "type", "1", "page", "1")
                .getJSONArray("data").length());

        // mess_sc deletes all messages after the dialog's utils_tips_left button is tapped; the
        // list empties and no_data_view shows.
        tap(messages, R.id.mess_sc);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.utils_tips_left));
        waitFor("all messages deleted", () -> rows(list) == 0
                && messages.findViewById(R.id.no_data_view).getVisibility() == View.VISIBLE);
        assertEquals(0, post("/Xiaofang/XiaofangPush/message", "userid", me[0], "type", "1", "page", "1")
                .getJSONArray("data").length());

        // the comment list: a row opens the post's room; deleting all empties it on the server
        CommentActivity comments = openFrom(centre, centre.findViewById(R.id.mR2), CommentActivity.class);
        RecyclerView cl = comments.findViewById(R.id.comm_recy);
        waitFor("the comments", () -> rows(cl) == 1);
        // Tapping the comment opens the room it was left in, here the user's own room.
        tap(row(cl, 0).findViewById(R.id.comminfo));
        Intent commentRoom = nextStarted("ZhiBoPlayVideoActivity");
        assertEquals(myRoom, commentRoom.getStringExtra("ext"));
        LikeActivity likes = openFrom(centre, centre.findViewById(R.id.mR5), LikeActivity.class);
        RecyclerView ll = likes.findViewById(R.id.atme_recy);
        waitFor("the likes", () -> rows(ll) == 1);
    }

    /** A room the user watched is in the watch history. */
    @Test
    public void watchHistoryListsTheRoomsWatched() throws Exception {
        String[] me = newUser();
        String[] other = newUser();
        String room = createRoom(other[0], "看过的直播");
        // The server records the signed-in user as having watched the other user's room.
        post("/xiaofang/live/recodeFirst", "id", room, "userid", me[0]);
        MainActivity main = signIn(me[1]);
        LiveRecordActivity history = openFromMe(main, R.id.user_record_tv, LiveRecordActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView);
        waitFor("the history", () -> rows(list) == 1);
        assertNotNull(findText(row(list, 0), "看过的直播"));
        // With one entry, the noDataView stays gone.
        assertEquals(View.GONE, history.findViewById(R.id.noDataView).getVisibility());
    }

    /** Notification switches read from and saved to the server, auto-play on Wi-Fi, clear cache. */
    @Test
    public void settingsSwitchesSavedToServerAutoPlayAndClearCache() throws Exception {
        String[] me = newUser();
        // like_notice is set to "1" on the server before sign-in, so the screen must read it from
        // there.
        post("/Xiaofang/user/setting", "userid", me[0], "like_notice", "1");
        MainActivity main = signIn(me[1]);
        StatusSettingActivity settings = openFromMe(main, R.id.user_setting_tv, StatusSettingActivity.class);
        // the switches start off until the server's answer: comments on, likes off (as set above)
        waitFor("the comment switch on, as on the server", () -> checked(settings.findViewById(R.id.sb_message2)));
        assertFalse(checked(settings.findViewById(R.id.sb_message3)));
        tap(settings, R.id.sb_message2); // 评论 off
        tap(settings, R.id.sb_wifi);     // auto-play on Wi-Fi on
        assertFalse(checked(settings.findViewById(R.id.sb_message2)));
        // The Wi-Fi auto-play switch is stored locally under "auto_paly", not on the server.
        assertTrue(SpUtils.getBoolean(settings, "auto_paly"));
        // Leaving the screen sends the switches; the wait ends at the first setting request for
        // this user that includes comment_notice.
        settings.onBackPressed();
        waitFor("the save", () -> {
            Map<String, String> r = AppServer.lastRequest("/Xiaofang/user/setting");
            return r != null && me[0].equals(r.get("userid")) && r.containsKey("comment_notice");
        });
        JSONObject saved = post("/Xiaofang/user/setting_list", "userid", me[0]).getJSONObject("data");
        // Here "1" goes with a switch shown off: likes were set to "1" and show off, comments were
        // turned off and read back "1", and follows, left alone, read "0".
        assertEquals("1", saved.getString("comment_notice"));
        assertEquals("1", saved.getString("like_notice"));   // kept as read from the server
        assertEquals("0", saved.getString("follow_notice"));

        // clear cache: the temp files go
        File temp = new File(FileHelper.SMALLDVR_PATH + FileHelper.TEMP_FOLDER_NAME, "cache.tmp");
        temp.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(temp)) {
            o.write(new byte[2048]);
        }
        StatusSettingActivity again = openFromMe(main, R.id.user_setting_tv, StatusSettingActivity.class);
        tap(again, R.id.cash_ll);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.utils_tips_left));
        // Main-looper time moves on 1600 ms so work the clear has delayed runs before the file and
        // the toast are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(temp.exists());
        assertEquals("清除成功", latestToast());
    }

    /** About: no newer version, then a published one: the dialog, the download and install; agreement pages. */
    @Test
    public void aboutChecksForUpdateDownloadsItAndShowsAgreements() throws Exception {
        // No sign-in here; the about screen and its update check work without a user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AboutActivity about = openFromMe(main, R.id.user_about_tv, AboutActivity.class);
        assertEquals("版本号:Ver 1.0.0", ((TextView) about.findViewById(R.id.edition)).getText().toString());
        tap(about, R.id.banben_rl);
        // With only version 1.0.0 published, the check ends in the up-to-date toast.
        waitFor("the up-to-date toast", () -> about.getString(R.string.zuixin).equals(latestToast()));

        // Publishing 9.9.9 makes the next check offer an update; the finally block publishes 1.0.0
        // again so later tests find none.
        AppServer.publishApp("9.9.9", "修复问题");
        try {
            tap(about, R.id.banben_rl);
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getTitle().toString().endsWith("9.9.9"));
            tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            Intent dl = nextStarted(DownloadActivity.class);
            DownloadActivity download = start(dl, DownloadActivity.class);
            // The download screen finishes once the file is downloaded, and an ACTION_VIEW intent
            // for it is then started to install.
            waitFor("the install", download::isFinishing);
            Intent install = nextStartedAction(Intent.ACTION_VIEW);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            File apk = new File(install.getData().getPath());
            // The file is named from the published version, and its length is checked exactly.
            assertEquals("smallDvr-9.9.9.apk", apk.getName());
            assertEquals(4, apk.length());
            assertFalse(SpUtils.getBoolean(about, "appgx"));
        } finally {
            AppServer.publishApp("1.0.0", "当前版本");
        }

        // Agreement and privacy both open AgreementActivity, each showing its own title string.
        tap(about, R.id.agreement_tv);
        AgreementActivity agreement = start(nextStarted(AgreementActivity.class), AgreementActivity.class);
        assertNotNull(findText(agreement.getWindow().getDecorView(), agreement.getString(R.string.agreement_title)));
        tap(about, R.id.privacy_tv);
        AgreementActivity privacy = start(nextStarted(AgreementActivity.class), AgreementActivity.class);
        assertNotNull(findText(privacy.getWindow().getDecorView(), privacy.getString(R.string.privacy_title)));
    }

    /** Feedback: the service number opens in the dialer; too short is refused, then sent with the user's id and mobile. */
    @Test
    public void feedbackRefusesTooShortThenSends() throws Exception {
        String[] me = newUser();
        MainActivity main = signIn(me[1]);
        PersonalFeedback feedback = openFromMe(main, R.id.user_feedback_tv, PersonalFeedback.class);
        tap(feedback, R.id.phone_tv); // the service number, in the dialer: no call permission is asked
        assertEquals("tel:4000000000", nextStartedAction(Intent.ACTION_DIAL).getDataString());
        EditText text = feedback.findViewById(R.id.etPSFContent);
        // Text this short is refused with a toast, and the screen stays open.
        text.setText("太短");
        tap(feedback, R.id.tvPSFSubmit);
        assertEquals(feedback.getString(R.string.notice_edit_feedback_tv), latestToast());
        assertFalse(feedback.isFinishing());

        text.setText("连接记录仪后实时画面偶尔卡顿");
        // The counter shows the current length over the 120 limit.
        assertEquals(text.getText().length() + "/120", ((TextView) feedback.findViewById(R.id.tvPSFContentNum)).getText());
        tap(feedback, R.id.tvPSFSubmit);
        waitFor("the feedback to be sent", feedback::isFinishing);
        assertEquals("意见反馈成功", latestToast());
        Map<String, String> sent = AppServer.lastRequest("/Xiaofang/user/feedback");
        assertEquals("连接记录仪后实时画面偶尔卡顿", sent.get("content"));
        // The request carries the user id as "id" and the mobile number the user signed in with.
        assertEquals(me[0], sent.get("id"));
        assertEquals(me[1], sent.get("mobile"));
    }
}
