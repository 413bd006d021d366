package com.melnetia.smallDvr;

import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.SquareTest.last;
import static com.melnetia.smallDvr.StandIns.post;
import static com.melnetia.smallDvr.SquareTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.melnetia.smallDvr.activity.live.ReportActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoPrepare;
import com.melnetia.smallDvr.frag.RecorderFrag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.AppServer;

/** The rules the live jobs rest on: what is refused before anything reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class SocialRulesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @org.junit.After
    public void tearDown() {
        StandIns.close();
    }

    @Test
    public void broadcastNeedsTheCamOnTheHotspot() throws Exception {
        SquareTest.signIn(SquareTest.USER1);
        // The test clears the hotspot flag itself, so the start tap should be refused whatever
        // sign-in left behind.
        RecorderFrag.isConnectAp = false;
        // Only log lines added after this index are checked below, so requests made by the sign-in
        // or earlier screens cannot fail the test.
        int before = AppServer.requestLog().size();
        ZhiBoPrepare prepare = Robolectric.buildActivity(ZhiBoPrepare.class,
                new Intent(RuntimeEnvironment.getApplication(), ZhiBoPrepare.class).putExtra("isXiaoFangQc", "xiaofangd")).setup().get();
        idle();
        prepare.findViewById(R.id.start).performClick();
        assertEquals("请连接小方行车记录仪", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the prepare screen open instead of finishing it.
        assertFalse(prepare.isFinishing());
        // Any new log line naming createRoom fails the test, and that line becomes the failure
        // message.
        for (String line : AppServer.requestLog().subList(before, AppServer.requestLog().size())) {
            assertFalse(line, line.contains("createRoom"));
        }
    }

    @Test
    public void reportRefusesShortTextAndAPhoneOutsideItsPrefixes() throws Exception {
        // The first room on page 1 of sort 0, fetched the way another client would; its id becomes
        // the report screen's roomId extra.
        String roomId = post("/Xiaofang/LiveCentre/index", "userid", "", "page", "1", "v", "2", "sort", "0")
                .getJSONArray("data").getJSONObject(0).getString("id");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("roomId", roomId)).setup().get();
        EditText content = report.findViewById(R.id.etPSFContent);
        EditText phone = report.findViewById(R.id.phone_num);
        // String.valueOf turns a null "no report yet" into "null", so the comparison below also
        // holds when nothing was ever reported.
        String lastSent = String.valueOf(AppServer.lastRequest("/Xiaofang/LiveCentre/report"));

        // Three characters, below the minimum length the refusal toast gives; the phone number
        // here is a valid one, so only the text can be the cause.
        content.setText("太短了");
        phone.setText("13912345678");
        report.findViewById(R.id.tvPSFSubmit).performClick();
        assertEquals("反馈字数不能少于8个字", ShadowToast.getTextOfLatestToast());

        // The content is now long enough, so this submit can only be refused for the number.
        content.setText("这个直播内容不合适，请处理");
        phone.setText("15412345678"); // 13x, 15x but not 154, 180 and 185-189
        report.findViewById(R.id.tvPSFSubmit).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        // The last report request is unchanged, so the refused submit sent nothing.
        assertEquals(lastSent, String.valueOf(AppServer.lastRequest("/Xiaofang/LiveCentre/report")));

        phone.setText("18512345678");
        report.findViewById(R.id.tvPSFSubmit).performClick();
        // The report goes out on a background thread, so the test polls until the server has seen
        // the accepted 185 number.
        waitFor("report sent", () -> "18512345678".equals(last("/Xiaofang/LiveCentre/report").get("mobile")));
        assertEquals(roomId, last("/Xiaofang/LiveCentre/report").get("room_id"));
    }
}
