/*
 * Runs the SMS-code login screen. It fills the phone field from the last saved number and asks for
 * an image captcha before requesting a text or voice code. It runs a 60-second resend countdown,
 * then posts the number and code to the login service and either opens password setup or finishes
 * the activity. It also starts QQ or WeChat authorization through ShareSDK and exchanges the
 * returned id for a session. Handlers share state through fields: isGetCode blocks code login
 * until a text-code request succeeds, lastMobile replaces a masked phone field, and socialType and
 * socialId carry the chosen platform into platformLoginHttp.
 */
package com.melnetia.smallDvr.frag;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must exist when onCreateView runs, because the SMS receiver is registered on
 * it during initView and unregistered from it in onDestroy.
 */
public class CodeFragment extends Fragment {

    private View view;
    private EditText mobileEditText, verifyEditText;
    private ImageView loginClose;//返回
    private TextView getVerify;//获取验证码
    private TextView verifyLogin;//验证码登录
    private TextView changePwdLogin;//密码登录
    private LinearLayout ll_qq_login,ll_wehat_login;//QQ登录、微信登录
	private DialogLoading mDialogLoading;
    private SMSBroadcastReceiver mSMSBroadcastReceiver;
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private static final String TAG = "CodeFragment";

    //获取验证码
    private LoginRequest request;
    /**
     * Last phone number saved by the application. When it is present, the field shows a masked
     * copy, and the handlers send this value instead of the masked text.
     */
    private String lastMobile;

    /**
     * Set only by a successful text-code request in getVerifyHttp, and never cleared in this
     * class. Until then handleVerifyLogin refuses to submit.
     */
    private boolean isGetCode = false;//判断是否发送过验证码

    //倒计时
    private CountDown mCountDown = null;
    /**
     * Length of the resend lock in milliseconds. startCountDown divides it by 1000 for the label,
     * so 60000 shows "60s".
     */
    private int COUNTDOWN_TIME = 60 * 1000;

