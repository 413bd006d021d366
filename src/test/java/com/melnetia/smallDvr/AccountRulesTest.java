/*
 * Checks under Robolectric when a login stored on the phone survives a fresh start of
 * MainActivity, and what the login screen turns down. restartApp clears the in-memory token and
 * cookies and drains the started-activity queue before building MainActivity, so later checks see
 * only what that start did. The first test runs three scenarios in order, each reseeding the
 * stored login with AccountTest.storePasswordLogin before changing one thing. Each test begins
 * with StandIns.reset and ends with StandIns.close.
 */
package com.melnetia.smallDvr;

import static com.melnetia.smallDvr.AccountTest.awaitChatLogin;
import static com.melnetia.smallDvr.AccountTest.click;
import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.StandIns.waitFor;
import static com.melnetia.smallDvr.AccountTest.newMobile;
import static com.melnetia.smallDvr.AccountTest.newUser;
import static com.melnetia.smallDvr.AccountTest.storePasswordLogin;
import static com.melnetia.smallDvr.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.melnetia.smallDvr.login.ImageVerifyDialog;
import com.melnetia.smallDvr.login.LoginActivity;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.EncryptionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.AppServer;

/** The rules the sign-in jobs rest on: when a stored login survives a start, and what the login screen refuses. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    private static void restartApp() {
        BaseApplication.getInstance().LOGINTOKEN = ""; // a new process holds no token in memory
        // The cookies are cleared together with the token, so the new MainActivity carries nothing
        // over from the previous run.
        ClientBuilder.mCookies = null;
        // Each call removes one queued intent; draining the queue lets loginScreenStarted see only
        // what the new start launches.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // forget what earlier screens started
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    /**
     * This waits about half a second in 50 ms sleeps with idle between them. It serves steps whose
     * expected outcome is that nothing happens, so waitFor has no condition to poll.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private static boolean loginScreenStarted() {
        Intent i;
        // Intents are consumed as this runs, so intents of other screens queued ahead of the login
        // screen are lost. It returns false once the queue is empty, which lets it serve both as a
        // waitFor condition and as a one-shot check.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void storedLoginSurvivesAStartOfflineOrAfterCodeSignInButNotAPasswordChangedElsewhere() throws Exception {
        String mobile = newUser("drive123");

        // password changed on another phone: the stored one is refused, the login is dropped
        storePasswordLogin(mobile, "drive123");
        // Storing the hash of a different password makes the stored login fail, as it would after
        // the password changed on another phone.
        BaseApplication.getInstance().setLoginPwd(EncryptionUtil.md5("oldpass9"));
        restartApp();
        waitFor("login screen", AccountRulesTest::loginScreenStarted);
        assertNull(BaseApplication.getInstance().getLoginInfo());
        // The stored password is reset to the empty string rather than kept.
        assertEquals("", BaseApplication.getInstance().getLoginPwd());

        // no server reachable: the login is kept
        storePasswordLogin(mobile, "drive123");
        String server = System.getProperty("smalldvr.server");
        // This points the app at port 1 of the test host instead of AppServer; the finally block
        // restores the property for the next scenario.
        System.setProperty("smalldvr.server", "http://" + StandIns.HOST + ":1");
        try {
            restartApp();
            settle();
        } finally {
            System.setProperty("smalldvr.server", server);
        }
        assertFalse(loginScreenStarted());
        assertNotNull(BaseApplication.getInstance().getLoginInfo());
        assertEquals(EncryptionUtil.md5("drive123"), BaseApplication.getInstance().getLoginPwd());

        // signed in with an SMS code (no password, no openid stored): kept, token and chat restored
        String userId = storePasswordLogin(mobile, "drive123");
        // An empty stored password is what an SMS code sign-in leaves behind, and the start is
        // expected to keep such a login without a password check.
        BaseApplication.getInstance().setLoginPwd("");
        restartApp();
        settle();
        assertFalse(loginScreenStarted());
        assertTrue(LoginJudge.hasLogined());
        awaitChatLogin(userId);
    }

    @Test
    public void unregisteredNumberAndWrongCaptchaAreRefused() throws Exception {
        // newMobile only makes a number; unlike newUser, it registers nothing on the server.
        String mobile = newMobile();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobileEditText, mobile);
        type(login, R.id.pwdEditText, "drive123");
        click(login, R.id.pwdLogin);
        waitFor("unregistered", () -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(BaseApplication.getInstance().getLoginInfo());

        // Switches to the code sign-in mode, where asking for a code first opens the captcha
        // dialog.
        click(login, R.id.login_Code);
        type(login, R.id.mobileEditText, mobile);
        click(login, R.id.getVerify);
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha instanceof ImageVerifyDialog);
        ((EditText) captcha.findViewById(R.id.imgVerify)).setText("WRONG"); // captchas have 4 letters
        captcha.findViewById(R.id.sure).performClick();
        waitFor("captcha refused", () -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No SMS code was issued for the number, and getVerify stays enabled, which the account
        // tests read as no code having been sent.
        assertNull(AppServer.lastSmsCode(mobile));
        assertTrue(login.findViewById(R.id.getVerify).isEnabled());
    }
}
