/*
 * Login screen that signs in either with a mobile number and password or through WeChat or QQ
 * authorisation via ShareSDK. On creation it fills the form from the number and password kept in
 * BaseApplication, masking the middle of the number. handlePwdLogin decides whether the masked
 * text stands for the stored number and validates the fields, then loginHttp posts them through
 * the LoginRequest built in initData. A third-party tap calls openThirdAuth, whose listener hops
 * to the UI thread and, on success, passes the platform's id to platformLoginHttp. A completed
 * login of either kind saves the user through LoginUtils, records in BaseApplication which
 * credential was used, and finishes the host activity.
 */
package com.melnetia.smallDvr.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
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
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.LoginRequest;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.EncryptionUtil;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NumerFragment extends Fragment {
    /* 手机号码正则表达式 */
    public static String PHONE_NUMBER_FORMAT = "^1([0-9]{10})$";

    private View view;
    private EditText mobileEditText , pwdEditText;
    private TextView pwdLogin,verifyLogin,forgetPwd;

    private LinearLayout ll_qq_login , ll_wehat_login ;


    private ImageView loginClose;
    private boolean queding;
    /**
     * socialType is set by the tap handler ("wechat" or "qq") before authorising, and socialId is
     * filled in onComplete. platformLoginHttp sends both.
     */
    private String socialType = "",socialId = "";
    private DialogLoading mDialogLoading;//第三方注册
    /**
     * Set by onError and onCancel and reset only in openThirdAuth, so a completion that arrives
     * after an error or cancel in the same attempt is ignored.
     */
    private boolean isCancelSocialLogin = false;

    private LoginRequest request;


    private static final String TAG = "NumerFragment";
    /**
     * lastMobile holds the full stored number. pwd holds the value saved through setLoginPwd: the
     * sent form after a password login, or empty after a social login.
     */
    private String lastMobile = "";
    private String pwd = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view = inflater.inflate(R.layout.numer_frament,container,false);
        initView();
        return view;
    }

    private void initView() {

        mobileEditText = view.findViewById(R.id.mobileEditText);
        pwdEditText = view.findViewById(R.id.pwdEditText);
        pwdLogin = view.findViewById(R.id.pwdLogin);
        forgetPwd = view.findViewById(R.id.forgetPwd);
        verifyLogin = view.findViewById(R.id.verifyLogin);
        ll_qq_login = view.findViewById(R.id.ll_qq_login);
        ll_wehat_login = view.findViewById(R.id.ll_wehat_login);
        loginClose = view.findViewById(R.id.loginClose);

        /*
            *获取存的手机号密码
            * */
        lastMobile = BaseApplication.getInstance().getLastMobile();
        Log.d("lastMobile","=="+lastMobile);
        pwd = BaseApplication.getInstance().getLoginPwd();

        // Shows the first three and last four characters around four asterisks, so an eleven-digit
        // stored number becomes an eleven-character masked string. A stored value shorter than
        // eleven characters makes substring throw.
        if(!TextUtils.isEmpty(lastMobile))
            mobileEditText.setText(lastMobile.substring(0,3)+"****"+lastMobile.substring(7,11));

        if(!TextUtils.isEmpty(pwd)){
            // The stored password goes into the field as it is, with the cursor placed at its end.
            pwdEditText.setText(pwd);
            pwdEditText.setSelection(pwd.length());
        }
        initData();
        initListener();
    }

    private void initData() {
        // Built once here and used by both the password and the social login calls.
        request = XfDvrHttp.create(LoginRequest.class);

    }

    private void initListener() {


        /*
        *忘记密码
        * */
        forgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ForgetPwdFirstActivity.class));
            }
        });
        /*
        *密码登录
        * */
        pwdLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handlePwdLogin();
            }
        });

        /*
        *微信登录监听
        * */
        ll_wehat_login.setOnClickListener(v -> {
            Debug.d(TAG, "微信登录监听");
            // 获取微信平台
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            // Without the WeChat client installed, only a toast is shown and no authorisation
            // starts.
            if (wechat.isClientValid()) {// 判断是否存在微信客户端
                socialType = "wechat";
                openThirdAuth(Wechat.NAME);//点击微信登陆触发
            } else
                ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_no_wechat_tip));
        });

        /*
        * qq登录监听
        * */
        ll_qq_login.setOnClickListener(v -> {
            // 判断是否存在QQ客户端
            if (ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
                socialType = "qq";
                openThirdAuth(QQ.NAME);
            } else
                ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_no_qq_tip));


        });

    }


    /**
     * 开启第三方授权
     *
     * @param platformName 第三方平台名
     */
    private void openThirdAuth(String platformName) {
        Debug.d(TAG, "openThirdAuth is run");
        //加载等待提示动画
        mDialogLoading = new DialogLoading(getActivity(), getString(R.string.get_auth_ing));
        if (null != mDialogLoading)
            mDialogLoading.show();

        //重置取消标志
        isCancelSocialLogin = false;
        //获取当前选择第三方对象
        Platform plat = ShareSDK.getPlatform(platformName);
        //设置回调监听
        plat.setPlatformActionListener(thirdPaListener);
        //新浪微博第三方登录操作
        if (platformName.equals(SinaWeibo.NAME))
            plat.SSOSetting(false); // 设置SSO登录
        //开启第三方登录
        plat.authorize();
    }

    /**
     * Each callback posts its work to the UI thread through runOnUiThread and does nothing when
     * the fragment has no activity.
     */
    PlatformActionListener thirdPaListener = new PlatformActionListener() {
        /** 当第三方登录失败*/
        @Override
        public void onError(final Platform platform, int i, Throwable throwable) {
            Debug.d(TAG, "loginSec onError");
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isCancelSocialLogin = true;
                    //取消动画
                    if (null != mDialogLoading) {
                        mDialogLoading.dismiss();
                        mDialogLoading = null;
                    }
                    // The failure toast appears only when LoginUtils returns a display name for
                    // the platform.
                    if (LoginUtils.getPlatformName(String.valueOf(platform.getName())) != null)
                        ToastUtil.getInstance(getActivity()).showToast(LoginUtils.getPlatformName(String.valueOf(platform.getName())) + getString(R.string.get_auth_failed));
                }
            });

        }

        /** 当第三方登录成功*/
        @Override
        public void onComplete(final Platform platform, int i, HashMap<String, Object> authResult) {
            Debug.d(TAG, "loginSec onComplete");
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped once an error or cancel has set the flag for this attempt.
                    if (!isCancelSocialLogin) {
                        Debug.d(TAG,"socialId="+socialId);
                        Debug.d(TAG,"name="+platform.getName());
                        Debug.d(TAG,"unionid="+platform.getDb().get("unionid"));
                        //判断第三方返回的类型
                        if ("Wechat".equals(platform.getName()))                   //返回微信的unionid
                            socialId = platform.getDb().get("unionid");
                        else
                            socialId = platform.getDb().getUserId();
                        //取消动画
                        if (null != mDialogLoading) {
                            mDialogLoading.dismiss();
                            mDialogLoading = null;
                        }


                        // Called only after the dialog has been dismissed, with socialId and
                        // socialType both set.
                        platformLoginHttp();
                    }
                }
            });


        }

        /**
         * 当第三方登录取消
         */
        @Override
        public void onCancel(final Platform platform, int i) {
            Debug.d(TAG, "loginSec cancel");
            if (getActivity() == null)
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isCancelSocialLogin = true;
                    //取消动画
                    if (null != mDialogLoading) {
                        mDialogLoading.dismiss();
                        mDialogLoading = null;
                    }
                    if (LoginUtils.getPlatformName(String.valueOf(platform.getName())) != null)
                        ToastUtil.getInstance(getActivity()).showToast(getString(R.string.share_cancel) + LoginUtils.getPlatformName(String.valueOf(platform.getName())) + getString(R.string.get_auth_cancel));

                }
            });
        }


    };

    /**
     * 密码登录
     */
    private void handlePwdLogin() {

        /*
         * 账号 密码 为空启用sp里边的数据
         * */
        String mobile = "";
        // Uses the typed text unless the field still holds the mask of the stored number.
        if(!TextUtils.isEmpty(lastMobile)){
            // The stored number replaces the text only when the field contains "****", has the
            // stored number's length, and keeps the same first three and last four characters. An
            // untouched masked number passes all three checks.
            if(mobileEditText.getText().toString().trim().contains("****")){//有星号才判断存的手机号跟输入的是否相同
                int length = mobileEditText.getText().toString().trim().length();
                if(lastMobile.length()==length) //首先判断长度
                {
                    boolean startMobile = lastMobile.substring(0,3).equals(mobileEditText.getText().toString().trim().substring(0,3));
                    boolean endMobile = lastMobile.substring(7,11).equals(mobileEditText.getText().toString().trim().substring(7,11));
                    if(startMobile&&endMobile)
                        mobile = lastMobile;
                    else
                        mobile = mobileEditText.getText().toString().trim();
                }else{
                    mobile = mobileEditText.getText().toString().trim();
                }
            }else{
                mobile = mobileEditText.getText().toString().trim();
            }
        }else{
            mobile = mobileEditText.getText().toString().trim();
        }

        String pwd = pwdEditText.getText().toString().trim();
        // An empty password field falls back to the stored password.
        if(TextUtils.isEmpty(pwd))
            pwd = this.pwd;


        // Checks run in this order: number present, password present, number matches
        // PHONE_NUMBER_FORMAT, password at least six characters. The first failure shows its
        // toast, and nothing is sent.
        if (!TextUtils.isEmpty(mobile)) {
            if (!TextUtils.isEmpty(pwd)) {
                if (mobile.matches(PHONE_NUMBER_FORMAT)) {
                    if (pwd.length() >= 6) {
                        loginHttp(mobile, pwd);
                    } else {
                        ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_pwd_error));
                    }
                } else {
                    ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_moble_error_tip));
                }
            } else {
                ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_pwd_null_tip));
            }
        } else {
            ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_moble_null_tip));
        }
    }


    /*
    *登录请求
    * */
    private void loginHttp(final String mobile, final String pwd){
        // The stored password is kept as sent, hashed; only a typed one is hashed here.
        final String md5Pwd = pwd.equals(this.pwd) ? pwd : EncryptionUtil.md5(pwd);
        // Sent as the form fields mobile and password, with the password already in its sent form.
        HashMap<String,String> map = new HashMap<>();
        map.put("mobile",mobile);
        map.put("password", md5Pwd);
        request.login(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(getActivity(),false,"",pwdLogin) {
            @Override
            public void onSuccess(XfDvrHttpBean body) {
                try {
                    JSONObject jsonObject = new JSONHelpUtil(new JSONObject(body.getJsonStr())).getJSONObject("data");
                    String isreg = new JSONHelpUtil(jsonObject).getString("isreg");
                    // isreg "0" shows the not-registered toast and keeps the screen open; any
                    // other value is treated as a successful login.
                    if ("0".equals(isreg)) {
                        Debug.d(TAG, "未注册");
                            ToastUtil.getInstance(getActivity()).showToast(getString(R.string.pwdlogin_on_reg_tip));
                    }else {
                        Debug.d(TAG, "登录成功");
                        LoginUtils.loginAdnSaveInfo(getActivity(), jsonObject);
                        /*
                        * 存储手机密码
                        * */
                        BaseApplication.getInstance().setLoginPwd(md5Pwd);
                        // Clearing openid and the open type marks this session as a password
                        // login.
                        BaseApplication.getInstance().setOpenid("");
                        BaseApplication.getInstance().setOpenType("");

                        if(getActivity()!=null)
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    // A reply body that cannot be parsed falls back to a toast with the server's
                    // info text.
                    e.printStackTrace();
                    ToastUtil.getInstance(getActivity()).showToast(body.getInfo());
                }
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                ToastUtil.getInstance(getActivity()).showToast(error.getInfo());

            }
        });
    }
    /*
     * 第三方登陆请求
     * */
    private void platformLoginHttp() {
        // Sends the platform id and the type string set by the tap handler.
        HashMap<String,String> map = new HashMap<>();
        map.put("openid",socialId);
        map.put("type",socialType);
        request.socialLogin(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(getActivity(),false) {
            @Override
            public void onSuccess(XfDvrHttpBean body) {
                try {
                    JSONObject jsonObject = new JSONHelpUtil(new JSONObject(body.getJsonStr())).getJSONObject("data");
                    // A null or empty data object opens ForgetPwdFirstActivity with the social id
                    // and type but no userdata extra, and this screen stays open.
                    if(jsonObject !=null&&jsonObject.length()!=0){
                            String userid =  jsonObject.getString("userid");
                            String mobile =  jsonObject.getString("mobile");
                        // When userid equals mobile, ForgetPwdFirstActivity opens with the extra
                        // from=55, the social id and type, and userdata, instead of completing the
                        // login.
                        if(TextUtils.equals(userid,mobile)){
                            Intent intent = new Intent(getActivity(),ForgetPwdFirstActivity.class);
                            intent.putExtra("from",55);
                            intent.putExtra("openid",socialId);
                            intent.putExtra("openType",socialType);
                            intent.putExtra("userdata","111");
                            startActivity(intent);
                        }else {
                            LoginUtils.loginAdnSaveInfo(getActivity(), jsonObject);
                            // Clearing the saved password leaves the form's fallback password
                            // empty the next time this screen opens.
                            BaseApplication.getInstance().setLoginPwd("");
                            BaseApplication.getInstance().setOpenid(socialId);
                            BaseApplication.getInstance().setOpenType(socialType);
                            getActivity().finish();
                        }

                    }else{
                        Intent intent = new Intent(getActivity(),ForgetPwdFirstActivity.class);
                        intent.putExtra("from",55);
                        intent.putExtra("openid",socialId);
                        intent.putExtra("openType",socialType);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON error here ends in a generic failure toast.
                    ToastUtil.getInstance(getActivity()).showToast("登录失败");
                }
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                ToastUtil.getInstance(getActivity()).showToast(error.getInfo());

            }
        });
    }
}
