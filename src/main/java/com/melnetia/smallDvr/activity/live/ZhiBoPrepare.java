/*
 * Prepares a live broadcast from a connected dashcam: it previews the recorder's RTSP stream on a
 * SurfaceView and lets the user set a title, a public flag, a tag, a cover picture and one share
 * target, then creates a room on the server and hands off to the live screen. The preview starts
 * when onResume attaches a surface callback, which either starts the shared
 * RecorderFrag.mRtspVideo player or moves its output here. Device notifications arrive through
 * zhiBoPrepareHandler, which is registered with AppData on resume and removed on close or destroy.
 * The cover goes through camera or album, then crop, compress and upload, and the returned path is
 * kept in updataImg for createRoom. Pressing start runs startLive, createRoom and ShareLive in
 * that order; ShareLive starts pushing, opens ZhiBoIng, finishes this screen and posts to the
 * chosen platform.
 */
package com.melnetia.smallDvr.activity.live;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.ShareAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.CloseLoadingBean;
import com.melnetia.smallDvr.bean.FinishZhibop;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.RoomBean;
import com.melnetia.smallDvr.bean.ToFullBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.bean.ZhiBoTagBean;
import com.melnetia.smallDvr.data.DvrStatus;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.dialog.BottomPopupWindow;
import com.melnetia.smallDvr.dialog.MyAPopupWindow;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ChatSocket;
import com.melnetia.smallDvr.http.network.EditPersonalRequest;
import com.melnetia.smallDvr.http.network.ZBPushApi;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.order.GPDvrRealTimeShare;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.BitmapCompress;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.JumpUtil;
import com.melnetia.smallDvr.utils.PhotoImg;
import com.melnetia.smallDvr.utils.RetrofitUpload;
import com.melnetia.smallDvr.utils.SearchWather;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.melnetia.smallDvr.utils.yuyin.SpeechUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable view wired in initViewListener is routed
 * through the single onClick switch on the view id.
 */
public class ZhiBoPrepare extends BaseActivity implements View.OnClickListener {
    private EditText et_url;
    /**
     * Chooses between a server-assigned stream (true) and a user-supplied RTMP address read from
     * et_url (false); createRoom sends it as type 0 or 1, and startLive checks et_url only when it
     * is false.
     */
    private boolean isSmdd = true;
    private TextView start;
    /**
     * Sent unchanged by createRoom; the two radio handlers in onClick set it to "1" or "0" and
     * swap the selected icons.
     */
    private String is_public = "1";
    private ImageView open_select;
    private ImageView private_select;
    private RoomBean roomBean;
    private ZhiBoApi mZhiBoApi;
    private ImageView img_back;
    private LineEditText et_title;
    /**
     * Static, so the id from the last successful createRoom can be read through the class even
     * after this activity finishes; it starts out empty.
     */
    public static String roomId = "";
    private ZBPushApi pushApi;
    private ImageView zhibo_photo_iv;   //直播封面图片
    private TextView zhibo_photo_tv;    //直播封面文字
    private BottomPopupWindow mPopupWindow;
    private String zhibophotopath;              //图片路径
    /**
     * Request codes for the cover flow: the camera returns PAIZHAO and the album returns XIANGJI,
     * and each of these launches a crop that comes back with the matching JIEQIE code.
     */
    public static final int PAIZHAO = 0;        //拍照返回
    public static final int XIANGJI = 1;        //相机返回
    public static final int PAIZHAOJIEQIE = 2;  //截切相机拍摄的返回码
    public static final int XIANGJIJIEQIE = 3;  //截切相机的返回码
    public static final int ZHIBIPREPARE = 0x11f;  //跳转到直播前准备页面的返回码
    /**
     * File URI the camera writes to; the camera crop reads and overwrites this same URI, so the
     * value must survive between the two results.
     */
    private Uri zhiboUri;   //直播拍照照片的uri

    private ImageView live_share_pengyou;
    private ImageView live_share_weixin;
    private ImageView live_share_qq;
    private ImageView live_share_kongjian;
    private ImageView live_share_xinlang;
    private TextView tvNum;
    private String imgPath = "";
    private String upImg = "";
    private GridView live_gv;
    /**
     * Tag id chosen in the GridView adapter; it stays null until a tag is picked, and until then
     * createRoom leaves out tag_id.
     */
    private String idtype;
    private ShareAdapter adapter;
    /**
     * The single share target, "1" to "5" for the five share icons, or empty for none; ShareLive
     * branches on it only after the room exists.
     */
    private String sharetype = "";
    /**
     * Passed to setShareType only in the two Wechat branches; the QQ, QZone and Weibo branches
     * leave the share type unset.
     */
    private int shareType = 4;
    public String appString = "小方记录仪";
    private TextView gv_tv;
    private LinearLayout gv_ll;
    /**
     * Set by startChangeLiveSize and consumed by the next command 2010 notification, which clears
     * it and runs ShareLive; while it is false, command 2010 is ignored.
     */
    private boolean isChangeLiveSize;
    private DialogLoading mRtspLoading;
    private boolean isXiaoFangQc;
    private MyRecevier mMyRecevier;
    private TipsDialog tipsDialog;

