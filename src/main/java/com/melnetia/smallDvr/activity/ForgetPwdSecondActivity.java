/*
 * Second step of password recovery or phone binding: it shows the number from the first screen,
 * takes the SMS code, and either checks the code or uses it to bind a social login. initData reads
 * the extras, picks the title and button text, starts a 60-second resend countdown and registers
 * an SMS receiver that fills in the code. onDestroy stops the timer and unregisters the receiver.
 * The resend and not-received links each pass through ImageVerifyDialog before asking for a text
 * or voice code. handleNext routes to bindOpenHttps, bindOpenHttp or checkVerifyHttp, and their
 * successes open MainActivity or SettingPwdActivity and then finish this screen.
 */
package com.melnetia.smallDvr.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.MainActivity;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.AppManager;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.LoginRequest;
import com.melnetia.smallDvr.login.ImageVerifyDialog;
import com.melnetia.smallDvr.login.LoginActivity;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.login.SMSBroadcastReceiver;
import com.melnetia.smallDvr.login.VerifyNotReceive;
import com.melnetia.smallDvr.utils.CommonTitleBar;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdSecondActivity extends BaseActivity {

    private TextView num;
    private EditText verifyEditText;
    private TextView getVerify;
    private RelativeLayout not_receive;
    private TextView noReceive;
    private String mobile;
    /**
     * System broadcast action for an incoming SMS; registerReceiver filters on it.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Created in registerReceiver and unregistered in onDestroy; its listener writes the received
     * text into verifyEditText.
     */
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    //倒计时
    private CountDown mCountDown = null;
    /**
     * 60000 ms, so the resend button starts at "60s"; nothing here reassigns it.
     */
    private int COUNTDOWN_TIME = 1000 * 60;
    private TextView next;
    /**
     * The same FROM value the first screen received, or -1 when absent. It is compared with
     * FROM_SOCIALLOGIN_LOGIN to choose the request type and the bind path.
     */
    private int from;
    private LoginRequest request;
    private String openid;
    private String openType;
    /**
     * Any non-null userdata sends handleNext down the bindOpenHttps path, whatever from holds.
     */
    private String userdata;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_second);
    }

    @Override
    protected void initTitle(TitleViews title) {
        title.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        verifyEditText = findViewById(R.id.verifyEditText);
        getVerify = findViewById(R.id.getVerify);
        not_receive = findViewById(R.id.not_receive);
        noReceive = findViewById(R.id.noReceive);
        next = findViewById(R.id.next);
        num = findViewById(R.id.num);
        initData();
    }

    private void initData() {
        request = XfDvrHttp.create(LoginRequest.class);
        from = getIntent().getIntExtra(ForgetPwdFirstActivity.FROM, -1);
        mobile = getIntent().getStringExtra(ForgetPwdFirstActivity.MOBILE);
        num.setText(mobile);
        openid = getIntent().getStringExtra(ForgetPwdFirstActivity.OPENID);
        openType = getIntent().getStringExtra(ForgetPwdFirstActivity.OPENTYPE);
        userdata = getIntent().getStringExtra("userdata");
        // The title and button read as binding when either marker is present; otherwise they read
        // as password recovery.
        if (ForgetPwdFirstActivity.FROM_SOCIALLOGIN_LOGIN == from || userdata != null) {
            CommonTitleBar.addLeftTitle(this, "绑定手机号");
            next.setText("确定绑定");
        } else {
            CommonTitleBar.addLeftTitle(this, "密码找回");
            next.setText("下一步");
        }

        // The first screen has already requested a code, so the resend button starts disabled
        // under the countdown as soon as this screen opens.
        startCountDown();
        // Registered here and paired with the unregister in onDestroy.
        registerReceiver();
    }

    @Override
    protected void initViewListener() {
        getVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleGetVerify();
            }
        });
        noReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNotGetVerify();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNext();
            }
        });
    }

    /**
     * Resend path. mobile comes from the intent rather than from typing, so these checks guard
     * only a missing or malformed extra.
     */
    private void handleGetVerify() {
        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                final ImageVerifyDialog imageVerifyDialog = new ImageVerifyDialog(this);
                imageVerifyDialog.setResultCallBack(new ImageVerifyDialog.ResultCallBack() {
                    @Override
                    public void result(String code) {
                        getVerifyHttp(mobile, code);
                        imageVerifyDialog.dismiss();
                    }
                });
                imageVerifyDialog.show();
            } else
                ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_error_tip));
        } else {
            ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_null_tip));
        }
    }

    /**
     * Same checks and dialog as handleGetVerify, but the result asks for a voice code. The
     * not_receive layout that holds this option is shown by onTick when 30 seconds remain.
     */
    private void handleNotGetVerify() {
        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                final ImageVerifyDialog imageVerifyDialog = new ImageVerifyDialog(this);
                imageVerifyDialog.setResultCallBack(new ImageVerifyDialog.ResultCallBack() {
                    @Override
                    public void result(String code) {
                        getVerifyForVoiceHttp(mobile, code);
                        imageVerifyDialog.dismiss();
                    }
                });
                imageVerifyDialog.show();
            } else
                ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_error_tip));
        } else {
            ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_null_tip));
        }
    }

    /**
     * Routing: userdata present goes to bindOpenHttps; otherwise a social-login origin goes to
     * bindOpenHttp; otherwise checkVerifyHttp runs. A code shorter than 4 characters, such as
     * "123", shows the code-error toast and sends nothing.
     */
    private void handleNext() {
        final String verify = verifyEditText.getText().toString().trim();
        if (userdata != null) {
            if (!TextUtils.isEmpty(verify)) {
                if (mobile.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                    if (verify.length() >= 4) {
                        // When openid or openType is empty, no request is sent and no message
                        // appears.
                        if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(openType)) {
                            bindOpenHttps(mobile, verify, openid, openType);
                        }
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
            if (!TextUtils.isEmpty(mobile)) {
                if (!TextUtils.isEmpty(verify)) {
                    if (mobile.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                        if (verify.length() >= 4) {
                            if (ForgetPwdFirstActivity.FROM_SOCIALLOGIN_LOGIN == from) {
                                if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(openType)) {
                                    bindOpenHttp(mobile, verify, openid, openType);
                                }
                            } else {
                                checkVerifyHttp(mobile, verify);
                            }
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
                ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_moble_null_tip));
            }
        }
    }

    /**
     * Posts openid, type, and mobile and verify when they are non-null, to socialLogins. It
     * differs from bindOpenHttp only in that endpoint.
     */
    private void bindOpenHttps(String mobile, String verify, final String openid, final String openType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("type", openType);
        if (mobile != null) {
            map.put("mobile", mobile);
        }
        if (verify != null) {
            map.put("verify", verify);
        }
        request.socialLogins(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                try {
                    // The response's data object goes to LoginUtils.loginAdnSaveInfo. If the JSON
                    // cannot be parsed, the catch shows a failure toast and the screen stays open.
                    JSONHelpUtil helpUtil = new JSONHelpUtil(new JSONObject(response.getJsonStr()));
                    LoginUtils.loginAdnSaveInfo(ForgetPwdSecondActivity.this, helpUtil.getJSONObject("data"));
                    // Stores an empty login password together with the openid and openType, then
                    // closes LoginActivity and ForgetPwdFirstActivity through AppManager before
                    // opening MainActivity.
                    BaseApplication.getInstance().setLoginPwd("");
                    BaseApplication.getInstance().setOpenid(openid);
                    BaseApplication.getInstance().setOpenType(openType);
                    AppManager.getAppManager().finishActivity(LoginActivity.class);
                    AppManager.getAppManager().finishActivity(ForgetPwdFirstActivity.class);
                    Intent intent = new Intent(ForgetPwdSecondActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance(ForgetPwdSecondActivity.this).showToast("绑定失败");
                }
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                ToastUtil.getInstance(ForgetPwdSecondActivity.this).showToast(error.getInfo());
            }
        });
    }


    /**
     * Used for the social-login origin when userdata is absent. It builds the same form and
     * handles success the same way as bindOpenHttps, but sends to socialLogin.
     */
    private void bindOpenHttp(String mobile, String verify, final String openid, final String openType) {
        HashMap<String, String> map = new HashMap<>();
        map.put("openid", openid);
        map.put("type", openType);
        if (mobile != null) {
            map.put("mobile", mobile);
        }
        if (verify != null) {
            map.put("verify", verify);
        }
        request.socialLogin(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                try {
                    JSONHelpUtil helpUtil = new JSONHelpUtil(new JSONObject(response.getJsonStr()));
                    LoginUtils.loginAdnSaveInfo(ForgetPwdSecondActivity.this, helpUtil.getJSONObject("data"));

                    BaseApplication.getInstance().setLoginPwd("");
                    BaseApplication.getInstance().setOpenid(openid);
                    BaseApplication.getInstance().setOpenType(openType);
                    AppManager.getAppManager().finishActivity(LoginActivity.class);
                    AppManager.getAppManager().finishActivity(ForgetPwdFirstActivity.class);
                    Intent intent = new Intent(ForgetPwdSecondActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance(ForgetPwdSecondActivity.this).showToast("绑定失败");
                }
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                ToastUtil.getInstance(ForgetPwdSecondActivity.this).showToast(error.getInfo());
            }
        });
    }


    /**
     * Builds the same form the first screen sends: isvoice 0, type 5 or 2 depending on from, and
     * app 1.
     */
    private void getVerifyHttp(String mobile, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("isvoice", "0");
        if (ForgetPwdFirstActivity.FROM_SOCIALLOGIN_LOGIN == from) {
            map.put("type", "5");
        } else {
            map.put("type", "2");
        }
        map.put("app", "1");
        request.getVerificateCode(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                // A successful resend hides the not-received option and restarts the 60-second
                // countdown; onTick shows the option again when 30 seconds remain.
                not_receive.setVisibility(View.GONE);
                startCountDown();
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                ToastUtil.getInstance(ForgetPwdSecondActivity.this).showToast(error.getInfo());
                // Re-enables the button so the user can retry straight away after a failed resend.
                getVerify.setEnabled(true);
            }
        });
    }

    /**
     * Voice variant with isvoice 1 and the same type and app values. Success opens
     * VerifyNotReceive and leaves the countdown untouched.
     */
    private void getVerifyForVoiceHttp(String mobile, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("isvoice", "1");
        if (ForgetPwdFirstActivity.FROM_SOCIALLOGIN_LOGIN == from) {
            map.put("type", "5");
        } else {
            map.put("type", "2");
        }
        map.put("app", "1");
        request.getVerificateCode(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                startActivity(new Intent(ForgetPwdSecondActivity.this, VerifyNotReceive.class));
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                ToastUtil.getInstance(ForgetPwdSecondActivity.this).showToast(error.getInfo());
            }
        });
    }

    /**
     * Checks the code on the server. On success, SettingPwdActivity receives FROM set to 2 along
     * with the mobile and the checked code.
     */
    private void checkVerifyHttp(final String mobile, final String verify) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("verify", verify);
        request.checkverify(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                Intent intent = new Intent(ForgetPwdSecondActivity.this, SettingPwdActivity.class);
                intent.putExtra(ForgetPwdFirstActivity.FROM, 2);
                intent.putExtra(ForgetPwdFirstActivity.MOBILE, mobile);
                intent.putExtra(ForgetPwdFirstActivity.VERIFY, verify);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                ToastUtil.getInstance(ForgetPwdSecondActivity.this).showToast(error.getInfo());
            }
        });
    }

    /**
     * Cancelling a running timer first stops two timers from writing to the button. The label is
     * set to "60s" directly so it shows the full time before the timer's first tick.
     */
    private void startCountDown() {
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        getVerify.setEnabled(false);
        getVerify.setText(COUNTDOWN_TIME / 1000 + "s");
        mCountDown = new CountDown(COUNTDOWN_TIME, 1000);
        mCountDown.start();
    }

    /**
     * Called from onDestroy. Cancelling and dropping the timer stops its callbacks from reaching
     * the views afterwards.
     */
    private void stopCountDown() {
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        getVerify.setText("验证");
    }

    /**
     * @Title: CountDown
     * @Description: 倒计时
     */
    class CountDown extends CountDownTimer {
        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        /**
         * When time runs out, the button gets the resend label and is enabled again. Apart from
         * getVerifyHttp's failure path, this is the only place the button is re-enabled.
         */
        @Override
        public void onFinish() {
            if (getVerify != null) {
                getVerify.setText("重发");
            }
            getVerify.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getVerify != null) {
                getVerify.setText(millisUntilFinished / 1000 + "s");
                // Uses integer seconds, so this matches any tick whose remaining time is between
                // 30000 and 30999 ms. For example, 30400 / 1000 = 30; with 1000 ms ticks that is
                // normally a single tick.
                if (millisUntilFinished / 1000 == 30) {
                    not_receive.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void registerReceiver() {
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        //实例化过滤器
        IntentFilter intentFilter = new IntentFilter(ACTION);
        //设置优先级
        intentFilter.setPriority(Integer.MAX_VALUE);
        //注册广播
        registerReceiver(mSMSBroadcastReceiver, intentFilter);

        // Set after registering. Each received message replaces the code field, and the cursor
        // moves to the end of the text.
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                verifyEditText.setText(message);
                verifyEditText.setSelection(message.length());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //倒计时不为空时，将其清空
        stopCountDown();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so any failure here is only logged.
        try {
            //反注册广播
            unregisterReceiver(mSMSBroadcastReceiver);
        } catch (Exception e) {
            Debug.d("DiDiForgetPwdSecondActivity", "注销广播异常");
        }
    }
}
