/*
 * Runs the recorder screen. It notices when the phone joins a recorder's Wi-Fi, opens a socket to
 * the device, plays the RTSP live preview on a SurfaceView, and offers snapshot, record, mute,
 * file, settings, live-stream and navigation controls. Device replies come back as Messages on
 * RecorderHandler, and onProcMsg dispatches them by the numeric "Cmd" in their data, so most
 * actions take two steps: a command object is sent, and the UI finishes when the reply arrives.
 * When connectWifiName contains "xiaofangq" the Mstar command classes are used; all other names
 * use the GPDvr ones. The class can also move the link to the phone's hotspot, and the flags
 * isConnectWifi, isConnectAp and isChangeToAP record which mode is live.
 */
package com.melnetia.smallDvr.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.MainActivity;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.RtspVideo;
import com.melnetia.smallDvr.activity.DevicePhotoActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoPrepare;
import com.melnetia.smallDvr.activity.map.GdMapActivity;
import com.melnetia.smallDvr.activity.map.GdNavigationActivity;
import com.melnetia.smallDvr.activity.map.HotspotDialog;
import com.melnetia.smallDvr.activity.recorder.ConnectWifiActivity;
import com.melnetia.smallDvr.activity.recorder.DvrFileActivity;
import com.melnetia.smallDvr.activity.recorder.FullScreenRecorderActivity;
import com.melnetia.smallDvr.activity.recorder.GuiDeZpActivity;
import com.melnetia.smallDvr.activity.recorder.MstarFileActivity;
import com.melnetia.smallDvr.activity.setting.SettingActivity;
import com.melnetia.smallDvr.adapter.RecorderLunBoAdapter;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.bean.AdvertisementInfo;
import com.melnetia.smallDvr.bean.AnimationPaiBean;
import com.melnetia.smallDvr.bean.CloseLoadingBean;
import com.melnetia.smallDvr.bean.FileBean;
import com.melnetia.smallDvr.bean.IsJinYinBean;
import com.melnetia.smallDvr.bean.IsLzBean;
import com.melnetia.smallDvr.bean.IsWifiAp;
import com.melnetia.smallDvr.bean.OtaInfo;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.ReZhiBoBean;
import com.melnetia.smallDvr.bean.ToFullBean;
import com.melnetia.smallDvr.bean.WifiAutoConnectBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.bean.WifiToApBean;
import com.melnetia.smallDvr.data.DvrStatus;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.dialog.SevenOneConnectDialog;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.StringCallback;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.SettingAPI;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.AutoLoginUtil;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.order.GPDvrGetLockingAlertDialog;
import com.melnetia.smallDvr.order.GPDvrInitDataAlertDialog;
import com.melnetia.smallDvr.order.GPDvrStartRecordAlertDialog;
import com.melnetia.smallDvr.order.GPDvrStartSoundAlertDialog;
import com.melnetia.smallDvr.order.GPDvrStopFileRecordAlertDialog;
import com.melnetia.smallDvr.order.GPDvrStopRecordAlertDialog;
import com.melnetia.smallDvr.order.GPDvrStopSoundAlertDialog;
import com.melnetia.smallDvr.order.GPDvrWifiToAp;
import com.melnetia.smallDvr.order.PingIp;
import com.melnetia.smallDvr.order.mstar.MstarChangeAp;
import com.melnetia.smallDvr.order.mstar.MstarGetCollision;
import com.melnetia.smallDvr.order.mstar.MstarGetData;
import com.melnetia.smallDvr.order.mstar.MstarPlayBack;
import com.melnetia.smallDvr.order.mstar.MstarSound;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.Animation3SetUtils;
import com.melnetia.smallDvr.utils.AnimationSetUtils;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.ImageUtils;
import com.melnetia.smallDvr.utils.NoFiveClickListener;
import com.melnetia.smallDvr.utils.PhoneStaUtils;
import com.melnetia.smallDvr.utils.PhoneUtils;
import com.melnetia.smallDvr.utils.RotateView;
import com.melnetia.smallDvr.utils.SetUtils;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.melnetia.smallDvr.utils.yuyin.SpeechUtils;
import com.melnetia.smallDvr.wifi.WifiApAdmin;
import com.callerex.utillib.utils.ToastUtil;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.utils.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Implements AMapLocationListener only to keep the last location fix, which getUserMessage sends
 * with the connection report.
 */
public class RecorderFrag extends BaseFrag implements AMapLocationListener {
    public static final String TAG = "RecorderFrag";
    /**
     * Receives every device reply and also this fragment's own tick, firmware and watchdog
     * messages; all of them end in onProcMsg.
     */
    private RecorderHandler mRecorderHandler;
    private ZhiBoApi mZhiBoApi;
    /**
     * Static, so the value outlives this fragment and other classes can read it. Set true only by
     * a 5006 reply outside a hotspot switch; cleared on Wi-Fi loss, power-off, hotspot switch and
     * onDestroy.
     */
    public static boolean isConnectWifi = false;
    /**
     * Set from 8060 replies and 3020 status 8, cleared by status 9 and by the 5060 stop reply.
     * While it is true, the file button on non-xiaofangq devices refuses to open files.
     */
    public static boolean isLockedVideo = false;
    /**
     * Written only by the player notify callback: true on play start or snapshot success, false on
     * connect failure, connection loss or snapshot failure. The full-screen and live-stream
     * buttons require it.
     */
    public static boolean isPlayStart;
    /**
     * Shared player: created in initRtspRes, started from surfaceChanged, released and nulled in
     * releaseRtsp.
     */
    public static RtspVideo mRtspVideo;
    /**
     * Becomes true on player notify type 20 and is not cleared in this class; after that, a play
     * start while the fragment is hidden posts ReZhiBoBean instead of closing the loader.
     */
    private boolean isZhiBoStart = false;
    /**
     * True from the start of a hotspot switch until 5 s after it succeeds, or until the 35 s
     * watchdog gives up. While it is true, a 5006 reply counts as the hotspot connection and
     * WifiBean loss events are ignored.
     */
    private boolean isChangeToAP = false;
    /**
     * Set when a hotspot switch starts from one of the dialogs, so that the next onResume skips
     * its surface restart once; onResume and isConnectApOK clear it.
     */
    private boolean isVinser8 = false;
    private WifiApAdmin mWifiApAdmin;
    /**
     * Posted by the changFailed watchdog. onProcMsg checks it before the full-screen test, so it
     * is handled even while another screen owns the preview.
     */
    private static final int CHANGE_AP_FAIL = 0x5555;
    /**
     * Reset by each changFailed call and set by isConnectApOK; the watchdog reads it 35 s later to
     * decide whether the switch failed.
     */
    private boolean changeApOk = false;
    /**
     * Static like isConnectWifi; true only between isConnectApOK and power-off, a failed watchdog,
     * Wi-Fi loss or onDestroy.
     */
    public static boolean isConnectAp = false;
    /**
     * Indicator dots, one per advertisement, indexed the same way as the ViewPager pages.
     */
    private List<ImageView> point = new ArrayList<>();
    /**
     * Page whose dot is currently highlighted, so onPageSelected can dim it.
     */
    private int oldPosition = 0;
    private ViewPager recorder_viewpager;
    private TextView recorder_time, recorder_dvr_title, recorder_dvr_name;
    private ImageView recorder_lock_img, recorder_play, recorder_luzhi, recorder_file, recorder_jinyin;
    private RotateView recorder_rotate;
    private RelativeLayout recorder_disconnect_layout, recorder_connect_layout;
    private SurfaceHolder mSurfaceHolder;
    private ImageView reco_iv, recorder_background_img, recorder_camera1, recorder_camera2;
    private SurfaceView recorder_surface;
    private Button recorder_to_connect;
    private LinearLayout recorder_setting_layout, connect_more, zhibo_layout, openimage_layout, navi_layout, view_ll;
    /**
     * connectWifiName keeps its default until isConnectWifi reads the real network name. ssid and
     * password are the values the phone hotspot is opened with; getWifiApInfo replaces them below
     * API 26, and the hotspot dialog replaces them from API 26.
     */
    private String connectWifiName = "xiaofang", password = "12345678", ssid = "xiaofang", phoneName;
    /**
     * Read from WifiApAdmin and passed unchanged to the device command and to startWifiAp.
     */
    private int passwordWay = 0;
    /**
     * Seconds already recorded when timing began. Taken from the recording status in
     * initResumeView, added to the elapsed time in updateRecordingTime, and zeroed when a loop
     * segment rolls over or recording restarts.
     */
    private long mDvrRecordTime = 0;
    /**
     * UPDATERECORDTIME is the "what" of the one-second display tick. cycleTime selects the loop
     * length in updateRecordingTime: 1 is 60 s, 2 is 180 s, 3 is 300 s, and 0 or any other value
     * means no rollover.
     */
    private int UPDATERECORDTIME = 0x00001, cycleTime;
    /**
     * uptimeMillis baseline for the displayed time; uptime does not jump when the wall clock
     * changes.
     */
    private long mRecordingStartTime;
    private ImageView recorder_zhuapai;
    /**
     * The isClick flags are actions waiting for the 5060 stop-recording reply. Each is cleared
     * when 5060 serves it or when one of the failure codes in onProcMsg arrives. isSurfaceDestory
     * is set in surfaceDestroyed and read by onResume.
     */
    private boolean isClickSound = false, isClickFile = false, isClickSetting = false, isClickRecorder = false, isSurfaceDestory;
    private ImageView recorder_luzhi_img, recorder_navigation, recorder_quanping, recorder_zhibo, recorder_openimage;
    private GPDvrGetLockingAlertDialog mGPDvrGetLockingAlertDialog;
    private GPDvrInitDataAlertDialog mGPDvrInitDataAlertDialog;
    private GPDvrStartRecordAlertDialog mStartRecord;
    private GPDvrStopFileRecordAlertDialog mStopFileRecord;
    private GPDvrStopRecordAlertDialog mStopRecord;
    private GPDvrStartSoundAlertDialog mStartSound;
    private GPDvrStopSoundAlertDialog mStopSound;
    private PingIp pingIp;
    /**
     * musicDanpai and musicLianpai are SoundPool sample ids loaded in initView. startDvrImageCount
     * is reset to 0 on each Wi-Fi-mode 5006.
     */
    public static int musicDanpai, musicLianpai, startDvrImageCount;
    /**
     * Static, so it survives fragment recreation; initView releases any previous pool before
     * making a new one.
     */
    public static SoundPool mSoundPool;
    public TipsDialog tipsDialog;
    private TipsDialog collisionDialog;
    public HotspotDialog hotspotDialog;
    private MstarGetData mstarGetData;
    private MstarPlayBack mMstarPlayBack;
    private MstarSound mMstarSound;
    /**
     * Sound state read from storage before the last xiaofangq mute command. The 5070 reply shows
     * the inverse of this value, which is the state after the toggle.
     */
    private boolean isSoundOn  ;
    /**
     * Stays null until a load succeeds, so Advertisement runs once per fragment. A failed request
     * leaves it null, and the next onVisible retries.
     */
    private List<AdvertisementInfo> advertisementList;
    private GPDvrWifiToAp mGPDvrWifiToAp;
    /**
     * Hold the single collision file name and path reported for xiaofangq devices; each report
     * replaces them.
     */
    private ArrayList<String> mFileName = new ArrayList<>();
    private ArrayList<String> mFilePath = new ArrayList<>();
    /**
     * Tells the 5060 handler to open the file list in urgent mode; only the collision dialog sets
     * it, on non-xiaofangq devices.
     */
    private boolean isUrgent = false;
    private MstarGetCollision mMstarGetCollision;
    /**
     * App name sent with the firmware query and saved to storage together with the derived
     * version.
     */
    private String gjname;
    /**
     * Loading dialog shown on each mute click and dismissed by a 5070, 5073 or failure reply.
     */
    private DialogLoading mSoundDialog;
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * The last location fix: city stays null and the coordinates stay 0.0 until onLocationChanged
     * succeeds.
     */
    private String usercity;
    private double mlongitude;
    private double mlatitude;
    /**
     * Debounce for the connect buttons; it is cleared 500 ms after a launch.
     */
    private boolean isSkip = false;
    /**
     * Debounce for WifiBean events; it stays false for 2 s after one is handled.
     */
    private boolean isFirstWifi = true;
    /**
     * True after the preview is handed to the full-screen or live-stream screen. While it is set,
     * onProcMsg drops device replies, a lost connection posts ToFullBean, and the mute and record
     * events are ignored. onVisible and onResume clear it.
     */
    private boolean isToFullActivity;
    private boolean isVisible;
    /**
     * Re-entry guard for releaseRtsp, held for 2 s after each release.
     */
    private boolean isReleaseRtspIng;
    /**
     * Displayed recording time in seconds. It is passed to the full-screen screen, and 3020 status
     * 8 tests it for 0 to see whether timing has started.
     */
    private long seconds;
    private MstarChangeAp mstarChangeAp;
    /**
     * Progress dialog for the hotspot switch; isConnectApOK or CHANGE_AP_FAIL dismisses it, and
     * the 8002 handler updates its text.
     */
    private DialogLoading mDialog;