    /**
     * Registered for the SMALLDVR_CLOSE action in initData. It does the same teardown as status 6
     * of command 3020: it stops receiving device messages and swaps the preview for the background
     * image.
     */
    private class MyRecevier extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppData.getInstanse().getGPDvrGeneralAlertDialog(ZhiBoPrepare.this).removeHandler(ZhiBoPrepare.this.zhiBoPrepareHandler);
            zhibo_surface.setVisibility(View.GONE);
            surface_background.setVisibility(View.VISIBLE);
        }
    }

    private GPDvrRealTimeShare gpDvrRealTimeShare;//小方推流编码修改

    /**
     * Created in initViewListener and handed to AppData's alert dialog in onResume, so it must
     * exist before onResume runs; it is removed on the close broadcast, on status 6 and in
     * onDestroy.
     */
    public Handler zhiBoPrepareHandler;//响应3水AppData里的通知的hanlder


    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    private LinearLayout open_layout;
    private LinearLayout zhibo_photo;
    private LinearLayout live_share_ll;
    private String updataImg = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_prepare);
        // Keeps the display on for as long as this window shows the preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Picks one preset title at random. ShareLive and createRoom both fall back to this same
        // value when the title field is empty, so the server and the live screen receive the same
        // title.
        int random = new Random().nextInt(PhotoImg.random.length);
        randomdata = PhotoImg.random[random];
        // The caller must pass the isXiaoFangQc string extra, because toLowerCase throws without
        // it. The flag is true when the lowercased value contains "xiaofangq"; it picks the RTSP
        // path in surfaceChanged and is passed on to ZhiBoIng.
        isXiaoFangQc = getIntent().getStringExtra("isXiaoFangQc").toLowerCase().contains("xiaofangq");
    }

    @Override
    public void initView() {
        img_back = (ImageView) findViewById(R.id.img_back);
        et_title = (LineEditText) findViewById(R.id.et_title);
        surface_background = (ImageView) findViewById(R.id.surface_background);
        zhibo_surface = (SurfaceView) findViewById(R.id.zhibo_surface);
        open_layout = (LinearLayout) findViewById(R.id.open_layout);
        zhibo_photo = (LinearLayout) findViewById(R.id.zhibo_photo);
        zhibo_photo_iv = (ImageView) findViewById(R.id.zhibo_photo_iv);
        open_select = (ImageView) findViewById(R.id.open_select);
        private_select = (ImageView) findViewById(R.id.private_select);
        start = (TextView) findViewById(R.id.start);
        live_share_ll = (LinearLayout) findViewById(R.id.live_share_ll);
        live_share_pengyou = (ImageView) findViewById(R.id.live_share_pengyou);
        live_share_weixin = (ImageView) findViewById(R.id.live_share_weixin);
        live_share_qq = (ImageView) findViewById(R.id.live_share_qq);
        live_share_kongjian = (ImageView) findViewById(R.id.live_share_kongjian);
        live_share_xinlang = (ImageView) findViewById(R.id.live_share_xinlang);
        tvNum = (TextView) findViewById(R.id.tvNum);
        live_gv = (GridView) findViewById(R.id.live_gv);
        gv_tv = (TextView) findViewById(R.id.gv_tv);
        gv_ll = (LinearLayout) findViewById(R.id.gv_ll);
        zhibo_photo_tv = (TextView) findViewById(R.id.zhibo_photo_tv);
        // Shows any cover left in the temp folder from an earlier pick. Both caches are skipped
        // because new picks are always written to the same path, so a cached bitmap would show a
        // stale image; the error drawable appears when no file exists.
        Glide.with(this)
                .load(FileHelper.TEMP_FOLDER_PATH + "ZHIBOPHOTO.JPG")
                .error(R.drawable.icon_addpic_unfocused)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(100, 100)
                .into(zhibo_photo_iv);
        // initData runs from here, so the close receiver and the tag request are set up once for
        // each creation of the activity.
        initData();
        //判断eventbus是否注册
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void initViewListener() {
        img_back.setOnClickListener(this);
        open_select.setOnClickListener(this);
        private_select.setOnClickListener(this);
        zhibo_photo_iv.setOnClickListener(this);
        zhibo_photo_tv.setOnClickListener(this);
        live_share_pengyou.setOnClickListener(this);
        live_share_weixin.setOnClickListener(this);
        live_share_qq.setOnClickListener(this);
        live_share_kongjian.setOnClickListener(this);
        live_share_xinlang.setOnClickListener(this);
        // Watches the title field and updates the tvNum counter through SearchWather.
        et_title.addTextChangedListener(new SearchWather(et_title, 30, this, tvNum));
        start.setOnClickListener(this);
        // Each message carries a Bundle with an int "Cmd" and a String "Status"; only commands
        // 2010, 3020 and 5090 are acted on, and any other command is ignored.
        zhiBoPrepareHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Bundle data = msg.getData();
                int cmd = data.getInt("Cmd");
                String status = data.getString("Status");

                switch (cmd) {
                    case 2010:

                        if (isChangeLiveSize) {
                            // The flag is cleared before ShareLive runs, so a repeated 2010 cannot
                            // start a second broadcast.
                            isChangeLiveSize = !isChangeLiveSize;
                            ShareLive();
                        }
                        break;

                    case 3020:
                        // Status is parsed as an integer inside handle3020Notify, so for this
                        // command it must be a numeric string.
                        handle3020Notify(status);
                        break;

                    case 5090:

                        // Command 5090 only shows a toast; the preview and the handler
                        // registration stay as they are.
                        ToastUtil.getInstance(ZhiBoPrepare.this).showToast("记录仪断开连接");
                        break;
                }
            }
        };
    }

    /**
     * Runs once the room exists, either straight from createRoom or after command 2010 when a size
     * change was pending. roomBean must already be set, or the first getter call throws.
     */
    private void ShareLive() {
        SpeechUtils.getInstance().setZhiboing(true);
        // Pushes to the room's publish_url only when the shared player exists; otherwise the live
        // screen still opens, but without a push started here.
        if (RecorderFrag.mRtspVideo != null)
            RecorderFrag.mRtspVideo.startLive(roomBean.getPublish_url());
        if (!TextUtils.isEmpty(et_title.getText().toString().trim())) {
            live_title = et_title.getText().toString().trim();
        } else {
            live_title = randomdata;
        }
        ZhiBoIng.startActivity(ZhiBoPrepare.this, roomBean, live_title, isXiaoFangQc);
        // finish only schedules the close, so the share code below still runs with this activity
        // as its context.
        finish();
        Platform qzone;
        Platform pengyou;
        Platform wechat;
        Platform.ShareParams sp;
        // The branches match the share icons; when sharetype is empty, no branch matches and
        // nothing is shared.
        if (sharetype.equals("1")) {
            sp = new Platform.ShareParams();
            pengyou = ShareSDK.getPlatform(WechatMoments.NAME);
            wechat = ShareSDK.getPlatform(Wechat.NAME);
            sp.setShareType(shareType);
            sp.setTitle(roomBean.getShare().getShare_title());
            sp.setText(roomBean.getShare().getShare_content());
            sp.setImageUrl(roomBean.getShare().getShare_pic());
            sp.setUrl(roomBean.getShare().getShare_url());
            // The Moments share is gated on the Wechat platform's client check, even though it is
            // posted through WechatMoments.
            if (wechat.isClientValid()) {
                pengyou.setPlatformActionListener(paListener);//设置分享事件回调
                pengyou.share(sp);//执行图文分享
            } else {
                ToastUtil.getInstance(this).showToast(getResources().getString(R.string.personal_info_update_toast3));
            }
        } else if (sharetype.equals("2")) {
            sp = new Platform.ShareParams();
            wechat = ShareSDK.getPlatform(Wechat.NAME);
            sp.setShareType(shareType);
            sp.setTitle(roomBean.getShare().getShare_title());
            sp.setText(roomBean.getShare().getShare_content());
            sp.setImageUrl(roomBean.getShare().getShare_pic());
            sp.setUrl(roomBean.getShare().getShare_url());
            if (wechat.isClientValid()) {
                wechat.setPlatformActionListener(paListener);//设置分享事件回调
                wechat.share(sp);//执行图文分享
            } else {
                ToastUtil.getInstance(this).showToast(getResources().getString(R.string.personal_info_update_toast3));
            }
        } else if (sharetype.equals("3")) {
            sp = new Platform.ShareParams();
            pengyou = ShareSDK.getPlatform(QQ.NAME);
            sp.setTitle(roomBean.getShare().getShare_title());
            sp.setTitleUrl(roomBean.getShare().getShare_url());
            sp.setText(roomBean.getShare().getShare_content());
            sp.setImageUrl(roomBean.getShare().getShare_pic());
            if (pengyou.isClientValid()) {
                pengyou.setPlatformActionListener(paListener);//设置分享事件回调
                pengyou.share(sp);//执行图文分享
            } else {
                ToastUtil.getInstance(this).showToast(getResources().getString(R.string.personal_info_update_toast4));
            }

        } else if (sharetype.equals("4")) {
            sp = new Platform.ShareParams();
            pengyou = ShareSDK.getPlatform(QQ.NAME);
            qzone = ShareSDK.getPlatform(QZone.NAME);
            sp.setTitle(roomBean.getShare().getShare_title());
            sp.setTitleUrl(roomBean.getShare().getShare_url());
            sp.setText(roomBean.getShare().getShare_content());
            sp.setImageUrl(roomBean.getShare().getShare_pic());
            sp.setSite(appString);
            sp.setSiteUrl(roomBean.getShare().getShare_url());
            // The QZone share is gated on the QQ platform's client check; QZone's own client is
            // not checked.
            if (pengyou.isClientValid()) {
                qzone.setPlatformActionListener(paListener);//设置分享事件回调
                qzone.share(sp);//执行图文分享
            } else {
                ToastUtil.getInstance(this).showToast(getResources().getString(R.string.personal_info_update_toast4));
            }

        } else if (sharetype.equals("5")) {
            sp = new Platform.ShareParams();
            qzone = ShareSDK.getPlatform(SinaWeibo.NAME);
            // This branch puts the URL inside the text instead of setting a separate URL field,
            // and it runs without any client check.
            sp.setText(roomBean.getShare().getShare_content() + roomBean.getShare().getShare_url());
            // replace swaps every "https" in the picture URL, not only the scheme; a URL that
            // begins with "https:" ends up beginning with "http:".
            if (roomBean.getShare().getShare_pic().startsWith("https")) {
                sp.setImageUrl(roomBean.getShare().getShare_pic().replace("https", "http"));
            } else {
                sp.setImageUrl(roomBean.getShare().getShare_pic());
            }

            qzone.SSOSetting(false);
            qzone.setPlatformActionListener(paListener);//设置分享事件回调
            qzone.share(sp);//执行图文分享


        }
    }

    /**
     * Builds the two HTTP clients, registers the close receiver that onDestroy unregisters, and
     * starts loading the tags.
     */
    public void initData() {
        pushApi = new XfDvrHttp.Creator().create(ZBPushApi.class);
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        mMyRecevier = new MyRecevier();
        IntentFilter filter = new IntentFilter();
        filter.addAction("SMALLDVR_CLOSE");
        registerReceiver(mMyRecevier, filter);
        getZhiBoTag();
    }

    /**
     * Requests the tags with an empty parameter map. On success the GridView gets a fresh
     * ShareAdapter whose callback writes the picked id into idtype; on failure only a toast is
     * shown and the grid stays empty.
     */
    private void getZhiBoTag() {
        HashMap<String, String> map = new HashMap<>();
        mZhiBoApi.getZhiboTag(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
                ArrayList<ZhiBoTagBean> zhiBoTagBeen = ZhiBoTagBean.getTag(xfDvrHttpBean.getJsonStr());

                adapter = new ShareAdapter(ZhiBoPrepare.this, zhiBoTagBeen);
                live_gv.setAdapter(adapter);
                adapter.setListener(new ShareAdapter.setIdListener() {
                    @Override
                    public void setid(String idd) {
                        idtype = idd;
                    }
                });
            }

            @Override
            public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                ToastUtil.getInstance(ZhiBoPrepare.this).showToast("请检查当前网络连接");
            }
        });
    }


    /**
     * Replaces any loading dialog already showing with a new one, which stays until a
     * CloseLoadingBean event or onDestroy dismisses it.
     */
    private void startRtsp() {
        // Hides the surface view and shows it again; the stream itself is started by
        // mSurfaceCallback, not here.
        zhibo_surface.setVisibility(View.GONE);
        zhibo_surface.setVisibility(View.VISIBLE);
        if (mRtspLoading != null) {
            mRtspLoading.dismiss();
        }
        mRtspLoading = new DialogLoading(this, "拼命加载中...");
        mRtspLoading.show();


    }


    //处理3020的状态通知
    private void handle3020Notify(String status) {
        // Integer.valueOf throws on a null or non-numeric status; statuses other than 6, 8 and 1
        // fall through without effect.
        switch (Integer.valueOf(status)) {
            case 6:

                // Status 6 detaches this handler from AppData and shows the background image in
                // place of the preview, the same as the close broadcast does.
                AppData.getInstanse().getGPDvrGeneralAlertDialog(this).removeHandler(zhiBoPrepareHandler);
                zhibo_surface.setVisibility(View.GONE);
                surface_background.setVisibility(View.VISIBLE);
                Debug.e(TAG, "3020收到6");
                break;
            case 8:

                // Status 8 stores "1" under the key "2016". startChangeLiveSize reads that key,
                // and any value other than 0 makes it send false, so after this status it sends
                // false.
                SpUtils.put(this, String.valueOf(2016), String.valueOf(1));
                // The preview restarts only when DvrStatus reports a recording status of 0.
                if (DvrStatus.getInstance().getRecordingStatus(this) == 0) {
                    startRtsp();
                }
                break;
            case 1:
                Debug.e(TAG, "3020收到1");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.e(TAG, "onResume");

        // RecorderFrag.isConnectAp decides the whole resume path: when connected, the live surface
        // is shown; when not, the background image stays.
        if (RecorderFrag.isConnectAp) {//如果程序在后台通知程序断开了连接，那么显示背景图片

            // Registering here and removing on status 6, on close and in onDestroy keeps device
            // messages reaching this screen only while it is shown and connected.
            AppData.getInstanse().getGPDvrGeneralAlertDialog(this).setHandler(zhiBoPrepareHandler);

            surface_background.setVisibility(View.GONE);

            // initView normally sets zhibo_surface; this lookup covers the case where it is still
            // null.
            if (zhibo_surface == null) {
                zhibo_surface = (SurfaceView) findViewById(R.id.zhibo_surface);
            }

            // This only attaches the callback; streaming begins in surfaceChanged once the surface
            // has a size.
            initRtspRes();//初始化surfaceView

        } else {

            surface_background.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver from initData, the EventBus registration from initView and the
        // handler from onResume; dismissing the dialog keeps it from outliving the window.
        unregisterReceiver(mMyRecevier);
        //注销eventbus
        EventBus.getDefault().unregister(this);
        AppData.getInstanse().getGPDvrGeneralAlertDialog(this).removeHandler(zhiBoPrepareHandler);
        if (mRtspLoading != null) {
            mRtspLoading.dismiss();
        }

    }

    private SurfaceHolder mSurfaceHolder;

    private void initRtspRes() {
        mSurfaceHolder = zhibo_surface.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(mSurfaceCallback);
    }

    /**
     * Stores the latest holder and decides whether to start the shared player or only move its
     * output onto this surface.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            mSurfaceHolder = holder;
            Debug.e(TAG, "surfaceCreated");

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            mSurfaceHolder = holder;

            Debug.e(TAG, "surfaceChanged");

            // The player is a static field owned by RecorderFrag; when it is null, nothing is
            // previewed.
            if (null != RecorderFrag.mRtspVideo) {
                if (!RecorderFrag.mRtspVideo.isStart()) {
                    // Builds the RTSP address from the stored socket_ip, and isXiaoFangQc picks
                    // between the two stream paths.
                    String socketIp = SpUtils.getString(ZhiBoPrepare.this, "socket_ip");
                    if (isXiaoFangQc) {
                        RecorderFrag.mRtspVideo.start("rtsp://" + socketIp + "/liveRTSP/v3", holder.getSurface());
                    } else {
                        RecorderFrag.mRtspVideo.start("rtsp://" + socketIp + "/XXXX.mov", holder.getSurface());
                    }
                } else {
                    // A stream that is already running is redirected to the new surface instead of
                    // being restarted.
                    RecorderFrag.mRtspVideo.setPreviewSurface(holder.getSurface());
                }
            }


        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

            Debug.e(TAG, "surfaceDestroyed");

        }
    };
    private SurfaceView zhibo_surface;
    private ImageView surface_background;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start://点击开始直播，发送创建房间的请求
                // The statistics event is logged before any check, so it counts taps on start
                // rather than successful starts.
                StatService.onEvent(this, "startthelivebutton", "开始直播按钮",
                        1);
                startLive();
                break;
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.zhibo_photo_iv:   //直播封面图
            case R.id.zhibo_photo_tv:   //直播封面文字
                //选择照片
                mPopupWindow = new BottomPopupWindow(this, 0, findViewById(R.id.zhibo_live_la));
                mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_camera), new MyAPopupWindow.onClickItemListener() {
                    @Override
                    public void clickItem(View v) {
                        zhibophotopath = FileHelper.TEMP_FOLDER_PATH + "ZHIBOPHOTO.JPG";
                        checkCarmerPermission();
                        mPopupWindow.dismiss();
                    }
                }, false);

                mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_album), new MyAPopupWindow.onClickItemListener() {
                    @Override
                    public void clickItem(View v) {
                        zhibophotopath = FileHelper.TEMP_FOLDER_PATH + "ZHIBOPHOTO.JPG";
                        checkSDCardPermission();
                        mPopupWindow.dismiss();
                    }
                }, false);

                mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_cancle), new MyAPopupWindow.onClickItemListener() {
                    @Override
                    public void clickItem(View v) {
                        mPopupWindow.dismiss();
                    }
                }, true);
                mPopupWindow.show();
                break;
            case R.id.open_select://公开
                is_public = "1";
                open_select.setImageResource(R.drawable.btn_radio_btn_sel);
                private_select.setImageResource(R.drawable.btn_radio_btn);
                break;
            case R.id.private_select://不公开
                is_public = "0";
                private_select.setImageResource(R.drawable.btn_radio_btn_sel);
                open_select.setImageResource(R.drawable.btn_radio_btn);
                break;

            case R.id.live_share_weixin://微信
                // Tapping an unselected icon makes it the only selected one and sets sharetype.
                // Tapping the selected one clears every icon and sharetype, so at most one target
                // is chosen at any time.
                if (!live_share_weixin.isSelected()) {
                    sharetype = "2";
                    setOtherFalse(live_share_weixin);
                } else {
                    setOtherFalses(live_share_weixin);
                }
                break;
            case R.id.live_share_pengyou://朋友圈
                if (!live_share_pengyou.isSelected()) {
                    sharetype = "1";
                    setOtherFalse(live_share_pengyou);
                } else {
                    setOtherFalses(live_share_pengyou);
                }
                break;
            case R.id.live_share_qq://qq
                if (!live_share_qq.isSelected()) {
                    sharetype = "3";
                    setOtherFalse(live_share_qq);
                } else {
                    setOtherFalses(live_share_qq);
                }
                break;
            case R.id.live_share_kongjian://qq空间
                if (!live_share_kongjian.isSelected()) {
                    sharetype = "4";
                    setOtherFalse(live_share_kongjian);
                } else {
                    setOtherFalses(live_share_kongjian);
                }
                break;
            case R.id.live_share_xinlang://新浪
                if (!live_share_xinlang.isSelected()) {
                    sharetype = "5";
                    setOtherFalse(live_share_xinlang);
                } else {
                    setOtherFalses(live_share_xinlang);
                }
                break;
        }
    }

    /**
     * Clears all five share icons and then selects the given one; the caller sets sharetype.
     */
    private void setOtherFalse(ImageView view) {
        live_share_pengyou.setSelected(false);
        live_share_weixin.setSelected(false);
        live_share_qq.setSelected(false);
        live_share_kongjian.setSelected(false);
        live_share_xinlang.setSelected(false);
        view.setSelected(true);
    }

    /**
     * Clears all five icons, the given one included, and empties sharetype so that ShareLive
     * shares nothing.
     */
    private void setOtherFalses(ImageView view) {
        live_share_pengyou.setSelected(false);
        live_share_weixin.setSelected(false);
        live_share_qq.setSelected(false);
        live_share_kongjian.setSelected(false);
        live_share_xinlang.setSelected(false);
        view.setSelected(false);
        sharetype = "";
    }


    /**
     * 检查相机权限
     */
    private void checkCarmerPermission() {
        // Without the camera permission, only a request with code 8 is made and the camera is not
        // opened here; with the permission, the camera starts directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    8);
        } else {
            gotoCamer();
        }
    }

    /*检查SD卡权限*/
    private void checkSDCardPermission() {
        //申请写入SD卡权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            gotoAlbum();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 7);
        }
    }

    /*跳转到相册*/
    private void gotoAlbum() {
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        albumIntent.setType("image/*");
        // The picker starts only when some app can handle the intent; otherwise the tap does
        // nothing.
        if (albumIntent.resolveActivity(getPackageManager()) != null) {

            startActivityForResult(albumIntent, XIANGJI);
        }
    }

    /*跳转到相机*/
    private void gotoCamer() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        File file = new File(zhibophotopath);
        // Deletes any earlier cover so that the camera writes a fresh file at the fixed path.
        if (file.exists()) file.delete();
        // Uri.fromFile gives a file URI, which both the camera and the later crop step use.
        zhiboUri = Uri.fromFile(new File(zhibophotopath));
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, zhiboUri);
        startActivityForResult(cameraIntent, PAIZHAO);

    }

    /**
     * //拍照和相册选择完成后会回到这个方法
     * //当requestCode==PAIZHAO===0,resultCode==RESULT_OK===-1的时候，表明从相机拍照完毕返回;
     * //若requestCode==XIANGJI===1,resultCode==RESULT_OK===-1(==-1),表明从相册选择完毕后返回的;
     * //选择完成后，进入截切页面;
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder();

        // Any result other than RESULT_OK, including a cancelled crop, leaves the previous cover
        // and upload unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PAIZHAO://从拍照返回的;然后进行截切
                    // This crop reads and writes zhiboUri, so the cropped image replaces the photo
                    // in place.
                    Intent cutIntent1 = new Intent("com.android.camera.action.CROP");
                    cutIntent1.setDataAndType(zhiboUri, "image/*");
                    cutIntent1.putExtra("crop", "true");
                    cutIntent1.putExtra("aspectX", 1);
                    cutIntent1.putExtra("aspectY", 1);
                    cutIntent1.putExtra("outputFormat", "JPEG");    //返回格式
                    cutIntent1.putExtra("scale", true);
                    cutIntent1.putExtra("scaleUpIfNeeded", true);
                    cutIntent1.putExtra("noFaceDetection", true);
                    cutIntent1.putExtra("return-data", false);
                    cutIntent1.putExtra(MediaStore.EXTRA_OUTPUT, zhiboUri);
                    startActivityForResult(cutIntent1, PAIZHAOJIEQIE);
                    break;

                case XIANGJI://从相册返回的;然后进行截切
                    // The album returns its own URI; the crop is given read permission on it and
                    // writes the result into zhibophotopath.
                    Uri picUri = data.getData();
                    Intent cutIntent = new Intent("com.android.camera.action.CROP");
                    cutIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    cutIntent.setDataAndType(picUri, "image/*");
                    cutIntent.putExtra("crop", "true");
                    cutIntent.putExtra("aspectX", 1);
                    cutIntent.putExtra("aspectY", 1);
                    cutIntent.putExtra("outputFormat", "JPEG");
                    cutIntent.putExtra("scale", true);
                    cutIntent.putExtra("scaleUpIfNeeded", true);
                    cutIntent.putExtra("noFaceDetection", true);
                    cutIntent.putExtra("return-data", false);
                    cutIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(zhibophotopath)));//截切完成后，把内容写入文件;
                    startActivityForResult(cutIntent, XIANGJIJIEQIE);
                    break;

                case PAIZHAOJIEQIE://拍照截切;此时文件路径已经修改了;
                    zhibo_photo_iv.setVisibility(View.VISIBLE);
                    // getRealFilePath turns the file URI back into the path the camera wrote to.
                    Glide.with(this)
                            .load(getRealFilePath(this, zhiboUri))
                            .error(R.drawable.icon_addpic_unfocused)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(100, 100)
                            .into(zhibo_photo_iv);
                    UpLoadPic();
                    break;

                case XIANGJIJIEQIE://相册截切;此时文件路径已经修改了;

                    zhibo_photo_iv.setVisibility(View.VISIBLE);
                    // Unlike the camera branch, this branch shows and uploads the cover only when
                    // the crop returned an Intent.
                    if (data != null) {
                        Glide.with(ZhiBoPrepare.this)
                                .load(zhibophotopath)
                                .error(R.drawable.icon_addpic_unfocused)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .override(100, 100)
                                .into(zhibo_photo_iv);
                        UpLoadPic();
                    }


                    break;
            }
        }
    }

    private String randomdata = "";

    /*
    * 上传图片
    * */
    private void UpLoadPic() {
        // Does nothing while no path has been chosen.
        if (zhibophotopath == null || zhibophotopath.equals("")) {

        } else {
            // Compresses the cropped image, and getFileFromBytes then overwrites that same file
            // with the compressed bytes, so the upload sends the smaller version and the local
            // copy is replaced too.
            byte[] bytes = BitmapCompress.compress(zhibophotopath, 25, 128, 128);
            List<RetrofitUpload.UploadBean> list = new ArrayList<>();
            // The image is sent as a single part named "name" through RetrofitUpload.
            list.add(new RetrofitUpload.UploadBean("name", getFileFromBytes(bytes, zhibophotopath), null));
            Map<String, RequestBody> map = RetrofitUpload.getRequestBodyMap(list);
            XfDvrHttp.create(EditPersonalRequest.class)
                    .UpLoadPic("1", map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
                @Override
                public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
                    try {
                        JSONObject jsonObject = new JSONObject(xfDvrHttpBean.getJsonStr());
                        // The data value is stripped of quotes, backslashes and brackets. For
                        // example, a value printed as ["\/a\/b.jpg"] loses its quotes, then its
                        // backslashes, then its brackets, and ends as /a/b.jpg.
                        upImg = jsonObject.getString("data");
                        upImg = upImg.replace("\"", "");
                        upImg = upImg.replace("\\", "");
                        upImg = upImg.replace("[", "");
                        upImg = upImg.replace("]", "");
                        // createRoom reads updataImg, not upImg, so only a successful upload adds
                        // an image to the room request.
                        updataImg = upImg;
                        // Hiding the caption shows that a cover has been uploaded.
                        zhibo_photo_tv.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                    try {
                        JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(xfDvrHttpBean.getJsonStr()));
                        // Shows the server's info text, but only when the response body parses as
                        // JSON; a parse error skips the toast and only logs.
                        ToastUtil.getInstance(ZhiBoPrepare.this).showToast(xfDvrHttpBean.getInfo());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //将byte[]变为文件
    public static File getFileFromBytes(byte[] b, String outputFile) {
        // Writes b to outputFile, replacing its contents, and returns the File. Errors are only
        // logged, so the file may hold partial or old data; the result is null only if creating
        // the File itself threw.
        File ret = null;
        BufferedOutputStream stream = null;

        try {
            ret = new File(outputFile);

            FileOutputStream fstream = new FileOutputStream(ret);

            stream = new BufferedOutputStream(fstream);
            stream.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the buffered stream flushes it and closes the underlying file stream.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }

        return ret;

    }

    /**
     * 根据uri，返回文件路径
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        // Maps a URI to a file path. No scheme or the file scheme returns the path part, and a
        // content URI is looked up through the DATA column of MediaStore images; any other scheme,
        // an empty cursor or a missing column returns null.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * The checks run in order: recorder connected, user logged in, then for a custom address its
     * presence and an rtmp: prefix. A room is created only when every check passes.
     */
    private void startLive() {
        if (RecorderFrag.isConnectAp) {    //判断手机连接记录仪

            if (!LoginJudge.hasLogined()) {//判断是否登录
                JumpUtil.callLoginUi(ZhiBoPrepare.this);
            } else {
                if (!isSmdd) {  //判断是不是第三方直抱
                    if (TextUtils.isEmpty(et_url.getText().toString().trim())) {
                        ToastUtil.getInstance(this).showToast("请输入第三方直播地址");
                    } else {
                        // The prefix test runs on the trimmed, lowercased text, so an address
                        // typed with "RTMP:" passes; any other scheme is rejected with a toast.
                        if (!et_url.getText().toString().trim().toLowerCase().startsWith("rtmp:")) {
                            ToastUtil.getInstance(this).showToast("请复制正确的推流地址");
                        } else {
                            // 先判断是否合法URL
                            // 如果合法，其后再创建房间信息
                            createRoom();
                        }
                    }
                } else {
                    // 不是第三方的url则直接创建房间信息
                    createRoom();
                }
            }
        } else {
            ToastUtil.getInstance(this).showToast("请连接小方行车记录仪");
        }
    }


    //创建房间
    private void createRoom() {
        // Builds the room request from the form. tag_id and image are left out while no tag has
        // been picked or no cover uploaded, and mac is always sent empty.
        Map map = new HashMap<>();
        // startLive has already required a login before this request is built.
        map.put("userid", BaseApplication.getInstance().getLoginInfo().userId);
        if (!TextUtils.isEmpty(et_title.getText().toString().trim())) {
            map.put("title", et_title.getText().toString().trim());
        } else {
            map.put("title", randomdata);
        }
        // type is "0" for the server stream and "1" for a custom address, which then goes into
        // pub_url.
        map.put("type", isSmdd ? "0" : "1");
        if (isSmdd) {
            map.put("pub_url", "");
        } else {
            map.put("pub_url", et_url.getText().toString().trim());
        }
        map.put("mac", "");

        map.put("is_public", is_public);
        if (!TextUtils.isEmpty(idtype))
            map.put("tag_id", idtype);
        if (!TextUtils.isEmpty(updataImg))
            map.put("image", "https://img.cdn.example/media" + updataImg);
        pushApi.createRoom(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean httpBean) {
                try {

                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(httpBean.getJsonStr()));
                    // Reads publish_url, room_id and stream_key from data, plus the four fields of
                    // data.share. Any missing key throws JSONException, which is only logged and
                    // stops before the chat socket and ShareLive.
                    JSONHelpUtil jsonHelpUtil1 = new JSONHelpUtil(jsonHelpUtil.getJSONObject("data"));
                    roomBean = new RoomBean();
                    roomBean.setPublish_url(jsonHelpUtil1.getString("publish_url"));
                    // roomId is also kept in the static field so it can be read outside this
                    // instance.
                    roomId = jsonHelpUtil1.getString("room_id");
                    roomBean.setRoom_id(jsonHelpUtil1.getString("room_id"));
                    roomBean.setStream_key(jsonHelpUtil1.getString("stream_key"));
                    RoomBean.ShareZhiboBean shareZhiboBean = new RoomBean.ShareZhiboBean();
                    JSONHelpUtil jsonHelpUtil3 = new JSONHelpUtil(jsonHelpUtil1.getJSONObject("share"));
                    shareZhiboBean.setShare_title(jsonHelpUtil3.getString("share_title"));
                    shareZhiboBean.setShare_content(jsonHelpUtil3.getString("share_content"));
                    shareZhiboBean.setShare_pic(jsonHelpUtil3.getString("share_pic"));
                    shareZhiboBean.setShare_url(jsonHelpUtil3.getString("share_url"));
                    roomBean.setShare(shareZhiboBean);
                    // The chat socket is started before ShareLive opens the live screen.
                    ChatSocket.getChatSocket().runClient();

                    ShareLive();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean httpBean) {
                ToastUtil.getInstance(ZhiBoPrepare.this).showToast(httpBean.getInfo());
            }
        });
    }

    /**
     * Arms isChangeLiveSize so the next command 2010 runs ShareLive, then sends the resolution
     * command and shows its dialog. Key "2016" must hold a number or parseInt throws; a stored 0
     * sends true and any other number sends false.
     */
    private void startChangeLiveSize() {

        isChangeLiveSize = true;
        int recordResolution = Integer.parseInt(SpUtils.getString(this, String.valueOf(2016)));

        boolean isFullScreen;
        if (recordResolution == 0) {

            isFullScreen = true;
        } else {

            isFullScreen = false;
        }

        // The GPDvrRealTimeShare instance is created on first use and reused for later size
        // changes.
        if (gpDvrRealTimeShare == null) {
            gpDvrRealTimeShare = new GPDvrRealTimeShare(this, false);
        }
        gpDvrRealTimeShare.sendDvrCmd(isFullScreen);
        gpDvrRealTimeShare.showDialog();
    }


    /**
     * Sticky, so a FinishZhibop posted before this screen registered still closes it as soon as
     * initView registers it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FinishZhibop finishZhibop) {
        finish();
    }


    /**
     * Dismisses the loading dialog that startRtsp showed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseLoadingBean closebean) {

        Debug.e(TAG, "rtsp关闭动画");

        if (mRtspLoading != null) {
            mRtspLoading.dismiss();
        }

    }


    /**
     * The power-off and Wi-Fi events both simply close this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerOffBean powerOffBean) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiBean wifiBean) {
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToFullBean toFullBean) {
        // Toggles the surface's visibility the same way startRtsp does, but without the loading
        // dialog.
        zhibo_surface.setVisibility(View.GONE);
        zhibo_surface.setVisibility(View.VISIBLE);
    }


    private static final String TAG = "ZhiBoPrepare";


    /**
     * Title handed to ZhiBoIng: the trimmed field text, or randomdata when the field is empty.
     */
    private String live_title = "";
    /**
     * Shared by every share branch in ShareLive; each outcome shows a toast only when LoginUtils
     * returns a display name for the platform.
     */
    private PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // Errors are logged with their stack trace before the optional toast.
            t.printStackTrace();
            if (LoginUtils.getPlatformName(platform.getName()) != null) {
                ToastUtil.getInstance(ZhiBoPrepare.this).showToast(LoginUtils.getPlatformName(platform.getName()) + "分享失败,请检查网络状态");
            }
        }

        @Override
        public void onComplete(Platform arg0, int action,
                               HashMap<String, Object> arg2) {
            if (LoginUtils.getPlatformName(arg0.getName()) != null) {
                ToastUtil.getInstance(ZhiBoPrepare.this).showToast(LoginUtils.getPlatformName(arg0.getName()) + "分享成功");
            }
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            if (LoginUtils.getPlatformName(arg0.getName()) != null) {
                ToastUtil.getInstance(ZhiBoPrepare.this).showToast(getString(R.string.share_cancel) + LoginUtils.getPlatformName(arg0.getName()) + "分享");
            }
        }
    };


}
