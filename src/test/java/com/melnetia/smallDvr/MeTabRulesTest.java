/*
 * Checks four narrower me-tab behaviours against the AppServer test server, reusing MeTabTest's
 * static helpers for sign-up, sign-in, opening screens, reading list rows and handing results
 * back. Each test registers fresh users, seeds server state with direct posts, and signs in
 * through the saved login. It then drives screens by tapping views and building the activities
 * whose intents those taps start. Outcomes are checked on screen and again on the server, either
 * by querying it or by reading AppServer's request log.
 */
package com.melnetia.smallDvr;

import static com.melnetia.smallDvr.MeTabTest.confirmLatestDialog;
import static com.melnetia.smallDvr.MeTabTest.createRoom;
import static com.melnetia.smallDvr.MeTabTest.latestToast;
import static com.melnetia.smallDvr.MeTabTest.myIndex;
import static com.melnetia.smallDvr.MeTabTest.newUser;
import static com.melnetia.smallDvr.MeTabTest.nextForResult;
import static com.melnetia.smallDvr.MeTabTest.openFrom;
import static com.melnetia.smallDvr.MeTabTest.openFromMe;
import static com.melnetia.smallDvr.MeTabTest.pick;
import static com.melnetia.smallDvr.StandIns.post;
import static com.melnetia.smallDvr.MeTabTest.returnResult;
import static com.melnetia.smallDvr.MeTabTest.row;
import static com.melnetia.smallDvr.MeTabTest.rows;
import static com.melnetia.smallDvr.MeTabTest.signIn;
import static com.melnetia.smallDvr.MeTabTest.start;
import static com.melnetia.smallDvr.StandIns.tap;
import static com.melnetia.smallDvr.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnetia.smallDvr.activity.AddCity;
import com.melnetia.smallDvr.activity.AddManagement;
import com.melnetia.smallDvr.activity.CommentActivity;
import com.melnetia.smallDvr.activity.FansActivity;
import com.melnetia.smallDvr.activity.GuanZhuActivity;
import com.melnetia.smallDvr.activity.MessageActivity;
import com.melnetia.smallDvr.activity.MstarMessageActivity;
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.login.PersonChangeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.AppServer;

