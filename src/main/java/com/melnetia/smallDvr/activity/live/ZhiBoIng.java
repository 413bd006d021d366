/*
 * Runs the screen for a live session. It previews the device's RTSP video on a SurfaceView and
 * pushes that stream to the room's publish URL through the shared RecorderFrag.mRtspVideo player.
 * At start it joins the chat room over ChatSocket and listens to socket JSON through RxBus,
 * EventBus events, two broadcast actions and a Handler on the device alert dialog. Streaming
 * starts from the surface callback once the surface has a size, and onResume re-checks the login
 * and the room status over HTTP. Each ending path goes through skipToLiveEndActivity, which opens
 * the end screen at most once and finishes this activity.
 */
package com.melnetia.smallDvr.activity.live;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.CloseLoadingBean;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.ReZhiBoBean;
import com.melnetia.smallDvr.bean.RoomBean;
import com.melnetia.smallDvr.bean.ToFullBean;
import com.melnetia.smallDvr.data.DvrStatus;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ChatSocket;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.order.GPDvrRealTimeShare;
import com.melnetia.smallDvr.share.ZhiBoSharePopWindows;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.KeyBoardShowListener;
import com.melnetia.smallDvr.utils.PhoneUtils;
import com.melnetia.smallDvr.utils.RxBus;
import com.melnetia.smallDvr.utils.TimeHelper;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * 直播进行中的界面
 */
public class ZhiBoIng extends BaseActivity {

    public static final String TAG = ZhiBoIng.class.getSimpleName();

