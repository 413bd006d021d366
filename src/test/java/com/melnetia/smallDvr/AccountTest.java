/*
 * Drives the app's account screens under Robolectric against AppServer over HTTP and ChatServer
 * over a socket; each test begins with StandIns.reset and ends with StandIns.close. Tests chain
 * screens with next, which takes intents off the application's started-activity queue and builds
 * the matching activity, so the order of steps matters. Captchas and SMS codes are read back from
 * AppServer, and incoming SMS are injected as broadcasts. The static helpers, also used by
 * AccountRulesTest, seed server accounts with newUser and a phone's stored login with
 * storePasswordLogin through direct posts.
 */
package com.melnetia.smallDvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.melnetia.smallDvr.StandIns.idle;
import static com.melnetia.smallDvr.StandIns.post;
import static com.melnetia.smallDvr.StandIns.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetia.smallDvr.activity.ForgetPwdFirstActivity;
import com.melnetia.smallDvr.activity.ForgetPwdSecondActivity;
import com.melnetia.smallDvr.activity.SettingPwdActivity;
import com.melnetia.smallDvr.base.ActivityStackManager;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.LoginInformation;
import com.melnetia.smallDvr.login.ImageVerifyDialog;
import com.melnetia.smallDvr.login.LoginActivity;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.login.PersonChangeData;
import com.melnetia.smallDvr.login.VerifyNotReceive;
import com.melnetia.smallDvr.utils.EncryptionUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.server.AppServer;
import standin.server.ChatServer;

