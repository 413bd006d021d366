/*
 * Runs a phone-number login screen that signs in with an SMS code, a voice code, or a WeChat or QQ
 * authorization. Asking for a code first shows an image-verification dialog, and its result is
 * sent to getVerificateCode. On success, isGetCode is set and a 60-second countdown locks the
 * request button, revealing the "not received" link at 30 seconds left. Code login posts the
 * mobile and code to fastLogin, and the returned "isreg" picks between the password-setting screen
 * and saving the session. Third-party login authorizes through ShareSDK, then sends the platform
 * id and type to socialLogin. A receiver registered in initView and removed in onDestroy copies
 * the string its listener reports into the code field.
 */
package com.melnetia.smallDvr.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.ForgetPwdFirstActivity;
import com.melnetia.smallDvr.activity.SettingPwdActivity;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.LoginRequest;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyLoginActivity extends BaseActivity {

    /**
     * Broadcast action the SMS receiver's filter listens for in registerReceiver.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    //帐号
    private EditText mobileEditText;
    //获取验证码
    private TextView getVerify;
    //接收短信验证码
    private EditText verifyEditText;
    //验证码登录
    private TextView verifyLogin;
    //密码登录
    private TextView changePwdLogin;
    //微信登录QQ登录
    private LinearLayout ll_qq_login, ll_wehat_login;
    //登录关闭操作
    private ImageView loginClose;
    //收不到验证码
    private TextView notGetVerify;

    /**
     * Created anew by each openThirdAuth call, and set back to null whenever a ShareSDK callback
     * dismisses it, so the null checks guard against a double dismiss.
     */
    private DialogLoading mDialogLoading;
    //短信监听广播
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    //是否已获取验证码
    private boolean isGetCode = false;
    //上次登录的账号
    private String lastMobile;
    //网络请求
    private LoginRequest request;
    //倒计时
    private CountDown mCountDown = null;
    //倒计时时间
    private int COUNTDOWN_TIME = 60 * 1000;
    //QQ/微信登录
    private String socialType = "";
    /**
     * socialType is set by the WeChat/QQ click handlers before authorizing, and socialId is filled
     * in onComplete; platformLoginHttp reads both, so they must be set before it runs.
     */
    private String socialId = "";

    private static final String TAG = VerifyLoginActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are looked up in initView, which must run before
        // initViewListener because the listeners are attached to the fields it assigns.
        setContentView(R.layout.activity_verify_login);
    }

    @Override
    protected void initTitle(TitleViews views) {
        // Hides the shared title bar supplied by the base activity; this screen has its own close
        // icon.
        views.titleContainer.setVisibility(View.GONE);
    }

    @Override
    public void initView() {

        //帐号
        mobileEditText = (EditText) findViewById(R.id.mobileEditText);
        //获取验证码
        getVerify = (TextView) findViewById(R.id.getVerify);
        //接收短信验证码
        verifyEditText = (EditText) findViewById(R.id.verifyEditText);
        //验证码登录
        verifyLogin = (TextView) findViewById(R.id.verifyLogin);
        //密码登录
        changePwdLogin = (TextView) findViewById(R.id.changePwdLogin);
        //微信登录QQ登录
        ll_qq_login = (LinearLayout) findViewById(R.id.ll_qq_login);
        ll_wehat_login = (LinearLayout) findViewById(R.id.ll_wehat_login);

        notGetVerify = (TextView) findViewById(R.id.notGetVerify);

        //关闭
        loginClose = (ImageView) findViewById(R.id.loginClose);

        // The full last-used number is kept here, while the edit box may show only a masked copy;
        // the three click handlers swap the full number back in when they see the mask.
        lastMobile = BaseApplication.getInstance().getLastMobile();

        if (!TextUtils.isEmpty(lastMobile)) {
            // Masks the middle four digits, so "12345678901" shows as "123****8901". This needs
            // lastMobile to be at least 11 characters, or substring throws.
            mobileEditText.setText(lastMobile.substring(0, 3) + "****" + lastMobile.substring(7, 11));
        }

        request = XfDvrHttp.create(LoginRequest.class);

        // The SMS receiver is registered once per creation and unregistered in onDestroy.
        registerReceiver();

    }

    @Override
    protected void initViewListener() {
        getVerify.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                handleGetVerify();
            }
        });
        //验证码登录
        verifyLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleVerifyLogin();
            }
        });
        //密码登录
        changePwdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(VerifyLoginActivity.this, LoginActivity.class));
                // Finishing means the code-login and password-login screens replace each other
                // instead of stacking.
                finish();
            }
        });
        //收不到验证码
        notGetVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNotGetVerify();
            }
        });
        //微信登录
        ll_wehat_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.d(TAG, "微信登录监听");
                // Sets socialType before authorizing, because platformLoginHttp sends it once the
                // asynchronous authorization completes; if ShareSDK reports the client invalid,
                // only a toast is shown.
                if (ShareSDK.getPlatform(Wechat.NAME).isClientValid()) {
                    socialType = "wechat";
                    openThirdAuth(Wechat.NAME);
                } else {
                    ToastUtil.getInstance(VerifyLoginActivity.this).showToast(getString(R.string.pwdlogin_no_wechat_tip));
                }
            }
        });
        //QQ登录
        ll_qq_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
                    socialType = "qq";
                    openThirdAuth(QQ.NAME);
                } else {
                    ToastUtil.getInstance(VerifyLoginActivity.this).showToast(getString(R.string.pwdlogin_no_qq_tip));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // 微信或qq登录注册
    private boolean isCancelSocialLogin = false;

    private void openThirdAuth(String platformString) {
        Debug.d(TAG, "openThirdAuth is run");
        // The loading dialog stays up until one of the three listener callbacks dismisses it.
        mDialogLoading = new DialogLoading(VerifyLoginActivity.this, getString(R.string.get_auth_ing));
        if (mDialogLoading != null) {
            mDialogLoading.show();
        }
        isCancelSocialLogin = false;
        Platform platform = ShareSDK.getPlatform(platformString);
        // The shared listener below receives the result of authorize() for every platform.
        platform.setPlatformActionListener(thirdPaListener);

        if (platformString.equals(SinaWeibo.NAME)) {
            platform.SSOSetting(false);
        }
        platform.authorize();
    }

    PlatformActionListener thirdPaListener = new PlatformActionListener() {
        @Override
        public void onError(final Platform platform, int i, Throwable throwable) {
            Debug.d(TAG, "loginSec onError");
            // Each callback hops to the UI thread because it touches the dialog, the toasts and
            // the shared fields.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isCancelSocialLogin = true;
                    if (mDialogLoading != null) {
                        mDialogLoading.dismiss();
                        mDialogLoading = null;
                    }
                    // A toast appears only when LoginUtils returns a display name for the
                    // platform; otherwise the failure is silent.
                    if (LoginUtils.getPlatformName(String.valueOf(platform.getName())) != null) {
                        ToastUtil.getInstance(VerifyLoginActivity.this).showToast(LoginUtils.getPlatformName(String.valueOf(platform.getName())) + getString(R.string.get_auth_failed));
                    }
                }
            });
        }

        @Override
        public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
            Debug.d(TAG, "loginSec onComplete");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!isCancelSocialLogin) {

                        Debug.d(TAG, "socialId=" + socialId);
                        Debug.d(TAG, "name=" + platform.getName());
                        Debug.d(TAG, "unionid=" + platform.getDb().get("unionid"));

                        if (Wechat.NAME.equals(platform.getName())) {
                            // WeChat identifies the user by the "unionid" entry from the platform
                            // database, while other platforms use getUserId(); this value becomes
                            // the "openid" parameter sent to the server.
                            socialId = platform.getDb().get("unionid");
                        } else {
                            socialId = platform.getDb().getUserId();
                        }

                        if (mDialogLoading != null) {
                            mDialogLoading.dismiss();
                            mDialogLoading = null;
                        }

                        // Runs only on a completed, uncancelled authorization, after the dialog is
                        // closed.
                        platformLoginHttp();

                    }

                }
            });
        }

        @Override
        public void onCancel(final Platform platform, int i) {
            Debug.d(TAG, "loginSec cancel");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isCancelSocialLogin = true;
                    if (mDialogLoading != null) {
                        mDialogLoading.dismiss();
                        mDialogLoading = null;
                    }
                    if (LoginUtils.getPlatformName(String.valueOf(platform.getName())) != null) {
                        ToastUtil.getInstance(VerifyLoginActivity.this).showToast(getString(R.string.share_cancel) + LoginUtils.getPlatformName(String.valueOf(platform.getName()))
                                + getString(R.string.get_auth_cancel));
                    }
                }
            });
        }
    };

    // ====================短信验证登录请求服务器请求======================

    //点击获取验证的事件
    private void handleGetVerify() {
        String modle = null;
        // If a last number exists and the field still contains "*", the masked text is taken to be
        // that number, and the full stored value is used instead.
        if (!TextUtils.isEmpty(lastMobile) && mobileEditText.getText().toString().trim().contains("*")) {
            modle = lastMobile;
        } else {
            modle = mobileEditText.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(modle)) {
            // Image verification only opens for text that matches
            // LoginActivity.PHONE_NUMBER_FORMAT; an empty field and a badly formed number each get
            // their own toast.
            if (modle.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                final ImageVerifyDialog imageVerifyDialog = new ImageVerifyDialog(this);
                final String mobile = modle;
                imageVerifyDialog.setResultCallBack(new ImageVerifyDialog.ResultCallBack() {
                    @Override
                    public void result(String code) {
                        getVerifyHttp(mobile, code);
                        // The dialog closes right after the code request is queued; the request's
                        // outcome arrives later in getVerifyHttp's callback.
                        imageVerifyDialog.dismiss();
                    }
                });
                imageVerifyDialog.show();
            } else {
                ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_error_tip));
            }
        } else {
            ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_null_tip));
        }
    }

    //验证登录
    private void handleVerifyLogin() {

        String modle = "";
        if (!TextUtils.isEmpty(lastMobile) && mobileEditText.getText().toString().trim().contains("*")) {
            // The masked form is always 11 characters (3 + 4 + 4), so lastMobile is used only when
            // its length matches. Otherwise the text itself, asterisks included, goes on to the
            // format check.
            int nowMobleLength = mobileEditText.getText().toString().trim().length();
            if (lastMobile.length() == nowMobleLength) {
                modle = lastMobile;
            } else {
                modle = mobileEditText.getText().toString().trim();
            }
        } else {
            modle = mobileEditText.getText().toString().trim();
        }
        String verify = verifyEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(modle)) {

            // Checks run in this order: number present, code already requested in this activity,
            // code entered, number format, code length; the first failure shows its toast and
            // stops.
            if (isGetCode) {
                if (!TextUtils.isEmpty(verify)) {
                    if (modle.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                        // Any code of 4 or more characters is sent; a shorter one gets the error
                        // toast without a request.
                        if (verify.length() >= 4) {
                            verifyLoginHttp(modle, verify);
                        } else {
                            ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_yan_error_tip));
                        }
                    } else {
                        ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_error_tip));
                    }
                } else {
                    ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_yan_null_tip));
                }
            } else {
                ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_get_yan_tip));
            }
        } else {
            ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_null_tip));
        }
    }

    //收不到验证码
    private void handleNotGetVerify() {

        // 输入框显示的是打码的上次账号时使用完整账号
        String modle;
        // Same masked-number substitution as handleGetVerify, so the voice request goes to the
        // full stored number.
        if (!TextUtils.isEmpty(lastMobile) && mobileEditText.getText().toString().trim().contains("*")) {
            modle = lastMobile;
        } else {
            modle = mobileEditText.getText().toString().trim();
        }
        final String mobile = modle;

        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                ImageVerifyDialog dialog = new ImageVerifyDialog(this);
                dialog.setResultCallBack(new ImageVerifyDialog.ResultCallBack() {
                    @Override
                    public void result(String code) {
                        // Unlike the SMS path, this callback does not dismiss the dialog itself.
                        getVerifyForVoiceHttp(mobile, code);
                    }
                });
                dialog.show();
            } else {
                ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_error_tip));
            }
        } else {
            ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_null_tip));
        }
    }

    private void getVerifyHttp(String modle, String verify) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", modle);
        params.put("code", verify);
        // The SMS and voice requests send the same parameters and differ only in "isvoice", "0"
        // here and "1" in getVerifyForVoiceHttp.
        params.put("type", "5");
        params.put("app", "1");
        params.put("isvoice", "0");
        request.getVerificateCode(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean dvrHttpBean) {
                Debug.d(TAG, "成功获取短信验证码");
                // Setting isGetCode unlocks handleVerifyLogin; nothing in this class sets it back
                // to false, so one successful request covers later attempts.
                isGetCode = true;
                startCountDown();
            }

            @Override
            public void onFail(XfDvrHttpBean httpBean) {
                ToastUtil.getInstance(VerifyLoginActivity.this).showToast(httpBean.getInfo());
                // Re-enables the request button after a failed request.
                getVerify.setEnabled(true);
            }
        });

    }

    /**
     * 验证码登录
     *
     * @param mobile 手机号
     * @param verify 验证码
     */
    private void verifyLoginHttp(final String mobile, final String verify) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("verify", verify);
        request.fastLogin(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean dvrHttpBean) {
                try {
                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(dvrHttpBean.getJsonStr()));
                    Debug.d(TAG, "登录成功");
                    JSONObject dataObject = jsonHelpUtil.getJSONObject("data");
                    JSONHelpUtil dataJsonHelpUtil = new JSONHelpUtil(dataObject);
                    // "isreg" picks the path: "0" opens SettingPwdActivity with from = 1, and "2"
                    // opens it with from = 33. In both cases the code and mobile are passed along
                    // and this screen stays open. Any other value logs in directly.
                    if ("0".equals(dataJsonHelpUtil.getString("isreg"))) {
                        //设置密码
                        Intent intent = new Intent(VerifyLoginActivity.this, SettingPwdActivity.class);
                        intent.putExtra("verify", verify);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("from", 1);
                        startActivity(intent);

                    } else if ("2".equals(dataJsonHelpUtil.getString("isreg"))) {
                        //设置密码
                        Intent intent = new Intent(VerifyLoginActivity.this, SettingPwdActivity.class);
                        intent.putExtra("verify", verify);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("from", 33);
                        startActivity(intent);
                    } else {
                        // LoginUtils receives the "data" object, and then the stored password,
                        // openid and open type are blanked, so the saved state records a code
                        // login rather than a password or social one.
                        LoginUtils.loginAdnSaveInfo(VerifyLoginActivity.this, dataObject);
                        //清除密码
                        BaseApplication.getInstance().setLoginPwd("");
                        //记录本次登录类型
                        BaseApplication.getInstance().setOpenid("");
                        BaseApplication.getInstance().setOpenType("");
                        finish();
                    }

                } catch (JSONException e) {
                    // A malformed response is only printed; no toast appears and the screen stays
                    // as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean httpBean) {
                ToastUtil.getInstance(VerifyLoginActivity.this).showToast(httpBean.getInfo());
            }
        });
    }

    private void getVerifyForVoiceHttp(String mobile, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", "5");
        params.put("app", "1");
        params.put("isvoice", "1");

        request.getVerificateCode(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean dvrHttpBean) {
                Debug.d(TAG, "获取成功");
                // A successful voice request opens VerifyNotReceive, but neither sets isGetCode
                // nor starts the countdown.
                startActivity(new Intent(VerifyLoginActivity.this, VerifyNotReceive.class));
            }

            @Override
            public void onFail(XfDvrHttpBean httpBean) {
                ToastUtil.getInstance(VerifyLoginActivity.this).showToast(httpBean.getInfo());
            }
        });
    }

    // ====================短信验证登录请求服务器请求======================

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its onTick and onFinish no longer reach the views of a destroyed
        // activity.
        stopCountDown();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch just logs it so teardown finishes.
        try {
            unregisterReceiver(mSMSBroadcastReceiver);
        } catch (Exception e) {
            Debug.d(TAG, "注销广播异常");
        }
    }

    // 开始倒计时
    private void startCountDown() {
        // Cancels any running timer first, so a second successful request restarts the 60 seconds
        // instead of running two timers over the same label.
        if (mCountDown != null) {
            mCountDown.cancel();
        }

        getVerify.setEnabled(false);
        getVerify.setText(COUNTDOWN_TIME / 1000 + "s");
        getVerify.setTextColor(Color.parseColor("#999999"));
        // Ticks every 1000 ms over COUNTDOWN_TIME; onTick updates the label and onFinish restores
        // the button.
        mCountDown = new CountDown(COUNTDOWN_TIME, 1000);
        mCountDown.start();

    }

    // 结束倒计时
    private void stopCountDown() {
        // Called from onDestroy; resetting the label there has no visible effect, but it leaves
        // the timer field null.
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }

        getVerify.setText("验证");
        getVerify.setTextColor(Color.parseColor("#fdb62d"));
    }

    class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After 60 seconds the label reads "重发" and the button is enabled again. The enable
            // call sits outside the null check, so it relies on getVerify being set.
            if (getVerify != null) {
                getVerify.setText("重发");
                getVerify.setTextColor(Color.parseColor("#fdb62d"));
            }

            getVerify.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getVerify != null) {
                // Integer division gives whole seconds, so a remaining time of 59 400 ms shows
                // "59s".
                getVerify.setText(millisUntilFinished / 1000 + "s");

                // Any tick whose remaining time falls between 30 000 and 30 999 ms reveals the
                // "not received" link; it is never hidden again in this class.
                if ((millisUntilFinished / 1000) == 30) {
                    notGetVerify.setVisibility(View.VISIBLE);
                }
            }

        }

    }

    /**
     * 接收验证码的监听更新验证码的输入框.
     */
    private void registerReceiver() {
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // Integer.MAX_VALUE is the highest priority the filter can have, so this receiver ranks
        // first among ordered receivers for the action.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSMSBroadcastReceiver, intentFilter);
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                verifyEditText.setText(message);
                // The cursor moves to the end of the inserted text so further typing appends to
                // it.
                verifyEditText.setSelection(message.length());
            }
        });
    }

    /**
     * 第三方登录接口请求
     */
    private void platformLoginHttp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("openid", socialId);
        params.put("type", socialType);
        // The parameters come from the ShareSDK callback: openid is socialId and type is "wechat"
        // or "qq".
        request.socialLogin(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, false) {
            @Override
            public void onSuccess(XfDvrHttpBean dvrHttpBean) {
                try {
                    JSONHelpUtil responseJson = new JSONHelpUtil(new JSONObject(dvrHttpBean.getJsonStr()));
                    JSONObject dataObject = responseJson.getJSONObject("data");
                    // A missing or empty "data" object sends the user to ForgetPwdFirstActivity
                    // with from = 55 and the platform id and type.
                    if (dataObject == null || dataObject.length() == 0) {
                        Intent intent = new Intent(VerifyLoginActivity.this, ForgetPwdFirstActivity.class);
                        intent.putExtra("from", 55);
                        intent.putExtra("openid", socialId);
                        intent.putExtra("openType", socialType);
                        startActivity(intent);
                    } else {

                        // When "userid" equals "mobile", the same screen opens with an extra
                        // "userdata" of "111". Only when the two differ is the session saved and
                        // the social id and type stored as the login type.
                        if (dataObject.getString("userid").equals(dataObject.getString("mobile"))) {
                            Intent intent = new Intent(VerifyLoginActivity.this, ForgetPwdFirstActivity.class);
                            intent.putExtra("from", 55);
                            intent.putExtra("openid", socialId);
                            intent.putExtra("openType", socialType);
                            intent.putExtra("userdata", "111");
                            startActivity(intent);
                        } else {
                            LoginUtils.loginAdnSaveInfo(VerifyLoginActivity.this, dataObject);
                            //记录本次登录类型
                            BaseApplication.getInstance().setLoginPwd("");
                            BaseApplication.getInstance().setOpenid(socialId);
                            BaseApplication.getInstance().setOpenType(socialType);
                            finish();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON error here, such as a missing "userid" or "mobile" key, ends with a
                    // generic "登录失败" toast.
                    ToastUtil.getInstance(VerifyLoginActivity.this).showToast("登录失败");
                }
            }

            @Override
            public void onFail(XfDvrHttpBean httpBean) {
                // On failure, the server's info text is shown as a toast.
                ToastUtil.getInstance(VerifyLoginActivity.this).showToast(httpBean.getInfo());
            }
        });
    }
}
