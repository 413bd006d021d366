/*
 * Shows a screen where the user types a new Wi-Fi password twice, checks the entries and sends the
 * password through one of two command senders. The boolean intent extra read in onCreate picks the
 * sender. Input moves from the two fields through onClick's checks, which stop at the first
 * failing rule with a toast, to sendDvrCmd. The activity registers on the default EventBus in
 * onCreate and unregisters in onDestroy. While registered, a WifiBean or PowerOffBean event closes
 * it.
 */
package com.melnetia.smallDvr.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.order.GPDvrSetDvrWifiPasswordAlertDialog;
import com.melnetia.smallDvr.order.mstar.MstarSetWifiPassword;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DvrSetPassWordActivity extends BaseActivity {


    private EditText newpwd;
    private EditText agian;
    private TextView cancel_wifi;
    private TextView enter_wifi;
    /**
     * Created on the first confirm that takes this branch and reused on later taps.
     */
    private GPDvrSetDvrWifiPasswordAlertDialog mSetPassword;
    /**
     * Created on the first confirm that takes this branch and reused on later taps; the result
     * callback is set again on every tap.
     */
    private MstarSetWifiPassword mMstarSetWifiPassword;
    /**
     * Read once in onCreate, with false when the extra is absent. True routes the password through
     * mMstarSetWifiPassword and false through mSetPassword.
     */
    private boolean isXiaoFangQc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        isXiaoFangQc = getIntent().getBooleanExtra("isXiaoFangQc", false);
        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when it is not already in place.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void initTitle(TitleViews v) {
        v.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        newpwd = (EditText) findViewById(R.id.newpwd);
        agian = (EditText) findViewById(R.id.agian);
        cancel_wifi = (TextView) findViewById(R.id.cancel_wifi);
        enter_wifi = (TextView) findViewById(R.id.enter_wifi);
    }

    @Override
    protected void initViewListener() {
        // Both buttons share the activity as listener, and onClick dispatches on the view id.
        cancel_wifi.setOnClickListener(this);
        enter_wifi.setOnClickListener(this);
    }

    /**
     * Runs on the main thread, as finish() requires, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiBean wifiBean) {
        finish();
    }

    /**
     * The success path in onClick also posts PowerOffBean, so this subscriber receives it too
     * while the screen is still registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerOffBean powerOffBean) {
        finish();
    }

    /**
     * Puts the flag under the same key that onCreate reads back.
     */
    public static void startSkipDvrSetPwd(Context context, boolean isXiaoFangQc) {
        Intent intent = new Intent(context, DvrSetPassWordActivity.class);
        intent.putExtra("isXiaoFangQc", isXiaoFangQc);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancel_wifi:
                finish();
                break;
            case R.id.enter_wifi:
                String psd = newpwd.getText().toString().trim();
                String apsd = agian.getText().toString().trim();
                // Only the case where both fields are empty stops here. With one empty field the
                // later rules catch it: psd "" and apsd "12345678" pass the length rule but fail
                // the equality rule.
                if (TextUtils.isEmpty(psd) && TextUtils.isEmpty(apsd)) {
                    ToastUtil.getInstance(this).showToast(R.string.password__null);
                    return;
                }
                // Length is checked on the second entry only, after trim. The equality rule then
                // forces the first entry to the same 8 characters, so "abcd1234" in both fields
                // passes.
                if (apsd.length() != 8) {
                    ToastUtil.getInstance(this).showToast("密码只能8位");
                    return;
                }
                if (!psd.equals(apsd)) {
                    ToastUtil.getInstance(this).showToast("两次输入不一致");
                    return;
                }
                if (psd.equals(apsd)) {
                    if (isXiaoFangQc) {
                        if (mMstarSetWifiPassword == null) {
                            mMstarSetWifiPassword = new MstarSetWifiPassword(this);
                        }
                        // The result callback is attached before the command goes out (replies
                        // arrive on the request thread). Both callbacks hop to the UI thread
                        // before touching the toast, the dialog or finish().
                        mMstarSetWifiPassword.mMstarSetWifi(new MstarSetWifiPassword.MstarSetWifi() {
                            @Override
                            public void isSuccess(DialogLoading mDialog) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getInstance(DvrSetPassWordActivity.this).showToast(R.string.password_set_ok);
                                        if (mDialog != null) {
                                            mDialog.dismiss();
                                        }
                                        // Any other registered PowerOffBean subscribers receive
                                        // this event as well.
                                        EventBus.getDefault().post(new PowerOffBean());
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void isFaile(DialogLoading mDialog) {
                                runOnUiThread(() -> {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    ToastUtil.getInstance(DvrSetPassWordActivity.this).showToast(R.string.password_set_no);
                                });
                            }
                        });
                        // apsd equals psd at this point, so either value could be sent.
                        mMstarSetWifiPassword.sendDvrCmd(apsd);
                    } else {
                        if (mSetPassword == null) {
                            mSetPassword = new GPDvrSetDvrWifiPasswordAlertDialog(this);
                        }
                        // Sends the command, then hands this::finish to mSetWifi as its callback,
                        // then shows the dialog.
                        mSetPassword.sendDvrCmd(apsd);
                        mSetPassword.mSetWifi(this::finish);
                        mSetPassword.showDialog();
                    }
                } else {
                    ToastUtil.getInstance(this).showToast(R.string.password_warm);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
