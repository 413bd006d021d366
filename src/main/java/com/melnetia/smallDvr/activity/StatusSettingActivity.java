/*
 * Builds the settings screen, which has four notification switches synced with the server, a
 * locally stored auto-play switch and a cache-size row that clears cached files. initView creates
 * the ZhiBoApi client and calls getMessageData, which loads the server values into
 * message1–message4 and the switches. Each switch change updates its field, and onBackPressed then
 * posts all four fields through setMessageData. The auto-play switch and cache clearing act at
 * once through SpUtils and FileHelper rather than waiting for back press.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.SetMessageBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.melnetia.smallDvr.widget.SlipButton;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;

public class StatusSettingActivity extends BaseActivity {
    private RelativeLayout cash_ll;
    private TextView cash_tv;
    private ZhiBoApi mZhiBoApi;
    /**
     * Each notification flag is "0" when its switch is on and "1" when it is off, so the "1"
     * defaults mean off until the server answers.
     */
    private String message1 = "1", message2 = "1", message3 = "1", message4 = "1";
    /**
     * Set by a successful load or by any switch change; while it is false, leaving the screen
     * sends nothing.
     */
    private boolean messageReady;
    private SlipButton sb_wifi;
    private SlipButton sb_message1, sb_message2, sb_message3, sb_message4;
    private static final String TAG = StatusSettingActivity.class.getSimpleName();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);

    }


    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText("设置");
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titleViews.mBaseTitle.setTextSize(18);
    }

    @Override
    protected void initView() {
        sb_message1 = findViewById(R.id.sb_message1);
        sb_message2 = findViewById(R.id.sb_message2);
        sb_message3 = findViewById(R.id.sb_message3);
        sb_message4 = findViewById(R.id.sb_message4);
        // These first calls use the "1" defaults, so all four switches start off and are set again
        // when getMessageData succeeds.
        sb_message1.setCheck("0".equals(message1));
        sb_message2.setCheck("0".equals(message2));
        sb_message3.setCheck("0".equals(message3));
        sb_message4.setCheck("0".equals(message4));
        sb_wifi = findViewById(R.id.sb_wifi);
        cash_ll = findViewById(R.id.cash_ll);
        cash_tv = findViewById(R.id.cash_tv);

        // Reads the stored "auto_paly" flag; the sb_wifi listener below writes the same key, so
        // both spellings must stay identical.
        sb_wifi.setCheck(SpUtils.getBoolean(StatusSettingActivity.this, "auto_paly"));
        // The client must exist before getMessageData, which uses it straight away.
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        getMessageData();
        cash_tv.setText(FileHelper.getAutoFileOrFilesSize());
    }

    @Override
    protected void initViewListener() {
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sb_message1.mSetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean check) {
                // Only the field is updated here; the server is told once, on back press.
                message1 = check ? "0" : "1";
                messageReady = true;
            }
        });
        sb_message2.mSetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean check) {
                message2 = check ? "0" : "1";
                messageReady = true;
            }
        });
        sb_message3.mSetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean check) {
                message3 = check ? "0" : "1";
                messageReady = true;
            }
        });
        sb_message4.mSetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean check) {
                message4 = check ? "0" : "1";
                messageReady = true;
            }
        });
        sb_wifi.mSetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean check) {
                // Stored immediately, unlike the notification switches.
                SpUtils.put(StatusSettingActivity.this, "auto_paly", check);
            }
        });
        cash_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsDialog dialog = new TipsDialog(StatusSettingActivity.this, "确定清除缓存吗", "确定", "取消", new TipsDialog.IOnClickListener() {
                    @Override
                    public void leftButton() {
                        // Files are deleted before the loading dialog appears. The 1500 ms delay
                        // only keeps the dialog on screen before the size label is recomputed, so
                        // the refreshed text reflects a deletion that has already run.
                        FileHelper.deleteFile();
                        final DialogLoading dialog = new DialogLoading(StatusSettingActivity.this, "清理中...");
                        dialog.show();
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastUtil.getInstance(StatusSettingActivity.this).showToast("清除成功");
                                cash_tv.setText(FileHelper.getAutoFileOrFilesSize());
                            }
                        }, 1500);
                    }

                    @Override
                    public void rightButton() {

                    }
                });
                dialog.show();
            }
        });

    }

    /**
     * Sends the four current flags, and the field numbering differs from the key order: message1
     * is call_me_notice, message2 comment_notice, message3 like_notice and message4 follow_notice,
     * matching getMessageData. The result is only logged.
     */
    private void setMessageData() {
        HashMap<String, String> map = new HashMap<>();
        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            // Without a login the request still goes out, with an empty userid.
            map.put("userid", "");
        }
        map.put("comment_notice", message2);
        map.put("call_me_notice", message1);
        map.put("follow_notice", message4);
        map.put("like_notice", message3);
        mZhiBoApi.setNotficationMessage(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(StatusSettingActivity.this, false) {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                Debug.e(TAG, "设置成功");
            }

            @Override
            public void onFail(XfDvrHttpBean data) {
                Debug.e(TAG, "设置失败");
            }
        });
    }

    private void getMessageData() {
        HashMap<String, String> map = new HashMap<>();
        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            map.put("userid", "");
        }
        mZhiBoApi.getNotficationMessage(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(StatusSettingActivity.this, false) {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                String dataString = data.getJsonStr();
                Gson gson = new Gson();
                // Expects a data object in the reply. The getters copy the server strings as
                // given, so any value other than "0" shows its switch as off.
                SetMessageBean bean = gson.fromJson(dataString, SetMessageBean.class);
                SetMessageBean.DataBean bean1 = bean.getData();
                message1 = bean1.getCall_me_notice();
                message2 = bean1.getComment_notice();
                message3 = bean1.getLike_notice();
                message4 = bean1.getFollow_notice();
                // Marking ready here means the loaded values are posted back on exit even if no
                // switch was touched.
                messageReady = true;
                sb_message1.setCheck("0".equals(message1));
                sb_message2.setCheck("0".equals(message2));
                sb_message3.setCheck("0".equals(message3));
                sb_message4.setCheck("0".equals(message4));
            }

            // On failure the "1" defaults stay, and they are sent only if the user changes a
            // switch.
            @Override
            public void onFail(XfDvrHttpBean data) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The save request is started before the screen closes; its callback only logs, so nothing
        // waits on it.
        if (messageReady) {
            setMessageData();
        }
        super.onBackPressed();
    }
}