    private TextView notGetVerify;//收不到验证码

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.code_frament, container, false);
        initView();
        return view;
    }

    private void initView() {
        mobileEditText = (EditText) view.findViewById(R.id.mobileEditText);
        getVerify = (TextView) view.findViewById(R.id.getVerify);
        verifyEditText = (EditText) view.findViewById(R.id.verifyEditText);
        verifyLogin = (TextView) view.findViewById(R.id.verifyLogin);
        changePwdLogin = (TextView) view.findViewById(R.id.changePwdLogin);
        ll_qq_login = (LinearLayout) view.findViewById(R.id.ll_qq_login);
        ll_wehat_login = (LinearLayout) view.findViewById(R.id.ll_wehat_login);

        notGetVerify = (TextView) view.findViewById(R.id.notGetVerify);//收不到验证码
		loginClose = (ImageView) view.findViewById(R.id.loginClose);
        lastMobile = BaseApplication.getInstance().getLastMobile();

        if (!TextUtils.isEmpty(lastMobile)) {
            // Keeps the first three and the characters at index 7 to 10, so a saved "12345678901"
            // shows as "123****8901". The saved value must have at least 11 characters or
            // substring throws.
            mobileEditText.setText(lastMobile.substring(0,3)+"****"+lastMobile.substring(7,11));
        }

        request = XfDvrHttp.create(LoginRequest.class);

        // The receiver is registered before the listeners so an incoming message can fill
        // verifyEditText at any time while the fragment lives.
        registerReceiver();
        initData();
        initListener();

    }

    /**
     * Set true by the error and cancel callbacks and reset to false by openThirdAuth. onComplete
     * proceeds only while it is false, so a completion arriving after an error or cancel is
     * ignored.
     */
    private boolean isCancelSocialLogin=false;

    private void initData() {
        request = XfDvrHttp.create(LoginRequest.class);
    }

    private void initListener() {
        //获取验证码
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

        notGetVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNotGetVerify();
            }
        });

        ll_wehat_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Debug.d(TAG, "微信登录监听");
                //微信登录
                Platform wxp = ShareSDK.getPlatform(Wechat.NAME);
                // Authorization starts only when the WeChat client is present. socialType is set
                // first because platformLoginHttp sends it after authorization completes.
                if(wxp.isClientValid()){//判断微信客户端有没有
                    socialType = "wechat";
                    openThirdAuth(Wechat.NAME);
                }else {
                    ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_no_wechat_tip));
                }

            }
        });

        //QQ登录
        ll_qq_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                // Same check as WeChat: without a valid QQ client the user only gets a toast.
                if(qq.isClientValid()){//判断qq客户端有没有
					socialType = "qq";
					openThirdAuth(QQ.NAME);
                }else {
                    ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_no_qq_tip));
                }
            }
        });

    }

    private String socialType = "";
    private String socialId = "";
    /**
     * ShareSDK callbacks for the authorization started in openThirdAuth. Each posts its work to
     * the UI thread because it dismisses the loading dialog and shows toasts.
     */
    PlatformActionListener thirdPaListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            Debug.d(TAG, "loginSec onError");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isCancelSocialLogin=true;
                    if (mDialogLoading != null) {
                        mDialogLoading.dismiss();
                        mDialogLoading = null;
                    }
                    // The toast is skipped when LoginUtils returns no display name for the
                    // platform.
                    if (LoginUtils.getPlatformName(String.valueOf(platform.getName())) != null) {
                        ToastUtil.getInstance(getActivity())
                                .showToast(LoginUtils.getPlatformName(String.valueOf(platform.getName())) + getString(R.string.get_auth_failed));
                    }

                }
            });
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            Debug.d(TAG, "loginSec onComplete");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!isCancelSocialLogin){
                        Debug.d(TAG,"socialId="+socialId);
                        Debug.d(TAG,"name="+platform.getName());
                        Debug.d(TAG,"unionid="+platform.getDb().get("unionid"));
                        // WeChat logins use the unionid stored in the platform database; any other
                        // platform uses its user id. The result goes to the server as openid.
                        if("Wechat".equals(platform.getName())){//如果是微信使用unionid
                            socialId = platform.getDb().get("unionid");
                        }else {
                            socialId = platform.getDb().getUserId();
                        }
                        if (mDialogLoading != null) {
                            mDialogLoading.dismiss();
                            mDialogLoading = null;
                        }
                        // Runs only after the dialog is dismissed, so the loading dialog from
                        // openThirdAuth and any dialog from the HTTP callback do not overlap.
                        platformLoginHttp();
                    }
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int i) {
            Debug.d(TAG, "loginSec cancel");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isCancelSocialLogin=true;
                    if (mDialogLoading != null) {
                        mDialogLoading.dismiss();
                        mDialogLoading = null;
                    }
                    if (LoginUtils.getPlatformName(String.valueOf(platform.getName())) != null) {
                        ToastUtil.getInstance(getActivity())
                                .showToast(getString(R.string.share_cancel)+LoginUtils.getPlatformName(String.valueOf(platform.getName())) + getString(R.string.get_auth_cancel));
                    }
                }
            });
        }
    };

    /**
     * 第三方登录
     */
    private void openThirdAuth(String name) {
        Debug.d(TAG, "openThirdAuth is run");
        // Kept in mDialogLoading so whichever callback fires can dismiss it and clear the field.
        mDialogLoading = new DialogLoading(getActivity(), getString(R.string.get_auth_ing));
        if (mDialogLoading != null) {
            mDialogLoading.show();
        }
        // Reset before authorize, so a failure from an earlier attempt does not block this
        // attempt's onComplete.
        isCancelSocialLogin = false;
        Platform platform = ShareSDK.getPlatform(name);
        //设置监听
        platform.setPlatformActionListener(thirdPaListener);
        //如果是sina，则验证时不使用客户端
        if (name.equals(SinaWeibo.NAME)) {
            platform.SSOSetting(false);
        }
        platform.authorize();
    }

    /**
     * 获取验证码
     */
    private void handleGetVerify() {
        String mobile;
        // If the field still holds masked text containing '*', the saved number is used. Text
        // without '*' is used as typed.
        if (!TextUtils.isEmpty(lastMobile) && mobileEditText.getText().toString().trim().contains("*")) {
            mobile = lastMobile;
        } else {
            mobile = mobileEditText.getText().toString().trim();
        }

        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {//手机格式是否正确
                //显示弹窗
                final ImageVerifyDialog imageVerifyDialog = new ImageVerifyDialog(getActivity());
                final String finalMobile = mobile;
                imageVerifyDialog.setResultCallBack(new ImageVerifyDialog.ResultCallBack() {
                    @Override
                    public void result(String code) {
                        getVerifyHttp(finalMobile, code);
                        imageVerifyDialog.dismiss();
                    }
                });
                imageVerifyDialog.show();
            } else {//手机号码不对
                ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_moble_error_tip));
            }
        } else {//手机号为空
            ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_moble_null_tip));
        }
    }


    /**
     * 验证码登录
     */
    private void handleVerifyLogin() {
        String mobile;
        // Here the saved number replaces masked text only when the lengths also match. For an
        // 11-digit saved number the mask is 3+4+4 = 11 characters, so an untouched mask matches.
        // Edited text still containing '*' is passed on as typed and checked against the phone
        // pattern.
        if (!TextUtils.isEmpty(lastMobile) && mobileEditText.getText().toString().trim().contains("*")) {
            int length = mobileEditText.getText().toString().trim().length();
            if (lastMobile.length() == length) {
                mobile = lastMobile;
            } else {
                mobile = mobileEditText.getText().toString().trim();
            }
        } else {
            mobile = mobileEditText.getText().toString().trim();
        }


        String verify = verifyEditText.getText().toString().trim();

        // Checks run in order: empty number, no code requested yet, empty code, phone format, then
        // code length. Only the first failing check shows its toast.
        if (!TextUtils.isEmpty(mobile)) {
            if (isGetCode) {
                if (!TextUtils.isEmpty(verify)) {
                    if (mobile.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                        // Codes shorter than four characters are rejected here; longer codes are
                        // sent unchanged.
                        if (verify.length() >= 4) {
                            verifyLoginHttp(mobile, verify);
                        } else {//验证码格式不对
                            ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_yan_error_tip));
                        }
                    } else {//手机号码不対
                        ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_moble_error_tip));
                    }
                } else {//验证码为空
                    ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_yan_null_tip));
                }
            } else {//未获取验证码
                ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_get_yan_tip));
            }
        } else {//手机号码为空
            ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_moble_null_tip));
        }
    }

    /**
     * 收不到验证码点击事件
     */
    private void handleNotGetVerify() {
        String mobile;
        // Same masked-field rule as handleGetVerify. This path asks for a voice code instead of a
        // text message.
        if (!TextUtils.isEmpty(lastMobile) && mobileEditText.getText().toString().trim().contains("*")) {
            mobile = lastMobile;
        } else {
            mobile = mobileEditText.getText().toString().trim();
        }
        final String finalMobile = mobile;
        if (!TextUtils.isEmpty(finalMobile)) {
            if (finalMobile.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                // The captcha dialog comes first, and its result is sent with the number to
                // getVerifyForVoiceHttp.
                final ImageVerifyDialog dialog = new ImageVerifyDialog(getActivity());
                dialog.setResultCallBack(new ImageVerifyDialog.ResultCallBack() {
                    @Override
                    public void result(String result) {
                        getVerifyForVoiceHttp(finalMobile, result);
                    }
                });
                dialog.show();

            } else {//手机号码不正确
                ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_moble_error_tip));
            }
        } else {//手机号为空
            ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_moble_null_tip));
        }
    }

    //获取验证码Http
    private void getVerifyHttp(String mobile, String code) {
        // type, app and isvoice are fixed here. The voice request in getVerifyForVoiceHttp sends
        // the same map except isvoice "1".
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", "5");
        params.put("app", "1");
        params.put("isvoice", "0");

        request.getVerificateCode(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(getActivity(), true) {
            @Override
            public void onSuccess(XfDvrHttpBean obj) {
                Debug.d(TAG, "成功获取短信验证码");
                // isGetCode is set before the countdown, so the login button accepts a code as
                // soon as the request succeeds.
                isGetCode = true;
                startCountDown();
            }

            @Override
            public void onFail(XfDvrHttpBean obj) {
                ToastUtil.getInstance(getActivity()).showToast(obj.getInfo());
                // Re-enables the button so the user can retry after a failed request.
                getVerify.setEnabled(true);
            }
        });
    }

    //验证码登录Http
    private void verifyLoginHttp(final String mobile, final String verify) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("verify", verify);
        request.fastLogin(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(getActivity(), true) {
            @Override
            public void onSuccess(XfDvrHttpBean obj) {
                try {
                    JSONObject jsonObject = new JSONObject(obj.getJsonStr());
                    final JSONHelpUtil util = new JSONHelpUtil(jsonObject);

                    //登录成功
                    Debug.d(TAG, "登录成功");
                    JSONObject data = util.getJSONObject("data");
                    JSONHelpUtil dataUtil = new JSONHelpUtil(data);

                    // The isreg value in data picks the next step: "0" or "2" opens
                    // SettingPwdActivity, and any other value logs in and closes the activity.
                    if ("0".equals(dataUtil.getString("isreg"))) {//验证通过但没有注册
                        Intent resetIntent = new Intent(getActivity(), SettingPwdActivity.class);
                        resetIntent.putExtra("verify", verify);
                        resetIntent.putExtra("mobile", mobile);
                        // SettingPwdActivity gets the code and number plus a from value: 1 when
                        // isreg is "0" and 33 when it is "2".
                        resetIntent.putExtra("from", 1);
                        startActivity(resetIntent);
                    } else if ("2".equals(dataUtil.getString("isreg"))) {//验证通过且没有设置密码
                        Intent resetIntent = new Intent(getActivity(), SettingPwdActivity.class);
                        resetIntent.putExtra("verify", verify);
                        resetIntent.putExtra("mobile", mobile);
                        resetIntent.putExtra("from", 33);
                        startActivity(resetIntent);
                    } else {
                        //验证通过且已经注册
                        LoginUtils.loginAdnSaveInfo(getActivity(), data);
                        // The stored password and the openid and openType pair are cleared, so
                        // this code-based session keeps no earlier social-login data.
                        BaseApplication.getInstance().setLoginPwd("");

                        //清除微信
                        BaseApplication.getInstance().setOpenid("");
                        BaseApplication.getInstance().setOpenType("");

                        getActivity().finish();

                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; no toast is shown and the screen stays
                    // open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean obj) {
                ToastUtil.getInstance(getActivity()).showToast(obj.getInfo());
            }
        });
    }

    /**
     * 发送语音验证码
     *
     * @param mobile
     * @param code
     */
    private void getVerifyForVoiceHttp(final String mobile, final String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("type", "5");
        params.put("app", "1");
        params.put("isvoice", "1");
        request.getVerificateCode(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(getActivity(), true) {
            @Override
            public void onSuccess(XfDvrHttpBean obj) {
                Debug.d(TAG, "获取成功");
                // On success the VerifyNotReceive screen opens. Neither the countdown nor
                // isGetCode is touched on this path.
                startActivity(new Intent(getActivity(), VerifyNotReceive.class));
            }

            @Override
            public void onFail(XfDvrHttpBean obj) {
                ToastUtil.getInstance(getActivity()).showToast(obj.getInfo());
            }
        });
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        //停止计时
        stopCountDown();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is caught and only logged, so onDestroy always finishes.
        try {
            getActivity().unregisterReceiver(mSMSBroadcastReceiver);
        }catch (Exception e){
            Debug.d(TAG,"注销广播异常");
        }
    }


    /**
     * Countdown driven by startCountDown. Each tick writes the remaining whole seconds into
     * getVerify, and onFinish turns it into a resend button again.
     */
    class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (getVerify != null) {
                getVerify.setText("重发");
                getVerify.setTextColor(Color.parseColor("#fdb62d"));
            }
            getVerify.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (getVerify != null) {
                // Integer division floors the value, so 45800 ms remaining shows "45s".
                getVerify.setText(millisUntilFinished / 1000 + "s");
                // Any tick with 30000 to 30999 ms remaining reveals the voice-code link, which is
                // halfway through the default 60 s.
                if (millisUntilFinished / 1000 == 30)
                    notGetVerify.setVisibility(View.VISIBLE);//倒计时30s显示
            }
        }
    }

    private void startCountDown(){
        // The previous timer is cancelled so two timers never write to the same label.
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        // The button stays disabled until CountDown.onFinish re-enables it.
        getVerify.setEnabled(false);
        // The full time is shown at once, so 60000 ms appears as "60s" before the first tick.
        getVerify.setText(COUNTDOWN_TIME / 1000 + "s");
        getVerify.setTextColor(Color.parseColor("#999999"));

        mCountDown = new CountDown(COUNTDOWN_TIME, 1000);
        mCountDown.start();
    }

    private void stopCountDown() {
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        // The label is reset as well as the timer cancelled, so the button does not stay on a
        // stale seconds value.
        getVerify.setText("验证");
        getVerify.setTextColor(Color.parseColor("#fdb62d"));
    }

    /**
     * 注册广播
     */
    private void registerReceiver(){
        mSMSBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // Integer.MAX_VALUE places this receiver ahead of lower-priority receivers in the ordered
        // SMS broadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mSMSBroadcastReceiver, intentFilter);

        //开始监听短信
        mSMSBroadcastReceiver.setOnReceivedMessageListener(new SMSBroadcastReceiver.MessageListener() {
            @Override
            public void onReceived(String message) {
                // The received text fills the code field, and the cursor moves to its end.
                verifyEditText.setText(message);
                verifyEditText.setSelection(message.length());
            }
        });
    }

    private void platformLoginHttp(){
        HashMap<String, String> map = new HashMap<>();
        // socialId and socialType were set by the click listener and onComplete before this runs.
        map.put("openid",socialId);
        map.put("type",socialType);
        request.socialLogin(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(getActivity(),false) {
            @Override
            public void onSuccess(XfDvrHttpBean obj) {

                try {
                    JSONObject jsonObject = new JSONObject(obj.getJsonStr());
                    JSONObject data = new JSONHelpUtil(jsonObject).getJSONObject("data");
                    // A non-empty data object logs in unless userid equals mobile; that case opens
                    // ForgetPwdFirstActivity with an extra userdata value. A missing or empty data
                    // object opens the same screen without userdata.
                    if(data!=null && data.length()!=0){
                        //登录成功
                        if(TextUtils.equals(data.getString("userid"),data.getString("mobile"))){
                            Intent intent = new Intent(getActivity(),ForgetPwdFirstActivity.class);
                            intent.putExtra("from",55);
                            intent.putExtra("openid",socialId);
                            intent.putExtra("openType",socialType);
                            intent.putExtra("userdata","111");
                            startActivity(intent);
                        }else {
                            LoginUtils.loginAdnSaveInfo(getActivity(), data);
                            //清除登录密码
                            BaseApplication.getInstance().setLoginPwd("");

                            //保存第三方登录信息
                            BaseApplication.getInstance().setOpenid(socialId);
                            BaseApplication.getInstance().setOpenType(socialType);

                            getActivity().finish();
                        }

                    }else {
                        //没有关联手机号
                        Intent intent = new Intent(getActivity(),ForgetPwdFirstActivity.class);
                        intent.putExtra("from",55);
                        intent.putExtra("openid",socialId);
                        intent.putExtra("openType",socialType);
                        startActivity(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON parsing error here gives the user a failure toast and leaves the
                    // screen open.
                    ToastUtil.getInstance(getActivity()).showToast("登录失败");
                }
            }

            @Override
            public void onFail(XfDvrHttpBean obj) {
                ToastUtil.getInstance(getActivity()).showToast(obj.getInfo());

            }
        });
    }
}
