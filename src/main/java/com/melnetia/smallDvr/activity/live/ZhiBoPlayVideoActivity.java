/*
 * Shows one entry from a live list either as a video (live stream or recording) with a comment
 * panel, or as a swipeable photo album, along with likes, sharing, reporting and a viewer count.
 * Its data comes from one of two intent shapes: a LiveBean under "bean", or a MessageZhiboInfo
 * under "zhiBoInfo" plus a room id under "ext". Nearly every method picks its source by checking
 * whether liveListBean is null. initBasisIntentView sets isLive synchronously from the intent's
 * status, and initData and initVideoView then read that flag to choose the comment panel and the
 * controller mode. The comment views pass a status and path back through their play listeners, and
 * playOperation turns these into playback, state overlays and a ChatSocket room join. A watch
 * record is opened on the server once the details load, and onDestroy closes it through the
 * returned rid for logged-in users.
 */
package com.melnetia.smallDvr.activity.live;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.LivePhotoAdapter;
import com.melnetia.smallDvr.bean.LikeNumBean;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.bean.MessageZhiboInfo;
import com.melnetia.smallDvr.bean.ZhiBoInfos;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ChatSocket;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.share.ZhiBoSharePopWindows;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.KeyBoardShowListener;
import com.melnetia.smallDvr.utils.SetUtils;
import com.melnetia.smallDvr.utils.StateView;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.melnetia.smallDvr.utils.video.StandardVideoController;
import com.melnetia.smallDvr.widget.TextureVideoViewOutlineProvider;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiBoPlayVideoActivity extends Activity {

    private String TAG = ZhiBoPlayVideoActivity.class.getSimpleName();
    /**
     * fl_play holds the player, fl_play_end the ended screen and fl_state the waiting overlay;
     * updateState shows exactly one of them for states 0 to 3.
     */
    private FrameLayout fl_play, fl_play_end, fl_state;
    private StateView sta_view;
    protected Context mContext;
    private TextView mLive;
    private VideoView mPreview;
    /**
     * True for a live stream, false for a recording or photo album. It is set first from the
     * intent's status, then overwritten by the details response and by playOperation, so readers
     * see whichever value was written last.
     */
    private boolean isLive;
    private LinearLayout mActivity_play_video;
    private StandardVideoController controller;
    private boolean isLandscape = false;
    private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    private LinearLayout.LayoutParams mheight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LiveCommentView liveCommentView;
    private LiveBean liveListBean;
    private MessageZhiboInfo zhiBoInfo;
    private TextView live_zhibo_time;
    private ImageView iv_report;
    private ImageView dianzan;
    private TextView dianzan_tv;
    /**
     * Room id used in place of liveListBean.getId() whenever the screen was opened in its
     * MessageZhiboInfo form.
     */
    private String ext;
    /**
     * Last path handed to playOperation; the socket listener's back() restarts playback from it.
     */
    private String videoUrl;
    private Button video_bofang;
    private LinearLayout video_wifi;
    private LinearLayout video_choose_ll;
    private ImageView video_choose_iv;
    private TextView iv_live_state;
    private FrameLayout pinglun_fl;
    private VideoCommentView videoCommentView;
    private FrameLayout live_shiping;
    /**
     * Current state of the toggle drawn by video_choose_iv, flipped and persisted on each tap of
     * video_choose_ll.
     */
    private boolean isChooseFlow;
    private ImageView live_share_zhibo;

    /**
     * Opens the screen in its LiveBean form. pos is the caller's list index, and the LikeNumBean
     * posted after a successful like carries it back.
     */
    public static void startPlayVideoActivity(Context context, LiveBean liveListBean, int position) {
        Intent intent = new Intent(context, ZhiBoPlayVideoActivity.class);
        intent.putExtra("bean", liveListBean);
        intent.putExtra("pos",position);
        context.startActivity(intent);
    }

    private TextView title_tv;
    private TextView live_nickname;
    private CircleImageView live_userPhoto;
    private ImageView vp_iv;
    private ViewPager live_photo_vp;
    private FrameLayout viewpager_fl;
    private LinearLayout viewpager_ll;
    private TextView guankzn_iv;
    private TextView pinglun_tv;
    /**
     * Id and new count of the last successful like, sent together in the LikeNumBean event.
     */
    private String likenumid;
    private String likenumsta;
    /**
     * Intent index, -1 when the caller passed none; it is also written to SpUtils under "pos".
     */
    private int pos;
    private ImageView live_share;
    private TextView live_zhibo_title;
    private RelativeLayout share_rl;
    private boolean autoPlayFlow;
    private ZhiBoApi mZhiBoApi;
    /**
     * Watch-record id returned by saveWatchEnter; saveWatchLeave does nothing while it is empty.
     */
    private String rid;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_play_video);
        // point must exist before the details response adds indicator dots to it.
        point = new ArrayList<>();
        //android获取当前键盘的状态（是打开还是关闭）
        new KeyBoardShowListener(this).setKeyboardListener(new KeyBoardShowListener.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean keyboardVisible) {
                if (!keyboardVisible){
                    if (videoCommentView!=null){
                        videoCommentView.hideRl();
                    }
                    if (liveCommentView!=null){
                        liveCommentView.hideRl();
                    }
                }
            }
        }, this);
        // Runs after initView because the listeners it registers use the views and fields that
        // initView assigns.
        initView();
        initViewListener();
    }

    public void initView() {
        mContext = this;
        live_userPhoto = (CircleImageView) findViewById(R.id.live_userPhoto);
        live_nickname = (TextView) findViewById(R.id.live_nickname);
        live_zhibo_time = (TextView) findViewById(R.id.live_zhibo_time);
        live_zhibo_title = (TextView) findViewById(R.id.live_zhibo_title);
        share_rl = (RelativeLayout) findViewById(R.id.share_rl);
        title_tv = (TextView) findViewById(R.id.title_tv);
        fl_play = (FrameLayout) findViewById(R.id.fl_play);
        findViewById(R.id.back_rl).setOnClickListener(v -> finish());
        fl_play_end = (FrameLayout) findViewById(R.id.fl_play_end);
        fl_state = (FrameLayout) findViewById(R.id.fl_state);
        sta_view = (StateView) findViewById(R.id.sta_view);
        iv_live_state = (TextView) findViewById(R.id.iv_live_state);
        iv_report = (ImageView) findViewById(R.id.iv_report);
        dianzan = (ImageView) findViewById(R.id.dianzan);
        dianzan_tv = (TextView) findViewById(R.id.dianzan_tv);
        video_wifi = (LinearLayout) findViewById(R.id.video_wifi);
        video_bofang = (Button) findViewById(R.id.video_bofang);
        video_choose_ll = (LinearLayout) findViewById(R.id.video_choose_ll);
        video_choose_iv = (ImageView) findViewById(R.id.video_choose_iv);
        pinglun_fl = (FrameLayout) findViewById(R.id.pinglun_fl);
        live_share_zhibo = (ImageView) findViewById(R.id.live_share_zhibo);
        liveCommentView = (LiveCommentView) findViewById(R.id.zhi_bo_comment_view);
        // Play callback from the live panel. Type "2" only reveals the video area and drops the
        // wifi prompt, without playing. For other types, status and path are stored in sta and
        // urlvideo. If auto-play is off and SetUtils.isNetwork is true, the wifi prompt is shown
        // instead; otherwise playOperation starts at once.
        liveCommentView.setOnPlayListener((status, path, type) -> {
            if (type.equals("2")) {
                live_shiping.setVisibility(View.VISIBLE);
                video_wifi.setVisibility(View.GONE);
            } else {
                // Stored even when playback starts immediately, so video_bofang always replays the
                // latest request.
                sta = status;
                urlvideo = path;
                if (!autoPlayFlow) {
                    if (SetUtils.isNetwork(this)) {
                        live_shiping.setVisibility(View.GONE);
                        video_wifi.setVisibility(View.VISIBLE);
                    } else {
                        playOperation(status, path);
                    }
                } else {
                    playOperation(status, path);
                }
            }
        });
        mLive = (TextView) findViewById(R.id.live);
        mLive.setVisibility(View.INVISIBLE);
        mActivity_play_video = (LinearLayout) findViewById(R.id.activity_play_video);
        videoCommentView = (VideoCommentView) findViewById(R.id.video_comment_view);
        // Same routing as the live panel's listener, except that type "2" leaves live_shiping's
        // visibility untouched.
        videoCommentView.setOnPlayListener(new VideoCommentView.OnPlayListener() {
            @Override
            public void play(String status, String path, String type) {
                if (type.equals("2")) {
                    video_wifi.setVisibility(View.GONE);
                } else {
                    sta = status;
                    urlvideo = path;
                    if (!autoPlayFlow) {
                        if (SetUtils.isNetwork(ZhiBoPlayVideoActivity.this)) {
                            live_shiping.setVisibility(View.GONE);
                            video_wifi.setVisibility(View.VISIBLE);
                        } else {
                            playOperation(status, path);
                        }
                    } else {
                        playOperation(status, path);
                    }
                }
            }
        });
        // The panel reports new comment-count text, which replaces the counter seeded in
        // initBasisIntentView.
        videoCommentView.setcomListener(s -> pinglun_tv.setText(s));
        live_shiping = (FrameLayout) findViewById(R.id.live_shiping);
        live_photo_vp = (ViewPager) findViewById(R.id.live_photo_vp);
        viewpager_fl = (FrameLayout) findViewById(R.id.viewpager_fl);
        viewpager_ll = (LinearLayout) findViewById(R.id.viewpager_ll);
        guankzn_iv = (TextView) findViewById(R.id.guankzn_iv);
        // pinglun_tv must be bound before initBasisIntentView writes the comment count into it.
        pinglun_tv = (TextView) findViewById(R.id.pinglun_tv);
        vp_iv = (ImageView) findViewById(R.id.vp_iv);
        live_share = (ImageView) findViewById(R.id.live_share);
        // autoPlayFlow is read only here. Toggling video_choose_ll starts from the same "iswifi"
        // preference and writes it back, but does not update this field, so a change applies the
        // next time this screen opens.
        isChooseFlow = autoPlayFlow = SpUtils.getBoolean(this, "iswifi");
        // Created before initBasisIntentView, whose details request uses it.
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        // Order matters. initBasisIntentView sets isLive from the intent's status before
        // returning, and initData and initVideoView read that value. The details response may
        // change isLive later, but it does not rerun those two.
        initBasisIntentView();
        initData();
        initUser();
        initVideoView();
    }

    /**
     * Fills the header from the bean or from zhiBoInfo's video_info. The MessageZhiboInfo path
     * needs zhiBoInfo with its data and video_info present.
     */
    private void initUser() {
        if (liveListBean!=null){
            GlideUtils.getInstance().loadContextCircleBitmap(this, liveListBean.getPhoto(), live_userPhoto);
            title_tv.setText(liveListBean.getNickname());
            live_nickname.setText(liveListBean.getNickname());
            live_zhibo_time.setText(liveListBean.getBegin_time());
            live_zhibo_title.setText(liveListBean.getTitle());
        }else {
            GlideUtils.getInstance().loadContextCircleBitmap(this, zhiBoInfo.getData().getVideo_info().getPhoto(), live_userPhoto);
            title_tv.setText(zhiBoInfo.getData().getVideo_info().getNickname());
            live_nickname.setText(zhiBoInfo.getData().getVideo_info().getNickname());
            live_zhibo_time.setText(zhiBoInfo.getData().getVideo_info().getAdd_time());
            live_zhibo_title.setText(zhiBoInfo.getData().getVideo_info().getTitle());
        }

    }

    protected void initViewListener() {
        // Play button on the wifi prompt: it replays the stored status and path through
        // playOperation, and acts when either of them is non-empty.
        video_bofang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(sta) || !TextUtils.isEmpty(urlvideo)) {
                    live_shiping.setVisibility(View.VISIBLE);
                    video_wifi.setVisibility(View.GONE);
                    playOperation(sta, urlvideo);
                }
            }
        });
        // isChooseFlow true shows iswifi2 and false shows iswifi1; the new value is written under
        // the same "iswifi" key that autoPlayFlow is read from.
        video_choose_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChooseFlow) {
                    isChooseFlow = false;
                    video_choose_iv.setImageResource(R.drawable.iswifi1);
                    SpUtils.put(ZhiBoPlayVideoActivity.this, "iswifi", isChooseFlow);
                } else {
                    isChooseFlow = true;
                    video_choose_iv.setImageResource(R.drawable.iswifi2);
                    SpUtils.put(ZhiBoPlayVideoActivity.this, "iswifi", isChooseFlow);
                }
            }
        });
        // Chat-socket events are mapped to overlays. close, conflict and leave show the ended
        // screen (0), breakOff shows the waiting screen (1), and enter shows the player and
        // replays (3). login rejoins room "0" for this entry.
        liveCommentView.setOnSocketListener(new LiveCommentView.OnSocketListener() {
            @Override
            public void login() {
                if (liveListBean!=null){
                    ChatSocket.getChatSocket().joinOrLeaveRoom("0", liveListBean.getId(),"join");
                }
                else {
                    ChatSocket.getChatSocket().joinOrLeaveRoom("0", ext,"join");
                }
            }

            @Override
            public void back() {
                // Restarts only if playOperation has already received a path.
                if (!TextUtils.isEmpty(videoUrl)){
                    playVideo(videoUrl);
                }

            }

            @Override
            public void close() {
                updateState(0);
            }

            @Override
            public void breakOff() {
                updateState(1);
            }

            @Override
            public void enter() {
                updateState(3);
            }

            @Override
            public void conflict() {
                updateState(0);
            }

            @Override
            public void off() {

            }

            @Override
            public void leave(String msg) {
                // The viewer count is the server-supplied number followed by a fixed suffix.
                guankzn_iv.setText(msg + "人观看");
                updateState(0);
            }

            @Override
            public void get_numbers(String msg) {
                guankzn_iv.setText(msg + "人观看");
            }
        });
        iv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open ReportActivity keyed by this entry's room id.
                if (liveListBean!=null){
                    Intent intent=new Intent(ZhiBoPlayVideoActivity.this,ReportActivity.class);
                    intent.putExtra("roomId",liveListBean.getId());
                    startActivity(intent);
                }
                else {
                    Intent intent=new Intent(ZhiBoPlayVideoActivity.this,ReportActivity.class);
                    intent.putExtra("roomId",ext);
                    startActivity(intent);
                }


            }
        });
        dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login. A like flag of "1" in the intent data shows a toast
                // instead of sending a request. The flag is always read from the intent data; the
                // details response only changes the icon.
                if (LoginUtils.hasLoginInfo()) {
                    if (liveListBean!=null){
                        is_like = liveListBean.getIs_like();
                    }else {
                        is_like = zhiBoInfo.getData().getVideo_info().getLike();
                    }
                    if ("1".equals(is_like)) {
                        ToastUtil.getInstance(ZhiBoPlayVideoActivity.this).showToast(R.string.dianzan_tv);
                        return;
                    }
                    if (liveListBean!=null){
                        // The current count is passed along so the success handler can show
                        // count+1 without another fetch.
                        RequestDainZan(liveListBean.getId(), liveListBean.getLike_num());
                    }else {
                        RequestDainZan(ext, zhiBoInfo.getData().getVideo_info().getLike_count());
                    }
                } else {
                    LoginUtils.jumpToLogin(ZhiBoPlayVideoActivity.this);
                }

            }
        });
        vp_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen viewer opens only for photo albums (live_type "2"), at the page
                // the indicator last marked.
                if ("2".equals(live_type)){
                    Intent intent = new Intent(ZhiBoPlayVideoActivity.this, LiveVpPhotoActivity.class);
                    intent.putStringArrayListExtra("mlist",mlis);
                    intent.putExtra("pos",oldPosition);
                    startActivity(intent);
                }
            }
        });
        live_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both share buttons build the same popup from either the bean's share block or
                // zhiBoInfo's share block, plus the room id.
                if (liveListBean!=null){
                    new ZhiBoSharePopWindows(ZhiBoPlayVideoActivity.this,liveListBean.getShare().getTitle(),liveListBean.getShare().getDesc(),liveListBean.getShare().getLink(),liveListBean.getShare().getImage(),liveListBean.getId()).showPopupWindow(v);
                }else {
                    new ZhiBoSharePopWindows(ZhiBoPlayVideoActivity.this,zhiBoInfo.getData().getShare().getShare_title(),zhiBoInfo.getData().getShare().getShare_content(),zhiBoInfo.getData().getShare().getShare_url(),zhiBoInfo.getData().getShare().getShare_pic(),ext).showPopupWindow(v);
                }


            }
        });
      live_share_zhibo.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              if (liveListBean!=null){
                  new ZhiBoSharePopWindows(ZhiBoPlayVideoActivity.this,liveListBean.getShare().getTitle(),liveListBean.getShare().getDesc(),liveListBean.getShare().getLink(),liveListBean.getShare().getImage(),liveListBean.getId()).showPopupWindow(v);
              }else {
                  new ZhiBoSharePopWindows(ZhiBoPlayVideoActivity.this,zhiBoInfo.getData().getShare().getShare_title(),zhiBoInfo.getData().getShare().getShare_content(),zhiBoInfo.getData().getShare().getShare_url(),zhiBoInfo.getData().getShare().getShare_pic(),ext).showPopupWindow(v);
              }

          }
      });
    }

   /**
    * Sends a like for room id. On status "1" it shows num+1 (for example, num "12" becomes "13"),
    * swaps in the liked icon and disables the button so no second request can start here. num goes
    * through Integer.parseInt. A JSONException or onFail leaves the UI unchanged.
    */
   private void RequestDainZan(final String id, String num) {
        HashMap<String, String> params = new HashMap<>();
        String userId = BaseApplication.getInstance().getLoginInfo().getUserId();
        params.put("userid", userId);
        params.put("room_id", id);
        mZhiBoApi.getdianzan(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                try {
                    String jsonStr = data.getJsonStr();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(jsonObject);
                    String status = jsonHelpUtil.getString("status");
                    if ("1".equals(status)) {
                        int err = Integer.parseInt(num);
                        dianzan_tv.setText(String.valueOf(err+1));
                        Drawable drawable = getResources().getDrawable(R.drawable.dianzan2);
                        dianzan.setImageDrawable(drawable);
                        dianzan.setEnabled(false);
                        likenumsta = String.valueOf(err+1);
                        likenumid = id;
                        // The event carries the new count, room id and intent pos to subscribers
                        // elsewhere.
                        EventBus.getDefault().post(new LikeNumBean(likenumsta, likenumid ,pos));
                        Debug.e(TAG,"EventBus广播");
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFail(XfDvrHttpBean dvrHttpBaseResult) {
            }
        });
    }

    /**
     * Targets Lollipop for the outline-based corner clipping applied to the player.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initVideoView() {
        mPreview = (VideoView) findViewById(R.id.surface);
        TextureVideoViewOutlineProvider.setClipViewCornerRadius(mPreview);
        controller = new StandardVideoController(this);
        // isLive here is still the intent-derived value, and the controller's live mode is not
        // changed afterwards.
        if (isLive) {
            controller.setLive();
        }
        mPreview.setVideoController(controller);
    }


    /**
     * Replaces the player's source and starts it; used both for first playback and for socket
     * reconnects.
     */
    private void playVideo(final String PATH) {
        mPreview.setUrl(PATH);
        Debug.e(TAG, "PATH = " + PATH);
        mPreview.start();
    }

    /**
     * Reads the intent, seeds the comment counter, then requests details asynchronously; the
     * status check at the end runs before that response arrives.
     */
    private void initBasisIntentView() {
        liveListBean = (LiveBean) getIntent().getSerializableExtra("bean");
        zhiBoInfo = (MessageZhiboInfo) getIntent().getSerializableExtra("zhiBoInfo");
        ext = getIntent().getStringExtra("ext");
        pos = getIntent().getIntExtra("pos", -1);
        SpUtils.put(this,"pos",pos);
        if (liveListBean!=null){
            pinglun_tv.setText(liveListBean.getComment_num());
        }else {
            pinglun_tv.setText(zhiBoInfo.getData().getVideo_info().getComment_count());
        }
        // userid is added only for logged-in users; guests still send the request with just the
        // id.
        Map<String, String> params = new HashMap<>();
        if (LoginUtils.hasLoginInfo()) {
            params.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        }
        if (liveListBean!=null){
            params.put("id", liveListBean.getId());
        }else {
            params.put("id", ext);
        }
        mZhiBoApi.getLiveDetails(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                // Each returned video info sets the like count and icon: "0" shows the unliked
                // icon, any other value the liked one.
                List<ZhiBoInfos.DataBean.VideoInfoBean> zhiBoInfos = ZhiBoInfos.getZhiBoInfos(data.getJsonStr());
                for (ZhiBoInfos.DataBean.VideoInfoBean videoInfoBean : zhiBoInfos) {
                    dianzan_tv.setText(videoInfoBean.getLike_count());
                    if ("0".equals(videoInfoBean.getLike())) {
                        Drawable drawable = getResources().getDrawable(R.drawable.fabulous);
                        dianzan.setImageDrawable(drawable);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.drawable.dianzan2);
                        dianzan.setImageDrawable(drawable);
                    }
                    // For a photo album, every image URL is appended to mlis and gets one
                    // indicator dot, the first dark and the rest light. For example, 3 images give
                    // dark, light, light. With a single image the dot gets no drawable, so no
                    // indicator shows.
                    if (videoInfoBean.getLive_type().equals("2")) {
                        List<String> imglist = videoInfoBean.getImglist();
                        mlis.addAll(imglist);
                        for (int i = 0; i < imglist.size(); i++) {
                            ImageView point = new ImageView(ZhiBoPlayVideoActivity.this);
                            if (imglist.size()!=1){
                                if (i == 0) {
                                    point.setImageResource(R.drawable.xf_point_hei);
                                } else {
                                    point.setImageResource(R.drawable.xf_point_bai);
                                }
                            }
                            point.setPadding(15,0,15,0);
                            viewpager_ll.addView(point);
                            ZhiBoPlayVideoActivity.this.point.add(point);
                        }
                    }
                }
                // The layout mode is chosen from the intent's live_type, not from the response.
                if (liveListBean!=null){
                    live_type = liveListBean.getLive_type();
                }else {
                    live_type = zhiBoInfo.getData().getVideo_info().getLive_type();
                }
                // Photo album: hides the video area and shows the pager backed by mlis, with
                // mOnPageChangeListener driving the dots.
                if ("2".equals(live_type)) {
                   isLive = false;
                    live_shiping.setVisibility(View.GONE);
                    viewpager_fl.setVisibility(View.VISIBLE);
                    share_rl.setVisibility(View.VISIBLE);
                    live_photo_vp.setAdapter(new LivePhotoAdapter(ZhiBoPlayVideoActivity.this, mlis,"1"));
                    live_photo_vp.addOnPageChangeListener(mOnPageChangeListener);
                }
                // Type "0": status "1" is treated as live with the share row hidden; any other
                // status shows the share row and leaves isLive false.
                if ("0".equals(live_type)) {
                    if (liveListBean!=null) {
                        status = liveListBean.getStatus();
                    }else {
                        status = zhiBoInfo.getData().getVideo_info().getStatus();
                    }

                    if ("1".equals(status)) {
                        isLive = true;
                        share_rl.setVisibility(View.GONE);
                        Live_Status();
                    } else {
                        isLive = false;
                        share_rl.setVisibility(View.VISIBLE);
                        Live_Status();
                    }
                }
                // Type "1" is never live and always shows the share row.
                if ("1".equals(live_type)) {
                    isLive = false;
                    share_rl.setVisibility(View.VISIBLE);
                    Live_Status();
                }
                // Runs after the layout mode is set; saveWatchEnter itself only enqueues its
                // request.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveWatchEnter();
                    }
                }).start();
            }

            @Override
            public void onFail(XfDvrHttpBean dvrHttpBaseResult) {
            }
        });
        // This local status shadows the field. "0" maps to false, "1" and "2" map to true, and any
        // other value leaves isLive at its default false.
        String status;
        if (liveListBean!=null){
            status=liveListBean.getStatus();
        }else {
            status = zhiBoInfo.getData().getVideo_info().getStatus();
        }
        if ("0".equals(status)){
            isLive=false;
        }else if ("1".equals(status)){
            isLive = true;
        }else if ("2".equals(status)){
            isLive =true;
        }
    }

    /**
     * Hides the photo pager for video entries.
     */
    private void Live_Status() {
        viewpager_fl.setVisibility(View.GONE);
    }


    /**
     * Routes a status and path from a comment panel. Status "0" is a recording: it plays if a path
     * exists, otherwise the decoding overlay (2) shows. "1" and "2" are live: they play, or the
     * waiting overlay (1) shows. Any other status changes neither playback nor isLive. The steps
     * after that switch panels and labels by the resulting isLive.
     */
    private void playOperation(String status, String path) {
        videoUrl = path;
        if ("0".equals(status)) {
            if (TextUtils.isEmpty(path)) {
                updateState(2);
            } else {
                playVideo(path);
            }
            isLive = false;
        } else if ("1".equals(status)) {
            isLive = true;
            if (!TextUtils.isEmpty(path)) {
                playVideo(path);
            } else {
                updateState(1);
            }
        } else if ("2".equals(status)) {
            isLive = true;
            if (!TextUtils.isEmpty(path)) {
                playVideo(path);
            } else {
                updateState(1);
            }
        }
        // Live mode swaps to the live panel, shows report and share, sets ChatSocket's static
        // flags and joins chat room "0" for this entry. This runs again on every live
        // playOperation.
        if (isLive) {
            liveCommentView.setVisibility(View.VISIBLE);
            videoCommentView.setVisibility(View.GONE);
            liveCommentView.refreshCommentView();
            iv_report.setVisibility(View.VISIBLE);
            live_share_zhibo.setVisibility(View.VISIBLE);
            ChatSocket.ISNOTCONNECT =true;ChatSocket.ISNOTSOCKET=true;ChatSocket.isMyRoom=false;
            if (liveListBean!=null){
                ChatSocket.getChatSocket().joinOrLeaveRoom("0",liveListBean.getId(),"join");
            }
            else {
                ChatSocket.getChatSocket().joinOrLeaveRoom("0",ext,"join");
            }
        } else {
            liveCommentView.setVisibility(View.GONE);
            videoCommentView.setVisibility(View.VISIBLE);
        }
        // The broadcast icon is sized as a square of zhi_bo_list_width and appears beside both
        // labels only when live.
        Drawable drawable = getResources().getDrawable(R.drawable.xf_ico_broadcasting);
        drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.zhi_bo_list_width), getResources().getDimensionPixelSize(R.dimen.zhi_bo_list_width));
        mLive.setCompoundDrawables(isLive ? drawable : null, null, null, null);
        mLive.setVisibility(View.VISIBLE);
        mLive.setText(isLive ? "实时分享" : "精彩视频");
        iv_live_state.setCompoundDrawables(isLive ? drawable : null, null, null, null);

        iv_live_state.setText(isLive ? "实时分享" : "精彩视频");
    }

    /**
     * Prepares only the panel matching isLive. The live panel first needs initHttp. Each panel
     * receives the bean or ext, then loads with refreshViewDatas(true).
     */
    public void initData() {
        if (isLive) {
            liveCommentView.initHttp();
            if (liveListBean!=null){
                liveCommentView.setLiveListBean(liveListBean);
            }else {
                liveCommentView.setLiveListext(ext);
            }
            liveCommentView.refreshViewDatas(true);
        } else {
            if (liveListBean!=null){
                videoCommentView.setLiveListBean(liveListBean);
            }else {
                videoCommentView.setLiveListext(ext);
            }
            videoCommentView.refreshViewDatas(true);
        }

    }



    /**
     * Opens a watch record; guests are sent with an empty userid. On status "1" it keeps the
     * returned rid for saveWatchLeave and sets BaseApplication.iswatch. JSON errors are printed
     * and onFail is ignored.
     */
    private void saveWatchEnter() {
        Map<String, String> params = new HashMap<>();
        if (LoginUtils.hasLoginInfo()) {
            String userId = BaseApplication.getInstance().getLoginInfo().getUserId();
            params.put("userid", userId);
        } else {
            params.put("userid", "");
        }
        if (liveListBean!=null){
            params.put("id", liveListBean.getId());
        }else {
            params.put("id", ext);
        }
        mZhiBoApi.saveWatchEnter(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getJsonStr());
                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(jsonObject);
                    if (jsonHelpUtil.getString("status").equals("1")) {
                        JSONObject jsonHelperJSONObject = jsonHelpUtil.getJSONObject("data");
                        JSONHelpUtil jsonHelpUtilData = new JSONHelpUtil(jsonHelperJSONObject);
                        rid = jsonHelpUtilData.getString("rid");
                        BaseApplication.getInstance().iswatch = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean dvrHttpBaseResult) {

            }
        });
    }

    /**
     * Closes the watch record only for logged-in users holding a rid, and ignores the result. A
     * guest's record opened by saveWatchEnter is not closed here.
     */
    private void saveWatchLeave() {
        if (!LoginUtils.hasLoginInfo() || TextUtils.isEmpty(rid)) {
            return;
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
            params.put("rid", rid);
            mZhiBoApi.saveWatchLeave(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
                @Override
                public void onFail(XfDvrHttpBean dvrHttpBaseResult) {

                }

                @Override
                public void onSuccess(XfDvrHttpBean data) {

                }
            });
        }
    }

    /**
     * 0 shows the ended screen. 1 and 2 show the state overlay with the host photo and a waiting
     * or decoding message. 3 shows the player and restarts it with replay(true). Any other value
     * changes nothing.
     */
    private void updateState(int state) {
        switch (state) {
            case 0://断开
                fl_play.setVisibility(View.GONE);
                fl_state.setVisibility(View.GONE);
                fl_play_end.setVisibility(View.VISIBLE);
                break;
            case 1://直播即将开始
                fl_play.setVisibility(View.GONE);
                fl_play_end.setVisibility(View.GONE);
                fl_state.setVisibility(View.VISIBLE);
                sta_view.setImg(this, liveListBean != null ? liveListBean.getPhoto() : zhiBoInfo.getData().getVideo_info().getPhoto(), "主播正在来的路上...");
                break;
            case 2://视频即将开始
                fl_play.setVisibility(View.GONE);
                fl_play_end.setVisibility(View.GONE);
                fl_state.setVisibility(View.VISIBLE);
                sta_view.setImg(this, liveListBean != null ? liveListBean.getPhoto() : zhiBoInfo.getData().getVideo_info().getPhoto(), "视频解码中...");
                break;
            case 3://进入播放
                fl_state.setVisibility(View.GONE);
                fl_play_end.setVisibility(View.GONE);
                fl_play.setVisibility(View.VISIBLE);
                if (mPreview!=null) {
                    mPreview.replay(true);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows the activity lifecycle; onResume resumes it.
        mPreview.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPreview.resume();
    }

    @Override
    protected void onDestroy() {
        // Releases the player first, then leaves the chat room, closes the watch record and
        // destroys the live panel. The leave is sent whether or not this entry was joined as live.
        mPreview.release();
        if (liveListBean!=null){
            ChatSocket.getChatSocket().joinOrLeaveRoom("0",liveListBean.getId(),"leave");
        }
        else {
            ChatSocket.getChatSocket().joinOrLeaveRoom("0",ext,"leave");
        }
        saveWatchLeave();
        liveCommentView.onDestroy();
        super.onDestroy();
    }

    //当全屏的时候监听返回键
    @Override
    public void onBackPressed() {
        // The player gets the first chance to handle back. If it returns false, each press closes
        // at most one open comment-panel state, checked in this order, and clears that flag. Only
        // when none is open does the screen finish.
        if (!mPreview.onBackPressed()) {
            if (videoCommentView.stas==1){
                videoCommentView.hideRl();
                videoCommentView.stas=0;
                return;
            }
            if (videoCommentView.sta==1){
                videoCommentView.hideRl();
                videoCommentView.sta=0;
                videoCommentView.type=false;
                return;
            }
            if (liveCommentView.sta==1){
                liveCommentView.hideRl();
                liveCommentView.sta=0;
                liveCommentView.type=false;
                return;
            }
            if (liveCommentView.stas==1){
                liveCommentView.hideRl();
                liveCommentView.stas=0;
                return;
            }
            super.onBackPressed();
        }
    }

    /**
     * Image URLs of the photo album. The details response fills the list, and it is shared with
     * the pager adapter and LiveVpPhotoActivity.
     */
    ArrayList<String> mlis = new ArrayList<String>();
    /**
     * One indicator dot per image in mlis, in the same order.
     */
    private ArrayList<ImageView> point;
    private int currentItem;
    private int oldPosition = 0;//记录上一次点的位置
    String is_like ;
    String live_type;
    /**
     * Status and path of the last play request, kept while the wifi prompt waits for video_bofang.
     */
    private String sta ,urlvideo;
    /**
     * Entry status from the intent; the details response sets it when handling type "0".
     */
    String status;
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Marks the new page's dot dark and the previous one light, then remembers the new index.
        // For example, moving from page 0 to 2 darkens point[2], lightens point[0] and sets
        // oldPosition to 2.
        @Override
        public void onPageSelected(int position) {
            //把当前点亮,下将原来的点设置默认
            point.get(position).setImageDrawable(getResources().getDrawable(R.drawable.xf_point_hei));
            point.get(oldPosition).setImageDrawable(getResources().getDrawable(R.drawable.xf_point_bai));
            //再把当前位置赋值为旧位置
            oldPosition = position;
            //设置当前页面
            currentItem = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    };

}
