/*
 * Shows the app's version details and lets the user check for an update or open the agreement and
 * privacy pages. initView fills the labels from values cached in SpUtils and from the installed
 * package's versionName. Tapping the version row sends a settings request; its callback parses the
 * reply and posts a Message to mhandler, which shows either the update dialog or a latest-version
 * toast on the main thread.
 */
package com.melnetia.smallDvr.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.DataInfo;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.SettingAPI;
import com.melnetia.smallDvr.utils.PhoneUtils;
import com.melnetia.smallDvr.utils.SetUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
    /**
     * Message codes for mhandler: APPGENGXIN carries a DataInfo.DataBean in obj, NOT_APPGENGXIN
     * carries nothing.
     */
    protected final static int APPGENGXIN = 0;
    protected final static int NOT_APPGENGXIN = 1;
    private TextView edition;
    private RelativeLayout banben_rl;
    private ImageView news;
    private TextView banbenhao;
    private TextView dvr_version;
    private SettingAPI settingAPI;
    private TextView agreement_tv;
    private TextView privacy_tv;
    private void showUpdateDialogs(DataInfo.DataBean update) {
        PhoneUtils.showDialog(this, update,false);

    }

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case APPGENGXIN:
                    DataInfo.DataBean update1 = (DataInfo.DataBean) msg.obj;
                    showUpdateDialogs(update1);
                    break;
                case NOT_APPGENGXIN:
                    ToastUtil.getInstance(AboutActivity.this).showToast(R.string.zuixin);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.about));
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        settingAPI = XfDvrHttp.create(SettingAPI.class);
        edition = findViewById(R.id.edition);
        banben_rl = findViewById(R.id.banben_rl);
        news = findViewById(R.id.news);
        banbenhao = findViewById(R.id.banbenhao);
        dvr_version = findViewById(R.id.dvr_version);
        agreement_tv = findViewById(R.id.agreement_tv);
        privacy_tv = findViewById(R.id.privacy_tv);
        String dvrversion = SpUtils.getString(this, String.valueOf(3012));
        dvr_version.setText(dvrversion);
        String appbb = SpUtils.getString(this, "appbb");
        // The cached appgx flag picks the row's text: when set, the badge shows with the cached
        // appbb version, so an appbb of 2.1 reads 发现新版本:2.1; otherwise the badge hides and the
        // installed version is shown.
        if (SpUtils.getBoolean(this, "appgx")) {
            news.setVisibility(View.VISIBLE);
            banbenhao.setText("发现新版本:" + appbb);
        } else {
            news.setVisibility(View.GONE);
            // If getVersionName throws, the label keeps its layout text.
            try {
                banbenhao.setText("当前版本:" + getVersionName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            edition.setText("版本号:Ver " + getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initViewListener() {
        banben_rl.setOnClickListener(view -> {
                    RequestNetwork();

                }
        );
        // Both links open AgreementActivity; the from extra, the string 1 here and 2 for the
        // privacy link, is the only difference between them.
        agreement_tv.setOnClickListener(v -> {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("from",1+"");
            intent.putExtras(bundle);
            intent.setClass(this, AgreementActivity.class);
            startActivity(intent);
        });

        privacy_tv.setOnClickListener(v -> {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("from",2+"");
            intent.putExtras(bundle);
            intent.setClass(this, AgreementActivity.class);
            startActivity(intent);
        });
    }

    private void RequestNetwork() {
        // Without a network connection no request is sent and a toast asks the user to check it.
        if (SetUtils.checkNetwork(this)) {
            // The request carries no parameters.
            Map<String, String> paramsdata = new HashMap<>();
            settingAPI.getData(paramsdata).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, false) {
                @Override
                public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
                    // Any successful reply is treated as an update: url and version are read from
                    // the data object and APPGENGXIN is posted whenever the JSON parses; no
                    // version comparison happens here.
                    JSONHelpUtil mJSONHelpUtil = null;
                    try {
                        mJSONHelpUtil = new JSONHelpUtil(new JSONObject(xfDvrHttpBean.getJsonStr()));
                        Message message = mhandler.obtainMessage();
                        message.what = APPGENGXIN;
                        JSONObject datas = mJSONHelpUtil.getJSONObject("data");
                        JSONHelpUtil mJSONHelpUtil1 = new JSONHelpUtil(datas);
                        DataInfo.DataBean updateBean = new DataInfo.DataBean();
                        updateBean.setUrl(mJSONHelpUtil1.getString("url"));
                        Log.d("message", "message:" + mJSONHelpUtil1.getString("url"));
                        updateBean.setVersion(mJSONHelpUtil1.getString("version"));
                        Log.d("message", "message:" + mJSONHelpUtil1.getString("version"));
                        message.obj = updateBean;
                        mhandler.sendMessage(message);

                    } catch (JSONException e) {
                        // On a JSONException nothing is posted, so neither the dialog nor the
                        // toast appears.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(XfDvrHttpBean data) {
                    String status = data.getStatus();
                    // Status "0" shows the "zuixin" toast; any other status, or none (a network
                    // failure), shows the info text.
                    if ("0".equals(status)) {
                        Log.d("status", "status==" + status);
                        mhandler.sendEmptyMessage(NOT_APPGENGXIN);
                        return;
                    } else {
                        ToastUtil.getInstance(AboutActivity.this).showToast(data.getInfo());
                    }

                }
            });

        } else {
            ToastUtil.getInstance(AboutActivity.this).showToast("请检查网络状态");
        }
    }

    /**
     * getPackageInfo is declared to throw when a package is not found, which is why callers wrap
     * this in try/catch.
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

}
