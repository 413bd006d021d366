package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.melnetia.smallDvr.activity.setting.DvrSetPassWordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlRulesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    /**
     * Enters the password twice and taps confirm; the looper is drained so that the posted toast
     * can be read right after.
     */
    private static void tryPassword(DvrSetPassWordActivity screen, String first, String again) {
        ((EditText) screen.findViewById(R.id.newpwd)).setText(first);
        ((EditText) screen.findViewById(R.id.agian)).setText(again);
        screen.findViewById(R.id.enter_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cam's Wi-Fi key must be typed twice alike and be 8 characters; nothing reaches the cam otherwise. */
    @Test
    public void aBadWifiPasswordIsRefusedBeforeTheCamHearsOfIt() throws Exception {
        DeviceStandIn cam = StandIns.device(DeviceStandIn.NOVATEK);
        DvrSetPassWordActivity screen = Robolectric.buildActivity(DvrSetPassWordActivity.class).setup().get();
        tryPassword(screen, "", "");
        assertEquals(screen.getString(R.string.password__null), ShadowToast.getTextOfLatestToast());
        // "abc" matches itself, so the length message shows the length rule is applied on its own,
        // ahead of any mismatch.
        tryPassword(screen, "abc", "abc");
        assertEquals("密码只能8位", ShadowToast.getTextOfLatestToast());
        // Both entries are 8 characters and differ only in the last, so only the match rule can
        // fail.
        tryPassword(screen, "abcd1234", "abcd1235");
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(cam.requests("cmd=3004").isEmpty());
        // The cam still reports the key 12345678, so none of the three attempts changed it.
        assertEquals("12345678", cam.wifiPassword());
        assertFalse(screen.isFinishing());
    }
}
