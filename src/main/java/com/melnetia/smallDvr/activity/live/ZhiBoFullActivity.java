/*
 * Full-screen view of the device's RTSP stream on a SurfaceView that also pushes the stream to a
 * live room and reacts to room events from the chat socket. It works on the player held in the
 * static RecorderFrag.mRtspVideo, creates one if there is none, and installs its own notify
 * callback that restarts playback or publishing as connection messages arrive. initView reads the
 * intent extras (host, viewer text, room name, RoomBean) and subscribes to the RxBus
 * "objectObservable" tag. On login events the socket handler joins the room and starts publishing;
 * on close it moves to LiveEndActivity; on get_numbers it updates the viewer count. onDestroy
 * unregisters the bus subscription.
 */
package com.melnetia.smallDvr.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.RtspVideo;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.RoomBean;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ChatSocket;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.share.ZhiBoSharePopWindows;
import com.melnetia.smallDvr.utils.RxBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

/**
 * 全屏直播播放
 */
public class ZhiBoFullActivity extends BaseActivity {
    private static final String TAG = ZhiBoFullActivity.class.getSimpleName();
    private SurfaceView fullSurface;
    private TextView zhibo_guankan_tv;
    private String url;
    private String watch;
    private String zhiboname;
    private ImageView img_share, zhibo_quanping;
    private RoomBean roomBean;
    private ZhiBoApi zhiBoApi;
    /**
     * Holds the subject registered under the "objectObservable" tag. Because it is static, it
     * holds only the latest registration, and that is the one onDestroy unregisters.
     */
    public static Observable<JSONObject> objectObservable;
    private RtspVideo.NotifyCallback mRtspVideoCallback;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, as Android requires, so the
        // no-title and full-screen setup happens first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_zhibofull_activity);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        // Both parts of the base title area are hidden so the video fills the screen.
        titleViews.titleBar.setVisibility(View.GONE);
        titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        url = getIntent().getStringExtra("url");
        watch = getIntent().getStringExtra("watch");
        zhiboname = getIntent().getStringExtra("zhiboname");
        roomBean = (RoomBean) getIntent().getSerializableExtra("roomBean");
        fullSurface = (SurfaceView) findViewById(R.id.full_surface);
        zhibo_guankan_tv = (TextView) findViewById(R.id.zhibo_guankan_tv);
        img_share = (ImageView) findViewById(R.id.img_share);
        zhibo_quanping = (ImageView) findViewById(R.id.zhibo_quanping);
        zhibo_guankan_tv.setText(watch);
        zhiBoApi = new XfDvrHttp.Creator().create(ZhiBoApi.class);
        reiceverSocket();
    }


    public void reiceverSocket() {
        // Anything posted to the bus under this tag is delivered to call below.
        objectObservable = RxBus.getRxBus().register("objectObservable");
        objectObservable.subscribe(new Action1<JSONObject>() {
            @Override
            public void call(final JSONObject jsonObject) {
                try {
                    // An event without "action" throws JSONException, which the outer catch logs,
                    // and the event is dropped. Unknown actions match no case, and "push" and
                    // "off" do nothing.
                    String action = jsonObject.getString("action");
                    switch (action) {
                        case "login":
                            // On login the screen joins the room over the chat socket. If the
                            // shared player is not already publishing, it starts pushing to the
                            // room's publish URL.
                            ChatSocket.getChatSocket().joinOrLeaveRoom("1", roomBean.getRoom_id(), "join");
                            if (RecorderFrag.mRtspVideo != null && !RecorderFrag.mRtspVideo.isInLive()) {
                                RecorderFrag.mRtspVideo.startLive(roomBean.getPublish_url());
                            }
                            break;
                        case "close":
                            Debug.e(TAG, "收到后台的强制关闭房间的指令");
                            // Publishing is stopped only if it is running. The end screen then
                            // opens and this screen closes.
                            if (RecorderFrag.mRtspVideo != null && RecorderFrag.mRtspVideo.isInLive()) {
                                RecorderFrag.mRtspVideo.stopLive();
                            }
                            LiveEndActivity.startActivity(ZhiBoFullActivity.this, roomBean, zhiboname);
                            finish();
                            break;
                        case "get_numbers":
                            // The subscription sets no scheduler, so call runs on whichever thread
                            // posts to the bus. The TextView update is therefore posted to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // For example, a result of "12" shows as "12人观看".
                                        zhibo_guankan_tv.setText(jsonObject.getString("result") + "人观看");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            break;
                        case "push":
                            break;
                        case "off":
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initViewListener() {
        initRtspRes();
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share popup takes its title, text, link and picture from the RoomBean's
                // share data and is anchored under the share button.
                new ZhiBoSharePopWindows(ZhiBoFullActivity.this, roomBean.getShare().getShare_title(), roomBean.getShare().getShare_content(),
                        roomBean.getShare().getShare_url(), roomBean.getShare().getShare_pic(), roomBean.getRoom_id()).showPopupWindow(img_share);
            }
        });
        zhibo_quanping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen button just closes this screen and goes back.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks for the room's state by id. When the outer status is "1", a nested data.data.status of
     * "0" means the room has ended and opens LiveEndActivity. A nested status of "1" starts
     * publishing if it is not already running. Any other outer status, or a failed request,
     * changes nothing.
     */
    private void ZhiBo() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", roomBean.getRoom_id());
        zhiBoApi.getLiveZhiBo(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean bean) {
                try {
                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(bean.getJsonStr()));
                    if (jsonHelpUtil.getString("status").equals("1")) {
                        JSONHelpUtil dataUtil = new JSONHelpUtil(jsonHelpUtil.getJSONObject("data"));
                        JSONHelpUtil dataUtil1 = new JSONHelpUtil(dataUtil.getJSONObject("data"));
                        if (dataUtil1.getString("status").equals("0")) {
                            LiveEndActivity.startActivity(ZhiBoFullActivity.this, roomBean, zhiboname);
                            finish();
                        } else if (dataUtil1.getString("status").equals("1") && !RecorderFrag.mRtspVideo.isInLive()) {
                            RecorderFrag.mRtspVideo.startLive(roomBean.getPublish_url());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean bean) {

            }
        });
    }


    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

        /**
         * 屏幕发生了变化时回调,只有在开始屏幕上绘制之后才会调用
         * @param holder(可取Surface)
         * @param format
         * @param width
         * @param height
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Debug.e(TAG, "surfaceChanged");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Playback starts on this surface only if the player is not already running. The
            // preview is moved to the new surface in both cases, so a running player shows its
            // picture here.
            if (RecorderFrag.mRtspVideo != null) {
                if (!RecorderFrag.mRtspVideo.isStart()) {
                    RecorderFrag.mRtspVideo.start("rtsp://" + url + "/XXXX.mov", holder.getSurface());
                }
                RecorderFrag.mRtspVideo.setPreviewSurface(holder.getSurface());
            }
            Debug.e(TAG, "surfaceCreated");
        }

        /**
         * 屏幕发生了销毁时回调，在不可视之前回调
         * @param holder
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Debug.e(TAG, "surfaceDestroyed");
        }
    };

    /**
     * 初始化RTSPVideo和他的监听回调
     */
    private void initRtspRes() {
        // The existing player is reused so that playback and publishing started elsewhere carry
        // on.
        if (RecorderFrag.mRtspVideo == null) {
            RecorderFrag.mRtspVideo = new RtspVideo();
        }
        //设置RTspVideo的回调对象
        mRtspVideoCallback = new RtspVideo.NotifyCallback() {
            @Override
            public void onNotify(int msg, Object obj, RtspVideo rtspVideo) {
                switch (msg) {
                    case 1:
                        Debug.e(TAG, "rtsp--CONNECT_SUCCESS");
                        break;
                    case 2:
                        Debug.e(TAG, "rtsp--CONNECT_FAILED");
                        break;
                    case 3:
                        // When the player logs PLAY_START with the isStartVideo flag set by a lost
                        // connection, publishing resumes and the flag is cleared so it happens
                        // only once.
                        if (ZhiBoIng.isStartVideo && !RecorderFrag.mRtspVideo.isInLive()) {
                            ZhiBoIng.isStartVideo = false;
                            RecorderFrag.mRtspVideo.startLive(roomBean.getPublish_url());
                        }
                        Debug.e(TAG, "rtsp--PLAY_START");
                        break;
                    case 5:
                        // On a lost connection the flag is set and playback stops, so the next
                        // PLAY_START restarts publishing.
                        ZhiBoIng.isStartVideo = true;
                        if (RecorderFrag.mRtspVideo != null) {
                            RecorderFrag.mRtspVideo.stop();
                        }
                        Debug.e(TAG, "rtsp--CONNECTION_LOST");
                        break;
                    case 20:
                        Debug.e(TAG, "rtsp--PUBLISH_SUCCESS");
                        break;
                    case 21:
                        Debug.e(TAG, "rtsp--PUBLISH_FAILED");
                        break;
                    case 22:
                        // When publishing ends, playback restarts on this surface if the player is
                        // stopped.
                        if (RecorderFrag.mRtspVideo != null && !RecorderFrag.mRtspVideo.isStart()) {
                            RecorderFrag.mRtspVideo.start("rtsp://" + url + "/XXXX.mov", fullSurface.getHolder().getSurface());
                            Debug.e("视频url", url);
                        }
                        Debug.e(TAG, "rtsp--PUBLISH_END");
                        break;
                    case 23:
                        // A lost publish stops only the push and leaves playback alone.
                        if (RecorderFrag.mRtspVideo != null) {
                            RecorderFrag.mRtspVideo.stopLive();
                        }
                        Debug.e(TAG, "rtsp--PUBLISH_LOST");
                        break;
                    case 4:
                        Debug.e(TAG, "rtsp--PLAY_END");
                        // Playback that ends is started again on this surface, which keeps the
                        // preview going.
                        if (RecorderFrag.mRtspVideo != null && !RecorderFrag.mRtspVideo.isStart()) {
                            RecorderFrag.mRtspVideo.start("rtsp://" + url + "/XXXX.mov", fullSurface.getHolder().getSurface());
                            Debug.e("视频url", url);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // This replaces any callback already set on the shared player, so its events now act on
        // this screen's surface and room.
        RecorderFrag.mRtspVideo.setNotifyCallback(mRtspVideoCallback);
        SurfaceHolder mSurfaceHolder = fullSurface.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // surfaceCreated starts or moves playback once the surface exists, because the player
        // needs a real Surface.
        mSurfaceHolder.addCallback(mSurfaceCallback);
    }

    /**
     * RoomBean is put in as a Serializable extra and read back with getSerializableExtra in
     * initView.
     */
    public static void startFullActivity(Context context, String url, RoomBean roomBean, String zhiboname, String watch) {
        Intent intent = new Intent(context, ZhiBoFullActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("watch", watch);
        intent.putExtra("zhiboname", zhiboname);
        intent.putExtra("roomBean", roomBean);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering this subject under the same tag stops bus events from reaching this screen
        // after it is destroyed.
        if (objectObservable != null) {
            RxBus.getRxBus().unregister("objectObservable", objectObservable);
        }
    }

}
