package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.StandIns.post;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetia.smallDvr.activity.Advertisement;
import com.melnetia.smallDvr.activity.HelpActivity;
import com.melnetia.smallDvr.activity.OfficialActivity;
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.login.LoginActivity;
import com.melnetia.smallDvr.login.LoginUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import standin.server.AppServer;

/** The square tab, from the launcher against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SquareTest {

    /**
     * Mobile numbers of seeded users; signIn pairs each one with the seeded password.
     */
    static final String USER1 = "13800000001"; // 小方车友, follows 路上的风景
    static final String USER2 = "13800000002"; // 路上的风景
    static final String USER3 = "13800000003"; // 老司机阿强

    // ---------------------------------------------------------------- helpers (LiveTest uses them too)

    /** Idles the main looper until the condition holds (HTTP and chat run on background threads). */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, because background threads progress in real time while
        // the looper's clock is advanced by idleFor.
        long end = System.currentTimeMillis() + 6000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50)); // the app's short delays run too
            // The condition is checked before the deadline is, so it gets at least one chance even
            // when the wait is already over.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for: " + what);
            try {
                // The sleep gives the HTTP and chat threads real time to post their results before
                // the next idle.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the given one started, built with the intent it used. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // The loop pops started intents in order and stops at the first one whose component class
        // is type. If the screen started a guide first and then OfficialActivity, the first pass
        // skips the guide and the second returns OfficialActivity.
        Intent intent;
        StringBuilder seen = new StringBuilder();
        do {   // skips screens started alongside (e.g. the recorder's first-run guide)
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started from " + from.getClass().getSimpleName()
                    + " (started:" + seen + ")", intent);
            // Every intent popped is recorded, so a failed assertion lists what was started
            // instead; intents without a component are shown by their action.
            seen.append(' ').append(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName());
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // The activity is built with the intent the app used, so its extras reach onCreate as they
        // would on a device.
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    /** Signs in on the app's login screen with the password (123456 for the seeded users), as a user does. */
    static String signIn(String mobile) {
        // A fresh LoginActivity is used each time, so earlier screens' state doesn't matter.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        ((EditText) login.findViewById(R.id.mobileEditText)).setText(mobile);
        ((EditText) login.findViewById(R.id.pwdEditText)).setText("123456");
        login.findViewById(R.id.pwdLogin).performClick();
        // Waiting for this exact mobile, not just any login info, stops a previous user's stored
        // sign-in from ending the wait early.
        waitFor("sign-in of " + mobile, () -> LoginUtils.hasLoginInfo()
                && mobile.equals(BaseApplication.getInstance().getLoginInfo().getMobile()));
        // The user id is returned as the app stores it, so tests can compare it with the userid
        // the app sends.
        return BaseApplication.getInstance().getLoginInfo().getUserId();
    }

    static Map<String, String> last(String path) {
        Map<String, String> m = AppServer.lastRequest(path);
        // An empty map instead of null lets callers chain .get() on paths never requested, which
        // then yields null.
        return m == null ? new LinkedHashMap<>() : m;
    }

    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity squareTab() {
        // The launch intent is null, so MainActivity starts as it does from the launcher.
        MainActivity main = launch(null);
        idle();
        main.findViewById(R.id.tab_square).performClick();
        idle();
        return main;
    }

    static RecyclerView squareList(MainActivity main) {
        return main.findViewById(R.id.comment_recycle);
    }

    /** The view of adapter row pos of a list (laid out in the window). */
    static View row(RecyclerView list, int pos) {
        // The holder is null for rows that are not laid out in the window, so the assertion names
        // the row instead of failing with a NullPointerException.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(pos);
        assertNotNull("row " + pos + " not laid out", h);
        return h.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    // ---------------------------------------------------------------- the square

    @Test
    public void squareListsNewestHotAndFollowedAndLoadsMore() throws Exception {
        // another user shares eleven videos, so the square has more than one page (10 a page)
        String[] titles = new String[11];
        String u3 = "10003"; // 老司机阿强, the third seeded user
        for (int i = 0; i < titles.length; i++) {
            // nanoTime modulo 100000 makes the titles unlikely to match seeded posts, and the
            // suffix orders them 0 to 10; eleven shares are one more than a page.
            titles[i] = "广场测试视频" + System.nanoTime() % 100000 + "-" + i;
            post("/xiaofang/live/share", "userid", u3, "live_type", "1", "title", titles[i],
                    "video_url", AppServer.baseUrl() + "/static/video1.mp4");
        }
        MainActivity main = squareTab();
        RecyclerView list = squareList(main);
        // Twelve items are the two header rows (banner and icons at 0, sort tabs at 1) plus the
        // ten posts of page 1.
        waitFor("the square's first page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("0", last("/Xiaofang/LiveCentre/index").get("sort"));
        assertEquals("1", last("/Xiaofang/LiveCentre/index").get("page"));
        // Newest first: the last share, titles[10], is the first post, at adapter position 2.
        assertEquals(titles[10], text(row(list, 2), R.id.zhibo_title));
        assertEquals("老司机阿强", text(row(list, 2), R.id.nickname));

        // pulling up at the end loads page 2
        SmartRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        // autoLoadmore returns true only when it started a load.
        assertTrue(refresh.autoLoadmore());
        waitFor("page 2", () -> "2".equals(last("/Xiaofang/LiveCentre/index").get("page"))
                && list.getAdapter().getItemCount() > 12);
        // The expected count comes from the server: posts on page 1 plus page 2. With the 11
        // shares the list then holds 2 header rows plus that total.
        int total = post("/Xiaofang/LiveCentre/index", "userid", "", "page", "1", "v", "2", "sort", "0")
                .getJSONArray("data").length()
                + post("/Xiaofang/LiveCentre/index", "userid", "", "page", "2", "v", "2", "sort", "0")
                .getJSONArray("data").length();
        assertEquals(2 + total, list.getAdapter().getItemCount());

        // the hot tab: the list is replaced by the hottest first
        row(list, 1).findViewById(R.id.square_suspension_rl2).performClick();
        waitFor("hot sort", () -> "1".equals(last("/Xiaofang/LiveCentre/index").get("sort")));
        String hottest = post("/Xiaofang/LiveCentre/index", "userid", "", "page", "1", "v", "2", "sort", "1")
                .getJSONArray("data").getJSONObject(0).getString("title");
        // The test waits for the title at row 2 to match, because the list is rebound after the
        // reply arrives.
        waitFor("hot list shown", () -> list.findViewHolderForAdapterPosition(2) != null
                && hottest.equals(text(row(list, 2), R.id.zhibo_title)));
        // Page is back to 1, so the new sort replaced the list instead of appending to it.
        assertEquals("1", last("/Xiaofang/LiveCentre/index").get("page"));

        // the followed tab needs a sign-in: the login screen opens and the sort stays
        row(list, 1).findViewById(R.id.square_suspension_rl3).performClick();
        idle();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Without a sign-in no sort-2 request was made; the last index request is still the hot
        // one.
        assertEquals("1", last("/Xiaofang/LiveCentre/index").get("sort"));

        String me = signIn(USER1);
        row(list, 1).findViewById(R.id.square_suspension_rl3).performClick();
        waitFor("followed sort", () -> "2".equals(last("/Xiaofang/LiveCentre/index").get("sort")));
        // The followed sort sends the signed-in user's id, which the all-users queries leave
        // empty.
        assertEquals(me, last("/Xiaofang/LiveCentre/index").get("userid"));
        waitFor("followed list shown", () -> list.findViewHolderForAdapterPosition(2) != null
                && "路上的风景".equals(text(row(list, 2), R.id.nickname)));
        // Only rows laid out in the window are checked; rows off screen have no holder and are
        // skipped.
        for (int i = 2; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null) assertEquals("路上的风景", text(h.itemView, R.id.nickname));
        }
    }

    @Test
    public void squareBannerOpensTheAdPage() throws Exception {
        MainActivity main = squareTab();
        RecyclerView list = squareList(main);
        // The banner loads asynchronously, so the test waits until the pager has an adapter and at
        // least one page view.
        waitFor("banner", () -> list.findViewHolderForAdapterPosition(0) != null
                && ((ViewPager) row(list, 0).findViewById(R.id.sus_viewpager)).getAdapter() != null
                && ((ViewPager) row(list, 0).findViewById(R.id.sus_viewpager)).getChildCount() > 0);
        ViewPager pager = row(list, 0).findViewById(R.id.sus_viewpager);
        JSONArray banners = post("/Xiaofang/Index/getBanner", "tid", "4").getJSONArray("data");
        // Every square banner (tid 4) from the server becomes one pager page.
        assertEquals(banners.length(), pager.getAdapter().getCount());
        assertEquals("4", last("/Xiaofang/Index/getBanner").get("tid"));

        View shown = null; // the page on screen: the one whose span holds the pager's scroll position
        // The shown page is the child whose left edge is nearest the scroll position. With scrollX
        // 720, no padding and pages at 0, 720 and 1440, the page at 720 is picked.
        int at = pager.getScrollX() + pager.getPaddingLeft();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (shown == null || Math.abs(child.getLeft() - at) < Math.abs(shown.getLeft() - at)) shown = child;
        }
        shown.findViewById(R.id.vp_img).performClick();
        // Both the read_ad report and the start of the ad screen happen after the tap, so the test
        // waits for both.
        waitFor("ad read", () -> AppServer.lastRequest("/Xiaofang/Index/read_ad") != null
                && shadowOf(main).peekNextStartedActivity() != null);
        JSONObject ad = null;
        // The tapped banner is found by the id the app sent to read_ad.
        for (int i = 0; i < banners.length(); i++) {
            if (banners.getJSONObject(i).getString("id").equals(last("/Xiaofang/Index/read_ad").get("id"))) {
                ad = banners.getJSONObject(i);
            }
        }
        assertNotNull("the tapped banner is one of the square's (tid 4)", ad);
        Advertisement page1 = next(main, Advertisement.class);
        com.tencent.smtt.sdk.WebView web = page1.findViewById(R.id.adver_wb);
        // The ad screen's web view loads the tapped banner's href.
        assertEquals(ad.getString("href"), web.getUrl());
    }

    @Test
    public void squareRowLikesOpensPostAuthorAndShares() throws Exception {
        // USER3 is signed in, so the index query below sends that user's id, as the app does.
        String me = signIn(USER3);
        MainActivity main = squareTab();
        RecyclerView list = squareList(main);
        waitFor("rows", () -> list.getAdapter().getItemCount() > 2 && list.findViewHolderForAdapterPosition(2) != null);
        View r = row(list, 2);
        String title = text(r, R.id.zhibo_title);
        // The server's first post for this user is expected in the first post row.
        JSONObject first = post("/Xiaofang/LiveCentre/index", "userid", me, "page", "1", "v", "2", "sort", "0")
                .getJSONArray("data").getJSONObject(0);
        assertEquals(first.getString("title"), title);
        String roomId = first.getString("id");
        // like_num arrives as a string in the JSON, so it is parsed to compare against the
        // incremented count.
        int likes = Integer.parseInt(first.getString("like_num"));

        // like: the server counts it and the row shows the new count
        r.findViewById(R.id.dianzan).performClick();
        // The row is looked up again on every poll, because the adapter may rebind it with the new
        // count.
        waitFor("like counted", () -> AppServer.lastRequest("/Xiaofang/LiveCentre/dolike") != null
                && String.valueOf(likes + 1).equals(text(row(list, 2), R.id.dianzan_tv)));
        assertEquals(roomId, last("/Xiaofang/LiveCentre/dolike").get("room_id"));
        // The room's detail now has like set to 1 for this user.
        assertEquals("1", post("/xiaofang/live/index", "userid", me, "id", roomId)
                .getJSONObject("data").getJSONObject("video_info").getString("like"));

        // the comment icon opens the post
        row(list, 2).findViewById(R.id.pinglun).performClick();
        // getNextStartedActivity pops the intent, so the avatar check below sees only the next
        // start.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ZhiBoPlayVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(roomId, ((LiveBean) open.getSerializableExtra("bean")).getId());
        // The pos extra is the adapter position of the tapped row, 2.
        assertEquals(2, open.getIntExtra("pos", -1));

        // the avatar opens the author's home page
        row(list, 2).findViewById(R.id.userPhoto).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalHomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(first.getString("user_id"), home.getStringExtra("uid"));

        // share to Weibo: a MobLink id for the room goes into the link; no Weibo client here
        row(list, 2).findViewById(R.id.live_share).performClick();
        idle();
        // The share menu opens as a popup window, taken as the latest one the application showed.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.microBlogLL).performClick();
        // The share fails without the client, and the test waits for the failure toast, whose text
        // contains 分享失败.
        waitFor("share reported", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("分享失败"));
        assertFalse(popup.isShowing());
        String text = ShareSDK.getPlatform(SinaWeibo.NAME).lastShare().getText();
        // The shared text holds the server's share link followed by &mobid=, so the link already
        // has a query string.
        assertTrue(text, text.contains(first.getJSONObject("share").getString("link") + "&mobid="));
    }

    // ---------------------------------------------------------------- the header icons

    @Test
    public void headerIconsOpenOfficialVideosAndHelpCentre() throws Exception {
        MainActivity main = squareTab();
        RecyclerView list = squareList(main);
        waitFor("header", () -> list.findViewHolderForAdapterPosition(0) != null);
        // The second header icon opens the official videos screen.
        row(list, 0).findViewById(R.id.suspension_iv2).performClick();
        OfficialActivity official = next(main, OfficialActivity.class);
        RecyclerView videos = official.findViewById(R.id.offcial_recy);
        JSONArray seeded = post("/xiaofang/music/search_video", "userid", "", "page", "1").getJSONArray("data");
        // The list must hold exactly the videos the server returns for page 1.
        waitFor("official videos", () -> videos.getAdapter().getItemCount() == seeded.length()
                && videos.findViewHolderForAdapterPosition(0) != null);
        assertEquals(seeded.getJSONObject(0).getString("propaganda_name"),
                text(row(videos, 0), R.id.zhibo_title));

        // The third header icon opens the help screen.
        row(list, 0).findViewById(R.id.suspension_iv3).performClick();
        HelpActivity help = next(main, HelpActivity.class);
        ViewPager tabs = help.findViewById(R.id.vp);
        // Help opens on the third page, whose web view URL carries code=XF_PROBLEM.
        assertEquals(2, tabs.getCurrentItem());
        com.tencent.smtt.sdk.WebView common = help.findViewById(R.id.comm_wb);
        assertTrue(common.getUrl(), common.getUrl().contains("code=XF_PROBLEM"));
        // The install tab switches to the first page, and its web view carries code=XF_INSTALL.
        help.findViewById(R.id.install).performClick();
        idle();
        assertEquals(0, tabs.getCurrentItem());
        com.tencent.smtt.sdk.WebView install = help.findViewById(R.id.install_wb);
        assertTrue(install.getUrl(), install.getUrl().contains("code=XF_INSTALL"));
        help.findViewById(R.id.use).performClick();
        idle();
        com.tencent.smtt.sdk.WebView use = help.findViewById(R.id.use_wb);
        assertTrue(use.getUrl(), use.getUrl().contains("code=XF_USE"));
    }

    // ---------------------------------------------------------------- a shared link

    @Test
    public void sharedLinkOpensTheRoomInTheApp() throws Exception {
        // the room is shared from its play screen (Weibo carries the link with the MobLink id)
        JSONObject room = post("/Xiaofang/LiveCentre/index", "userid", "", "page", "1", "v", "2", "sort", "0")
                .getJSONArray("data").getJSONObject(0);
        // The room JSON is wrapped as {"data":[room]} so the app's own list parser builds the bean
        // the play screen expects.
        LiveBean bean = LiveBean.getLiveList(new JSONObject().put("data", new JSONArray().put(room)).toString()).get(0);
        Intent watch = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ZhiBoPlayVideoActivity.class);
        watch.putExtra("bean", bean);
        watch.putExtra("pos", 2);
        ZhiBoPlayVideoActivity player = Robolectric.buildActivity(ZhiBoPlayVideoActivity.class, watch).setup().get();
        idle();
        player.findViewById(R.id.live_share).performClick();
        idle();
        // The Weibo entry in the share popup sends the share.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.microBlogLL).performClick();
        // The test waits until a share's text carries mobid=, because that id arrives after the
        // tap.
        waitFor("shared", () -> ShareSDK.getPlatform(SinaWeibo.NAME).lastShare() != null
                && ShareSDK.getPlatform(SinaWeibo.NAME).lastShare().getText().contains("mobid="));
        String text = ShareSDK.getPlatform(SinaWeibo.NAME).lastShare().getText();
        // The link is the text from its first http to the end, so it must be the last part of the
        // share text.
        String link = text.substring(text.indexOf("http"));

        // another phone opens the link: the app starts on it and shows that room
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        waitFor("room opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The app fetched the shared room's details by its id.
        assertEquals(room.getString("id"), last("/xiaofang/live/index").get("id"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ZhiBoPlayVideoActivity.class.getName(), opened.getComponent().getClassName());
        // The play screen gets the room id in the ext extra rather than a bean.
        assertEquals(room.getString("id"), opened.getStringExtra("ext"));
        ZhiBoPlayVideoActivity shown = Robolectric.buildActivity(ZhiBoPlayVideoActivity.class, opened).setup().get();
        idle();
        // Built from that intent, the play screen shows the room's title.
        assertEquals(room.getString("title"), text(shown.getWindow().getDecorView(), R.id.live_zhibo_title));
    }
}
