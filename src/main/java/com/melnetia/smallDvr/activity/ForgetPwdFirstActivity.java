/*
 * Collects a phone number as the first step of password recovery or phone binding, asks the server
 * for an SMS code, then hands the number to ForgetPwdSecondActivity. initView binds the views and
 * calls initData, which reads the intent extras that choose the title and the request type.
 * initViewListener wires the next button to handleNext. handleNext checks the number and opens an
 * ImageVerifyDialog. Only the dialog's result triggers getVerifyHttp, whose success starts the
 * second step and finishes this screen.
 */
package com.melnetia.smallDvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.LoginRequest;
import com.melnetia.smallDvr.login.ImageVerifyDialog;
import com.melnetia.smallDvr.login.LoginActivity;
import com.melnetia.smallDvr.utils.CommonTitleBar;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;

public class ForgetPwdFirstActivity extends BaseActivity {
    public static final String FROM = "from";
    public static final String MOBILE = "mobile";
    public static final String VERIFY = "verify";
    /**
     * Value of the FROM extra that puts both screens on the social-login path: binding title,
     * request type 5, and forwarding of openid, openType and userdata to the next screen.
     */
    public static final int FROM_SOCIALLOGIN_LOGIN = 55;
    private View titleBar;
    private EditText mobileEditText;
    private TextView next;
    private String userdata;
    private LoginRequest request;
    /**
     * Stays -1 when the intent carries no FROM extra, which selects the password-recovery path in
     * every branch below.
     */
    private int from = -1;
    /**
     * These empty defaults are overwritten in initData by getStringExtra, which returns null when
     * the extra is absent.
     */
    private String openid = "";
    private String openType = "";
    public static final String OPENID = "openid";
    public static final String OPENTYPE = "openType";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_first);
    }

    @Override
    protected void initTitle(TitleViews title) {
        title.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.titleBar);
        mobileEditText = findViewById(R.id.mobileEditText);
        next = findViewById(R.id.next);
        // initData has to run before any click, since handleNext and getVerifyHttp use request and
        // from.
        initData();
    }

    private void initData() {
        request = XfDvrHttp.create(LoginRequest.class);
        from = getIntent().getIntExtra(FROM, -1);
        userdata = getIntent().getStringExtra("userdata");
        // Either a social-login origin or any userdata extra gives the binding title; only when
        // both are absent is the screen titled for password recovery.
        if (FROM_SOCIALLOGIN_LOGIN == from) {
            CommonTitleBar.addLeftTitle(this, "绑定手机号码");
        } else if (userdata != null) {
            CommonTitleBar.addLeftTitle(this, "绑定手机号码");
        } else
            CommonTitleBar.addLeftTitle(this, "密码找回");

        openid = getIntent().getStringExtra(OPENID);
        openType = getIntent().getStringExtra(OPENTYPE);
    }

    @Override
    protected void initViewListener() {
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleNext();
            }
        });
    }

    private void handleNext() {
        // Trimmed so that surrounding spaces neither count as input nor make the format match
        // fail.
        final String mobile = mobileEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(mobile)) {
            if (mobile.matches(LoginActivity.PHONE_NUMBER_FORMAT)) {
                // The SMS request is sent only from the dialog's result callback, using the code
                // the dialog returns, and the dialog is dismissed right after.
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
     * Builds the getVerificateCode form: isvoice is 0 (the second screen's not-received option
     * sends 1), type is 5 on the social-login path and 2 otherwise, and app is always 1.
     */
    private void getVerifyHttp(final String mobile, String code) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("isvoice", "0");
        if (FROM_SOCIALLOGIN_LOGIN == from) {
            map.put("type", "5");
        } else {
            map.put("type", "2");
        }
        map.put("app", "1");
        request.getVerificateCode(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                // Only the social-login path forwards FROM, openid, userdata and openType; the
                // mobile is forwarded in every case so the second screen can show it and request
                // codes again.
                Intent intent = new Intent(ForgetPwdFirstActivity.this, ForgetPwdSecondActivity.class);
                if (FROM_SOCIALLOGIN_LOGIN == from) {
                    intent.putExtra(FROM, FROM_SOCIALLOGIN_LOGIN);
                    intent.putExtra("openid", openid);
                    intent.putExtra("userdata", userdata);
                    intent.putExtra("openType", openType);
                }
                intent.putExtra(MOBILE, mobile);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so going back from the second
                // step does not return to number entry.
                finish();
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                // The toast shows the message carried by the failed response.
                ToastUtil.getInstance(ForgetPwdFirstActivity.this).showToast(error.getInfo());
            }
        });
    }

}