    private ImageView surface_background;
    private FrameLayout cameraPreview_afl;
    private ImageView img_back;
    private ImageView img_share;
    private LiveCommentView comment_view;
    private TextView zhibo_guankan_tv;
    private SurfaceView zhibo_surface;
    private ImageView zhibo_quanping;
    private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private LinearLayout.LayoutParams mheight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 850);
    /**
     * Created in initData and given to the device alert dialog in initViewListener. It is detached
     * in onDestroy, on 3020 state 6 and on the SMALLDVR_CLOSE broadcast, and it also carries the
     * delayed startRtsp retries.
     */
    public Handler zhiBoIngHandler;
    /**
     * Kept so that onDestroy can unregister the same instance that RxBus returned for the
     * "objectObservable" key.
     */
    public Observable<JSONObject> objectObservable;
    private boolean isActivityCreate;//是否为界面显示状态
    /**
     * Static, so these flags outlive this instance. onResume clears both when the session is torn
     * down, and onBackPressed reads isJoinSuccess to choose between the close dialog and a plain
     * back.
     */
    public static boolean isStartVideo;
    public static boolean isJoinSuccess;

    /**
     * Read from the "bean" extra. It supplies the room id for join, leave and the HTTP query, the
     * publish URL for startLive, and the share texts.
     */
    private RoomBean roomBean;
    private boolean isLandscape = false;

    private ZhiBoApi zhiBoApi;
    /**
     * User id taken in initView. onResume compares the current login to it, so a change of account
     * ends the session.
     */
    private String olduserid = "";
    private LinearLayout zhiboing_user;
    private CircleImageView kai_live_userPhoto;
    private TextView kai_live_nickname;
    private TextView kai_live_zhibo_title;
    private String zhiboname;
    private TextView kai_live_zhibo_time;
    private GPDvrRealTimeShare gpDvrRealTimeShare;
    private TextView title;
    /**
     * Once true, later calls to skipToLiveEndActivity do nothing.
     */
    private boolean isSkip = false;
    /**
     * Set only by closeZhibo. It makes commands 2010 and 5090 open the end screen instead of
     * restarting the preview.
     */
    private boolean isCloseZhiBo;

    public RoomBean getRoomBean() {
        return roomBean;
    }

    //视频显示动画
    private DialogLoading mRtspLoading;
    /**
     * Short dialog shown in initView and dismissed 2000 ms later by a posted runnable.
     */
    private DialogLoading loading;


    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_zhi_bo_ing);
        // Paired with the unregister in onDestroy. The four onEvent methods are delivered on the
        // main thread.
        EventBus.getDefault().register(this);

        isActivityCreate = true;

        //监听软键盘是否隐藏了
        new KeyBoardShowListener(this).setKeyboardListener(new KeyBoardShowListener.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // When the soft keyboard closes, the comment input area is collapsed as well.
                if (!visible) {
                    if (comment_view != null) {
                        comment_view.hideRl();
                    }
                }
            }
        }, this);
        url = SpUtils.getString(this, "socket_ip");
        Debug.e("视频url", url);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.titleContainer.setVisibility(View.GONE);
    }


    @Override
    public void initView() {
        // Assumes a login exists at this point. onResume handles the case where it is gone later.
        olduserid = BaseApplication.getInstance().getLoginInfo().getUserId();
        roomBean = (RoomBean) getIntent().getSerializableExtra("bean");
        zhiboname = getIntent().getStringExtra("zhiboname");
        // The "isXiaofangQc" extra selects which RTSP path initRtspSurface opens.
        isXiaoFangQc = getIntent().getBooleanExtra("isXiaofangQc", false);
        Debug.d("roomBean", "==="+roomBean.getRoom_id());
        img_back = (ImageView) findViewById(R.id.img_back);
        img_share = (ImageView) findViewById(R.id.img_share);
        surface_background = (ImageView) findViewById(R.id.surface_background);
        comment_view = (LiveCommentView) findViewById(R.id.comment_view);
        img_back = (ImageView) findViewById(R.id.img_back);
        zhibo_guankan_tv = (TextView) findViewById(R.id.zhibo_guankan_tv);
        zhibo_quanping = (ImageView) findViewById(R.id.zhibo_quanping);
        cameraPreview_afl = (FrameLayout) findViewById(R.id.cameraPreview_afl);
        zhiboing_user = (LinearLayout) findViewById(R.id.zhiboing_user);
        kai_live_userPhoto = (CircleImageView) findViewById(R.id.kai_live_userPhoto);
        kai_live_nickname = (TextView) findViewById(R.id.kai_live_nickname);
        kai_live_zhibo_title = (TextView) findViewById(R.id.kai_live_zhibo_title);
        kai_live_zhibo_time = (TextView) findViewById(R.id.kai_live_zhibo_time);
        // The start time shown is the time this screen was opened.
        kai_live_zhibo_time.setText(TimeHelper.getCurrentTime());
        GlideUtils.getInstance().loadContextCircleBitmap(this, BaseApplication.getInstance().getLoginInfo().getPhoto(), kai_live_userPhoto);
        kai_live_nickname.setText(BaseApplication.getInstance().getLoginInfo().getNickName());
        kai_live_zhibo_title.setText(zhiboname);


        comment_view.initHttp();
        comment_view.refreshCommentView();
        zhibo_surface = (SurfaceView) findViewById(R.id.zhibo_surface);

        //注册广播接收者
        startRtmpRecever = new StartRtmpRecever();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wlan_connect_change");
        intentFilter.addAction("SMALLDVR_CLOSE");
        // Registered here and unregistered in onDestroy. It listens for network changes and the
        // device-close action.
        registerReceiver(startRtmpRecever, intentFilter);


        loading = new DialogLoading(this, "请稍后");
        loading.show();
        new Handler().postDelayed(() -> {
            if (loading != null) {
                loading.dismiss();
            }
        }, 2000);


        // Runs last because it touches views found above.
        initData();

    }


    /**
     * 处理Handler传递过来的数据
     */
    @SuppressLint("HandlerLeak")
    public void initData() {

        //进入房间以后要默认显示，隐藏背景图
        surface_background.setVisibility(View.GONE);
        zhibo_surface.setVisibility(View.VISIBLE);

        // The three static ChatSocket flags are set before the join request is sent for this room.
        ChatSocket.ISNOTCONNECT = true;
        ChatSocket.ISNOTSOCKET = true;
        ChatSocket.isMyRoom = true;
        ChatSocket.getChatSocket().joinOrLeaveRoom("1", roomBean.getRoom_id(), "join");
        // onResume calls ZhiBo, which relies on this API instance.
        zhiBoApi = new XfDvrHttp.Creator().create(ZhiBoApi.class);

        reiceverSocket();

        // Bundle keys are "Cmd" and "Status". A missing Cmd reads as 0, which matches no case and
        // is ignored.
        zhiBoIngHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                int cmd = bundle.getInt("Cmd");
                String state = bundle.getString("Status");
                switch (cmd) {
                    // Both codes take the same path: the end screen once closeZhibo has run, or
                    // otherwise a fresh preview through startRtsp.
                    case 2010:
                    case 5090:
                        if (isCloseZhiBo) {
                            skipToLiveEndActivity();
                        } else {
                            startRtsp();
                        }

                        break;

                    case 3020:
                        // The Status string is parsed to an int inside handle3020Notify.
                        handle3020Notify(state);
                        break;

                }

            }
        };
    }


    public void reiceverSocket() {

        // Each JSON object pushed under this key is routed by its "action" field. Unknown actions
        // fall through the switch untouched.
        objectObservable = RxBus.getRxBus().register("objectObservable");
        objectObservable.subscribe(jsonObject -> {

            try {
                String action = jsonObject.getString("action");
                switch (action) {

                    // After a socket re-login the room is joined again, and pushing restarts only
                    // if the player is not already live.
                    case "login":
                        ChatSocket.getChatSocket().joinOrLeaveRoom("1", roomBean.getRoom_id(), "join");
                        if (RecorderFrag.mRtspVideo != null && !RecorderFrag.mRtspVideo.isInLive()) {
                            RecorderFrag.mRtspVideo.startLive(roomBean.getPublish_url());
                        }
                        break;

                    // The "off" and "push" actions are recognized but do nothing here.
                    case "off":
                        break;
                    // Stops the push before leaving, so the end screen opens with no stream
                    // running.
                    case "close":
                        Debug.e(TAG, "收到后台的强制关闭房间的指令");
                        if (RecorderFrag.mRtspVideo != null) {
                            RecorderFrag.mRtspVideo.stopLive();
                        }
                        skipToLiveEndActivity();
                        break;

                    case "get_numbers":

                        // The emission may arrive off the main thread, so the text view is updated
                        // through runOnUiThread. For example, a result of "12" shows as "12人观看".
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    zhibo_guankan_tv.setText(jsonObject.getString("result") + "人观看");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case "push":

                        break;

                }


            } catch (JSONException e) {
                // An object without an "action" string is logged and dropped.
                e.printStackTrace();
            }


        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //重新开启推流
        Debug.e(TAG, "onResume");
        // Shows the surface again if an earlier 3020 state 6 or a close had hidden it.
        if (zhibo_surface.getVisibility() == View.GONE) {
            zhibo_surface.setVisibility(View.VISIBLE);
        }
        // Logged out: leaves the room, stops the push, clears the static flags and ends the
        // session. closeZhibo already finishes through skipToLiveEndActivity.
        if (BaseApplication.getInstance().getLoginInfo() == null) {

            isJoinSuccess = false;
            ChatSocket.getChatSocket().joinOrLeaveRoom("1", roomBean.getRoom_id(), "leave");
            if (RecorderFrag.mRtspVideo != null) {
                RecorderFrag.mRtspVideo.stopLive();
            }
            isStartVideo = false;
            closeZhibo();
            this.finish();
        } else {
            // Same user as at start: asks the server for the room status. A different user takes
            // the same teardown path as a logout.
            if (BaseApplication.getInstance().getLoginInfo().getUserId().equals(olduserid)) {
                ZhiBo();
            } else {
                isJoinSuccess = false;
                ChatSocket.getChatSocket().joinOrLeaveRoom("1", roomBean.getRoom_id(), "leave");
                if (RecorderFrag.mRtspVideo != null) {
                    RecorderFrag.mRtspVideo.stopLive();
                }
                isStartVideo = false;
                closeZhibo();
                this.finish();
            }
        }
    }

    /**
     * Posts the room id as "id" and reads the nested status. With outer status "1" and
     * data.data.status "0" it opens the end screen. Any other inner value starts the push if it is
     * not live. Any other outer status, a JSON error or onFail changes nothing.
     */
    private void ZhiBo() {
        Map<String, String> param = new HashMap<>();
        param.put("id", roomBean.getRoom_id());
        zhiBoApi.getLiveZhiBo(param).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                try {
                    JSONHelpUtil jsonObject = new JSONHelpUtil(new JSONObject(response.getJsonStr()));
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONHelpUtil data = new JSONHelpUtil(jsonObject.getJSONObject("data"));
                        JSONHelpUtil data1 = new JSONHelpUtil(data.getJSONObject("data"));
                        if (data1.getString("status").equals("0")) {
                            skipToLiveEndActivity();
                        } else {
                            if (data1.getString("status").equals("1")) {
                                if (!RecorderFrag.mRtspVideo.isInLive()) {
                                    RecorderFrag.mRtspVideo.startLive(roomBean.getPublish_url());
                                }
                            } else {
                                if (!RecorderFrag.mRtspVideo.isInLive()) {
                                    RecorderFrag.mRtspVideo.startLive(roomBean.getPublish_url());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean response) {

            }
        });
    }

    @Override
    protected void initViewListener() {

        // Attaches the surface callback, so streaming begins on surfaceChanged. The dialog then
        // receives zhiBoIngHandler, which exists only once initView has run initData.
        startVideo();
        AppData.getInstanse().getGPDvrGeneralAlertDialog(this).setHandler(zhiBoIngHandler);

        img_back.setOnClickListener(view -> onBackPressed());
        // The full-screen activity receives the RTSP host, the room, the title and the current
        // viewer text.
        zhibo_quanping.setOnClickListener(view -> ZhiBoFullActivity.startFullActivity(this, url, roomBean, zhiboname, zhibo_guankan_tv.getText().toString()));
        img_share.setOnClickListener(view -> {
            StatService.onEvent(this, "livesharebutton", "直播界面分享按钮", 1);

            Debug.d("isGetShareData", "有的");
            // The share popup takes its title, content, URL and picture from roomBean.getShare(),
            // so that object must be non-null.
            new ZhiBoSharePopWindows(this, roomBean.getShare().getShare_title(), roomBean.getShare().getShare_content(), roomBean.getShare().getShare_url(), roomBean.getShare().getShare_pic(), roomBean.getRoom_id()).showPopupWindow(img_share);
        });
    }


    private StartRtmpRecever startRtmpRecever;
    private String url;
    private boolean isXiaoFangQc;
    private SurfaceHolder mSurfaceHolder;

    private void startRtsp() {

        // Hides and re-shows the surface. The stream itself is started or re-targeted by the
        // surface callback, not by this method.
        zhibo_surface.setVisibility(View.GONE);
        zhibo_surface.setVisibility(View.VISIBLE);
        // Each call dismisses the earlier dialog and shows a new one, kept in mRtspLoading until a
        // CloseLoadingBean event dismisses it.
        if (mRtspLoading != null) {
            mRtspLoading.dismiss();
        }
        mRtspLoading = new DialogLoading(this, "拼命加载中...");
        mRtspLoading.show();
    }


    /**
     * 初始化视频显示
     */
    private void startVideo() {
        // 获取SurfaceView
        if (zhibo_surface == null) {
            zhibo_surface = (SurfaceView) findViewById(R.id.zhibo_surface);
        }

        // Only registers the callback. Nothing plays until the surface reports a size.
        initRtspRes();
    }


    /**
     * 前往直播结束页面
     */
    private void skipToLiveEndActivity() {
        //防止跳出两次LiveEndActivity
        if (!isSkip) {
            // The end screen is started before finishing, and the isSkip flag then blocks any
            // further call from the socket, broadcast, event or HTTP paths.
            LiveEndActivity.startActivity(ZhiBoIng.this, roomBean, zhiboname);
            ZhiBoIng.this.finish();
            isSkip = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerOffBean powerOffBean) {
        // A power-off event shows a toast and ends the session.
        ToastUtil.getInstance(ZhiBoIng.this).showToast("设备已关机");
        skipToLiveEndActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReZhiBoBean reZhiBoBean) {
        // Restarts the push with the same URL without checking isInLive, unlike the other start
        // paths.
        RecorderFrag.mRtspVideo.startLive(roomBean.getPublish_url());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseLoadingBean closeLoadingBean) {
        Debug.e(TAG, "rtsp关闭动画");
        if (mRtspLoading != null) {
            mRtspLoading.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToFullBean toFullBean) {
        // Takes the same path as commands 2010 and 5090 when the session is open: the surface is
        // re-shown and the loading dialog put up.
        startRtsp();
    }


    /**
     * 初始化SurfaceHolder并注册回调
     */
    private void initRtspRes() {
        mSurfaceHolder = zhibo_surface.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Through this callback, surfaceChanged calls initRtspSurface each time the surface is
        // created or resized.
        mSurfaceHolder.addCallback(mSurfaceCallback);


    }

    /**
     * Keeps mSurfaceHolder pointing at the latest holder. surfaceChanged can fire several times,
     * which is why initRtspSurface checks isStart before starting.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            Debug.e(TAG, "surfaceCreated");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mSurfaceHolder = holder;
            initRtspSurface(holder);
            Debug.e(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Debug.e(TAG, "surfaceDestroyed");
        }
    };

    /**
     * 开起取流
     *
     * @param holder
     */
    private void initRtspSurface(SurfaceHolder holder) {
        // If the player has not started, it opens the RTSP URL onto this surface. If it is already
        // running, only the preview surface is swapped, so the stream is not restarted.
        if (RecorderFrag.mRtspVideo != null) {
            if (!RecorderFrag.mRtspVideo.isStart()) {
                if (isXiaoFangQc) {
                    RecorderFrag.mRtspVideo.start("rtsp://" + url + "/liveRTSP/v3", holder.getSurface());
                } else {
                    RecorderFrag.mRtspVideo.start("rtsp://" + url + "/XXXX.mov", holder.getSurface());
                }
            } else {
                RecorderFrag.mRtspVideo.setPreviewSurface(holder.getSurface());
            }
        }
    }


    /**
     * Builds the intent with the three extras that initView reads. The bean travels as a
     * Serializable extra.
     */
    public static void startActivity(Context context, RoomBean bean, String zhiboname, boolean isXiaofangQc) {
        Intent intent = new Intent();
        intent.putExtra("bean", bean);
        intent.putExtra("zhiboname", zhiboname);
        intent.putExtra("isXiaofangQc", isXiaofangQc);
        intent.setClass(context, ZhiBoIng.class);
        context.startActivity(intent);
    }

    public void closeZhibo() {
        // Set first, so that a late 2010 or 5090 command leads to the end screen instead of a new
        // preview.
        isCloseZhiBo = true;
        if (RecorderFrag.mRtspVideo != null) {
            RecorderFrag.mRtspVideo.stopLive();
        }
        skipToLiveEndActivity();

    }

    @Override
    public void onBackPressed() {

        // Back first closes an open comment panel. sta also resets type, while stas resets only
        // itself. Only when neither panel is open does a joined session show the close dialog;
        // otherwise back works as normal.
        if (comment_view.sta == 1) {
            comment_view.hideRl();
            comment_view.sta = 0;
            comment_view.type = false;
        } else if (comment_view.stas == 1) {
            comment_view.hideRl();
            comment_view.stas = 0;

        } else {
            if (isJoinSuccess) {
                PhoneUtils.showZhiboDialog(this, roomBean, this);

            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * 用于处理状态变化和一些状态响应
     *
     * @param state
     */
    private void handle3020Notify(String state) {
        // Integer.valueOf throws on a null or non-numeric state, and the Handler does not catch
        // it. State 1 only logs, and values not listed do nothing.
        switch (Integer.valueOf(state)) {
            case 1:
                Debug.e(TAG, "3020收到1");
                break;
            case 6:
                // State 6 stops taking dialog commands and swaps the video for the background
                // image.
                AppData.getInstanse().getGPDvrGeneralAlertDialog(this).removeHandler(zhiBoIngHandler);
                zhibo_surface.setVisibility(View.GONE);
                surface_background.setVisibility(View.VISIBLE);
                Debug.e(TAG, "3020收到6");
                break;
            case 8:
                // Stores the string "1" under the key "2016". The preview restarts only when
                // DvrStatus reports a recording status of 0.
                SpUtils.put(this, String.valueOf(2016), String.valueOf(1));
                if (DvrStatus.getInstance().getRecordingStatus(this) == 0) {
                    startRtsp();
                }
                break;
            case -11:
            case -7:
                // Posted on zhiBoIngHandler, so the removeCallbacksAndMessages call in onDestroy
                // cancels a pending retry.
                zhiBoIngHandler.postDelayed(this::startRtsp, 2000);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes each registration made in onCreate, initView, initData and initViewListener, and
        // dismisses the RTSP loading dialog.
        isActivityCreate = false;
        EventBus.getDefault().unregister(this);
        AppData.getInstanse().getGPDvrGeneralAlertDialog(this).removeHandler(zhiBoIngHandler);
        if (zhiBoIngHandler != null) {
            zhiBoIngHandler.removeCallbacksAndMessages(null);
        }
        if (mRtspLoading != null) {
            mRtspLoading.dismiss();
        }
        if (objectObservable != null)
            RxBus.getRxBus().unregister("objectObservable", objectObservable);
        comment_view.onDestroy();

        unregisterReceiver(startRtmpRecever);


    }

    /**
     * @return 如果当前网络可用且为4G则返回true，否则返回false
     */
    public boolean is4GAvailable() {
        // Returns false when there is no active network or it is not mobile. Otherwise it returns
        // true only when the telephony network type is LTE.
        ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {//4G 信号
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * 接收网络状态的广播
     */
    private class StartRtmpRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a network change it calls startLive again with the same URL, but only on LTE and
            // only if the player has already started.
            if (intent.getAction().equals("wlan_connect_change")) {
                if (RecorderFrag.mRtspVideo != null) {
                    if (is4GAvailable()) {//当前接入点为4G接入点
                        //	只有已经在推流才切换推流接入点
                        if (RecorderFrag.mRtspVideo.isStart()) {
                            //	切换推流接入点接口
                            RecorderFrag.mRtspVideo.startLive(roomBean.getPublish_url());
                        }
                    }
                }

            } else if (intent.getAction().equals("SMALLDVR_CLOSE")) {
                // Device close: detaches the handler, shows the background image and ends the
                // session.
                AppData.getInstanse().getGPDvrGeneralAlertDialog(ZhiBoIng.this).removeHandler(zhiBoIngHandler);
                zhibo_surface.setVisibility(View.GONE);
                surface_background.setVisibility(View.VISIBLE);
                skipToLiveEndActivity();
            }
        }
    }
}
