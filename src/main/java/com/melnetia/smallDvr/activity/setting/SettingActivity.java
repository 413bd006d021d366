/*
 * Shows and changes the settings of a connected dash camera, and picks one of two command paths
 * from the Wi-Fi name in the launch intent. For names containing "xiaofangq", each choice is sent
 * as a string key/value order through AppData's Mstar channel and stored with SpUtils under that
 * key, and a timer sends a heartbeat order every 8 seconds. For other names, a numeric command
 * code and an index value go through AppData's GP dialog, and the value is stored under the code
 * as key. When the screen opens, getDataToInitView reads the stored values back and paints each
 * button group through the mstar* methods (string values) or mostly the select* methods (integer
 * values); onClick reuses the same methods to repaint before it sends. Factory reset, SD-card
 * format and the time-lapse warning are confirm dialogs built in onCreate, and the firmware check
 * reports through mhandler. EventBus events close the screen, and on the string path so does the
 * back key once its order is answered.
 */
package com.melnetia.smallDvr.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.OtaInfo;
import com.melnetia.smallDvr.bean.OtaTypeInfo;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.data.DvrStatus;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.StringCallback;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.network.SettingAPI;
import com.melnetia.smallDvr.order.GPDvrFormatSdcardAlertDialog;
import com.melnetia.smallDvr.order.GPDvrResetSystemAlertDialog;
import com.melnetia.smallDvr.order.mstar.MstarFactoryReset;
import com.melnetia.smallDvr.order.mstar.MstarFormartSdcard;
import com.melnetia.smallDvr.order.mstar.MstarPlayBack;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.PhoneUtils;
import com.melnetia.smallDvr.utils.SetUtils;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.melnetia.smallDvr.widget.SlipButton;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    /**
     * Intent extra key: startSkip writes it and initView reads it. It carries the DVR's Wi-Fi
     * name, which decides the command path for every setting on this screen.
     */
    public static final String DVRWIFINAME = "DVR_WIFI_NAME";
    private SlipButton sb_watermark, sb_adas, sb_auto_open , sb_cycle;
    private Button time_one_btn, time_three_btn, time_five_btn;
    private Button sensitivity_btn1, sensitivity_btn2,  sensitivity_btn3;
    private Button image_quality_btn1, image_quality_btn2;
    private Button lapsetime_bt1,lapsetime_bt2,lapsetime_bt3,lapsetime_bt4,lapsetime_bt5;
    private LinearLayout change_mod, change_video, lapsetime_ll,lapsetime_timell;
    private Button change_mod_btn1, change_mod_btn2 ,change_video_btn1, change_video_btn2;
    private RelativeLayout setting_dvr_pwd, setting_version, rl_adas;
    private TextView  setting_mac, setting_reset_dvr, setting_reset_sdcard;
    private TextView cycle_text1, cycle_text2, cycle_text3;
    private TextView change_mod_text1, change_mod_text2 ,change_video_text1, change_video_text2;
    private TextView image_quality_text1, image_quality_text2;
    private TextView sensitivity_text1, sensitivity_text2,  sensitivity_text3;
    private TextView lapsetime_tv1,lapsetime_tv2,lapsetime_tv3,lapsetime_tv4,lapsetime_tv5;
    /**
     * Counts successful SD-card formats during this visit. onClick offers a new format only while
     * the count is still 0.
     */
    private int resetSdcardCount = 0;
    private TextView versoin_txt;
    private ImageView versoin_img;
    /**
     * Kept after initView because getDataToInitView checks it again for the "xiaofangd" family on
     * the numeric path.
     */
    private String dvrWifiName;
    /**
     * Message codes for mhandler. NEED_UPDATEFIRMWARE carries update details in obj, and
     * NOT_NEWS_UPDATES (value 0) means the firmware is current. The heartbeat uses the separate
     * code 291.
     */
    protected static final int NEED_UPDATEFIRMWARE = 1;
    protected static final int NOT_NEWS_UPDATES = 0;
    protected static final int NOT_NEWS_UPDATE = 2;
    protected static final int NEWS_UPDATE = 3;
    private OkHttpClient mHttpClient;
    /**
     * Built once in onCreate; onClick only calls show() on them, so they must exist before the
     * first tap.
     */
    private TipsDialog resertDialog, sdcardDialog,attentionShrink;
    /**
     * Created on the first reset confirm on the numeric path and reused on later confirms.
     */
    private GPDvrResetSystemAlertDialog mGPDvrFormatAlertDialog;
    /**
     * Created on the first format confirm on the numeric path and reused on later confirms.
     */
    private GPDvrFormatSdcardAlertDialog mFormatSdcardAlertDialog;
    private DialogLoading versionLoading;
    /**
     * Created on the first format confirm on the string path and reused on later confirms.
     */
    private MstarFormartSdcard mMstarFormartSdcard;
    /**
     * isXiaoFangQc is fixed in initView and chooses the string-order or numeric-command branch in
     * every handler. isShrinkMode records whether the numeric path has time-lapse recording
     * selected, so the confirmation dialog appears only when switching into it.
     */
    private boolean isXiaoFangQc, isShrinkMode;
    private RelativeLayout mac_rl;
    /**
     * Non-null only for the string-order family; onDestroy cancels it and clears it.
     */
    private Timer timer;

    /**
     * Shows a short loading dialog and builds the three confirm dialogs whose show() calls onClick
     * makes directly.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The dialog is not tied to any loading work. The delayed post below simply dismisses it
        // 1000 ms later.
        final DialogLoading loading = new DialogLoading(SettingActivity.this, "数据加载中，请稍后...", false);
        loading.show();
        new Handler().postDelayed(() -> loading.dismiss(), 1000);
        // Each builder only creates and stores a TipsDialog; nothing appears until the matching
        // row is tapped.
        resetDvr();
        resertSdcard();
        attentionShrink();
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        // The title colour is the same dark shade that the option groups below use for the
        // selected label.
        titleViews.mBaseTitle.setText(getResources().getString(R.string.setting_title));
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
    }

    /**
     * Reads the device name, looks up the views, paints the stored settings, registers for
     * EventBus events and, for the string-order family, starts the heartbeat timer.
     */
    @Override
    protected void initView() {
        // startSkip sets this extra. It must be present, because the next line calls toLowerCase
        // on it directly.
        dvrWifiName = getIntent().getStringExtra(DVRWIFINAME);
        // The match ignores case, so a name containing "XIAOFANGQ" in any mix of case also takes
        // the string-order path everywhere in this class.
        isXiaoFangQc = dvrWifiName.toLowerCase().contains("xiaofangq");
        sb_watermark = (SlipButton) findViewById(R.id.sb_watermark);
        change_mod = (LinearLayout) findViewById(R.id.change_mod);
        change_video = (LinearLayout) findViewById(R.id.change_video);
        lapsetime_ll = (LinearLayout) findViewById(R.id.lapsetime_ll);
        lapsetime_timell = (LinearLayout) findViewById(R.id.lapsetime_timell);
        lapsetime_bt1 = (Button) findViewById(R.id.lapsetime_bt1);
        lapsetime_bt2 = (Button) findViewById(R.id.lapsetime_bt2);
        lapsetime_bt3 = (Button) findViewById(R.id.lapsetime_bt3);
        lapsetime_bt4 = (Button) findViewById(R.id.lapsetime_bt4);
        lapsetime_bt5 = (Button) findViewById(R.id.lapsetime_bt5);
        lapsetime_tv1 = (TextView) findViewById(R.id.lapsetime_tv1);
        lapsetime_tv2 = (TextView) findViewById(R.id.lapsetime_tv2);
        lapsetime_tv3 = (TextView) findViewById(R.id.lapsetime_tv3);
        lapsetime_tv4 = (TextView) findViewById(R.id.lapsetime_tv4);
        lapsetime_tv5 = (TextView) findViewById(R.id.lapsetime_tv5);
        time_one_btn = (Button) findViewById(R.id.time_one_btn);
        time_three_btn = (Button) findViewById(R.id.time_three_btn);
        time_five_btn = (Button) findViewById(R.id.time_five_btn);
        sensitivity_btn1 = (Button) findViewById(R.id.sensitivity_btn1);
        sensitivity_btn2 = (Button) findViewById(R.id.sensitivity_btn2);
        sensitivity_btn3 = (Button) findViewById(R.id.sensitivity_btn3);
        image_quality_btn1 = (Button) findViewById(R.id.image_quality_btn1);
        image_quality_btn2 = (Button) findViewById(R.id.image_quality_btn2);
        change_mod_btn1 = (Button) findViewById(R.id.change_mod_btn1);
        change_mod_btn2 = (Button) findViewById(R.id.change_mod_btn2);
        setting_dvr_pwd = (RelativeLayout) findViewById(R.id.setting_dvr_pwd);
        setting_version = (RelativeLayout) findViewById(R.id.setting_version);
        versoin_img = (ImageView) findViewById(R.id.versoin_img);
        versoin_txt = (TextView) findViewById(R.id.versoin_txt);
        setting_mac = (TextView) findViewById(R.id.setting_mac);
        setting_reset_dvr = (TextView) findViewById(R.id.setting_reset_dvr);
        setting_reset_sdcard = (TextView) findViewById(R.id.setting_reset_sdcard);
        mac_rl = (RelativeLayout) findViewById(R.id.mac_rl);
        cycle_text1 = (TextView) findViewById(R.id.cycle_text1);
        cycle_text2 = (TextView) findViewById(R.id.cycle_text2);
        cycle_text3 = (TextView) findViewById(R.id.cycle_text3);
        change_mod_text1 = (TextView) findViewById(R.id.change_mod_text1);
        change_mod_text2 = (TextView) findViewById(R.id.change_mod_text2);
        image_quality_text1 = (TextView) findViewById(R.id.image_quality_text1);
        image_quality_text2 = (TextView) findViewById(R.id.image_quality_text2);
        sensitivity_text1 = (TextView) findViewById(R.id.sensitivity_text1);
        sensitivity_text2 = (TextView) findViewById(R.id.sensitivity_text2);
        sensitivity_text3 = (TextView) findViewById(R.id.sensitivity_text3);
        sensitivity_text3 = (TextView) findViewById(R.id.sensitivity_text3);
        change_video_text1 = (TextView) findViewById(R.id.change_video_text1);
        change_video_text2 = (TextView) findViewById(R.id.change_video_text2);
        change_video_btn1 = (Button) findViewById(R.id.change_video_btn1);
        change_video_btn2 = (Button) findViewById(R.id.change_video_btn2);
        // mhandler writes the "gjgx" flag after a firmware check: true when an update exists,
        // false when the firmware is current. The update badge therefore keeps showing on later
        // visits until a check reports the firmware is current.
        if (SpUtils.getBoolean(this, "gjgx")) {
            versoin_img.setVisibility(View.VISIBLE);
        }

        mHttpClient = new OkHttpClient();
        // Has to run after every view above is found, because it sets selection and visibility on
        // them.
        getDataToInitView();
        //设置SlipButton的改变监听器
        clickSlipButton();
        // The guard prevents a second registration of this subscriber, which EventBus refuses.
        // onDestroy undoes the registration.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Only the string-order family gets a keep-alive: the first one after 500 ms, then one
        // every 8000 ms until onDestroy cancels the timer.
        if(isXiaoFangQc){
            timer = new Timer();
            final TimerTask TimeTast = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so it only posts message 291.
                    // mhandler sends the actual order on the main thread.
                    mhandler.sendEmptyMessage(291);
                }
            };
            timer.schedule(TimeTast,500, 8 * 1000);
        }
    }

    /**
     * Routes each option button and row to this activity's onClick, which tells them apart by view
     * id. The watermark switch has its own listener, set in clickSlipButton.
     */
    @Override
    protected void initViewListener() {
        time_one_btn.setOnClickListener(this);
        time_three_btn.setOnClickListener(this);
        time_five_btn.setOnClickListener(this);
        sensitivity_btn1.setOnClickListener(this);
        sensitivity_btn2.setOnClickListener(this);
        sensitivity_btn3.setOnClickListener(this);
        change_video_btn1.setOnClickListener(this);
        change_video_btn2.setOnClickListener(this);
        image_quality_btn1.setOnClickListener(this);
        image_quality_btn2.setOnClickListener(this);
        change_mod_btn1.setOnClickListener(this);
        change_mod_btn2.setOnClickListener(this);
        setting_dvr_pwd.setOnClickListener(this);
        setting_version.setOnClickListener(this);
        setting_reset_dvr.setOnClickListener(this);
        setting_reset_sdcard.setOnClickListener(this);
        lapsetime_bt1.setOnClickListener(this);
        lapsetime_bt2.setOnClickListener(this);
        lapsetime_bt3.setOnClickListener(this);
        lapsetime_bt4.setOnClickListener(this);
        lapsetime_bt5.setOnClickListener(this);
    }

    /**
     * 获取并显示数据
     */
    private void getDataToInitView() {
        // On the string path all four option groups are shown first. initMstarView then hides the
        // two time-lapse rows again if the stored RecordMode is "ParkingMode", so this order of
        // calls matters.
        if(isXiaoFangQc){
            change_mod.setVisibility(View.VISIBLE);
            change_video.setVisibility(View.VISIBLE);
            lapsetime_ll.setVisibility(View.VISIBLE);
            lapsetime_timell.setVisibility(View.VISIBLE);
            initMstarView();
            // Version and watermark come from the string keys that the order channel stores. The
            // watermark shows on only for exactly "ON", so a missing value shows it off.
            versoin_txt.setText(SpUtils.getString(this,"FWversion"));
            String recStamp = SpUtils.getString(this, "RecStamp");
            sb_watermark.setCheck("ON".equals(recStamp));
        }else{
            // The numeric path hides the time-lapse rows first. For "xiaofangd" names,
            // selectRecMod shows them again when the stored record mode is 1.
            lapsetime_ll.setVisibility(View.GONE);
            lapsetime_timell.setVisibility(View.GONE);
            // Version and MAC are read from SpUtils keys 3012 and 8007, which use the same
            // code-as-key form as the values onClick stores.
            versoin_txt.setText(SpUtils.getString(this, String.valueOf(3012)));
            // While DvrStatus reports recording, each select* call below shows a toast and returns
            // early. The groups then keep their previous look, and opening the screen can show
            // several toasts.
            setting_mac.setText(SpUtils.getString(this,String.valueOf(8007)));
            //最短录制时间
            selectCycle(DvrStatus.getInstance().getCycleTime(this));
            //水印
            int dateimprint = DvrStatus.getInstance().getDateimprint(this);
            // Any non-zero stored value turns the switch on; only 0 shows it off.
            sb_watermark.setCheck(dateimprint == 0 ? false : true);
            //G-sense
            selectGsensor(DvrStatus.getInstance().getGsenser(this));
            //录制画质
            selectQuality(DvrStatus.getInstance().getRecSize(this));
            // Only "xiaofangd" names get the display-mode, record-mode and time-lapse groups.
            // Time-lapse is read from key 8013 as a string such as "3", which mstarTimelapse
            // accepts next to the text forms.
            if(dvrWifiName.toLowerCase().contains("xiaofangd")){
                //仪表盘模式
                selectScreensMode(DvrStatus.getInstance().getScreens(this));
                //录像模式
                selectRecMod(DvrStatus.getInstance().getRecMode(this));
                //缩时录像
                mstarTimelapse(SpUtils.getString(this,String.valueOf(8013)));
                // change_video is not set here, so for this family it keeps its layout visibility.
                change_mod.setVisibility(View.VISIBLE);
            }else {
                // Other numeric-path devices hide both mode groups and the MAC row.
                change_mod.setVisibility(View.GONE);
                change_video.setVisibility(View.GONE);
                mac_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paints every option group from the string values stored under the order channel's own key
     * names. Each mstar* method leaves its group unchanged for a value it does not list.
     */
    private void initMstarView(){
        String mac = SpUtils.getString(this, "DeviceID");
        // Shows only the first 12 characters of DeviceID, so the stored ID must be at least 12
        // characters long.
        if(mac != null){
            setting_mac.setText(mac.substring(0, 12));
        }
        mstarCycle(SpUtils.getString(this, "VideoClipTime"));
        mstarGSensor(SpUtils.getString(this, "GSensor"));
        mstarQuality(SpUtils.getString(this, "VideoRes"));
        mstarScreensMode(SpUtils.getString(this, "RecordDisplayMode"));
        mstarVideoMode(SpUtils.getString(this, "RecordMode"));
        mstarTimelapse(SpUtils.getString(this, "TimelapseTime"));
    }

    //仪表盘模式
    private void mstarScreensMode(String type){
        // Two-way toggle: the chosen button is selected and its label turns dark (color_252525),
        // while the other is cleared and turns grey (color_cecece). An unlisted value changes
        // nothing. The argument must not be null, because a switch on a String dereferences it.
        switch (type){
            case "TimeMode":
                change_mod_btn1.setSelected(true);
                change_mod_btn2.setSelected(false);
                change_mod_text1.setTextColor(getResources().getColor(R.color.color_252525));
                change_mod_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case "VideoMode":
                change_mod_btn1.setSelected(false);
                change_mod_btn2.setSelected(true);
                change_mod_text2.setTextColor(getResources().getColor(R.color.color_252525));
                change_mod_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
        }
    }

    //录像模式
    private void mstarVideoMode(String type){
        // Besides the toggle, this drives the time-lapse rows: "ParkingMode" hides them and
        // "ShrinkMode" shows them. Unlike selectRecMod, it leaves isShrinkMode alone, since only
        // the numeric path reads that flag.
        switch (type){
            case "ParkingMode":
                change_video_btn1.setSelected(true);
                change_video_btn2.setSelected(false);
                change_video_text1.setTextColor(getResources().getColor(R.color.color_252525));
                change_video_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                lapsetime_ll.setVisibility(View.GONE);
                lapsetime_timell.setVisibility(View.GONE);
                break;
            case "ShrinkMode":
                change_video_btn1.setSelected(false);
                change_video_btn2.setSelected(true);
                change_video_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                change_video_text2.setTextColor(getResources().getColor(R.color.color_252525));
                lapsetime_ll.setVisibility(View.VISIBLE);
                lapsetime_timell.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Clears all five time-lapse buttons and labels before selecting the given pair, so exactly
     * one choice stays highlighted whatever was selected before.
     */
    private void changeTimelapseView(Button btn, TextView tv){
        lapsetime_bt1.setSelected(false);
        lapsetime_bt2.setSelected(false);
        lapsetime_bt3.setSelected(false);
        lapsetime_bt4.setSelected(false);
        lapsetime_bt5.setSelected(false);
        lapsetime_tv1.setTextColor(getResources().getColor(R.color.color_cecece));
        lapsetime_tv2.setTextColor(getResources().getColor(R.color.color_cecece));
        lapsetime_tv3.setTextColor(getResources().getColor(R.color.color_cecece));
        lapsetime_tv4.setTextColor(getResources().getColor(R.color.color_cecece));
        lapsetime_tv5.setTextColor(getResources().getColor(R.color.color_cecece));
        btn.setSelected(true);
        tv.setTextColor(getResources().getColor(R.color.color_252525));
    }

    //缩时录像
    private void mstarTimelapse(String timelapse){
        // Accepts both encodings, with each pair sharing a button: the order channel's text and
        // the numeric command value as a string. For example, "48H" and "4" both select
        // lapsetime_bt3, and "OFF" and "1" both select the fifth button.
        switch (timelapse){
            case "12H":
            case "2":
                changeTimelapseView(lapsetime_bt1,lapsetime_tv1);
                break;
            case "24H":
            case "3":
                changeTimelapseView(lapsetime_bt2,lapsetime_tv2);
                break;
            case "48H":
            case "4":
                changeTimelapseView(lapsetime_bt3,lapsetime_tv3);
                break;
            case "7DAYS":
            case "5":
                changeTimelapseView(lapsetime_bt4,lapsetime_tv4);
                break;
            case "OFF":
            case "1":
                changeTimelapseView(lapsetime_bt5,lapsetime_tv5);
                break;
        }
    }
    /**
     * 仪表盘模式
     */
    private void selectScreensMode(int recMod) {
        // The recording check comes before any painting: while DvrStatus reports a state above 0,
        // the user gets a toast and both buttons keep their state.
        if(DvrStatus.getInstance().getRecordingStatus(SettingActivity.this) > 0){
            ToastUtil.getInstance(SettingActivity.this).showToast(R.string.setting_recording);
            return;
        }
        // 0 selects the first button and 1 the second; onClick sends the same values as command
        // 8010.
        switch (recMod) {
            case 0:// 时间模式
                change_mod_btn1.setSelected(true);
                change_mod_btn2.setSelected(false);
                change_mod_text1.setTextColor(getResources().getColor(R.color.color_252525));
                change_mod_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case 1://影像模式
                change_mod_btn1.setSelected(false);
                change_mod_btn2.setSelected(true);
                change_mod_text2.setTextColor(getResources().getColor(R.color.color_252525));
                change_mod_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
        }
    }

    //录制画质
    private void mstarQuality(String quality){
        // "1080P30" selects the first button and "720P30" the second, the same order onClick uses
        // when it sends from image_quality_btn1 and image_quality_btn2.
        switch (quality){
            case "720P30":
                image_quality_btn1.setSelected(false);
                image_quality_btn2.setSelected(true);
                image_quality_text2.setTextColor(getResources().getColor(R.color.color_252525));
                image_quality_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case "1080P30":
                image_quality_btn1.setSelected(true);
                image_quality_btn2.setSelected(false);
                image_quality_text1.setTextColor(getResources().getColor(R.color.color_252525));
                image_quality_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
        }
    }
    /**
     * 录制画质
     */
    private void selectQuality(int quality) {
        // Same recording guard as the other select* methods; when it returns, the quality buttons
        // stay as they were.
        if(DvrStatus.getInstance().getRecordingStatus(SettingActivity.this) > 0){
            ToastUtil.getInstance(SettingActivity.this).showToast(R.string.setting_recording);
            return;
        }
        // 0 selects the first quality button and 1 the second; these are the values stored under
        // key 2002.
        switch (quality) {
            case 0:
                image_quality_btn1.setSelected(true);
                image_quality_btn2.setSelected(false);
                image_quality_text1.setTextColor(getResources().getColor(R.color.color_252525));
                image_quality_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case 1:
                image_quality_btn1.setSelected(false);
                image_quality_btn2.setSelected(true);
                image_quality_text2.setTextColor(getResources().getColor(R.color.color_252525));
                image_quality_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
        }
    }

    /**
     * 录像模式
     */
    private void selectRecMod(int recMod) {
        // When this guard returns, isShrinkMode is left unchanged along with the buttons and rows.
        if(DvrStatus.getInstance().getRecordingStatus(SettingActivity.this) > 0){
            ToastUtil.getInstance(SettingActivity.this).showToast(R.string.setting_recording);
            return;
        }
        // 0 selects the first button and hides the time-lapse rows; 1 selects the second and shows
        // them. isShrinkMode mirrors the choice, so onClick knows whether to ask for confirmation
        // again.
        switch (recMod) {
            case 0:
                change_video_btn1.setSelected(true);
                change_video_btn2.setSelected(false);
                change_video_text1.setTextColor(getResources().getColor(R.color.color_252525));
                change_video_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                lapsetime_ll.setVisibility(View.GONE);
                lapsetime_timell.setVisibility(View.GONE);
                isShrinkMode = false;
                break;
            case 1:
                change_video_btn1.setSelected(false);
                change_video_btn2.setSelected(true);
                isShrinkMode = true;
                change_video_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                change_video_text2.setTextColor(getResources().getColor(R.color.color_252525));
                lapsetime_ll.setVisibility(View.VISIBLE);
                lapsetime_timell.setVisibility(View.VISIBLE);
                break;
        }
    }

    //G-sense
    private void mstarGSensor(String type){
        // The levels run opposite to button order: "LEVEL4" selects the first (low) button,
        // "LEVEL2" the middle one and "LEVEL0" the third (high) one, matching what onClick sends.
        switch (type){
            case "LEVEL0":
                sensitivity_btn1.setSelected(false);
                sensitivity_btn2.setSelected(false);
                sensitivity_btn3.setSelected(true);
                sensitivity_text3.setTextColor(getResources().getColor(R.color.color_252525));
                sensitivity_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                sensitivity_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case "LEVEL2":
                sensitivity_btn1.setSelected(false);
                sensitivity_btn2.setSelected(true);
                sensitivity_btn3.setSelected(false);
                sensitivity_text2.setTextColor(getResources().getColor(R.color.color_252525));
                sensitivity_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                sensitivity_text3.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case "LEVEL4":
                sensitivity_btn1.setSelected(true);
                sensitivity_btn2.setSelected(false);
                sensitivity_btn3.setSelected(false);
                sensitivity_text1.setTextColor(getResources().getColor(R.color.color_252525));
                sensitivity_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                sensitivity_text3.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
        }
    }
    /**
     * G-sense
     */
    private void selectGsensor(int gesense) {
        // Same recording guard as the other select* methods; when it returns, the sensitivity
        // group is not repainted.
        if(DvrStatus.getInstance().getRecordingStatus(SettingActivity.this) > 0){
            ToastUtil.getInstance(SettingActivity.this).showToast(R.string.setting_recording);
            return;
        }
        // Numeric levels follow button order: 1 selects the first button, 2 the second and 3 the
        // third. These are the same values sent with command 2011.
        switch (gesense) {
            case 1:
                sensitivity_btn1.setSelected(true);
                sensitivity_btn2.setSelected(false);
                sensitivity_btn3.setSelected(false);
                sensitivity_text1.setTextColor(getResources().getColor(R.color.color_252525));
                sensitivity_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                sensitivity_text3.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case 2:
                sensitivity_btn1.setSelected(false);
                sensitivity_btn2.setSelected(true);
                sensitivity_btn3.setSelected(false);
                sensitivity_text2.setTextColor(getResources().getColor(R.color.color_252525));
                sensitivity_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                sensitivity_text3.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case 3:
                sensitivity_btn1.setSelected(false);
                sensitivity_btn2.setSelected(false);
                sensitivity_btn3.setSelected(true);
                sensitivity_text3.setTextColor(getResources().getColor(R.color.color_252525));
                sensitivity_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                sensitivity_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
        }
    }

    //最短录制时间
    private void mstarCycle(String cycle){
        // The text values "1MIN", "3MIN" and "5MIN" map to the three clip buttons in order; any
        // other value leaves them as they are.
        switch (cycle){
            case "1MIN":
                time_one_btn.setSelected(true);
                time_three_btn.setSelected(false);
                time_five_btn.setSelected(false);
                cycle_text1.setTextColor(getResources().getColor(R.color.color_252525));
                cycle_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                cycle_text3.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case "3MIN":
                time_one_btn.setSelected(false);
                time_three_btn.setSelected(true);
                time_five_btn.setSelected(false);
                cycle_text2.setTextColor(getResources().getColor(R.color.color_252525));
                cycle_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                cycle_text3.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case "5MIN":
                time_one_btn.setSelected(false);
                time_three_btn.setSelected(false);
                time_five_btn.setSelected(true);
                cycle_text3.setTextColor(getResources().getColor(R.color.color_252525));
                cycle_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                cycle_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
        }
    }

    /**
     * 最短录制时间
     */
    private void selectCycle(int cycle) {
        // Same recording guard as the other select* methods; when it returns, the clip buttons
        // keep their previous state.
        if(DvrStatus.getInstance().getRecordingStatus(SettingActivity.this) > 0){
            ToastUtil.getInstance(SettingActivity.this).showToast(R.string.setting_recording);
            return;
        }
        // The values are indexes, not minutes: 1, 2 and 3 select the 1-, 3- and 5-minute buttons.
        // For example, a stored 2 lights time_three_btn.
        switch (cycle) {
            case 1://1分钟
                time_one_btn.setSelected(true);
                time_three_btn.setSelected(false);
                time_five_btn.setSelected(false);
                cycle_text1.setTextColor(getResources().getColor(R.color.color_252525));
                cycle_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                cycle_text3.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case 2://3分钟
                time_one_btn.setSelected(false);
                time_three_btn.setSelected(true);
                time_five_btn.setSelected(false);
                cycle_text2.setTextColor(getResources().getColor(R.color.color_252525));
                cycle_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                cycle_text3.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
            case 3://5分钟
                time_one_btn.setSelected(false);
                time_three_btn.setSelected(false);
                time_five_btn.setSelected(true);
                cycle_text3.setTextColor(getResources().getColor(R.color.color_252525));
                cycle_text1.setTextColor(getResources().getColor(R.color.color_cecece));
                cycle_text2.setTextColor(getResources().getColor(R.color.color_cecece));
                break;
        }
    }

    /**
     * SlipButton点击事件
     */
    private void clickSlipButton() {
        //水印
        sb_watermark.mSetOnChangedListener(new SlipButton.OnChangedListener() {
            // Runs after the switch has already flipped, so each rejection sets it back to
            // !CheckState and keeps the switch matching the camera.
            @Override
            public void OnChanged(boolean CheckState) {
                // Needs at least one of RecorderFrag's connection flags. With neither, nothing is
                // sent or stored.
                if(!RecorderFrag.isConnectWifi && !RecorderFrag.isConnectAp){
                    ToastUtil.getInstance(SettingActivity.this).showToast(R.string.setting_dvr_disconnect);
                    if (sb_watermark != null) {
                        sb_watermark.setCheck(!CheckState);
                    }
                    return;
                }
                // The string path has no recording check. It sends "ON" or "OFF" under "RecStamp",
                // the same key getDataToInitView reads when the screen opens.
                if(isXiaoFangQc){
                    String status = CheckState ? "ON" : "OFF";
                    AppData.getInstanse().getMstarSameOrder(SettingActivity.this).orderSeed("RecStamp", status);
                    SpUtils.put(SettingActivity.this, "RecStamp", status);
                }else {
                    // On the numeric path, the change is refused while recording, before any
                    // command goes out.
                    if(DvrStatus.getInstance().getRecordingStatus(SettingActivity.this) > 0){
                        ToastUtil.getInstance(SettingActivity.this).showToast(R.string.setting_recording);
                        if (sb_watermark != null) {
                            sb_watermark.setCheck(!CheckState);
                        }
                        return;
                    }
                    // true becomes 1 and false 0. The value is sent as command 2008 and stored as
                    // its string form under "2008".
                    int DateStampCount = CheckState ? 1 : 0;
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(2008, DateStampCount);
                    SpUtils.put(SettingActivity.this,  String.valueOf(2008), String.valueOf(DateStampCount));
                }
            }
        });
    }

    /**
     * Each option button follows the same steps: repaint locally, send the new value to the
     * camera, then store it so the next opening shows it. The string path uses the channel's key
     * names and text values; the numeric path uses a command code with an index value, stored
     * under the code.
     */
    @Override
    public void onClick(View view) {
        // The base class sees the click first. The title's back container is also handled below by
        // its id.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.time_one_btn://1分钟
                if(isXiaoFangQc){
                    mstarCycle("1MIN");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("VideoClipTime", "1MIN");
                    SpUtils.put(SettingActivity.this, "VideoClipTime", "1MIN");
                }else {
                    selectCycle(1);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(2003, 1);
                    SpUtils.put(SettingActivity.this,  String.valueOf(2003), String.valueOf(1));
                }
                break;
            case R.id.time_three_btn://3分钟
                if(isXiaoFangQc){
                    mstarCycle("3MIN");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("VideoClipTime", "3MIN");
                    SpUtils.put(SettingActivity.this, "VideoClipTime", "3MIN");
                }else {
                    selectCycle(2);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(2003, 2);
                    SpUtils.put(SettingActivity.this,  String.valueOf(2003), String.valueOf(2));
                }
                break;
            case R.id.time_five_btn://5分钟
                if(isXiaoFangQc){
                    mstarCycle("5MIN");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("VideoClipTime", "5MIN");
                    SpUtils.put(SettingActivity.this, "VideoClipTime", "5MIN");
                }else {
                    selectCycle(3);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(2003, 3);
                    SpUtils.put(SettingActivity.this,  String.valueOf(2003), String.valueOf(3));
                }
                break;
            // On screen the buttons run low to high (btn1 low, btn3 high), while the string levels
            // run the other way, with "LEVEL0" sent for high.
            case R.id.sensitivity_btn3://高
                if(isXiaoFangQc){
                    mstarGSensor("LEVEL0");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("GSensor", "LEVEL0");
                    SpUtils.put(SettingActivity.this, "GSensor", "LEVEL0");
                }else {
                    selectGsensor(3);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(2011, 3);
                    SpUtils.put(SettingActivity.this,  String.valueOf(2011), String.valueOf(3));
                }

                break;
            case R.id.sensitivity_btn2://中
                if(isXiaoFangQc){
                    mstarGSensor("LEVEL2");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("GSensor", "LEVEL2");
                    SpUtils.put(SettingActivity.this, "GSensor", "LEVEL2");
                }else {
                    selectGsensor(2);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(2011, 2);
                    SpUtils.put(SettingActivity.this,  String.valueOf(2011), String.valueOf(2));
                }
                break;
            case R.id.sensitivity_btn1://低
                if(isXiaoFangQc){
                    mstarGSensor("LEVEL4");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("GSensor", "LEVEL4");
                    SpUtils.put(SettingActivity.this, "GSensor", "LEVEL4");
                }else {
                    selectGsensor(1);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(2011, 1);
                    SpUtils.put(SettingActivity.this,  String.valueOf(2011), String.valueOf(1));
                }
                break;
            case R.id.image_quality_btn1:
                if(isXiaoFangQc){
                    mstarQuality("1080P30");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("VideoRes", "1080P30");
                    SpUtils.put(SettingActivity.this, "VideoRes", "1080P30");
                }else {
                    selectQuality(0);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(2002, 0);
                    SpUtils.put(SettingActivity.this,  String.valueOf(2002), String.valueOf(0));
                }
                break;
            case R.id.image_quality_btn2:
                if(isXiaoFangQc){
                    mstarQuality("720P30");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("VideoRes", "720P30");
                    SpUtils.put(SettingActivity.this, "VideoRes", "720P30");
                }else {
                    selectQuality(1);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(2002, 1);
                    SpUtils.put(SettingActivity.this,  String.valueOf(2002), String.valueOf(1));
                }
                break;
            case R.id.change_video_btn1:
                // Cleared before the branch, so a later tap on the second record-mode button asks
                // for confirmation again.
                isShrinkMode = false;
                if(isXiaoFangQc){
                    mstarVideoMode("ParkingMode");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("RecordMode", "ParkingMode");
                    SpUtils.put(SettingActivity.this, "RecordMode", "ParkingMode");
                }else {
                    selectRecMod(0);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(8016, 0);
                    SpUtils.put(SettingActivity.this,  String.valueOf(8016), String.valueOf(0));
                }

                break;
            case R.id.change_video_btn2:
                if(isXiaoFangQc){
                    mstarVideoMode("ShrinkMode");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("RecordMode", "ShrinkMode");
                    SpUtils.put(SettingActivity.this, "RecordMode", "ShrinkMode");
                }else {
                    // The numeric path never sends shrink mode directly. The dialog built in
                    // attentionShrink sends 8016 with 1 once accepted, and the dialog is skipped
                    // when shrink mode is already selected.
                    if (!isShrinkMode) {
                        attentionShrink.show();
                    }
                }
                break;

            // Both paths repaint the time-lapse buttons through mstarTimelapse. The numeric path
            // passes its command value as a string; for example, lapsetime_bt1 sends 8013 with 2
            // and paints through "2".
            case R.id.lapsetime_bt1:
                if(isXiaoFangQc){
                    mstarTimelapse("12H");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("TimelapseTime", "12H");
                    SpUtils.put(SettingActivity.this, "TimelapseTime", "12H");
                }else {
                    mstarTimelapse("2");
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(8013, 2);
                    SpUtils.put(SettingActivity.this,  String.valueOf(8013), String.valueOf(2));
                }
                break;
            case R.id.lapsetime_bt2:
                if(isXiaoFangQc){
                    mstarTimelapse("24H");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("TimelapseTime", "24H");
                    SpUtils.put(SettingActivity.this, "TimelapseTime", "24H");
                }else {
                    mstarTimelapse("3");
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(8013, 3);
                    SpUtils.put(SettingActivity.this,  String.valueOf(8013), String.valueOf(3));
                }
                break;

            case R.id.lapsetime_bt3:
                if(isXiaoFangQc){
                    mstarTimelapse("48H");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("TimelapseTime", "48H");
                    SpUtils.put(SettingActivity.this, "TimelapseTime", "48H");
                }else {
                    mstarTimelapse("4");
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(8013, 4);
                    SpUtils.put(SettingActivity.this,  String.valueOf(8013), String.valueOf(4));
                }
                break;

            case R.id.lapsetime_bt4:
                if(isXiaoFangQc){
                    mstarTimelapse("7DAYS");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("TimelapseTime", "7DAYS");
                    SpUtils.put(SettingActivity.this, "TimelapseTime", "7DAYS");
                }else {
                    mstarTimelapse("5");
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(8013, 5);
                    SpUtils.put(SettingActivity.this,  String.valueOf(8013), String.valueOf(5));
                }
                break;

            // The fifth button is the off choice: "OFF" on the string path and value 1 on the
            // numeric path.
            case R.id.lapsetime_bt5:
                if(isXiaoFangQc){
                    mstarTimelapse("OFF");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("TimelapseTime", "OFF");
                    SpUtils.put(SettingActivity.this, "TimelapseTime", "OFF");
                }else {
                    mstarTimelapse("1");
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(8013, 1);
                    SpUtils.put(SettingActivity.this,  String.valueOf(8013), String.valueOf(1));
                }
                break;
            case R.id.change_mod_btn1:
                if(isXiaoFangQc){
                    mstarScreensMode("TimeMode");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("RecordDisplayMode", "TimeMode");
                    SpUtils.put(SettingActivity.this, "RecordDisplayMode", "TimeMode");
                }else {
                    selectScreensMode(0);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(8010, 0);
                    SpUtils.put(SettingActivity.this,  String.valueOf(8010), String.valueOf(0));
                }
                break;
            case R.id.change_mod_btn2:
                if(isXiaoFangQc){
                    mstarScreensMode("VideoMode");
                    // On the string path, a toast warns that this display mode only takes effect
                    // while the camera is not connected. The order is still sent and stored
                    // straight away.
                    ToastUtil.getInstance(SettingActivity.this).showToast("未连接状态下影像模式才生效");
                    AppData.getInstanse().getMstarSameOrder(this).orderSeed("RecordDisplayMode", "VideoMode");
                    SpUtils.put(SettingActivity.this, "RecordDisplayMode", "VideoMode");
                }else {
                    selectScreensMode(1);
                    AppData.getInstanse()
                            .getGPDvrGeneralAlertDialog(SettingActivity.this)
                            .sendDvrCmd(8010, 1);
                    SpUtils.put(SettingActivity.this,  String.valueOf(8010), String.valueOf(1));
                }
                break;
            case R.id.setting_dvr_pwd:
                // The password screen receives the family flag, so it follows the same path choice
                // as this one.
                DvrSetPassWordActivity.startSkipDvrSetPwd(SettingActivity.this, isXiaoFangQc);
                break;
            case R.id.setting_version:
                // Any exception thrown while starting the check is only printed, and the tap then
                // has no other effect.
                try {
                    OtaUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.setting_reset_dvr:
                resertDialog.show();
                break;
            case R.id.setting_reset_sdcard:
                // Allows one successful format per visit. resetSdcardCount rises only in the
                // string path's success callback, and it starts at 0 each time the activity is
                // created.
                if(resetSdcardCount < 1){
                    sdcardDialog.show();
                }else {
                    ToastUtil.getInstance(SettingActivity.this).showToast("请不要重复格式化SD卡");
                }
                break;
            // The title bar's back area goes through onBackPressed, so it gets the same
            // family-specific back handling as the hardware key.
            case R.id.base_title_left_container:
                onBackPressed();
                break;
        }
    }

    /**
     * 恢复出厂设置
     */
    private void resetDvr() {
        // Confirming runs on the left button; rightButton does nothing here, so declining just
        // closes the dialog.
        resertDialog = new TipsDialog(this, "恢复出厂设置", new TipsDialog.IOnClickListener() {
            @Override
            public void leftButton() {
                if(isXiaoFangQc){
                // On the string path, one MstarFactoryReset is created on first use and then
                // reused. Both results are handled through runOnUiThread, so the dialog and views
                // are changed on the main thread.
                if (mstarFactoryReset == null) {
                    mstarFactoryReset = new MstarFactoryReset(SettingActivity.this);
                }
                // The listener is attached before orderSeed starts the reset, so the success and
                // failure handlers are in place when it answers.
                mstarFactoryReset.setReset(new MstarFactoryReset.FactoryReset() {
                    @Override
                    public void isSuccess(DialogLoading dialog) {
                        runOnUiThread(() -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // After a successful reset, the screen is repainted from the values in
                            // SpUtils.
                            getDataToInitView();
                            ToastUtil.getInstance(SettingActivity.this).showToast("恢复出厂设置成功");
                        });
                    }

                    @Override
                    public void isFaile(DialogLoading dialog) {
                        runOnUiThread(() -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ToastUtil.getInstance(SettingActivity.this).showToast("恢复出厂设置失败，请重试");
                        });
                    }
                });
                mstarFactoryReset.orderSeed();
                }else {
                    // The numeric path refuses a reset while recording. Otherwise the GP dialog is
                    // shown, sends its command and is given a callback that repaints through
                    // getDataToInitView.
                    if(DvrStatus.getInstance().getRecordingStatus(SettingActivity.this) > 0){
                        ToastUtil.getInstance(SettingActivity.this).showToast(R.string.setting_recording);
                        return;
                    }
                    if (mGPDvrFormatAlertDialog == null) {
                        mGPDvrFormatAlertDialog = new GPDvrResetSystemAlertDialog(SettingActivity.this);
                    }
                    mGPDvrFormatAlertDialog.showDialog();
                    mGPDvrFormatAlertDialog.sendDvrCmd();
                    mGPDvrFormatAlertDialog.setNotifyView(() -> getDataToInitView());
                }
            }

            @Override
            public void rightButton() {
            }
        });
    }

    /**
     * 格式化SD卡
     */
    private void resertSdcard() {
        // Same shape as resetDvr, except that only the string path counts a success in
        // resetSdcardCount. The numeric path shows the GP dialog and sends its command with no
        // recording check and no count.
        sdcardDialog = new TipsDialog(this, "格式化SD卡", new TipsDialog.IOnClickListener() {
            @Override
            public void leftButton() {
                 if(isXiaoFangQc){
                    if (mMstarFormartSdcard == null) {
                        mMstarFormartSdcard = new MstarFormartSdcard(SettingActivity.this);
                    }
                    mMstarFormartSdcard.setFormart(new MstarFormartSdcard.
                            FormartSD() {
                        @Override
                        public void isSuccess(DialogLoading dialog) {
                            runOnUiThread(() -> {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Counted only on success, so after a failed format the user can
                                // try again from the same screen.
                                resetSdcardCount++;
                                ToastUtil.getInstance(SettingActivity.this).showToast(R.string.recorder_formart_ok);
                            });
                        }

                        @Override
                        public void isFaile(DialogLoading dialog) {
                            runOnUiThread(() -> {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                ToastUtil.getInstance(SettingActivity.this).showToast(R.string.recorder_formart_no);
                            });
                        }
                    });
                    mMstarFormartSdcard.orderSeed();
                }else {
                    if (mFormatSdcardAlertDialog == null) {
                        mFormatSdcardAlertDialog = new GPDvrFormatSdcardAlertDialog(SettingActivity.this);
                    }
                    mFormatSdcardAlertDialog.showDialog();
                    mFormatSdcardAlertDialog.sendDvrCmd();
                }
            }

            @Override
            public void rightButton() {
            }
        });
    }

    /**
     * 缩时录像提示
     */
    private void attentionShrink() {

        // Accepting (left button) moves the numeric path into shrink mode: it sets the flag,
        // repaints through selectRecMod(1), sends command 8016 with 1 and stores "1" under "8016".
        // Declining leaves the previous mode and isShrinkMode untouched.
        attentionShrink = new TipsDialog(this, true, new TipsDialog.IOnClickListener() {
            @Override
            public void leftButton() {
                isShrinkMode = true;
                selectRecMod(1);
                AppData.getInstanse()
                        .getGPDvrGeneralAlertDialog(SettingActivity.this)
                        .sendDvrCmd(8016, 1);
                SpUtils.put(SettingActivity.this,  String.valueOf(8016), String.valueOf(1));
            }

            @Override
            public void rightButton() {
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it handles
     * messages on the main thread's looper. The heartbeat timer and the firmware check post here,
     * which keeps their view changes on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Handles NOT_NEWS_UPDATES, whose value is 0: it clears the badge flag read by
                // initView and tells the user the firmware is current.
                case 0:
                    SpUtils.put(SettingActivity.this, "gjgx", false);
                    Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    break;

                // Shows the badge at once and sets the flag so initView shows it on later visits
                // too. Then it opens the OTA dialog with the URL, version and notes parsed in
                // OtaUpdate.
                case NEED_UPDATEFIRMWARE:
                    SpUtils.put(SettingActivity.this, "gjgx", true);
                    OtaInfo.DataBean dataBean = (OtaInfo.DataBean) msg.obj;
                    String url = dataBean.getUrl();
                    String version = dataBean.getVersion();
                    String intro = dataBean.getIntro();
                    versoin_img.setVisibility(View.VISIBLE);
                    PhoneUtils.showOtaDialog(SettingActivity.this, true, version, url, intro, "1");
                    break;
                // The heartbeat from the timer in initView, sent as a "Setting" order with the
                // value "heartbeat".
                case 291:
                    // 心跳
                    AppData.getInstanse().getMstarSameOrder(SettingActivity.this).orderSeed("Setting", "heartbeat");
                    break;
            }
        }
    };

    /**
     * Checks for new firmware only when SetUtils reports a network. It sends the stored "firmware"
     * and "gjname" strings as the version and appname parameters, and turns the JSON reply into a
     * mhandler message.
     */
    private void OtaUpdate() {
        if (SetUtils.checkNetwork(this)) {
            // A new loading dialog is made for each check, and both callbacks dismiss it before
            // doing anything else.
            versionLoading = new DialogLoading(this, "检测中...", false);
            versionLoading.show();
            String firmware = SpUtils.getString(this, "firmware");
            String appname = SpUtils.getString(this, "gjname");
            Map<String, String> params = new HashMap<>();
            params.put("version", firmware);
            params.put("appname", appname);
            XfDvrHttp.create(SettingAPI.class).getOtaData(params).enqueue(new StringCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (versionLoading != null) {
                        versionLoading.dismiss();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(jsonObject);
                        String status = jsonHelpUtil.getString("status");
                        // Statuses -2 and 1 are both handled as "update available" with the same
                        // parsing. Status 0 means up to date. Any other status only closes the
                        // loading dialog. A missing field in "data" throws JSONException, which is
                        // caught below and reported to the user with a toast.
                        switch (Integer.parseInt(status)) {
                            case -2: {
                                // obtainMessage returns a pooled Message already targeted at
                                // mhandler. The DataBean travels in obj and is cast back in
                                // handleMessage.
                                Message message = mhandler.obtainMessage();
                                message.what = NEED_UPDATEFIRMWARE;
                                JSONObject message2 = jsonHelpUtil.getJSONObject("data");
                                OtaInfo.DataBean dataBean = new OtaInfo.DataBean();
                                dataBean.setUrl(message2.getString("url"));
                                Debug.d("message", "message:" + message2.getString("url"));
                                dataBean.setVersion(message2.getString("version"));
                                Debug.d("message", "message:" + message2.getString("version"));
                                dataBean.setIntro(message2.getString("intro"));
                                message.obj = dataBean;
                                mhandler.sendMessage(message);
                                break;
                            }
                            case 0: {
                                //返回0，当前版本是最新
                                mhandler.sendEmptyMessage(NOT_NEWS_UPDATES);
                                break;
                            }
                            case 1: {
                                //返回1，版本不是最新，有新版本更新
                                Message message = mhandler.obtainMessage();
                                message.what = NEED_UPDATEFIRMWARE;
                                JSONObject message2 = jsonHelpUtil.getJSONObject("data");
                                OtaInfo.DataBean dataBean = new OtaInfo.DataBean();
                                dataBean.setUrl(message2.getString("url"));
                                Debug.d("message", "message:" + message2.getString("url"));
                                dataBean.setVersion(message2.getString("version"));
                                Debug.d("message", "message:" + message2.getString("version"));
                                dataBean.setIntro(message2.getString("intro"));
                                message.obj = dataBean;
                                mhandler.sendMessage(message);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.getInstance(SettingActivity.this).showToast("检测失败，请重试");
                    }

                }

                @Override
                public void onFail(String errMsg) {
                    if (versionLoading != null) {
                        versionLoading.dismiss();
                    }
                    // A transport failure gives the same toast as having no network at all.
                    ToastUtil.getInstance(SettingActivity.this).showToast("请检查网络状态");
                }
            });
        } else {
            ToastUtil.getInstance(this).showToast("请检查网络状态");
        }
    }

    /**
     * Puts the Wi-Fi name under DVRWIFINAME, which initView needs in order to choose the command
     * path.
     */
    public static void startSkip(Context context, String dvrName) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(DVRWIFINAME, dvrName);
        context.startActivity(intent);
    }
    /**
     * Created on the first factory-reset confirm on the string path and reused after that.
     */
    private MstarFactoryReset mstarFactoryReset;

    /**
     * Called from onBackPressed only for the string-order family. It sends a playback order with
     * orderSeed(false, true) and closes the screen whether the order succeeds or fails, after
     * dismissing the loading dialog passed back.
     */
    private void backButtonClick() {
        if(mstarPlayBack == null){
            mstarPlayBack = new MstarPlayBack(SettingActivity.this);
        }
        // The listener is attached before orderSeed, so both result handlers are in place when the
        // order answers.
        mstarPlayBack.setPlayBackOK(new MstarPlayBack.PlayBackOK() {
            @Override
            public void isSuccess(final DialogLoading mPlayBack) {
                //在子线程中执行的，需要加载到UI线程中来
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mPlayBack != null){
                            mPlayBack.dismiss();
                        }
                        SettingActivity.this.finish();
                    }
                });
            }

            @Override
            public void isFaile(final DialogLoading mPlayBack) {
                //在子线程中执行的，需要加载到UI线程中来
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mPlayBack != null){
                            mPlayBack.dismiss();
                        }
                        SettingActivity.this.finish();
                    }
                });
            }
        });
        mstarPlayBack.orderSeed(false, true);
    }

    /**
     * Any of OtaTypeInfo, PowerOffBean or WifiBean closes this screen. ThreadMode.MAIN delivers
     * them on the main thread, so finish() runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OtaTypeInfo type){
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerOffBean type){
        finish();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiBean type){
        finish();
    }
    /**
     * Created by backButtonClick on the first back press and reused on later ones.
     */
    private MstarPlayBack mstarPlayBack;
    /**
     * Cancels the heartbeat timer so it stops posting to mhandler once the screen is gone, and
     * unregisters from EventBus, undoing initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The string-order family does not close at once: backButtonClick sends an order first and
     * finishes from its callback. Other devices use the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if(isXiaoFangQc){
            backButtonClick();
        }else {
            super.onBackPressed();
        }
    }
}
