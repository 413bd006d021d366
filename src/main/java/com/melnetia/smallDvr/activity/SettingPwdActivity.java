/*
 * Password-entry screen used for registration, password reset or setting a password, chosen by the
 * "from" extra, with the mobile number and verify code also taken from the intent. Tapping finish
 * checks that both fields are at least six characters after trimming and equal, and shows a toast
 * for the first rule that fails. It then calls the register endpoint for REGISTER and SET_PWD, or
 * the set-password endpoint for RESET_PWD, always sending the MD5 of the password. A successful
 * registration saves the login and the hash and closes LoginActivity and this screen; a successful
 * reset clears the remembered mobile and avatar and closes both forgot-password screens and this
 * one.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.LoginRequest;
import com.melnetia.smallDvr.login.LoginActivity;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.http.app.AppManager;
import com.melnetia.smallDvr.utils.CommonTitleBar;
import com.melnetia.smallDvr.utils.EncryptionUtil;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能描述：设定密码界面
 *
 */
public class SettingPwdActivity extends BaseActivity {

    private static final String TAG = "SettingPwdActivity";

    /**
     * 注册
     */
    public static final int REGISTER = 1;
    /**
     * 重置密码
     */
    public static final int RESET_PWD = 2;

    /**
     * 修改密码
     */
    public static final int SET_PWD = 33;

    /**
     * Mode from the intent, -1 when absent; -1 matches no case, so the mobile label keeps its
     * layout visibility and finishing sends no request.
     */
    private int from;

    private TextView settingPwdMobile;
    private EditText pwdFirst;
    private EditText pwdSecond;
    private TextView setPwdFinish;

    private String mobile;
    private String verify;
    /**
     * Endpoint proxy created in initData from XfDvrHttp.create.
     */
    private LoginRequest request;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting_pwd);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        settingPwdMobile = (TextView) findViewById(R.id.settingPwdMobile);
        pwdFirst = (EditText) findViewById(R.id.pwdFirst);
        pwdSecond = (EditText) findViewById(R.id.pwdSecond);
        setPwdFinish = (TextView) findViewById(R.id.setPwdFinish);
        initData();
    }

    private void initData() {
        request = XfDvrHttp.create(LoginRequest.class);
        //从哪个界面进入 注册或重置密码
        from = getIntent().getIntExtra("from", -1);
        mobile = getIntent().getStringExtra("mobile");
        verify = getIntent().getStringExtra("verify");
        CommonTitleBar.addLeftTitle(this, ("设定密码"));
        // The label is filled only when a mobile number was passed.
        if (!TextUtils.isEmpty(mobile)) {
            settingPwdMobile.setText(mobile);
        }
        switch (from) {
            case REGISTER:
                settingPwdMobile.setVisibility(View.GONE);
                break;
            case RESET_PWD:
                settingPwdMobile.setVisibility(View.VISIBLE);
                break;
            case SET_PWD:
                settingPwdMobile.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViewListener() {

        setPwdFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSetPwdFinish();
            }
        });
    }

    private void handleSetPwdFinish() {
        // Trimming means surrounding spaces don't count, e.g. " abc12 " is 5 characters and is
        // rejected.
        String pwdOne = pwdFirst.getText().toString().trim();
        String pwdTwo = pwdSecond.getText().toString().trim();
        // Checks run in order: first empty, first too short, second empty, second too short, then
        // mismatch; both too-short cases share one message.
        if (!TextUtils.isEmpty(pwdOne)) {
            if (pwdOne.length() >= 6) {
                if (!TextUtils.isEmpty(pwdTwo)) {
                    if (pwdTwo.length() >= 6) {
                        if (pwdOne.equals(pwdTwo)) {
                            switch (from) {
                                case REGISTER:
                                    // An empty appid means the request carries no didinumber key.
                                    registerRequest(mobile, pwdTwo, verify, "");
                                    break;
                                case RESET_PWD:
                                    reSetPwd(mobile, pwdTwo, verify);
                                    break;
                                case SET_PWD:
                                    // SET_PWD sends the same register request as REGISTER.
                                    registerRequest(mobile, pwdTwo, verify, "");
                                default:
                                    break;
                            }

                        } else {
                            ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_pwd_no_same));
                        }
                    } else {
                        ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_pwd_error_tip));
                    }
                } else {
                    ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_reset_pwd_null_tip));
                }
            } else {
                ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_pwd_error_tip));
            }
        } else {
            ToastUtil.getInstance(this).showToast(getString(R.string.pwdlogin_pwd_null_tip));
        }

    }

    /**
     * 注册
     */
    private void registerRequest(String mobile, String pwd, String verify, String appid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        // Only the MD5 of the password is sent; mobile and verify go as given.
        map.put("password", EncryptionUtil.md5(pwd));
        map.put("verify", verify);
        // didinumber is added only for a non-null, non-empty appid.
        if (appid != null && !"".equals(appid)) {
            map.put("didinumber", appid);
        }

        request.register(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {

            @Override
            public void onSuccess(XfDvrHttpBean data) {
                try {
                    // The response's data object is handed to LoginUtils to log in and save the
                    // user's details.
                    JSONObject jsonObject = new JSONObject(data.getJsonStr());
                    JSONHelpUtil jsonUtil = new JSONHelpUtil(jsonObject);
                    JSONObject jsonData = jsonUtil.getJSONObject("data");
                    LoginUtils.loginAdnSaveInfo(SettingPwdActivity.this, jsonData);
                    // The stored login password is the MD5 hash, the same value sent to the
                    // server.
                    BaseApplication.getInstance().setLoginPwd(EncryptionUtil.md5(pwd));
                    AppManager.getAppManager().finishActivity(LoginActivity.class);
                    SettingPwdActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance(SettingPwdActivity.this).showToast(data.getInfo());
                }
            }

            @Override
            public void onFail(XfDvrHttpBean data) {
                ToastUtil.getInstance(SettingPwdActivity.this).showToast(data.getInfo());
            }
        });
    }

    private void reSetPwd(String mobile, String pwd, String verify) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("password", EncryptionUtil.md5(pwd));
        map.put("verify", verify);
        // Reset always sends appid "1", unlike registration, which sends no appid.
        map.put("appid", "1");
        request.setpwd(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {

            @Override
            public void onSuccess(XfDvrHttpBean data) {
                // After a reset the remembered mobile and avatar URL are cleared and no login is
                // made.
                BaseApplication.getInstance().setLastMobile(null);
                BaseApplication.getInstance().setLastAvatorUrl(null);
                AppManager.getAppManager().finishActivity(ForgetPwdFirstActivity.class);
                AppManager.getAppManager().finishActivity(ForgetPwdSecondActivity.class);
                SettingPwdActivity.this.finish();
            }

            @Override
            public void onFail(XfDvrHttpBean data) {
                ToastUtil.getInstance(SettingPwdActivity.this).showToast(data.getInfo());
            }
        });

    }

}