/** The account jobs of the me tab: sign up, sign in, bind, reset, auto sign-in and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * A random start below 50,000,000 makes numbers from different runs unlikely to repeat.
     * newMobile pads the value to eight digits, so 1234567 becomes 13901234567.
     */
    private static final AtomicInteger SEQ = new AtomicInteger(new Random().nextInt(50_000_000));

    @Before
    public void setUp() throws Exception {
        StandIns.reset();
    }

    @After
    public void tearDown() {
        StandIns.close();
    }

    // ---- the jobs ----

    /** A new number signs up with an SMS code, sets its password, signs out and signs in again. */
    @Test
    public void registerWithSmsCodeSignOutAndSignInWithPasswordShowsTheUserOnMeTab() throws Exception {
        String mobile = newMobile();
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        click(main, R.id.tab_user);
        // Before anything else happens, the me tab shows its signed-out label.
        assertEquals("未登录", text(main, R.id.user_name_tv));

        click(main, R.id.user_info_rl);
        // next waits for the login intent the me tab started and builds the activity from it.
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.login_Code);
        type(login, R.id.mobileEditText, mobile);
        click(login, R.id.getVerify);
        answerCaptcha();
        // The test treats getVerify turning disabled as the sign that the SMS request went
        // through.
        waitFor("SMS code sent", () -> !login.findViewById(R.id.getVerify).isEnabled());
        // A number that has not signed up yet is sent with type 5, the same type newUser uses to
        // register.
        assertEquals("5", AppServer.lastRequest("/api4/public/sms").get("type"));
        type(login, R.id.verifyEditText, AppServer.lastSmsCode(mobile));
        click(login, R.id.verifyLogin);

        SettingPwdActivity setPwd = next(SettingPwdActivity.class);
        assertEquals(1, setPwd.getIntent().getIntExtra("from", -1));
        assertNull("an unregistered number is not signed in yet", BaseApplication.getInstance().getLoginInfo());
        type(setPwd, R.id.pwdFirst, "road1234");
        type(setPwd, R.id.pwdSecond, "road1234");
        click(setPwd, R.id.setPwdFinish);
        waitFor("signed up", () -> setPwd.isFinishing() && login.isFinishing());
        // The server receives the MD5 hash of the typed password.
        assertEquals(EncryptionUtil.md5("road1234"), AppServer.lastRequest("/api4/user/reg").get("password"));
        String userId = BaseApplication.getInstance().getLoginInfo().getUserId();
        // The default nickname is the fixed prefix plus the last four digits, so 13901234567 gives
        // 4567.
        String nick = "车友" + mobile.substring(7);
        // A pause and resume precede each check of the name, so the tab is read after coming back
        // to the front.
        mainCtl.pause().resume();
        idle();
        assertEquals(nick, text(main, R.id.user_name_tv));

        click(main, R.id.user_info_rl);
        PersonChangeData profile = next(PersonChangeData.class);
        click(profile, R.id.person_exit);
        // Signing out asks for confirmation in a popup, and the item is clicked by its text.
        clickPopupItem("确定");
        assertTrue(profile.isFinishing());
        assertNull(BaseApplication.getInstance().getLoginInfo());
        mainCtl.pause().resume();
        idle();
        assertEquals("未登录", text(main, R.id.user_name_tv));

        click(main, R.id.user_info_rl);
        LoginActivity login2 = next(LoginActivity.class);
        // The login screen prefills the last number masked, so 13901234567 shows as 139****4567.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(login2, R.id.mobileEditText));
        type(login2, R.id.pwdEditText, "road1234");
        click(login2, R.id.pwdLogin);
        waitFor("signed in", login2::isFinishing);
        assertEquals(userId, BaseApplication.getInstance().getLoginInfo().getUserId());
        mainCtl.pause().resume();
        idle();
        assertEquals(nick, text(main, R.id.user_name_tv));
        // Signing in again also logs the chat socket in under the same user id.
        awaitChatLogin(userId);
    }

    /** The password typed on the login screen signs in, not one stored earlier; the chat socket logs in. */
    @Test
    public void passwordSignInUsesTypedPasswordSavesLoginAndConnectsChat() throws Exception {
        String mobile = newUser("drive123");
        // Seeds the phone as an earlier sign-in would have, with the hash of a password that is no
        // longer right.
        BaseApplication.getInstance().setLastMobile(mobile);
        BaseApplication.getInstance().setLoginPwd(EncryptionUtil.md5("stale999")); // left by an earlier sign-in on this phone
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        // The password field shows the stored hash itself.
        assertEquals(EncryptionUtil.md5("stale999"), text(login, R.id.pwdEditText));

        type(login, R.id.pwdEditText, "wrong123");
        click(login, R.id.pwdLogin);
        // A wrong typed password is refused with a toast; the screen stays open and nothing is
        // stored.
        waitFor("refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(BaseApplication.getInstance().getLoginInfo());

        type(login, R.id.pwdEditText, "drive123");
        click(login, R.id.pwdLogin);
        waitFor("signed in", login::isFinishing);
        assertEquals(EncryptionUtil.md5("drive123"), AppServer.lastRequest("/api4/user/login").get("password"));
        LoginInformation info = BaseApplication.getInstance().getLoginInfo();
        assertEquals(mobile, info.getMobile());
        assertEquals("车友" + mobile.substring(7), info.getNickName());
        assertEquals(EncryptionUtil.md5("drive123"), BaseApplication.getInstance().getLoginPwd()); // not the password itself
        assertTrue(LoginJudge.hasLogined());
        awaitChatLogin(info.getUserId());

        // the login screen again: the stored password, untouched, signs in as it is
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Without typing, the prefilled hash is sent as it is; the assertion below shows it is not
        // hashed a second time.
        click(again, R.id.pwdLogin);
        waitFor("signed in again", again::isFinishing);
        assertEquals(EncryptionUtil.md5("drive123"), AppServer.lastRequest("/api4/user/login").get("password"));
    }

    /** A registered number signs in with the code the SMS brings; the voice code is offered after 30 s. */
    @Test
    public void smsCodeSignInFillsTheCodeFromTheSmsAndOffersAVoiceCode() throws Exception {
        String mobile = newUser("drive123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_Code);
        type(login, R.id.mobileEditText, mobile);
        // Signing in before a code was requested is stopped on the phone with a toast, which is
        // checked without waiting.
        click(login, R.id.verifyLogin);
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        click(login, R.id.getVerify);
        answerCaptcha();
        waitFor("SMS code sent", () -> !login.findViewById(R.id.getVerify).isEnabled());
        String code = AppServer.lastSmsCode(mobile);
        // receiveSms delivers the text as a broadcast, and the login screen copies the code into
        // its field.
        receiveSms("10690000", "【小方】您的验证码是" + code + "，10分钟内有效");
        assertEquals(code, text(login, R.id.verifyEditText));

        assertEquals(View.GONE, login.findViewById(R.id.notGetVerify).getVisibility());
        // Advances the main looper's clock by 30 s, so the delayed reveal of notGetVerify runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, login.findViewById(R.id.notGetVerify).getVisibility());
        // The voice code path also needs a captcha; it then opens VerifyNotReceive and asks for a
        // code with isvoice 1.
        click(login, R.id.notGetVerify);
        answerCaptcha();
        next(VerifyNotReceive.class);
        assertEquals("1", AppServer.lastRequest("/api4/public/sms").get("isvoice"));

        // The latest code, issued by the voice request, arrives by SMS and replaces the first one
        // in the field.
        receiveSms("10690000", "【小方】您的验证码是" + AppServer.lastSmsCode(mobile));
        click(login, R.id.verifyLogin);
        waitFor("signed in", login::isFinishing);
        assertEquals(mobile, BaseApplication.getInstance().getLoginInfo().getMobile());
        // A code sign-in stores an empty password, which AccountRulesTest relies on.
        assertEquals("", BaseApplication.getInstance().getLoginPwd());
    }

    /** WeChat sign-in stops where the ShareSDK stand-in does; binding the phone (from=55) signs in. */
    @Test
    public void wechatSignInStopsAtTheStandInAndBindingThePhoneSignsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The button ends in a toast here, so the test starts the binding step itself with the
        // intent below.
        click(login, R.id.ll_wehat_login);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // what NumerFragment.platformLoginHttp starts when the account has no phone yet
        String openid = "wx-union-" + SEQ.incrementAndGet();
        Intent bind = new Intent(login, ForgetPwdFirstActivity.class)
                .putExtra("from", 55).putExtra("openid", openid).putExtra("openType", "wechat");
        ForgetPwdFirstActivity first = Robolectric.buildActivity(ForgetPwdFirstActivity.class, bind).setup().get();
        // from 55 turns the first reset screen into the bind-phone screen, which is checked by its
        // title.
        assertEquals("绑定手机号码", titleOf(first));
        String mobile = newMobile();
        type(first, R.id.mobileEditText, mobile);
        click(first, R.id.next);
        answerCaptcha();
        ForgetPwdSecondActivity second = next(ForgetPwdSecondActivity.class);
        // Binding asks for a code with type 5, as sign-up does.
        assertEquals("5", AppServer.lastRequest("/api4/public/sms").get("type"));
        assertEquals("确定绑定", text(second, R.id.next));
        assertEquals(mobile, text(second, R.id.num));
        type(second, R.id.verifyEditText, AppServer.lastSmsCode(mobile));
        click(second, R.id.next);

        // Binding ends by starting MainActivity and closing both the bind screen and the login
        // screen.
        next(MainActivity.class);
        assertTrue(second.isFinishing());
        assertTrue("the login screen is closed", login.isFinishing());
        assertEquals(mobile, BaseApplication.getInstance().getLoginInfo().getMobile());
        assertEquals(openid, BaseApplication.getInstance().getOpenid());
        assertEquals("wechat", BaseApplication.getInstance().getOpenType());
        // A direct openlogin with the same openid now returns the bound number, so the server
        // keeps the link.
        JSONObject again = post("/api4/user/openlogin", "openid", openid, "type", "wechat");
        assertEquals(mobile, again.getJSONObject("data").getString("mobile"));
    }

    /** A forgotten password is reset with an SMS code; a wrong code and unequal passwords are refused. */
    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
        String mobile = newUser("oldpass1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The reset path uses the same two screens without extras, under a different title.
        click(login, R.id.forgetPwd);
        ForgetPwdFirstActivity first = next(ForgetPwdFirstActivity.class);
        assertEquals("密码找回", titleOf(first));
        type(first, R.id.mobileEditText, mobile);
        click(first, R.id.next);
        answerCaptcha();
        ForgetPwdSecondActivity second = next(ForgetPwdSecondActivity.class);
        assertTrue(first.isFinishing());
        // A reset asks for a code with type 2, and the first screen has already finished by now.
        assertEquals("2", AppServer.lastRequest("/api4/public/sms").get("type"));

        // A made-up code is refused, and the screen stays open.
        type(second, R.id.verifyEditText, "00000");
        click(second, R.id.next);
        waitFor("wrong code refused", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
        type(second, R.id.verifyEditText, AppServer.lastSmsCode(mobile));
        click(second, R.id.next);

        SettingPwdActivity setPwd = next(SettingPwdActivity.class);
        assertEquals(mobile, text(setPwd, R.id.settingPwdMobile));
        assertEquals(View.VISIBLE, setPwd.findViewById(R.id.settingPwdMobile).getVisibility());
        type(setPwd, R.id.pwdFirst, "newpass1");
        type(setPwd, R.id.pwdSecond, "newpass2");
        // Unequal passwords are caught on the phone: the toast appears at once, with no waitFor.
        click(setPwd, R.id.setPwdFinish);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.pwdSecond, "newpass1");
        click(setPwd, R.id.setPwdFinish);
        waitFor("password set", setPwd::isFinishing);
        // Setting the password also closes the code screen but leaves the login screen open.
        assertTrue(second.isFinishing());
        assertFalse(login.isFinishing());

        // Direct logins show the server changed the password: the old hash gets status 0 and the
        // new one gets 1.
        assertEquals("0", post("/api4/user/login", "mobile", mobile, "password", EncryptionUtil.md5("oldpass1")).getString("status"));
        assertEquals("1", post("/api4/user/login", "mobile", mobile, "password", EncryptionUtil.md5("newpass1")).getString("status"));
    }

    /** The stored login signs in at start; a sign-in elsewhere makes the chat server say "off". */
    @Test
    public void autoSignInAtStartAndForcedSignOutWhenTheChatServerSaysOff() throws Exception {
        String mobile = newUser("drive123");
        // Seeds the phone with a stored login before MainActivity starts.
        String userId = storePasswordLogin(mobile, "drive123");

        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        waitFor("auto sign-in", LoginJudge::hasLogined);
        // The automatic sign-in sends the stored hash.
        assertEquals(EncryptionUtil.md5("drive123"), AppServer.lastRequest("/api4/user/login").get("password"));
        click(main, R.id.tab_user);
        assertEquals("车友" + mobile.substring(7), text(main, R.id.user_name_tv));
        awaitChatLogin(userId);

        // Opens a second connection on port 30087 and logs in as the same user id.
        try (Socket other = new Socket(StandIns.HOST, 30087)) { // the same account signs in on another phone
            OutputStream out = other.getOutputStream();
            out.write(("{\"cmd\":\"login\",\"from\":\"" + userId + "\",\"platform\":\"Android\"}\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            // A one-slot array lets the lambda hand the found dialog out, since captured locals
            // must be effectively final.
            AlertDialog[] offline = new AlertDialog[1];
            waitFor("sign-out notice", () -> (offline[0] = alertTitled("下线通知")) != null);
            offline[0].getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 知道了
            idle();
        }
        // The forced sign-out clears the stored login and password, and the me tab shows signed
        // out without a pause and resume.
        assertNull(BaseApplication.getInstance().getLoginInfo());
        assertEquals("", BaseApplication.getInstance().getLoginPwd());
        assertEquals("未登录", text(main, R.id.user_name_tv));
    }

    // ---- helpers shared with AccountRulesTest ----

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // Fails with the activity and resource names when the id is not in the current layout.
        assertNotNull(a.getClass().getSimpleName() + " has no view " + a.getResources().getResourceEntryName(id), v);
        StandIns.tap(v);
    }

    /**
     * Sets the text directly, without key events; the view must be an EditText.
     */
    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    static String text(Activity a, int id) {
        // This works for EditText too, which is a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String titleOf(Activity a) {
        // The title is the first child of layout_mid, which must be a TextView.
        LinearLayout mid = a.findViewById(R.id.layout_mid);
        return ((TextView) mid.getChildAt(0)).getText().toString();
    }

    /** The next activity started (by any screen) of this class, created as the system would from its intent. */
    static <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        // A one-slot array carries the found intent out of the lambda.
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> {
            Intent i;
            // Each intent taken off the queue is gone, so intents of other classes passed on the
            // way are lost to later calls; intents without a component are skipped.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The activity is built from the started intent, so its extras, such as from, reach it.
        T activity = Robolectric.buildActivity(cls, found[0]).setup().get();
        idle();
        return activity;
    }

    /** Once the shown ImageVerifyDialog has loaded its image, types the captcha the server drew and confirms it. */
    static void answerCaptcha() throws InterruptedException {
        Dialog dialog = null;
        // If several captcha dialogs are showing, the last one in shown order is used.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ImageVerifyDialog && d.isShowing()) {
                dialog = d;
            }
        }
        assertNotNull("captcha dialog shown", dialog);
        ImageView image = dialog.findViewById(R.id.verifyImg);
        // Waiting for the image means the dialog's own image request reached AppServer, so
        // lastCaptcha belongs to it.
        waitFor("captcha image", () -> image.getDrawable() != null);
        ((EditText) dialog.findViewById(R.id.imgVerify)).setText(AppServer.lastCaptcha());
        dialog.findViewById(R.id.sure).performClick();
        idle();
        // A right answer is expected to close the dialog, and a dialog still open fails here.
        assertFalse(dialog.isShowing());
    }

    static AlertDialog alertTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && title.equals(String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(d)).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        // Returns null while no such dialog is showing, which lets waitFor poll this.
        return null;
    }

    static void clickPopupItem(String label) {
        // Only the latest popup window is searched.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("popup shown", popup);
        View item = find(popup.getContentView(), label);
        assertNotNull("popup item " + label, item);
        item.performClick();
        idle();
    }

    private static View find(View v, String label) {
        // contentEquals compares characters, so styled text matches a plain label; the search is
        // depth-first, and the first match in child order wins.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** An SMS arrives on the phone (GSM deliver PDU, UCS-2 text). */
    static void receiveSms(String from, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes, so it is 8 for 10690000.
        pdu.write(from.length());
        pdu.write(0x81);
        // Digits are packed two per byte with the first digit in the low nibble, so 10690000
        // becomes 0x01, 0x96, 0x00, 0x00; an odd count pads the last high nibble with 0xF.
        for (int i = 0; i < from.length(); i += 2) {
            int lo = from.charAt(i) - '0';
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write((hi << 4) | lo);
        }
        pdu.write(0x00); // PID
        pdu.write(0x08); // UCS-2
        // A fixed seven-byte service-centre timestamp, the field that follows the coding scheme.
        byte[] stamp = {0x52, 0x21, 0x71, 0x01, 0x00, 0x00, 0x23};
        pdu.write(stamp, 0, stamp.length);
        // UCS-2 text is written as big-endian UTF-16, two bytes per character here.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // The length is a single byte counting octets, so the body must stay within 255 bytes,
        // which is 127 characters.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        // Uses the SMS_RECEIVED action with pdus and format extras, so a receiver can parse the
        // PDU as 3GPP.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        idle();
    }

    static void awaitChatLogin(String userId) throws InterruptedException {
        // Matches raw text on ChatServer: a message naming login that carries this user id in
        // from.
        waitFor("chat login of " + userId, () -> ChatServer.received().stream()
                .anyMatch(m -> m.contains("\"login\"") && m.contains("\"from\":\"" + userId + "\"")));
    }

    static String newMobile() {
        // The number is 139 followed by eight zero-padded digits, eleven digits in all.
        return String.format("139%08d", SEQ.incrementAndGet());
    }

    /** Signs a new number up on the server stand-in (as another phone would) and returns it. */
    static String newUser(String pwd) throws Exception {
        String mobile = newMobile();
        // Registers as the app's sign-up would: first an SMS request with a fresh captcha from
        // AppServer and type 5, then reg with the MD5 hash and the issued code.
        post("/api4/public/sms", "mobile", mobile, "code", AppServer.newCaptcha(), "type", "5", "app", "1", "isvoice", "0");
        JSONObject r = post("/api4/user/reg", "mobile", mobile, "password", EncryptionUtil.md5(pwd),
                "verify", AppServer.lastSmsCode(mobile));
        // If the status is not 1, the failure message is the server's reply.
        assertEquals(r.toString(), "1", r.getString("status"));
        return mobile;
    }

    /** What a password sign-in left stored on the phone (LoginUtils.loginAdnSaveInfo and NumerFragment); returns the user id. */
    static String storePasswordLogin(String mobile, String pwd) throws Exception {
        // Logs in over HTTP, then stores the token, user info, last number and password hash on
        // the phone, the state MainActivity finds at start.
        JSONObject r = post("/api4/user/login", "mobile", mobile, "password", EncryptionUtil.md5(pwd));
        JSONObject data = r.getJSONObject("data");
        BaseApplication.getInstance().setLogintoken(data.getString("logintoken"));
        BaseApplication.getInstance().setLoginInfo(LoginInformation.getLoginUserInfo(data));
        BaseApplication.getInstance().setLastMobile(mobile);
        BaseApplication.getInstance().setLoginPwd(EncryptionUtil.md5(pwd));
        return data.getString("userid");
    }

}