    /**
     * Besides returning the layout, creates the Wi-Fi helper and the handler and registers for
     * EventBus. The isRegistered check matters because EventBus throws when the same subscriber
     * registers twice. onDestroy unregisters.
     */
    @Override
    protected int getLayoutResouceId() {
        mWifiApAdmin = new WifiApAdmin();
        mRecorderHandler = new RecorderHandler(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return R.layout.frag_recorder;
    }

    @Override
    protected void initData() {
        // The lowercased model name is matched against fixed substrings in the hotspot-switch code
        // and in the 8002 handler.
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        phoneName = PhoneStaUtils.getPhoneModelName().toLowerCase();
        // The right button of this dialog starts a hotspot switch using the credentials already
        // held in ssid and password.
        tipsDialog = new TipsDialog(context, new TipsDialog.IOnClickListener() {
            @Override
            public void leftButton() {

            }

            @Override
            public void rightButton() {
                // Makes the next onResume skip its surface restart.
                isVinser8 = true;
                changeToApFromWifi();
            }
        });
        // The right button jumps to the emergency files. On xiaofangq devices the device must
        // first enter playback mode; on other devices a running recording must be stopped first.
        collisionDialog = new TipsDialog(context, "您的车辆发生过碰撞", "停车守卫", "知道了", "去看看", new TipsDialog.IOnClickListener() {
            @Override
            public void leftButton() {

            }

            @Override
            public void rightButton() {
                recorder_background_img.setVisibility(GONE);
                recorder_play.setVisibility(GONE);
                if (connectWifiName.toLowerCase().contains("xiaofangq")) {
                    mStarFileClick(true);
                } else {
                    // A recording device is stopped first; isUrgent and isClickFile make the 5060
                    // reply open the urgent file list.
                    if (DvrStatus.getInstance().getRecordingStatus(context) > 0) {
                        isUrgent = true;
                        isClickFile = true;
                        mCloseFileRecord();
                    } else if (isConnectWifi || isConnectAp) {
                        DvrFileActivity.startSkipDvrFile(context, true);
                    }
                }
            }

        });
        // Used from API 26, where getWifiApInfo no longer reads the phone's hotspot settings, so
        // the user types the name and password.
        hotspotDialog = new HotspotDialog(getActivity());
        hotspotDialog.setNumListener(new HotspotDialog.setHotListener() {
            @Override
            public void setName2Pwd(String name, String pwd) {
                // The typed credentials replace the current ssid and password, then the switch
                // starts exactly as with tipsDialog.
                ssid = name;
                password = pwd;
                isVinser8 = true;
                changeToApFromWifi();
                hotspotDialog.cancel();
            }
        });
        // Starts the single location request whose result feeds getUserMessage.
        initLocation();
    }

    /**
     * 启动定位
     */
    private void initLocation() {
        // Requests one high-accuracy fix; the result arrives in onLocationChanged. onDestroy stops
        // and destroys the client.
        mlocationClient = new AMapLocationClient(context);
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Only error code 0 updates the stored fix. A failure keeps the previous values, so
        // getUserMessage can still send 0.0 coordinates and an empty city.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源
                mlatitude = amapLocation.getLatitude();//获取纬度
                mlongitude = amapLocation.getLongitude();//获取经度
                usercity = amapLocation.getCity();
                // The city is also published on the application object.
                BaseApplication.getInstance().city = usercity;
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间

            }
        }
    }


    /**
     * Loads the advertisement carousel once. A non-empty list hides the placeholder image and
     * shows the pager, its dots and the name label; an empty list or a failed request shows only
     * the placeholder.
     */
    private void Advertisement() {
        // A list already loaded, even an empty one, stops further requests.
        if (advertisementList != null) return;
        point.clear();
        Map<String, String> params = new HashMap<>();
        params.put("tid", "3");
        mZhiBoApi.getAdvertisement(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                advertisementList = AdvertisementInfo.getAdvertisementList(response.getJsonStr());
                if (advertisementList.size() == 0) {
                    reco_iv.setVisibility(VISIBLE);
                    recorder_dvr_name.setVisibility(GONE);
                    recorder_viewpager.setVisibility(GONE);
                    return;
                } else {
                    reco_iv.setVisibility(GONE);
                    recorder_dvr_name.setVisibility(VISIBLE);
                    recorder_viewpager.setVisibility(VISIBLE);
                    for (int i = 0; i < advertisementList.size(); i++) {
                        ImageView dian = new ImageView(context);
                        // With a single advertisement no dot image is set, so no indicator
                        // appears. Otherwise the first dot starts highlighted to match page 0.
                        if (advertisementList.size() != 1) {
                            if (i == 0) {
                                dian.setImageResource(R.drawable.xf_dian2);
                            } else {
                                dian.setImageResource(R.drawable.xf_dian1);
                            }
                        }
                        dian.setPadding(15, 0, 15, 0);
                        view_ll.addView(dian);
                        point.add(dian);
                    }
                    // The page-change listener keeps the dots and the name label in step with the
                    // pager.
                    RecorderLunBoAdapter mLunBoAdapter = new RecorderLunBoAdapter(getActivity(), advertisementList, mZhiBoApi);
                    recorder_viewpager.setAdapter(mLunBoAdapter);
                    recorder_viewpager.addOnPageChangeListener(mOnPageChangeListener);
                }
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
                reco_iv.setVisibility(VISIBLE);
                recorder_viewpager.setVisibility(GONE);
                recorder_dvr_name.setVisibility(GONE);
            }
        });
    }

    @Override
    protected void initView() {
        // A new view starts with no confirmed hotspot switch, so a watchdog that is still pending
        // will fail the switch.
        changeApOk = false;
        recorder_disconnect_layout = (RelativeLayout) rootView.findViewById(R.id.recorder_disconnect_layout);
        recorder_to_connect = (Button) rootView.findViewById(R.id.recorder_to_connect);
        recorder_viewpager = (ViewPager) rootView.findViewById(R.id.recorder_viewpager);
        connect_more = (LinearLayout) rootView.findViewById(R.id.connect_more);
        recorder_dvr_name = (TextView) rootView.findViewById(R.id.recorder_dvr_name);
        view_ll = (LinearLayout) rootView.findViewById(R.id.view_ll);
        // The disconnected layout shows until isConnectWifi or initDvrLayout finds a device.
        recorder_disconnect_layout.setVisibility(View.VISIBLE);
        //操作
        recorder_rotate = (RotateView) rootView.findViewById(R.id.recorder_rotate);
        recorder_connect_layout = (RelativeLayout) rootView.findViewById(R.id.recorder_connect_layout);
        recorder_surface = (SurfaceView) rootView.findViewById(R.id.recorder_surface);
        recorder_background_img = (ImageView) rootView.findViewById(R.id.recorder_background_img);
        recorder_play = (ImageView) rootView.findViewById(R.id.recorder_play);
        recorder_setting_layout = (LinearLayout) rootView.findViewById(R.id.sett_iv);
        recorder_zhuapai = (ImageView) rootView.findViewById(R.id.recorder_zhuapai);
        recorder_luzhi = (ImageView) rootView.findViewById(R.id.recorder_luzhi);
        recorder_jinyin = (ImageView) rootView.findViewById(R.id.recorder_jinyin);
        recorder_quanping = (ImageView) rootView.findViewById(R.id.recorder_quanping);
        recorder_navigation = (ImageView) rootView.findViewById(R.id.recorder_navigation);
        recorder_zhibo = (ImageView) rootView.findViewById(R.id.recorder_zhibo);
        recorder_openimage = (ImageView) rootView.findViewById(R.id.recorder_openimage);
        recorder_file = (ImageView) rootView.findViewById(R.id.recorder_file);
        recorder_time = (TextView) rootView.findViewById(R.id.recorder_time);
        recorder_luzhi_img = (ImageView) rootView.findViewById(R.id.recorder_luzhi_img);
        recorder_lock_img = (ImageView) rootView.findViewById(R.id.recorder_lock_img);
        navi_layout = (LinearLayout) rootView.findViewById(R.id.navi_layout);
        zhibo_layout = (LinearLayout) rootView.findViewById(R.id.zhibo_layout);
        openimage_layout = (LinearLayout) rootView.findViewById(R.id.openimage_layout);
        recorder_dvr_title = (TextView) rootView.findViewById(R.id.recorder_dvr_title);
        reco_iv = (ImageView) rootView.findViewById(R.id.reco_iv);
        recorder_camera1 = (ImageView) rootView.findViewById(R.id.recorder_camera1);
        recorder_camera2 = (ImageView) rootView.findViewById(R.id.recorder_camera2);
        //声音播放
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        // Up to 10 simultaneous streams on the system stream; the sample ids are kept in the
        // static fields.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        musicDanpai = mSoundPool.load(context, R.raw.danpai, 1);
        musicLianpai = mSoundPool.load(context, R.raw.lianpai, 1);
    }

    @Override
    protected void initListener() {
        recorder_to_connect.setOnClickListener(this);
        connect_more.setOnClickListener(this);
        recorder_play.setOnClickListener(this);
        recorder_setting_layout.setOnClickListener(this);
        recorder_zhuapai.setOnClickListener(this);
        recorder_luzhi.setOnClickListener(this);
        recorder_navigation.setOnClickListener(this);
        recorder_zhibo.setOnClickListener(this);
        recorder_openimage.setOnClickListener(this);
        recorder_file.setOnClickListener(this);
        recorder_surface.setOnClickListener(this);
        recorder_background_img.setOnClickListener(this);
        // Installs the long-press burst capture on the snapshot button.
        snapshot();
        // Mute uses NoFiveClickListener instead of this fragment's onClick. The loading dialog
        // shown here is dismissed later by the 5070, 5073 or failure reply.
        recorder_jinyin.setOnClickListener(new NoFiveClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mSoundDialog = new DialogLoading(context, "请稍后...");
                mSoundDialog.show();
                clickJinYin();
            }
        });
        recorder_quanping.setOnClickListener(new NoFiveClickListener() {//全屏
            @Override
            public void onNoDoubleClick(View v) {
                if (!isPlayStart) {
                    ToastUtil.getInstance(context).showToast("请等待预览加载...");
                    return;
                }
                // Marks the preview as handed over and hides the surface. The elapsed seconds go
                // along, so the full-screen timer continues from the same value.
                goIntoOtherRtsp();
                FullScreenRecorderActivity.startSkipFull(getActivity(), seconds, connectWifiName);
            }
        });
    }

    /**
     * Toggles recording sound. A non-xiaofangq device gets the sound command only while idle. If
     * it is recording, it is stopped first with isClickSound set; the 5060 reply calls
     * mSoundCheck, the 5075 or 5065 reply restarts recording through mOpenRecord(false), and 5070
     * restarts the timer. Called from the mute button and from IsJinYinBean.
     */
    private void clickJinYin() {
        // All five controls stay locked for 3 s while this chain of device commands runs.
        setLimitClick();
        if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar
            String soundRecord = SpUtils.getString(context, "SoundRecord");
            if (mMstarSound == null) {
                mMstarSound = new MstarSound(context);
                mMstarSound.setHandler(mRecorderHandler);
            }
            // The current stored state is sent; the 5070 reply then shows the inverse icon, which
            // is the new state.
            isSoundOn = soundRecord.equals("ON");
            mMstarSound.orderSeed(isSoundOn);
        } else {//3014
            if (DvrStatus.getInstance().getRecordingStatus(context) > 0) {//正在录像中,关闭录像
                isClickSound = true;
                mCloseRecord(false);
            } else {
                isClickSound = false;
                mSoundCheck();
            }
        }
    }

    // GPS未开启时引导用户打开定位设置
    private void checkLocationPermission() {
        // Only on API 23 and later, and only when the GPS provider is off, a dialog offers the
        // system location settings. Request code 8 brings control back to onActivityResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                PhoneUtils.permissionDialog(context, () -> {
                    Intent locationIntent = new Intent();
                    locationIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(locationIntent, 8);
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks again after the settings screen closes, so the prompt keeps returning until GPS
        // is enabled.
        if (requestCode == 8) {
            checkLocationPermission();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.sett_iv://设置
                // On xiaofangq devices, settings open only after mStarSettingClick has put the
                // device in playback mode.
                if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar
                    mStarSettingClick();
                } else {//3014dvr
                    // A recording device is stopped with the dialog shown; the 5060 reply sees
                    // isClickSetting and opens settings.
                    if (DvrStatus.getInstance().getRecordingStatus(context) > 0) {//正在录像中,关闭录像
                        isClickSetting = true;
                        mCloseRecord(true);
                    } else {
                        isClickSetting = false;
                        SettingActivity.startSkip(context, connectWifiName);
                    }
                }
                break;
            // Tapping the preview takes the same single snapshot as the snapshot button.
            case R.id.recorder_surface:
            case R.id.recorder_zhuapai://抓拍
                snapshotOnePic();
                break;
            case R.id.recorder_play://播放
                startVideo();
                break;
            case R.id.recorder_luzhi://录制
                mRecordCheck(true);
                break;
            case R.id.recorder_navigation://导航
                // Navigation requires hotspot mode; the stored "goback" flag picks the navigation
                // screen instead of the plain map.
                if(isConnectAp){
                    if (SpUtils.getBoolean(getActivity(), "goback")) {
                        startActivity(new Intent(getActivity(), GdNavigationActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), GdMapActivity.class));
                    }
                }else {
                    // From API 26 the hotspot dialog asks for credentials; earlier versions
                    // confirm with tipsDialog and use the values read by getWifiApInfo.
                    if (Build.VERSION.SDK_INT>25){
                        hotspotDialog.show();
                    }else {
                        tipsDialog.show();
                    }
                }
                break;
            case R.id.recorder_zhibo://直播
                recorder_background_img.setVisibility(GONE);
                recorder_play.setVisibility(GONE);
                // Live streaming requires hotspot mode and a running preview; the placeholder is
                // hidden before either check.
                if (!isConnectAp) {
                    if (Build.VERSION.SDK_INT>25){
                        hotspotDialog.show();
                    }else {
                        tipsDialog.show();
                    }
                    return;
                }
                if (!isPlayStart) {
                    ToastUtil.getInstance(context).showToast("请等待预览加载...");
                    return;
                }
                goIntoOtherRtsp();
                Intent intent = new Intent(getActivity(), ZhiBoPrepare.class);
                intent.putExtra("isXiaoFangQc", connectWifiName);
                startActivity(intent);
                break;
            case R.id.recorder_openimage://设备图片
                if (isConnectWifi || isConnectAp) {
                    Intent intent1 = new Intent(getActivity(), DevicePhotoActivity.class);
                    intent1.putExtra("wifiName", connectWifiName);
                    startActivity(intent1);
                } else
                    ToastUtil.getInstance(context).showToast(R.string.dvr_isdisconnect);
                break;
            case R.id.recorder_file://文件
                if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar
                    mStarFileClick(false);
                } else {//3014dvr
                    // Files are refused while emergency recording is locked.
                    if (isLockedVideo) {
                        ToastUtil.getInstance(context).showToast("紧急录影中,请手动停止录制后重试");
                        return;
                    }
                    // Locks the controls while the stop and open steps run.
                    setLimitClick();
                    // A recording device is stopped with the file-stop command; the 5060 reply
                    // sees isClickFile and opens the non-urgent list.
                    if (DvrStatus.getInstance().getRecordingStatus(context) > 0) {//正在录像中,关闭录像
                        isClickFile = true;
                        mCloseFileRecord();
                    } else if (isConnectWifi || isConnectAp) {
                        DvrFileActivity.startSkipDvrFile(context, false);
                    } else
                        ToastUtil.getInstance(context).showToast(R.string.dvr_isdisconnect);
                }
                break;
            case R.id.recorder_to_connect://去连接
            case R.id.connect_more:
                // isSkip blocks a second launch for 500 ms.
                if (!isSkip) {
                    isSkip = true;
                    ConnectWifiActivity.startSkipConncet(context);
                    mRecorderHandler.postDelayed(() -> isSkip = false, 500);
                }
                break;
        }
    }

    /**
     * Re-enables the five controls that setLimitClick locks; the snapshot button and the preview
     * surface are managed by the snapshot code instead.
     */
    private  void setEnabledTrue(){
        recorder_luzhi.setEnabled(true);
        recorder_quanping.setEnabled(true);
        recorder_setting_layout.setEnabled(true);
        recorder_file.setEnabled(true);
        recorder_jinyin.setEnabled(true);
    }

    private  void setEnabledfalse(){
        recorder_luzhi.setEnabled(false);
        recorder_quanping.setEnabled(false);
        recorder_setting_layout.setEnabled(false);
        recorder_file.setEnabled(false);
        recorder_jinyin.setEnabled(false);
    }
    /**
     * Locks the record, full-screen, settings, file and mute controls for 3 s. Each call posts its
     * own re-enable, so calls at 0 s and 2 s leave the controls enabled at 3 s, not at 5 s.
     */
    private void setLimitClick() {
        setEnabledfalse();
        mRecorderHandler.postDelayed(this::setEnabledTrue, 3000);
    }

    /**
     * Runs each time the fragment becomes visible. It detects a device Wi-Fi, refreshes the
     * hotspot credentials and the record and mute icons, loads the advertisements once, and asks
     * for GPS only while no device is connected.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        Debug.e(TAG, "onVisible");
        isToFullActivity = false;
        isVisible = true;
        isConnectWifi();
        getWifiApInfo();
        initLzOrSy();
        Advertisement();
        if (!isConnectWifi && !isConnectAp) {
            checkLocationPermission();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        isVisible = false;
    }

    /**
     * Restores the preview if its surface was destroyed while the user was away. A connected
     * non-xiaofangq device that is idle gets a recording start 500 ms later instead, and a 5070
     * reply with status 0 then restarts the preview. The isVinser8 branch skips all of this once
     * after a hotspot dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        Debug.e(TAG, "onResume");
        isVisible = true;
        isToFullActivity = false;
        if (!isVinser8) {
            if (isSurfaceDestory) {
                if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar
                    recorder_surface.setVisibility(VISIBLE);
                } else if (isConnectWifi || isConnectAp) {
                    if (DvrStatus.getInstance().getRecordingStatus(context) == 0) {//尚未录制，则开启录制
                        mRecorderHandler.postDelayed(() -> mOpenRecord(true), 500);
                        setLimitClick();
                    } else {
                        recorder_surface.setVisibility(VISIBLE);
                    }
                } else {
                    recorder_surface.setVisibility(VISIBLE);
                }
            }
        } else {
            isVinser8 = false;
        }
    }

    /**
     * Reads the phone's current hotspot name, key and password method so the device is given the
     * same values. Skipped in hotspot mode, which keeps the credentials in use, and from API 26,
     * where the hotspot dialog supplies them.
     */
    private void getWifiApInfo() {
        if (isConnectAp || Build.VERSION.SDK_INT >= 26) {
            return;
        }
        password = mWifiApAdmin.getWifiApSharedKey();
        ssid = mWifiApAdmin.getWifiApSSID();
        passwordWay = mWifiApAdmin.getPasswordWay();
        Debug.e(TAG, "型号" + phoneName + "ssid=" + ssid + ";passwordWay=" + passwordWay);
    }

    /**
     * Detects whether the phone is on a recorder's Wi-Fi. On first detection it re-registers the
     * handler (remove, then add, so it is held once), reads the network name, lays out the
     * controls and opens the socket; isConnectWifi itself becomes true only with the later 5006
     * reply. Otherwise it refreshes the lock icon when a link exists, or shows the disconnected
     * layout.
     */
    private void isConnectWifi() {
        boolean checkWifiIsXiaoFang = mWifiApAdmin.checkWifiIsXiaoFang();
        if (!isConnectWifi && checkWifiIsXiaoFang) {
            mWifiApAdmin.removeHandler(mRecorderHandler);
            mWifiApAdmin.addHandle(mRecorderHandler);
            connectWifiName = mWifiApAdmin.checkXiaoFangName();
            initDvrLayout(connectWifiName);
            AppData.getInstanse().startWifiSocket(connectWifiName);
            return;
        }
        if (isConnectWifi || isConnectAp || isChangeToAP) {
            recorder_lock_img.setVisibility(isLockedVideo ? VISIBLE : GONE);
        } else {
            recorder_connect_layout.setVisibility(GONE);
            recorder_disconnect_layout.setVisibility(VISIBLE);
            recorder_background_img.setVisibility(VISIBLE);
            recorder_play.setVisibility(VISIBLE);
        }
    }

    /**
     * Watchdog for the hotspot switch. After 35 s, unless isConnectApOK has set changeApOk, the
     * mode flags are cleared and CHANGE_AP_FAIL is sent; that dismisses the progress dialog and
     * re-runs isConnectWifi. isConnectWifi is cleared either way. Each call resets changeApOk and
     * posts its own check.
     */
    private void changFailed() {
        changeApOk = false;
        mRecorderHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isConnectWifi = false;
                if (!changeApOk) {
                    isConnectAp = false;
                    isChangeToAP = false;
                    mRecorderHandler.sendEmptyMessage(CHANGE_AP_FAIL);
                }
            }
        }, 35000);
    }

    /**
     * Moves the link from the device's Wi-Fi to the phone's hotspot. The command object is created
     * first because showDialogFunction and the delayed steps both use it. Models containing
     * "samsungsm-g950" on API 24, non-"vivo" models above API 24, and "vivo" models above API 25
     * go to the confirmation dialog; every other phone takes the automatic path below. For
     * example, a "vivo" model on API 25 fails both inner tests and falls through.
     */
    private void changeToApFromWifi() {
        isChangeToAP = true;
        isConnectWifi = false;
        AppData.getInstanse().startDvrSocket(connectWifiName);
        if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar
            if (mstarChangeAp == null) {
                mstarChangeAp = new MstarChangeAp(context);
                mstarChangeAp.setHandler(mRecorderHandler);
            }
        } else {//3014dvr
            if (mGPDvrWifiToAp == null) {
                mGPDvrWifiToAp = new GPDvrWifiToAp(context);
                mGPDvrWifiToAp.setHandler(mRecorderHandler);
            }
        }
        if (phoneName.contains("samsungsm-g950") && Build.VERSION.SDK_INT == 24) {//三星galaxy s8
            showDialogFunction("1");
            return;
        }
        if (Build.VERSION.SDK_INT > 24) {
            if (phoneName.contains("vivo") && Build.VERSION.SDK_INT > 25) {
                showDialogFunction("0");
                return;
            } else if (!phoneName.contains("vivo")){
                showDialogFunction("0");
                return;
            }
        }
        DownloadManager.getInstance().clear();
        mDialog = new DialogLoading(context, getString(R.string.recorder_wifi_to_ap), false);
        mDialog.show();
        mDialog.setTextMessage("等待记录仪响应");
        // The device receives the credentials first; 1.5 s later the phone opens its hotspot with
        // the same values, and the watchdog is already running.
        if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar
            mstarChangeAp.orderSeed(ssid, password);
            changFailed();
            mRecorderHandler.postDelayed(() -> {
                mWifiApAdmin.startWifiAp(ssid, password, passwordWay);
                mDialog.setTextMessage("正在打开热点");
            }, 1500);
        } else  {//3014dvr
            // The command goes out after 200 ms. On this path the phone opens its hotspot only
            // when the 8002 reply with status 0 arrives.
            mRecorderHandler.postDelayed( () -> {
                mGPDvrWifiToAp.sendDvrCmd(ssid, password, passwordWay);
                changFailed();
            }, 200);
        }
    }

    /**
     * Lets the user confirm the switch on phones where this class never opens the hotspot itself.
     * Confirming repeats the flags, progress dialog, device command and watchdog of the automatic
     * path but never calls startWifiAp, and the 8002 handler returns early for the same phones.
     * The command objects already exist because changeToApFromWifi created them.
     */
    private void showDialogFunction(String isSaNanBsu) {
        SevenOneConnectDialog s7Dia = new SevenOneConnectDialog(context, ssid, isSaNanBsu);
        s7Dia.setCancelable(false);
        s7Dia.setWfiToAp(() -> {
            isChangeToAP = true;
            isConnectWifi = false;
            DownloadManager.getInstance().clear();
            mDialog = new DialogLoading(context, getString(R.string.recorder_wifi_to_ap), false);
            mDialog.show();
            if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar
                mstarChangeAp.orderSeed(ssid, password);
            } else {//3014dvr
                mGPDvrWifiToAp.sendDvrCmd(ssid, password, passwordWay);
            }
            changFailed();
        });
        s7Dia.show();
    }

    /**
     * Shows the connected layout and the controls each model name supports. Substrings are tested
     * in the order d, b, y, q, and the first match wins. A name that matches none keeps the
     * controls' earlier visibility. Only the xiaofangq layout hides the record button.
     */
    private void initDvrLayout(String wifiName) {
        recorder_disconnect_layout.setVisibility(GONE);
        recorder_connect_layout.setVisibility(VISIBLE);
        if (wifiName.toLowerCase().contains("xiaofangd")) {
            recorder_luzhi.setVisibility(VISIBLE);
            zhibo_layout.setVisibility(VISIBLE);
            openimage_layout.setVisibility(VISIBLE);
            navi_layout.setVisibility(VISIBLE);
            recorder_dvr_title.setText(R.string.recorder_text_four);
            recorder_background_img.setImageResource(R.drawable.xf_default_qc);
            Debug.e(TAG, "连接xiaofangd");
        } else if (wifiName.toLowerCase().contains("xiaofangb")) {
            recorder_luzhi.setVisibility(VISIBLE);
            zhibo_layout.setVisibility(GONE);
            openimage_layout.setVisibility(GONE);
            navi_layout.setVisibility(VISIBLE);
            recorder_dvr_title.setText(R.string.recorder_text_bz);
            recorder_background_img.setImageResource(R.drawable.xf_default_bz);
            Debug.e(TAG, "连接xiaofangb");
        } else if (wifiName.toLowerCase().contains("xiaofangy")) {
            recorder_luzhi.setVisibility(VISIBLE);
            navi_layout.setVisibility(GONE);
            zhibo_layout.setVisibility(GONE);
            openimage_layout.setVisibility(GONE);
            recorder_dvr_title.setText(R.string.recorder_text_yd);
            recorder_background_img.setImageResource(R.drawable.xf_default_yd);
            Debug.e(TAG, "连接xiaofangy");
        } else if (wifiName.toLowerCase().contains("xiaofangq")) {
            recorder_luzhi.setVisibility(GONE);
            zhibo_layout.setVisibility(VISIBLE);
            openimage_layout.setVisibility(VISIBLE);
            navi_layout.setVisibility(VISIBLE);
            recorder_dvr_title.setText(R.string.recorder_text_qc);
            recorder_background_img.setImageResource(R.drawable.xf_default_qc);
        }
    }

    /**
     * Asks the device for its settings and state. Both command objects report through
     * mRecorderHandler; onProcMsg continues in initResumeView on 5030, or falls back to initLzOrSy
     * on 5031 or 5040.
     */
    private void get3014Data() {
        if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar
            if (mstarGetData == null) {
                mstarGetData = new MstarGetData(context);
                mstarGetData.setHandler(mRecorderHandler);
            }
            mstarGetData.orderSeed();
        } else {//3014dvr
            if (mGPDvrInitDataAlertDialog == null) {
                mGPDvrInitDataAlertDialog = new GPDvrInitDataAlertDialog(context);
                mGPDvrInitDataAlertDialog.setHandler(mRecorderHandler);
            }
            mGPDvrInitDataAlertDialog.sendDvrCmd();
        }
    }

    /**
     * Applies the newly loaded device state. The xiaofangq branch only refreshes the icons; the
     * other branch also sets up timing, the collision prompt and the lock query.
     */
    private void initResumeView() {
        if (connectWifiName.toLowerCase().contains("xiaofangq")) {
            initLzOrSy();
            Debug.e(TAG, "Mstar数据获取完成");
        } else {//3014dvr
            Debug.e(TAG, "3014dvr数据获取完成");
            // The stored recording status doubles as seconds already recorded. A value of 0 means
            // idle; a value such as 42 starts the display at 42 s.
            cycleTime = DvrStatus.getInstance().getCycleTime(context);
            if (connectWifiName.toLowerCase().contains("xiaofangd")) {
                // For xiaofangd models, a collision flag of 1 is reset to 0 both in storage and on
                // the device with command 8009 before the dialog appears.
                if (DvrStatus.getInstance().getCollision(context) == 1) {
                    SpUtils.put(context, String.valueOf(8009), String.valueOf(0));
                    AppData.getInstanse().getGPDvrGeneralAlertDialog(context).sendDvrCmd(8009, 0);
                    collisionDialog.show();
                }
            }
            mDvrRecordTime = DvrStatus.getInstance().getRecordingStatus(context);
            mRecordingStartTime = SystemClock.uptimeMillis();
            // Starts the one-second display loop; it also runs while idle, and initLzOrSy hides
            // the label.
            updateRecordingTime();
            initLzOrSy();
            if (mGPDvrGetLockingAlertDialog == null) {
                mGPDvrGetLockingAlertDialog = new GPDvrGetLockingAlertDialog(context);
                mGPDvrGetLockingAlertDialog.setHandler(mRecorderHandler);
            }
            // The answer to the lock query comes back as 8060.
            mGPDvrGetLockingAlertDialog.sendDvrCmd();
        }
    }

    /**
     * Sets the mute, record and timer visuals from stored status, and does nothing while no link
     * exists. On xiaofangq devices the recording indicator always shows and the timer stays
     * hidden.
     */
    private void initLzOrSy() {
        if (isConnectWifi || isConnectAp) {
            if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar
                recorder_jinyin.setImageResource(DvrStatus.getInstance().getMstarSoundStatus(context)?R.drawable.xf_:R.drawable.xf_jy);
                recorder_luzhi_img.setVisibility(VISIBLE);
                recorder_time.setVisibility(GONE);
            } else {//3014dvr
                recorder_jinyin.setImageResource(DvrStatus.getInstance().getSoundStatus(context) ? R.drawable.xf_ : R.drawable.xf_jy);
                if (DvrStatus.getInstance().getRecordingStatus(context) > 0) {
                    recorder_luzhi.setImageResource(R.drawable.xf_lz);
                    recorder_time.setVisibility(VISIBLE);
                    recorder_luzhi_img.setVisibility(VISIBLE);
                } else {
                    recorder_time.setVisibility(GONE);
                    recorder_luzhi_img.setVisibility(GONE);
                    recorder_luzhi.setImageResource(R.drawable.xf_tz);
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            //切换指示点并显示当前广告名称
            if (point != null) {
                // Moves the highlight from oldPosition to the new page; the page indices match the
                // dot list because both are built from advertisementList.
                point.get(position).setImageDrawable(getResources().getDrawable(R.drawable.xf_dian2));
                point.get(oldPosition).setImageDrawable(getResources().getDrawable(R.drawable.xf_dian1));
                oldPosition = position;
            }
            if (advertisementList != null)
                recorder_dvr_name.setText(advertisementList.get(position).getName());

        }
        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Handles loss of the device Wi-Fi. It is ignored during a hotspot switch, when the 8002
     * handler closes the Wi-Fi itself, and for 2 s after an event it handled. The null checks
     * cover events that arrive before the views are bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiBean mWifiBean) {
        if (!isFirstWifi) return;
        if (!isChangeToAP) {
            Debug.e(TAG, "onEvent-->mWifiBean");
            releaseRtsp();
            isFirstWifi = false;
            isConnectAp = false;
            isConnectWifi = false;
            new Handler().postDelayed(() -> isFirstWifi = true, 2000);
            if (recorder_connect_layout != null  && recorder_disconnect_layout != null && recorder_background_img != null && recorder_play != null) {
                recorder_connect_layout.setVisibility(GONE);
                recorder_disconnect_layout.setVisibility(VISIBLE);
                recorder_background_img.setVisibility(VISIBLE);
                recorder_play.setVisibility(VISIBLE);
                if (rtspTimer != null) {
                    rtspTimer.cancel();
                    rtspTimer = null;
                }
            }
        }
    }

    /**
     * If a link already exists, hiding and re-showing the surface restarts the preview; otherwise
     * detection runs again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final WifiAutoConnectBean mWifiAutoConnectBean) {
        if (isConnectWifi) {
            recorder_surface.setVisibility(View.GONE);
            recorder_surface.setVisibility(View.VISIBLE);
            Debug.e(TAG, "onEvent-->isConnectWifi");
        } else {
            isConnectWifi();
        }
    }

    /**
     * From API 26 the user types the credentials first; below that the switch starts at once with
     * the values from getWifiApInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiToApBean wifiToApBean) {
        Debug.e(TAG, "onEvent-->WifiToApBean");
        if (Build.VERSION.SDK_INT >= 26) {
            hotspotDialog.show();
        } else {
            isChangeToAP = true;
            changeToApFromWifi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseLoadingBean closeLoadingBean) {//预览开始，关闭加载动画
        Debug.e(TAG, "rtsp关闭动画");
        if (recorder_rotate.getVisibility() == VISIBLE) {
            recorder_rotate.setVisibility(GONE);
        }
    }

    /**
     * Acts only in hotspot mode: it drops all connection state, releases the preview, closes the
     * phone hotspot and stops the ping helper. 3020 status 3 posts this event from this class, so
     * a power-off in Wi-Fi mode is handled by that branch instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerOffBean powerOff) {
        if (isConnectAp) {
            Debug.e(TAG, "onEvent-->PowerOffBean");
            isConnectWifi = false;
            isConnectAp = false;
            isChangeToAP = false;
            releaseRtsp();
            recorder_connect_layout.setVisibility(GONE);
            recorder_disconnect_layout.setVisibility(VISIBLE);
            recorder_background_img.setVisibility(VISIBLE);
            recorder_play.setVisibility(VISIBLE);
            mWifiApAdmin.closeWifiAp();
            SpeechUtils.getInstance().setZhiboing(true);
            if (pingIp != null) {
                pingIp.releasePingIp();
            }
        }
    }

    /**
     * Ignored while another screen owns the preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final IsJinYinBean isJinYingBean) {
        if (!isToFullActivity) {
            clickJinYin();
        }
    }

    /**
     * When this fragment is hidden, MainActivity performs the burst instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final AnimationPaiBean animationPaiBean) {//拍照动画效果
        if (isVisible) {
            snapshotThreePic();
        } else {
            ((MainActivity) context).snapshotThreePic(context);
        }
    }

    /**
     * Toggles recording only when the requested state (1 on, 0 off) differs from the current one.
     * For example, a device that is recording and receives getIsOpen 1 is left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final IsLzBean isLzBean) {
        if (isToFullActivity) return;
        if ((DvrStatus.getInstance().getRecordingStatus(context) > 0 ? 1 : 0) != isLzBean.getIsOpen())
            mRecordCheck(true);
    }

    /**
     * A long press takes the three-picture burst; a short press goes through onClick.
     */
    private void snapshot() {
        recorder_zhuapai.setOnLongClickListener(v -> {
            snapshotThreePic();
            return true;
        });
    }

    /**
     * Takes one snapshot. Both triggers are disabled for 1 s. The capture is posted to the UI
     * thread and does nothing without a player. On success it plays the single-shot sound,
     * animates the thumbnail and posts FileBean; the watermark is stamped after FileBean has been
     * posted.
     */
    private void snapshotOnePic() {
        if (recorder_play.getVisibility() == VISIBLE) {
            recorder_background_img.setVisibility(GONE);
            recorder_play.setVisibility(GONE);
        }
        recorder_zhuapai.setEnabled(false);
        recorder_surface.setEnabled(false);
        mRecorderHandler.postDelayed(() -> {
            recorder_zhuapai.setEnabled(true);
            recorder_surface.setEnabled(true);
        }, 1000);
        HttpUtils.runOnUiThread(() -> {
            String snapShotFile = DvrStatus.getInstance().createSnapShotFilePath("1");
            if (mRtspVideo == null) return;
            if (mRtspVideo.snapshot(snapShotFile)) {
                mSoundPool.play(musicDanpai, 1, 1, 0, 0, 1);
                AnimationSetUtils.getImgAnimation(context, recorder_camera1, snapShotFile);
                ToastUtil.getInstance(context).showToast(R.string.snapshot_ok);
                EventBus.getDefault().post(new FileBean());
                Debug.e(TAG, "EventBus广播");
                addWaterText(snapShotFile);
            }
        });
    }

    /**
     * Takes three captures in a row with the suffixes 1, 2 and 3, stamping each one. A failed
     * capture ends the chain, and only a complete set of three shows the toast, posts FileBean and
     * re-enables the snapshot button. The thumbnail animation runs once, for the first picture.
     */
    public void snapshotThreePic() {//连拍三张
        if (mRtspVideo != null) {
            String snapShotFile = DvrStatus.getInstance().createSnapShotFilePath("1");
            if (mRtspVideo.snapshot(snapShotFile)) {
                Animation3SetUtils.getImgAnimation(context, recorder_camera2, snapShotFile);
                addWaterText(snapShotFile);
                String snapShotFile1 = DvrStatus.getInstance().createSnapShotFilePath("2");
                if (mRtspVideo.snapshot(snapShotFile1)) {
                    addWaterText(snapShotFile1);
                    String snapShotFile2 = DvrStatus.getInstance().createSnapShotFilePath("3");
                    if (mRtspVideo.snapshot(snapShotFile2)) {
                        ToastUtil.getInstance(context).showToast(R.string.snapshot_ok);
                        addWaterText(snapShotFile2);
                        EventBus.getDefault().post(new FileBean());
                        Debug.e(TAG, "EventBus广播");
                        recorder_zhuapai.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Hides the surface 100 ms later. A SurfaceView set to GONE loses its surface, so
     * surfaceDestroyed sets isSurfaceDestory and onResume brings the preview back.
     */
    private void goIntoOtherRtsp(){
        isToFullActivity = true;
        mRecorderHandler.postDelayed(() -> recorder_surface.setVisibility(GONE), 100);
    }

    /**
     * 给图片添加时间水印
     */
    private void addWaterText(String snapShotFile1) {
        // Only xiaofangq captures are stamped; others stay exactly as captured.
        if (!connectWifiName.toLowerCase().contains("xiaofangq"))
            return;
        // Local time at the moment of stamping, not the capture time.
        String textX = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(snapShotFile1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap bitmap1 = ImageUtils.drawTextToCentralBottom(context, bitmap, textX, 12, Color.WHITE, 10);
        Bitmap src1 = BitmapFactory.decodeResource(getResources(), R.drawable.xf_photoxf);
        Bitmap createWaterMaskLeftTop = ImageUtils.createWaterMaskLeftTop(context, bitmap1, src1, 20, 20);
        FileOutputStream out = null;
        try {
            // Overwrites the original path as PNG; the quality value 100 has no effect for the PNG
            // format.
            out = new FileOutputStream(snapShotFile1);
            createWaterMaskLeftTop.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends start-record, and b shows the command's dialog. The icon changes before any reply;
     * 3020 statuses 1 and 2 later set it from the device's report. The sound chain calls this with
     * false, so no dialog appears.
     */
    private void mOpenRecord(boolean b) {
        if (mStartRecord == null) {
            mStartRecord = new GPDvrStartRecordAlertDialog(context);
            mStartRecord.setHandler(mRecorderHandler);
        }
        if (b) mStartRecord.showDialog();
        mStartRecord.sendDvrCmd();
        recorder_luzhi.setImageResource(R.drawable.xf_lz);
    }

    /**
     * Uses the dedicated file-stop command, whose 5060 reply opens the file list when isClickFile
     * is set.
     */
    private void mCloseFileRecord() {
        if (mStopFileRecord == null) {
            mStopFileRecord = new GPDvrStopFileRecordAlertDialog(context);
            mStopFileRecord.setHandler(mRecorderHandler);
        }
        mStopFileRecord.showDialog();
        mStopFileRecord.sendDvrCmd();
        recorder_luzhi.setImageResource(R.drawable.xf_tz);
    }

    /**
     * Puts the device into playback mode, then opens settings on success or shows a toast on
     * failure. UI work is posted with runOnUiThread so it runs on the main thread whichever thread
     * reports. Each call replaces the listener on the shared mMstarPlayBack, so only the last
     * click's target runs.
     */
    private void mStarSettingClick() {
        if (mMstarPlayBack == null) {
            mMstarPlayBack = new MstarPlayBack(context);
        }
        mMstarPlayBack.setPlayBackOK(new MstarPlayBack.PlayBackOK() {
            @Override
            public void isSuccess(DialogLoading mPlayBack) {
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayBack != null)
                            mPlayBack.dismiss();
                        SettingActivity.startSkip(context, connectWifiName);
                    }
                });
            }

            @Override
            public void isFaile(DialogLoading mPlayBack) {
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayBack != null)
                            mPlayBack.dismiss();
                        ToastUtil.getInstance(context).showToast("进入失败，请重试");
                    }
                });
            }
        });
        mMstarPlayBack.orderSeed(true, true);
    }

    /**
     * Same playback-mode step as mStarSettingClick, then opens the file screen; isMstarUrgent is
     * true only from the collision dialog.
     */
    private void mStarFileClick(boolean isMstarUrgent) {
        if (mMstarPlayBack == null) {
            mMstarPlayBack = new MstarPlayBack(context);
        }
        mMstarPlayBack.setPlayBackOK(new MstarPlayBack.PlayBackOK() {
            @Override
            public void isSuccess(DialogLoading mPlayBack) {
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayBack != null)
                            mPlayBack.dismiss();
                        MstarFileActivity.skipMstarFile(context, connectWifiName, isMstarUrgent);
                    }
                });
            }

            @Override
            public void isFaile(DialogLoading mPlayBack) {
                HttpUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayBack != null)
                            mPlayBack.dismiss();
                        ToastUtil.getInstance(context).showToast("进入失败，请重试");
                    }
                });
            }
        });
        mMstarPlayBack.orderSeed(true, true);
    }

    /**
     * Sends stop-record; b shows the dialog. The settings path passes true, the mute path false.
     * The reply, 5060, serves whichever click flag the caller set.
     */
    private void mCloseRecord(boolean b) {
        if (mStopRecord == null) {
            mStopRecord = new GPDvrStopRecordAlertDialog(context);
            mStopRecord.setHandler(mRecorderHandler);
        }
        if (b) mStopRecord.showDialog();
        mStopRecord.sendDvrCmd();
        recorder_luzhi.setImageResource(R.drawable.xf_tz);
    }

    /**
     * Toggles recording from the stored status. isClickRecorder tells the 5060 handler to restart
     * the preview after a stop, and it keeps the lost-connection callback from restarting the
     * preview while the command is pending.
     */
    private void mRecordCheck(boolean b) {
        isClickRecorder = true;
        if (recorder_play.getVisibility() == VISIBLE) {
            recorder_background_img.setVisibility(GONE);
            recorder_play.setVisibility(GONE);
        }
        setLimitClick();
        if (DvrStatus.getInstance().getRecordingStatus(context) > 0) {//正在录像中,关闭录像
            if (mStopRecord == null) {
                mStopRecord = new GPDvrStopRecordAlertDialog(context);
                mStopRecord.setHandler(mRecorderHandler);
            }
            if (b) mStopRecord.showDialog();
            mStopRecord.sendDvrCmd();
            recorder_luzhi.setImageResource(R.drawable.xf_tz);
        } else {//打开录像
            if (mStartRecord == null) {
                mStartRecord = new GPDvrStartRecordAlertDialog(context);
                mStartRecord.setHandler(mRecorderHandler);
            }
            if (b) mStartRecord.showDialog();
            mStartRecord.sendDvrCmd();
            recorder_luzhi.setImageResource(R.drawable.xf_lz);
        }
    }

    /**
     * getSoundStatus true means sound is on, so that case sends stop-sound. The icon changes
     * before the reply; the 5065 or 5075 handler then restarts recording.
     */
    private void mSoundCheck() {
        recorder_background_img.setVisibility(GONE);
        recorder_play.setVisibility(GONE);
        if (DvrStatus.getInstance().getSoundStatus(context)) {//开启静音
            if (mStopSound == null) {
                mStopSound = new GPDvrStopSoundAlertDialog(context);
                mStopSound.setHandler(mRecorderHandler);
            }
            mStopSound.sendDvrCmd();
            recorder_jinyin.setImageResource(R.drawable.xf_jy);
        } else {//关闭静音
            if (mStartSound == null) {
                mStartSound = new GPDvrStartSoundAlertDialog(context);
                mStartSound.setHandler(mRecorderHandler);
            }
            mStartSound.sendDvrCmd();
            recorder_jinyin.setImageResource(R.drawable.xf_);
        }
    }

    /**
     * 更新录制时间
     */
    private void updateRecordingTime() {
        // Aligns ticks to whole seconds of elapsed time. For example, 2350 ms after the baseline
        // with mDvrRecordTime 40: seconds = 2 + 40 = 42, and the next tick is scheduled in 1000 -
        // 350 = 650 ms.
        long now = SystemClock.uptimeMillis();
        long delay = now - mRecordingStartTime;
        long next = 1000 - delay % 1000;
        seconds = delay / 1000;
        seconds += mDvrRecordTime;//上次录像时间
        switch (cycleTime) {
            case 0: updateTimes(seconds, -1, next); break;
            case 1: updateTimes(seconds, 60, next); break;
            case 2: updateTimes(seconds, 180, next); break;
            case 3: updateTimes(seconds, 300, next); break;
            default: updateTimes(seconds, -1, next); break;
        }
    }

    /**
     * When the loop length is reached, the baseline resets and the next tick shows about 0. With
     * cycleTime 1, s reaches 60, 60 is still displayed, mDvrRecordTime becomes 0, and the next
     * call counts from the new baseline. A time of -1 disables the reset.
     */
    private void updateTimes(long s, int time, long next) {
        if (time != -1) {
            if (s >= time) {
                mDvrRecordTime = 0;
                mRecordingStartTime = SystemClock.uptimeMillis();
            }
        }
        String s1 = DvrStatus.getInstance().getTimeString(s);
        recorder_time.setText(s1);
        mRecorderHandler.sendEmptyMessageDelayed(UPDATERECORDTIME, next);
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.e(TAG, "onPause()");
        // Stops the lost-connection callback from restarting the preview while the screen is not
        // shown.
        isVisible = false;
    }

    /**
     * The static flags and the static player are reset here because they outlive this instance;
     * the timer, the hotspot, the handler registration and the location client are released as
     * well.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.e(TAG, "onDestroyView");
        EventBus.getDefault().unregister(this);
        isConnectAp = false;
        isConnectWifi = false;
        releaseRtsp();
        releaseDialog();
        if (rtspTimer != null) {
            rtspTimer.cancel();
            rtspTimer = null;
        }
        mWifiApAdmin.closeWifiAp();
        mWifiApAdmin.removeHandler(mRecorderHandler);
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        SpeechUtils.getInstance().releaseSpeech();
        if (pingIp != null) {
            pingIp.releasePingIp();
        }
    }

    private void releaseDialog() {
        if (tipsDialog != null) {
            tipsDialog = null;
        }
        if (hotspotDialog != null) {
            hotspotDialog = null;
        }
        if (collisionDialog != null) {
            collisionDialog = null;
        }
    }

    /**
     * A second call within 2 s is ignored. WifiBean, PowerOffBean, 3020 status 6 and onDestroy can
     * all call this close together.
     */
    private void releaseRtsp(){
        if (isReleaseRtspIng) {
            return;

        }
        isReleaseRtspIng = true;
        if (mRtspVideo != null) {
            mRtspVideo.release();
            mRtspVideo = null;
            Debug.e(TAG, "releaseRtsp");
        }
        new Handler().postDelayed(() -> isReleaseRtspIng = false, 2000);
    }

    /**
     * The play button only hides the placeholder and, for a recording non-xiaofangq device, shows
     * the timer; the stream itself is started by the surface callbacks.
     */
    private void startVideo() {
        if (recorder_play.getVisibility() == VISIBLE) {
            recorder_background_img.setVisibility(GONE);
            recorder_play.setVisibility(GONE);
        }
        if (!connectWifiName.toLowerCase().contains("xiaofangq")) {//3014dvr
            if (DvrStatus.getInstance().getRecordingStatus(context) > 0) {//正在录像中
                recorder_time.setVisibility(VISIBLE);
                recorder_luzhi_img.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Hiding and re-showing the surface is how this class restarts the preview: a new surface
     * reaches surfaceChanged, which starts the stream when the player has not started yet. The
     * spinner stays up until CloseLoadingBean arrives.
     */
    private void mRtspVideoStart() {
        recorder_surface.setVisibility(GONE);
        recorder_surface.setVisibility(VISIBLE);
        if (recorder_rotate.getVisibility() == GONE) {
            recorder_rotate.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides the preview and stops the player without releasing it, with the spinner shown.
     */
    private void mStopRtsp(){
        recorder_surface.setVisibility(GONE);
        if (recorder_rotate.getVisibility() == GONE) {
            recorder_rotate.setVisibility(VISIBLE);
        }
        if (mRtspVideo != null) {
            mRtspVideo.stop();
        }
    }

    /**
     * Retry timer from reConnectRtsp; it runs on its own thread.
     */
    private Timer rtspTimer;

    /**
     * Retry loop: every 8 s, starting after 8 s, while in device Wi-Fi mode with no preview yet,
     * the surface is cycled on the UI thread. Once the preview has started, the task cancels its
     * timer. In hotspot mode the task runs but does nothing.
     */
    private void reConnectRtsp() {
        if (rtspTimer != null) {
            rtspTimer.cancel();
        }
        rtspTimer = new Timer();
        rtspTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isConnectWifi) {
                    if (!isPlayStart) {//尚未开始预览，重新加载
                        HttpUtils.runOnUiThread(() -> mRtspVideoStart());
                    } else {//已开始预览，停止重连
                        if (rtspTimer != null) {
                            rtspTimer.cancel();
                            rtspTimer = null;
                        }
                    }
                }
            }
        }, 8000, 8000);
    }

    /**
     * Called on each Wi-Fi-mode 5006. It starts the retry loop, reuses or creates the player,
     * installs the notify callback, and adds the surface callback that actually opens the stream.
     */
    private void initRtspRes() {
        reConnectRtsp();
        if (mRtspVideo == null) {
            mRtspVideo = new RtspVideo();
        }
        recorder_surface.setVisibility(VISIBLE);
        // Types 1 and 4 change no state; the other types update isPlayStart or isZhiBoStart as
        // their log lines name them.
        RtspVideo.NotifyCallback mNotifyCallback = (notifyType, rtsp, msg_obj) -> {
            switch (notifyType) {
                case 1:
                    Debug.e(TAG, "rtsp--CONNECT_SUCCESS,连接成功");
                    break;
                case 2:
                    isPlayStart = false;
                    Debug.e(TAG, "rtsp--CONNECT_FAILED,连接失败");
                    break;
                case 3:
                    isPlayStart = true;
                    Debug.e(TAG, "rtsp--PLAY_START,开始预览");
                    // While the fragment is hidden and a live stream has been published, a new
                    // play start posts ReZhiBoBean and the loader is left as it is.
                    if (!isVisible&& isZhiBoStart) {
                        EventBus.getDefault().post(new ReZhiBoBean());
                        return;
                    }
                    EventBus.getDefault().post(new CloseLoadingBean());
                    break;
                case 4:
                    break;
                case 5:
                    isPlayStart = false;
                    boolean stop = false;
                    if (mRtspVideo != null) {
                        stop = mRtspVideo.stop();
                    }
                    Debug.e(TAG, "rtsp--CONNECTION_LOST,连接断开stop=" + stop);
                    // While another screen owns the preview, that screen gets ToFullBean and this
                    // fragment does nothing more.
                    if (isToFullActivity) {
                        EventBus.getDefault().post(new ToFullBean());
                        return;
                    }
                    if (recorder_rotate.getVisibility() == GONE) {
                        recorder_rotate.setVisibility(VISIBLE);
                    }
                    // The preview restarts only with a link, while visible and not playing, and
                    // with no record or sound command pending; those commands restart the preview
                    // from their 5060 or 5070 replies.
                    if ((isConnectWifi || isConnectAp) && isVisible && !isPlayStart && !isClickRecorder && !isClickSound) {
                        mRtspVideoStart();
                    }
                    Debug.e(TAG, "Connect=" + (isConnectWifi || isConnectAp) + "\n"
                            + "isVisible=" + isVisible + "\n"
                            + "isPlayStart=" + isPlayStart + "\n"
                            + "isClickRecorder=" + isClickRecorder + "\n"
                            + "isClickSound=" + isClickSound + "\n"
                            + "走了=" + ((!isConnectWifi && !isConnectAp) || !isVisible || isPlayStart || isClickRecorder || isClickSound ? false : true));
                    break;
                case 6:
                    isPlayStart = true;
                    Debug.e(TAG, "抓拍成功");
                    break;
                case 7:
                    isPlayStart = false;
                    Debug.e(TAG, "抓拍失败");
                    break;
                case 20:
                    isZhiBoStart = true;
                    Debug.e(TAG, "直播发布成功");
                    break;
                case 21:
                    Debug.e(TAG, "直播发布失败");
                    break;
                case 22:
                    Debug.e(TAG, "直播结束");
                    break;
                case 23:
                    Debug.e(TAG, "直播连接断开");
                    break;
            }
        };
        mRtspVideo.setNotifyCallback(mNotifyCallback);
        mSurfaceHolder = recorder_surface.getHolder();
        // setType has been ignored by the platform since API 11.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(mSurfaceCallback);
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Debug.e(TAG, "surfaceCreated");
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Once the player is running only the output surface is swapped. Otherwise the stream
            // opens at the stored socket_ip, with the path chosen by device family.
            mSurfaceHolder = holder;
            Debug.e(TAG, "surfaceChanged");
            if (mRtspVideo != null) {
                if (mRtspVideo.isStart()) {//已开始预览，只更新预览surface
                    mRtspVideo.setPreviewSurface(holder.getSurface());
                } else {
                    String ip = SpUtils.getString(context, "socket_ip");
                    if (connectWifiName.toLowerCase().contains("xiaofangq")) {
                        mRtspVideo.start("rtsp://" + ip + "/liveRTSP/v3", holder.getSurface());
                    } else {
                        mRtspVideo.start("rtsp://" + ip + "/XXXX.mov", holder.getSurface());
                    }
                }
            }
        }
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // onResume reads this flag to bring the preview back.
            isSurfaceDestory = true;
            recorder_surface.setVisibility(View.GONE);
            Debug.e(TAG, "surfaceDestroyed");
        }
    };

    /**
     * Completes a hotspot switch when the device's socket reports 5006 while isChangeToAP is set.
     * changeApOk stops the 35 s watchdog from failing the switch. isChangeToAP stays true another
     * 5 s, which keeps WifiBean events ignored and routes further 5006 replies here, and then the
     * ping helper restarts on the current socket_ip. The firmware check runs 3 s later, except for
     * xiaofangy models, whose check runs on the Wi-Fi-mode 5006 path.
     */
    private void isConnectApOK() {
        if (recorder_connect_layout.getVisibility() == GONE) {
            initDvrLayout(connectWifiName);
        }
        if (mDialog != null) {
            mDialog.dismiss();
        }
        changeApOk = true;
        isConnectAp = true;
        isConnectWifi = false;
        isVinser8 = false;
        mRtspVideoStart();
        if(SpUtils.getBoolean(getActivity(), "goback")) GdNavigationActivity.isnvi = false;
        mRecorderHandler.postDelayed(() -> {
            isChangeToAP = false;
            if (pingIp != null) {
                pingIp.releasePingIp();
            }
            pingIp = new PingIp(SpUtils.getString(context, "socket_ip"));
        }, 5000);
        EventBus.getDefault().post(new IsWifiAp());
        AutoLoginUtil.LoginHttp((Activity) context);
        if (!connectWifiName.toLowerCase().contains("xiaofangy")) {
            mRecorderHandler.postDelayed(this::mFirmware, 3000);
        }
        getUserMessage();
        if (connectWifiName.toLowerCase().contains("xiaofangd")) {
            SpeechUtils.getInstance().setZhiboing(false);
        }
    }

    /**
     * Internal codes (the tick, 17, 34 and CHANGE_AP_FAIL) are handled first, even while another
     * screen owns the preview; device replies after them are dropped while isToFullActivity is
     * set. Device replies carry Cmd, Status and Value in the message data, and a message without
     * data reads as Cmd 0, which matches no case.
     */
    public void onProcMsg(final Message mMessage) {
        if (mMessage.what == UPDATERECORDTIME) {
            updateRecordingTime();
            return;
        }
        if (mMessage.what == 17) {//固件无新版本
            SpUtils.put(getActivity(), "gjgx", false);
            return;
        }
        if (mMessage.what == 34) {//固件有新版本
            SpUtils.put(getActivity(), "gjgx", true);
            // obj is the DataBean built by mUpdate.
            OtaInfo.DataBean d = (OtaInfo.DataBean) mMessage.obj;
            String path = d.getUrl();
            String version = d.getVersion();
            String intro = d.getIntro();
            PhoneUtils.showOtaDialog(getActivity(), false, version, path, intro, "");
            return;
        }
        if (mMessage.what == CHANGE_AP_FAIL) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            isConnectWifi();
            return;
        }
        if (isToFullActivity) return;
        Bundle mBundle = mMessage.getData();
        int tcpCmd = mBundle.getInt("Cmd");
        String status = mBundle.getString("Status");
        String value = mBundle.getString("Value");
        switch (tcpCmd) {
            // Status 0 acknowledges the hotspot switch: the preview stops and the phone leaves the
            // device Wi-Fi. The same phone tests as in changeToApFromWifi return early for the
            // dialog phones. xiaofangq devices already opened the hotspot from a delayed task, so
            // only other devices open it here, with mDialog coming from the automatic path.
            case 8002:
                if (!TextUtils.isEmpty(status) && status.equals("0")) {
                    Debug.e(TAG, "8002成功接收到返回信息");
                    if (mRtspVideo != null) {
                        mRtspVideo.stop();
                    }
                    mWifiApAdmin.closeWifi();
                    if (phoneName.contains("samsungsm-g950") && Build.VERSION.SDK_INT == 24) {//三星galaxy s8
                        return;
                    }
                    if (Build.VERSION.SDK_INT > 24) {
                        if (phoneName.contains("vivo") && Build.VERSION.SDK_INT > 25) {
                            return;
                        } else if (!phoneName.contains("vivo")) {
                            return;
                        }
                    }
                    if (!connectWifiName.toLowerCase().contains("xiaofangq")) {
                        mWifiApAdmin.startWifiAp(ssid, password, passwordWay);//传递账号密码--打开热点
                        mDialog.setTextMessage("正在打开热点");
                        Debug.e(TAG, "ssid = " + ssid + ",addPasswordWay = " + passwordWay);
                    }
                }
                break;
            // Outside a hotspot switch this is a Wi-Fi-mode connection: the spinner shows, the
            // flag is set, and the data request, player setup and retry loop start.
            case 5006://连接成功
                Debug.e(TAG, "连接成功");
                if (isChangeToAP) {
                    isConnectApOK();
                    break;
                }
                if (recorder_rotate.getVisibility() == GONE) {
                    recorder_rotate.setVisibility(VISIBLE);
                }
                isConnectWifi = true;
                // xiaofangy models check firmware only here; isConnectApOK skips them.
                if (connectWifiName.toLowerCase().contains("xiaofangy")) {
                    mRecorderHandler.postDelayed(this::mFirmware, 5000);
                }
                get3014Data();
                initRtspRes();
                startDvrImageCount = 0;
                // The guide screen opens while the stored value under "GuiDeZpActivity" is empty.
                if ("".equals(SpUtils.getString(context, "GuiDeZpActivity"))) GuiDeZpActivity.skipGuide(context, connectWifiName);
                break;
            // Status is parsed as a decimal integer, and the value selects the branch in
            // handle3020Notify.
            case 3020:
                handle3020Notify(Integer.parseInt(status));
                break;
            case 5030://数据获取完成
                initResumeView();
                // The collision lookup runs only in device Wi-Fi mode, after initResumeView.
                if (!isConnectWifi)
                {
                    break;
                }
                if (connectWifiName.toLowerCase().contains("xiaofangq")) {//Mstar:碰撞锁定
                    if (mMstarGetCollision == null) {
                        mMstarGetCollision = new MstarGetCollision(context);
                    }
                    mMstarGetCollision.orderSeed();
                    // The reported name and path replace both lists, and the dialog is shown on
                    // the UI thread.
                    mMstarGetCollision.getCollisionFileName(new MstarGetCollision.CollisionFile() {
                        @Override
                        public void getFileName(String f, String p) {
                            mFileName.clear();
                            mFilePath.clear();
                            mFileName.add(f);
                            mFilePath.add(p);
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    collisionDialog.show();
                                }
                            });
                        }
                    });
                }
                break;
            case 8060:
                if ("1".equals(value)) {//value 是否紧急影像锁定 0关1开
                    isLockedVideo = true;
                    recorder_lock_img.setVisibility(VISIBLE);
                    Debug.e(TAG, "连接时刚好是紧急状态");
                } else {
                    isLockedVideo = false;
                    recorder_lock_img.setVisibility(GONE);
                }
                break;
            case 5070://开始录像
                // For xiaofangq devices this is the mute reply: the icon shows the inverse of the
                // state that was sent, which is the new state.
                if (connectWifiName.toLowerCase().contains("xiaofangq")) {
                    recorder_jinyin.setImageResource(!isSoundOn ? R.drawable.xf_ : R.drawable.xf_jy);
                } else {
                    // Recording has started: timing restarts from 0, and the preview restarts when
                    // status is "0".
                    SpUtils.put(context, String.valueOf(2016), String.valueOf(1));
                    cycleTime = DvrStatus.getInstance().getCycleTime(context);
                    seconds = 0;
                    mDvrRecordTime = 0;
                    mRecordingStartTime = SystemClock.uptimeMillis();
                    updateRecordingTime();
                    recorder_time.setVisibility(VISIBLE);
                    recorder_luzhi_img.setVisibility(VISIBLE);
                    if ("0".equals(status)) {
                        mRtspVideoStart();
                        Debug.e(TAG, "5070开启录制statue= " + status);
                    }
                }
                if (mSoundDialog != null) {
                    mSoundDialog.dismiss();
                }
                break;
            case 5073:
                if (mSoundDialog != null) {
                    mSoundDialog.dismiss();
                }
                break;
            // Init chain failed or timed out: show what is known so far.
            case 5031:
            case 5040:
                initLzOrSy();
                break;
            // A record or sound command failed or timed out, so nothing waits for a 5060 any more.
            case 5061:
            case 5071:
            case 5140:
            case 5066:
            case 5076:
                isClickSetting = isClickSound = isClickRecorder = isClickFile = false;
                if (mSoundDialog != null) {
                    mSoundDialog.dismiss();
                }
                break;
            // Waiting clicks are served in the order settings, sound, record, file. A sound click
            // continues the chain with mSoundCheck; a file click picks the urgent or normal list
            // from isUrgent.
            case 5060://停止录像
                SpUtils.put(context, String.valueOf(2016), String.valueOf(0));
                seconds = 0;
                mDvrRecordTime = 0;
                mRecorderHandler.removeMessages(UPDATERECORDTIME);
                recorder_time.setVisibility(GONE);
                recorder_luzhi_img.setVisibility(GONE);
                recorder_lock_img.setVisibility(GONE);
                isLockedVideo = false;
                if (isClickSetting) {
                    isClickSetting = false;
                    SettingActivity.startSkip(context, connectWifiName);
                }
                if (isClickSound) {
                    isClickSound = false;
                    mSoundCheck();
                }
                if (isClickRecorder) {
                    isClickRecorder = false;
                    if ("0".equals(status)) {
                        mRtspVideoStart();
                    }
                }
                if (isClickFile) {
                    isClickFile = false;
                    if (isUrgent) {
                        isUrgent = false;
                        DvrFileActivity.startSkipDvrFile(context, true);
                    } else {
                        DvrFileActivity.startSkipDvrFile(context, false);
                    }
                }
                Debug.e(TAG, "5060停止录制OK" + status);
                break;
            // The sound change is confirmed, and recording restarts without a dialog. This ends
            // the chain begun in clickJinYin; 5065 below does the same with the flag set to 0.
            case 5075:
                SpUtils.put(context, String.valueOf(2007), String.valueOf(1));
                mOpenRecord(false);
                Debug.e(TAG, "5075开启录制声音OK" + status);
                break;
            case 5065:
                SpUtils.put(context, String.valueOf(2007), String.valueOf(0));
                mOpenRecord(false);
                Debug.e(TAG, "5065关闭录制声音OK" + status);
                break;
        }
    }

    /**
     * Handles notifications the device pushes under 3020. Statuses 1 and 2 only set the record
     * icon; the others change link, timer or lock state.
     */
    private void handle3020Notify(int statusValGpDvr) {
        switch (statusValGpDvr) {
            case 1:
                Debug.e(TAG, "走了WIFIAPP_3020_RET_1_RECORD_STARTED");
                setRecordView(true);
                break;
            case 2:
                Debug.e(TAG, "WIFIAPP_3020_RET_2_RECORD_STOPPED");
                setRecordView(false);
                break;
            // The PowerOffBean reaches this fragment's own handler, which acts only in hotspot
            // mode; the stored socket_ip is cleared here.
            case 3:
                EventBus.getDefault().post(new PowerOffBean());
                isConnectWifi = false;
                ToastUtil.getInstance(context).showToast(R.string.recorder_poweroff);
                recorder_connect_layout.setVisibility(GONE);
                recorder_disconnect_layout.setVisibility(VISIBLE);
                SpUtils.put(context, String.valueOf(2016), String.valueOf(0));
                SpUtils.put(context, "socket_ip", "");
                break;
            // Same as status 3, except that the preview is released directly and no event is
            // posted.
            case 6:
                isConnectWifi = false;
                ToastUtil.getInstance(context).showToast(R.string.recorder_poweroff);
                recorder_connect_layout.setVisibility(GONE);
                recorder_disconnect_layout.setVisibility(VISIBLE);
                SpUtils.put(context, String.valueOf(2016), String.valueOf(0));
                SpUtils.put(context, "socket_ip", "");
                releaseRtsp();
                break;
            case 7:
                ToastUtil.getInstance(context).showToast(R.string.recorder_other_con);
                break;
            // Both statuses show recording as stopped, hide the timer and show the storage toast.
            case -11:
            case -7:
                Debug.i(TAG, "WIFIAPP_3020_RET__11_STORAGE_FULL");
                setRecordView(false);
                recorder_time.setVisibility(GONE);
                recorder_luzhi_img.setVisibility(GONE);
                ToastUtil.getInstance(context).showToast(R.string.cardv_storagecard_full_delete_other_file);
                break;
            // Emergency lock. If timing has not started (seconds is 0), the display starts from 0
            // and the preview restarts as if recording had just begun.
            case 8:
                isLockedVideo = true;
                if (seconds == 0) {//尚未开始计时
                    SpUtils.put(context, String.valueOf(2016), String.valueOf(1));
                    cycleTime = DvrStatus.getInstance().getCycleTime(context);
                    recorder_time.setVisibility(VISIBLE);
                    recorder_luzhi_img.setVisibility(VISIBLE);
                    seconds = 0;
                    mDvrRecordTime = 0;
                    mRecordingStartTime = SystemClock.uptimeMillis();
                    updateRecordingTime();
                    mRtspVideoStart();
                    setLimitClick();
                }
                recorder_lock_img.setVisibility(VISIBLE);
                recorder_luzhi_img.setVisibility(VISIBLE);
                break;
            case 9:
                isLockedVideo = false;
                recorder_lock_img.setVisibility(GONE);
                break;
        }
    }

    private void setRecordView(boolean isRecording) {
        recorder_luzhi.setImageResource(isRecording ? R.drawable.xf_lz : R.drawable.xf_tz);
    }

    /**
     * Builds a version string from the stored firmware string and saves it with gjname. For b and
     * d models the last two characters are appended as they are, so "X12" gives 1.0.0.12.
     * xiaofangy models use the last character and the local file check instead of a query. For
     * xiaofangq models the last two characters are parsed as a number, so "…07" gives 1.0.0.7. A
     * string that is too short or not numeric ends in the catch, and nothing is saved.
     */
    private void mFirmware() {
        String firm = null;
        try {
            if (connectWifiName.toLowerCase().contains("xiaofangb")) {
                String xiaofangb = SpUtils.getString(context, String.valueOf(3012));
                firm = "1.0.0." + xiaofangb.substring(xiaofangb.length() - 2);
                gjname = "XFBGJ";
                mUpdate(firm, gjname);
            } else if (connectWifiName.toLowerCase().contains("xiaofangd")) {
                String xiaofangd = SpUtils.getString(context, String.valueOf(3012));
                firm = "1.0.0." + xiaofangd.substring(xiaofangd.length() - 2);
                gjname = "XFGJ";
                mUpdate(firm, gjname);
            } else if (connectWifiName.toLowerCase().contains("xiaofangy")) {
                String xiaofangy = SpUtils.getString(context, String.valueOf(3012));
                firm = "1.0.0." + xiaofangy.substring(xiaofangy.length() - 1);
                gjname = "XFYGJ";
                getFile();
            } else if (connectWifiName.toLowerCase().contains("xiaofangq")) {
                String xiaofangq = SpUtils.getString(context, "FWversion");
                firm = "1.0.0." + Integer.parseInt(xiaofangq.substring(xiaofangq.length() - 2));
                gjname = "XFQGJ";
                mUpdate(firm, gjname);
            }
            SpUtils.put(getActivity(), "firmware", firm);
            SpUtils.put(getActivity(), "gjname", gjname);
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the firmware dialog only if the file is already on the phone.
     */
    private void getFile() {
        String path = FileHelper.SMALLDVR_PATH + "FW96655A.bin";
        File file = new File(path);
        if (file.exists())
            PhoneUtils.showIcarDia(getActivity(), path);
    }

    /**
     * Asks the server for newer firmware. Reply status 0 sends 17; 1 and -2 send 34 with url,
     * version and intro; any other status, and a failed request, do nothing. Without a network a
     * toast is shown and no request goes out.
     */
    private void mUpdate(String firmware, String gjname) {
        if (!SetUtils.checkNetwork(getActivity())) {
            ToastUtil.getInstance(getActivity()).showToast("请检查网络状态");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("version", firmware);
        params.put("appname", gjname);
        XfDvrHttp.create(SettingAPI.class).getOtaData(params).enqueue(new StringCallback<String>() {
            @Override public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONHelpUtil json = new JSONHelpUtil(jsonObject);
                    int status = Integer.parseInt(json.getString("status"));
                    switch (status) {
                        case 0: mRecorderHandler.sendEmptyMessage(17); break;
                        case -2:
                        case 1:
                            Message mMessage = mRecorderHandler.obtainMessage();
                            mMessage.what = 34;
                            JSONObject mDataObj = json.getJSONObject("data");
                            OtaInfo.DataBean beanD = new OtaInfo.DataBean();
                            beanD.setUrl(mDataObj.getString("url"));
                            Debug.d("message", "message:" + mDataObj.getString("url"));
                            beanD.setVersion(mDataObj.getString("version"));
                            Debug.d("message", "message:" + mDataObj.getString("version"));
                            beanD.setIntro(mDataObj.getString("intro"));
                            mMessage.obj = beanD;
                            mRecorderHandler.sendMessage(mMessage);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override public void onFail(String reason) {}
        });
    }

    /**
     * Reports the connection together with the last location fix. If no fix has arrived yet, city
     * is sent empty and the coordinates are 0.0. For xiaofangq devices the MAC is the first 12
     * characters of "DeviceID"; a shorter or missing value falls back to "no_macid".
     */
    private void getUserMessage() {
        // Returns without a network; nothing is retried later.
        if (!SetUtils.checkNetwork(context)) return;
        String model = BaseApplication.getInstance().getPhoneModelName();
        String imei = BaseApplication.getInstance().getIMEI();
        String mobile_version = BaseApplication.getInstance().getVersion();
        String sbmac;
        try {
            if (connectWifiName.toLowerCase().contains("xiaofangq")) {
                String deviceID = SpUtils.getString(context, "DeviceID");
                sbmac = deviceID.substring(0, 12);
            } else {
                sbmac = SpUtils.getString(context, String.valueOf(8007));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sbmac = "no_macid";
        }
        // The MAC, or the fallback, is stored under "sbmac" before the request.
        SpUtils.put(context, "sbmac", sbmac);
        Map params = new HashMap<>();
        params.put("id", "0");
        params.put("model", model);
        params.put("city", usercity == null ? "" : usercity);
        params.put("longitude", "" + mlongitude);
        params.put("latitude", "" + mlatitude);
        params.put("imei", imei);
        params.put("mobile_version", mobile_version);
        params.put("mac", sbmac);
        Log.d("getXfConnect", "==" + usercity + "==" + mlongitude + sbmac);
        // Anonymous users are reported with userid "0".
        if (LoginJudge.hasLogined()) {
            params.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            params.put("userid", "0");
        }
        mZhiBoApi.getXfConnect(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override public void onSuccess(XfDvrHttpBean o) {
                try {
                    JSONObject jsonObject = new JSONObject(o.getJsonStr());
                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(jsonObject);
                    // A non-null data field in the reply is stored under "report".
                    String mData = jsonHelpUtil.getString("data");
                    if (mData != null)
                        SpUtils.put(context, "report", mData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("getXfConnect", "==" + o);
            }
            @Override public void onFail(XfDvrHttpBean bean) {}
        });
    }

    /**
     * Holds the fragment weakly, so queued and delayed messages do not keep a destroyed fragment
     * alive; once it is collected, messages are dropped. It is bound to the looper of the thread
     * that creates it in getLayoutResouceId.
     */
    private static class RecorderHandler extends Handler {
        WeakReference<RecorderFrag> fragmentReference;
        private RecorderHandler(RecorderFrag fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            RecorderFrag fragment = fragmentReference.get();
            if (fragment != null) {
                fragment.onProcMsg(msg);
            }
        }
    }
}