/** The rules and branches the me-tab jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MeTabRulesTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so each one starts from what StandIns.reset() sets up; every test
        // here also works only on users it registers itself.
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    /** A city without districts ends the pick at the city (result code 1, "backADD1"): the address is taken and saved. */
    @Test
    public void cityLevelAddressPickIsTakenAndSaved() throws Exception {
        String[] me = newUser();
        MainActivity main = signIn(me[1]);
        PersonChangeData edit = openFromMe(main, R.id.user_info_rl, PersonChangeData.class);
        tap(edit, R.id.relative_3);
        // The province screen is started for a result, and its request intent is kept because the
        // province screen's result is later handed back against it.
        Intent provReq = nextForResult(AddManagement.class);
        Activity provinces = start(provReq, AddManagement.class);
        pick((ListView) provinces.findViewById(R.id.pitem), "广东省");
        Intent cityReq = nextForResult(AddCity.class);
        Activity cities = start(cityReq, AddCity.class);
        // After 中山市 no AddDistrict screen is awaited, so the city screen ends the chain and the
        // pick is two levels deep.
        pick((ListView) cities.findViewById(R.id.clist), "中山市");
        // Results go back innermost first: the city screen's result reaches the province screen,
        // which by then has finished too and passes its own result to the profile editor.
        returnResult(provinces, cityReq, cities);
        returnResult(edit, provReq, provinces);
        // The editor shows the province and the city joined by one space, with no third part.
        assertEquals("广东省 中山市", ((TextView) edit.findViewById(R.id.person_address)).getText().toString().trim());
        tap(edit.findViewById(R.id.tv_base_title_right));
        // The editor finishing is the sign that the save request came back, so the server is only
        // read after it.
        waitFor("the save", edit::isFinishing);
        // Owner and viewer are both the new user, so this reads back that user's own saved
        // address.
        assertEquals("广东省 中山市", myIndex(me[0], me[0]).getString("address"));
    }

    /** On another user's fans list, one's own row is not followed: a toast, and no follow request is sent. */
    @Test
    public void followingOneselfFromAFansListSendsNothing() throws Exception {
        String[] me = newUser();
        String[] other = newUser();
        // userid follows follower_id (type "0"), so the new user follows other and other's fans
        // list holds exactly one row, the signed-in user.
        post("/Xiaofang/user/follower", "userid", me[0], "follower_id", other[0], "type", "0");
        MainActivity main = signIn(me[1]);
        // The other user's home page is built directly from an intent carrying their id in "uid",
        // not reached through the me tab.
        PersonalHomePageActivity theirs = start(new Intent(main, PersonalHomePageActivity.class).putExtra("uid", other[0]),
                PersonalHomePageActivity.class);
        RecyclerView header = theirs.findViewById(R.id.comment_recycle);
        // At least two rows means the header at position 0 is bound, so its fans count can be
        // tapped.
        waitFor("their header", () -> rows(header) >= 2);
        FansActivity fans = openFrom(theirs, row(header, 0).findViewById(R.id.person_fans), FansActivity.class);
        RecyclerView list = fans.findViewById(R.id.fans_recy);
        waitFor("their fans", () -> rows(list) == 1);
        // Request-log size before the tap; only the lines logged after this point are searched
        // below.
        int before = AppServer.requestLog().size();
        tap(row(list, 0).findViewById(R.id.fans_time));
        assertEquals("您时刻都在关注着自己", latestToast());
        // Gives any request that the tap might send time to reach the log before its absence is
        // asserted.
        Thread.sleep(300);
        assertTrue(AppServer.requestLog().subList(before, AppServer.requestLog().size()).stream()
                .noneMatch(l -> l.contains("/Xiaofang/user/follower ")));
    }

    /** Deleting the last comment or follow notice shows the empty view; the server drops them. */
    @Test
    public void deletingTheLastNoticeShowsTheEmptyView() throws Exception {
        String[] me = newUser();
        String[] other = newUser();
        // The room belongs to the signed-in user; the next two posts give it one comment notice
        // and one follow notice, both from other.
        String room = createRoom(me[0], "我的路况");
        post("/xiaofang/live/addComment", "userid", other[0], "id", room, "comment", "第一条评论");
        post("/Xiaofang/user/follower", "userid", other[0], "follower_id", me[0], "type", "0");
        MainActivity main = signIn(me[1]);
        MstarMessageActivity centre = openFromMe(main, R.id.user_message_tv, MstarMessageActivity.class);

        CommentActivity comments = openFrom(centre, centre.findViewById(R.id.mR2), CommentActivity.class);
        RecyclerView cl = comments.findViewById(R.id.comm_recy);
        waitFor("the comment", () -> rows(cl) == 1);
        tap(row(cl, 0).findViewById(R.id.comm_tv_delete));
        confirmLatestDialog(R.id.queding);
        // The empty view is checked right after confirming, before the server is asked, so it must
        // appear without a reload.
        assertEquals(View.VISIBLE, comments.findViewById(R.id.not_layout).getVisibility());
        // Polls the server's comment list for this user until it is empty; a failing request is
        // rethrown as AssertionError, which ends the wait as a test failure.
        waitFor("the server to drop it", () -> {
            try {
                return post("/Xiaofang/user/comment_list", "userid", me[0], "page", "1").getJSONArray("data").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The same centre screen opens both lists; it stays usable after the comment list was
        // opened from it.
        GuanZhuActivity follows = openFrom(centre, centre.findViewById(R.id.mR4), GuanZhuActivity.class);
        RecyclerView gl = follows.findViewById(R.id.atme_recy);
        waitFor("the follow notice", () -> rows(gl) == 1);
        tap(row(gl, 0).findViewById(R.id.guanzhu_tv_delete));
        confirmLatestDialog(R.id.queding);
        assertEquals(View.VISIBLE, follows.findViewById(R.id.not_layout).getVisibility());
        waitFor("the server to drop it", () -> {
            try {
                return post("/Xiaofang/user/follow_notice", "userid", me[0], "page", "1").getJSONArray("data").length() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Reading the messages tells the message centre (ChangReadNews), which asks the server for its counts again. */
    @Test
    public void readingMessagesRefreshesTheCentresCount() throws Exception {
        String[] me = newUser();
        // One unread message for the new user, so the centre's counts make the mTv1 badge visible.
        AppServer.pushMessage(me[0], "系统通知", "<p>今晚维护</p>", null, null);
        MainActivity main = signIn(me[1]);
        MstarMessageActivity centre = openFromMe(main, R.id.user_message_tv, MstarMessageActivity.class);
        waitFor("the unread message", () -> centre.findViewById(R.id.mTv1).getVisibility() == View.VISIBLE);
        // getNoticeNum asks for this user so far; any ask beyond this number comes after the
        // message list is opened.
        long asked = countAsks(me[0]);
        MessageActivity messages = openFrom(centre, centre.findViewById(R.id.mR1), MessageActivity.class);
        waitFor("the list", () -> rows((RecyclerView) messages.findViewById(R.id.msg_recycle)) == 1);
        waitFor("the centre to ask for its counts again", () -> countAsks(me[0]) > asked);
    }

    /**
     * Counts log lines that hold both the getNoticeNum path and this user's "userid=" parameter.
     */
    private static long countAsks(String userid) {
        return AppServer.requestLog().stream()
                .filter(l -> l.contains("/Xiaofang/XiaofangPush/getNoticeNum") && l.contains("userid=" + userid)).count();
    }
}
