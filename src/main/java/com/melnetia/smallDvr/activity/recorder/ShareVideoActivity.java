/*
 * Lets the user publish a recorded clip, optionally mixed with chosen music, to the app's server
 * and then hand it to a social platform or to an external app. A clip path arrives through
 * skipStart; if a music path comes with it, or later arrives as a MusicPathBean event,
 * SubAsyncTask mixes audio and video in the background while a 20-second watchdog timer can report
 * failure. Pressing the start button fetches an upload token if the cached one has expired,
 * uploads an optional custom cover and then the clip, posts the clip's metadata to the server, and
 * passes the returned share data to shareLive. The fields urlPath and composePath are shared by
 * the mixer, upload, preview and local copy, and sharetype, set by the platform icons, picks the
 * destination.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.map.SearchMusicDialog;
import com.melnetia.smallDvr.activity.recorder.compose.AudioAndVideoCompounder;
import com.melnetia.smallDvr.adapter.ShareAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.MusicPathBean;
import com.melnetia.smallDvr.bean.RoomBean;
import com.melnetia.smallDvr.bean.SharePhotoBean;
import com.melnetia.smallDvr.bean.SquareBean;
import com.melnetia.smallDvr.bean.ZhiBoTagBean;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.SearchLocalFile;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.qiniu.QiniuUploadUtil;
import com.melnetia.smallDvr.qiniu.UploadFileHandlerInterface;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.QiniuLoading;
import com.melnetia.smallDvr.utils.SearchWather;
import com.melnetia.smallDvr.utils.video.FullScreenActivity;
import com.melnetia.smallDvr.widget.SlipButton;
import com.callerex.utillib.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields written by UI callbacks, network callbacks and the mixing task. The
 * start button is disabled while an upload-and-share chain runs and is enabled again on each exit
 * of that chain.
 */
public class ShareVideoActivity extends BaseActivity {

    public static final int MUSIC_REPONSE = 8;
    /**
     * Intent extra keys: skipStart writes them and initView reads them once.
     */
    private static final String MUSIC_PATH = "MUSIC_PATH";
    private static final String URLPATH = "URL_PATH";
    private static final String MUSIC_ID = "MUSIC_ID";
    private static final String MUSIC_NAME = "MUSIC_NAME";
    private static final String TAG = "ShareVideoActivity";
    private TextView share_image, share_music, share_text, share_start;
    private ZhiBoApi mZhiBoApi;
    private ImageView share_friends, share_wechat, share_qq, share_qqspace, share_sina, share_douyin;
    /**
     * Mirrors share_slip. True sends is_public as 1; false changes how the start button treats
     * share type 6 and an empty share type.
     */
    private boolean isPublic = true;//是否公开
    /**
     * An empty value means no destination, so shareLive only notifies subscribers, copies the file
     * and finishes. initView starts with 6 selected.
     */
    private String sharetype = ""; //1 微信朋友圈  2 微信好友  3 QQ好友  4 QQ空间  5 微博  6 抖音
    private EditText share_edit;
    private SlipButton share_slip;
    private ImageView share_square_img, share_playvideo;
    private LinearLayout music_ll;

    private Bitmap bitmap;
    /**
     * Cover URL sent with the post: either the uploaded custom cover or a frame query on the
     * uploaded video.
     */
    private String image;   //上传七牛的截图地址

    /**
     * urlPath starts as the clip passed in and, after a successful mix, is replaced by the mixed
     * file.
     */
    private String token, urlPath;      //urlPath 接收传过来的视频路径
    /**
     * Token expiry in epoch seconds; it starts at 0, so the first upload always fetches a token.
     */
    private int expire;
    private QiniuLoading qiniuLoading;
    private GridView sharevideo_gv;
    private ShareAdapter adapter;
    /**
     * Null until the clip has been uploaded; once set, later presses of the start button skip the
     * token and upload steps and post again with this URL.
     */
    private String videoUrl = null;
    private String musicPath;
    private String musicid;   //音乐id
    private String musicName;  //音乐名
    /**
     * Path used for preview, upload, the media scan and the cover view; it equals urlPath until a
     * mix succeeds.
     */
    private String composePath;     //音视频混成最终路径
    private DialogLoading mDialog;
    /**
     * One Timer for the life of the screen; each mix schedules a fresh watchdog task on it, and
     * onDestroy cancels it.
     */
    private Timer timer;  //定时器
    private TimerTask timerTask;  //任务
    private String idtype = "";  //话题ID
    /**
     * Set once a cover is picked; from then on uploads send SetVideoCoverActivity.coverPath as the
     * cover.
     */
    private boolean isCallbackBitmap = false;
    /**
     * Clip duration in whole seconds, measured once from the incoming clip in initView and sent to
     * the server as length.
     */
    private int length;
    /**
     * Single-entry lists handed to the full-screen player; the path list is refilled on each
     * preview so it follows composePath.
     */
    private ArrayList<String> videoPathList;
    private ArrayList<String> videoNameList;
    /**
     * True from onPreExecute until onPostExecute or the watchdog clears it; while true, new music
     * choices do not start another mix.
     */
    private boolean isRunning = false;   //当前音视频服务在运行标识
    /**
     * Shared callback for every ShareSDK platform used in shareLive; each branch acts only when
     * LoginUtils can name the platform.
     */
    private PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // A failed share only shows a toast; the screen stays open so the user can try again.
            throwable.printStackTrace();
            if (LoginUtils.getPlatformName(platform.getName()) != null) {
                ToastUtil.getInstance(ShareVideoActivity.this).showToast(LoginUtils.getPlatformName(platform.getName()) + "分享失败,请检查网络状态");
            }
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            if (LoginUtils.getPlatformName(platform.getName()) != null) {
                ToastUtil.getInstance(ShareVideoActivity.this).showToast(LoginUtils.getPlatformName(platform.getName()) + "分享成功");
                // Done through runOnUiThread so the event posts, the local copy and finish run on
                // the UI thread whatever thread delivers the callback.
                ShareVideoActivity.this.runOnUiThread(() -> {
                    EventBus.getDefault().post(new SharePhotoBean());
                    // postSticky keeps this SquareBean available to subscribers that register
                    // later, as EventBus sticky events do.
                    EventBus.getDefault().postSticky(new SquareBean(0));
                    Log.e(TAG, "EventBus广播");
                    copyFile();
                    ShareVideoActivity.this.finish();
                });
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            if (LoginUtils.getPlatformName(platform.getName()) != null) {
                ToastUtil.getInstance(ShareVideoActivity.this).showToast(ShareVideoActivity.this.getString(R.string.share_cancel) + LoginUtils.getPlatformName(platform.getName()) + "分享");
                // shareLive is reached only after the server post succeeded, so a cancelled public
                // share still closes the screen; a private one stays open so another way can be
                // picked. No local copy is made on cancel.
                if (isPublic) {
                    ShareVideoActivity.this.runOnUiThread(() -> {
                        EventBus.getDefault().post(new SharePhotoBean());
                        EventBus.getDefault().postSticky(new SquareBean(0));
                        Log.e(TAG, "EventBus广播");
                        ShareVideoActivity.this.finish();
                    });
                }

            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video);
        // Registered here so MusicPathBean events reach onEvent; the guard avoids a second
        // registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitleImageLeft.setVisibility(View.VISIBLE);
        titleViews.mBaseTitle.setText(getResources().getString(R.string.share_title));
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
    }

    @Override
    protected void initView() {
        share_edit = findViewById(R.id.share_edit);
        share_text = findViewById(R.id.share_text);
        share_square_img = findViewById(R.id.share_square_img);
        share_image = findViewById(R.id.share_image);
        share_music = findViewById(R.id.share_music);
        music_ll = findViewById(R.id.music_ll);
        share_playvideo = findViewById(R.id.share_playvideo);
        share_slip = findViewById(R.id.share_slip);
        share_friends = findViewById(R.id.share_friends);
        share_wechat = findViewById(R.id.share_wechat);
        share_qq = findViewById(R.id.share_qq);
        share_douyin = findViewById(R.id.share_douyin);
        share_qqspace = findViewById(R.id.share_qqspace);
        share_sina = findViewById(R.id.share_sina);
        share_start = findViewById(R.id.share_start);
        sharevideo_gv = findViewById(R.id.sharevideo_gv);
        // Share type 6 is preselected, matching the icon selected on the next line.
        sharetype = "6";
        share_douyin.setSelected(true);
        share_slip.setCheck(isPublic);
        // This API object serves the topic tags, the upload token and the share post.
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        qiniuLoading = new QiniuLoading(this);
        // The music extras are null when the screen was opened through the one-argument skipStart.
        urlPath = getIntent().getStringExtra(URLPATH);
        musicid = getIntent().getStringExtra(MUSIC_ID);
        musicName = getIntent().getStringExtra(MUSIC_NAME);
        musicPath = getIntent().getStringExtra(MUSIC_PATH);
        // Until a mix succeeds, the original clip is what gets previewed, uploaded and scanned.
        composePath = urlPath;
        length = getRingDuring(composePath);
        videoPathList = new ArrayList<>();
        videoNameList = new ArrayList<>();
        videoNameList.add("视频预览");
        // Loads topic tags into the grid; the tag picked there becomes idtype.
        getZhiBoTag();
        Glide.with(this).load(composePath).into(share_square_img);
        share_edit.addTextChangedListener(new SearchWather(share_edit, 30, this, share_text));
        timer = new Timer();
        // A music path in the intent starts a mix after a 2000 ms delay, with the loading dialog
        // shown meanwhile.
        if (musicPath != null) {
            share_music.setText(musicName);
            if (!isRunning) {
                mDialog = new DialogLoading(this, "音视频融合中，请稍后", false);
                mDialog.show();
                new Handler().postDelayed(() -> new SubAsyncTask().execute(), 2000);
            }
        }
    }

    /**
     * Watchdog: 20000 ms after a mix starts, if isRunning is still true, it clears the flag,
     * closes the dialog and asks the user to pick music again. It runs on the Timer thread and
     * switches to the UI thread for the dialog and toast; onPostExecute cancels it when the mix
     * ends first.
     */
    private void disDialog() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isRunning) {
                    isRunning = false;
                    ShareVideoActivity.this.runOnUiThread(() -> {
                        if (mDialog != null)
                            mDialog.dismiss();
                        ToastUtil.getInstance(ShareVideoActivity.this).showToast("音视频融合失败，请重新选择音乐");
                    });
                }
            }
        };
        if (timer != null)
            timer.schedule(timerTask, 20000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPathBean pathBean) {
        musicid = pathBean.getMusicid();
        musicPath = pathBean.getMusicPath();
        musicName = pathBean.getMusicName();
        share_music.setText(musicName);
        if (!isRunning) {
            mDialog = new DialogLoading(this, "音视频融合中，请稍后", false);
            mDialog.show();
            new SubAsyncTask().execute();
        }
    }

    private void getZhiBoTag() {
        HashMap<String, String> params = new HashMap<>();
        // The request is asynchronous; until it succeeds no tag can be picked, so tag_id is left
        // out of the post.
        mZhiBoApi.getZhiboTag(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean model) {
                // The tag list is parsed from the raw JSON string, and the adapter reports the
                // picked tag id back through setid.
                ArrayList<ZhiBoTagBean> list = ZhiBoTagBean.getTag(model.getJsonStr());
                adapter = new ShareAdapter(ShareVideoActivity.this, list);
                sharevideo_gv.setAdapter(adapter);
                adapter.setListener(new ShareAdapter.setIdListener() {
                    @Override
                    public void setid(String id) {
                        idtype = id;
                    }
                });
            }

            @Override
            public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                ToastUtil.getInstance(ShareVideoActivity.this).showToast("请检查当前网络连接");
            }
        });
    }

    @Override
    protected void initViewListener() {
        share_image.setOnClickListener(this);
        music_ll.setOnClickListener(this);
        share_friends.setOnClickListener(this);
        share_wechat.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        share_douyin.setOnClickListener(this);
        share_qqspace.setOnClickListener(this);
        share_sina.setOnClickListener(this);
        share_start.setOnClickListener(this);
        share_square_img.setOnClickListener(this);
        share_playvideo.setOnClickListener(this);
        share_slip.mSetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                isPublic = CheckState;
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_title_left_container:
                finish();
                break;
            case R.id.share_image:   //设置封面
                // Request code 5 is matched in onActivityResult; the cover picker receives the
                // current urlPath and the length in seconds.
                Intent intent = new Intent(this, SetVideoCoverActivity.class);
                intent.putExtra("url_video_path", urlPath);
                intent.putExtra("video_time_length", length);
                startActivityForResult(intent, 5);
                break;
            // Icon taps toggle: tapping an unselected icon selects it alone and sets its code,
            // tapping the selected one clears every icon and empties sharetype.
            case R.id.share_friends:
                if (!share_friends.isSelected()) {
                    sharetype = "1";
                    setOtherFalse(share_friends);
                } else {
                    setOtherFalses(share_friends);
                }
                break;
            case R.id.share_douyin:

                if (!share_douyin.isSelected()) {
                    sharetype = "6";
                    setOtherFalse(share_douyin);
                } else {
                    setOtherFalses(share_douyin);
                }
                break;
            case R.id.share_wechat:
                if (!share_wechat.isSelected()) {
                    sharetype = "2";
                    setOtherFalse(share_wechat);
                } else {
                    setOtherFalses(share_wechat);
                }
                break;
            case R.id.share_qq:
                if (!share_qq.isSelected()) {
                    sharetype = "3";
                    setOtherFalse(share_qq);
                } else {
                    setOtherFalses(share_qq);
                }
                break;
            case R.id.share_qqspace:
                if (!share_qqspace.isSelected()) {
                    sharetype = "4";
                    setOtherFalse(share_qqspace);
                } else {
                    setOtherFalses(share_qqspace);
                }
                break;
            case R.id.share_sina:
                if (!share_sina.isSelected()) {
                    sharetype = "5";
                    setOtherFalse(share_sina);
                } else {
                    setOtherFalses(share_sina);
                }
                break;
            case R.id.music_ll:
                new SearchMusicDialog(this).show();

                break;

            case R.id.share_playvideo:   //预览视频
                // The list is rebuilt with a file URI of composePath so the player shows the mixed
                // clip once one exists; index 0 selects that single entry.
                if (videoPathList != null) {
                    videoPathList.clear();
                    videoPathList.add("file://" + composePath);
                }
                FullScreenActivity.skipFullScreen(this, videoPathList, videoNameList, 0);

                break;

            case R.id.share_start:

                // A private post with share type 6 skips login, upload and the server post;
                // shareDouYin only hands the local file over.
                if (!isPublic && "6".equals(sharetype)) {
                    //抖音的操作
                    share_start.setEnabled(true);
                    shareDouYin();
                } else if (LoginUtils.hasLoginInfo()) {
                    //小方的操作
                    if (TextUtils.isEmpty(share_edit.getText().toString().trim())) {
                        ToastUtil.getInstance(this).showToast("写上您的心情");
                    } else if (!isPublic && "".equals(sharetype)) {
                        ToastUtil.getInstance(this).showToast("请选择分享方式");
                    } else {
                        // Disabled to block repeated submits; every exit of the chain below sets
                        // it enabled again, including success in shareStartVideo.
                        share_start.setEnabled(false);
                        if (videoUrl != null) {
                            shareStartVideo();
                        } else {
                            getQiniuData();
                        }

                    }
                } else {
                    LoginUtils.jumpToLogin(ShareVideoActivity.this);
                }
                break;

        }


    }

    /**
     * Starts the upload chain with the progress dialog shown. With a custom cover, the file at
     * SetVideoCoverActivity.coverPath goes up first under the photo kind, and the video upload
     * starts only after the cover succeeds; without one, the video goes up directly.
     */
    private void uploadVideo() {
        qiniuLoading.show();
        if (isCallbackBitmap) {
            QiniuUploadUtil.getInstance().uploadFile(SetVideoCoverActivity.coverPath, token, "photo", new UploadFileHandlerInterface() {
                @Override
                public void onProgressHandle(String path, double percent) {
                    qiniuLoading.mSetText("(" + 0 + "%)");
                }

                @Override
                public void onUploadComplete(boolean uploadSuccess, String path, String url) {
                    if (uploadSuccess) {
                        // The stored key is joined to the fixed media host prefix to form the
                        // public cover URL.
                        image = "http://media.example/" + path;
                        uploadVideoPath();
                    } else if (qiniuLoading != null) {
                        qiniuLoading.dismiss();
                        share_start.setEnabled(true);
                        ToastUtil.getInstance(ShareVideoActivity.this).showToast("请检查网络状态");
                    }
                }
            });
        } else {
            uploadVideoPath();
        }
    }

    private void uploadVideoPath() {
        // Uploads composePath, so the mixed file if a mix succeeded, else the original clip.
        QiniuUploadUtil.getInstance().uploadFile(composePath, token, "video", new UploadFileHandlerInterface() {
            @Override
            public void onProgressHandle(String path, double percent) {
                // percent is a fraction; for example 0.427 times 100 is 42.7, cast to 42 and shown
                // as ( 42 %).
                qiniuLoading.mSetText("( " + (int) (percent * 100) + " %)");
            }

            @Override
            public void onUploadComplete(boolean uploadSuccess, String path, String url) {
                if (uploadSuccess) {
                    videoUrl = "http://media.example/" + path;
                    if (!isCallbackBitmap) {
                        // Without a custom cover, the cover is a frame-grab query on the video URL
                        // asking for a JPEG at offset 0.
                        image = videoUrl + "?vframe/jpg/offset/0";
                    }
                    shareStartVideo();
                } else if (qiniuLoading != null) {
                    qiniuLoading.dismiss();
                    share_start.setEnabled(true);
                    ToastUtil.getInstance(ShareVideoActivity.this).showToast("请检查网络状态");
                }
            }
        });
    }

    /**
     * Reuses token while the current epoch second is not past expire; for example with expire
     * 1000, now 999 reuses it and now 1001 refetches. A reply needs status 1 and a data object
     * with qiniu_token and expire; anything else, including a JSON error, re-enables the button
     * and shows a toast.
     */
    private void getQiniuData() {
        long time = System.currentTimeMillis() / 1000;
        if (time > expire) {
            HashMap<String, String> params = new HashMap<>();
            mZhiBoApi.getQiniuToken(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
                @Override
                public void onSuccess(XfDvrHttpBean model) {
                    try {
                        JSONObject jsonObject = new JSONObject(model.getJsonStr());
                        JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(jsonObject);
                        if (jsonHelpUtil.getString("status").equals("1")) {
                            JSONObject data = jsonHelpUtil.getJSONObject("data");
                            JSONHelpUtil dataHelp = new JSONHelpUtil(data);
                            token = dataHelp.getString("qiniu_token");
                            expire = dataHelp.getInt("expire");
                            uploadVideo();
                        } else {
                            share_start.setEnabled(true);
                            ToastUtil.getInstance(ShareVideoActivity.this).showToast("请检查当前网络连接");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        share_start.setEnabled(true);
                        ToastUtil.getInstance(ShareVideoActivity.this).showToast("请检查当前网络连接");
                    }
                }

                @Override
                public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                    share_start.setEnabled(true);
                    ToastUtil.getInstance(ShareVideoActivity.this).showToast("请检查当前网络连接");
                }
            });
        } else {
            uploadVideo();
        }
    }

    //视频接口
    private void shareStartVideo() {
        // Builds the post: title is the untrimmed edit text, video_url and image come from the
        // uploads, tag_id and music_id are added only when non-empty, and length is the seconds
        // value measured in initView.
        String title = share_edit.getText().toString();
        String userid = BaseApplication.getInstance().getLoginInfo().getUserId();
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        map.put("title", title);
        map.put("live_type", "1");
        map.put("video_url", videoUrl);
        map.put("imgs", "");
        map.put("is_public", isPublic ? "1" : "0");  //   1-- 公开
        map.put("image", image);
        if (!TextUtils.isEmpty(idtype)) {
            map.put("tag_id", idtype);   //添加话题
        }
        if (!TextUtils.isEmpty(musicid))
            map.put("music_id", musicid);  //添加音乐id
        map.put("length", String.valueOf(length));
        Log.i(TAG, "userid= " + userid + ",title= " + title + ",live_type= 1,video_url= " + videoUrl + "image= " + image
                + ",length= " + length);
        // share_start is enabled again once the share request returns or fails.
        mZhiBoApi.getShareData(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean model) {
                // Status 1 with share_title, share_content, share_pic and share_url in data
                // becomes a RoomBean for shareLive; any other status or a JSON error only closes
                // the dialog and re-enables the button, without a toast.
                try {
                    JSONObject jsonObject = new JSONObject(model.getJsonStr());
                    JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(jsonObject);
                    if (jsonHelpUtil.getString("status").equals("1")) {
                        RoomBean.ShareZhiboBean shareBean = new RoomBean.ShareZhiboBean();
                        JSONObject data = jsonHelpUtil.getJSONObject("data");
                        JSONHelpUtil dataHelp = new JSONHelpUtil(data);
                        shareBean.setShare_title(dataHelp.getString("share_title"));
                        shareBean.setShare_content(dataHelp.getString("share_content"));
                        shareBean.setShare_pic(dataHelp.getString("share_pic"));
                        shareBean.setShare_url(dataHelp.getString("share_url"));
                        RoomBean roomBean = new RoomBean();
                        roomBean.setShare(shareBean);
                        shareLive(roomBean);
                        // Runs after shareLive has started the platform share, which for an empty
                        // share type has already called finish.
                        share_start.setEnabled(true);
                    } else {
                        qiniuLoading.dismiss();
                        share_start.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    qiniuLoading.dismiss();
                    share_start.setEnabled(true);
                }
            }

            @Override
            public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                qiniuLoading.dismiss();
                share_start.setEnabled(true);
                ToastUtil.getInstance(ShareVideoActivity.this).showToast("请检查当前网络连接情况");
            }
        });
    }


    /**
     * Dismisses the progress dialog, then routes by sharetype. An empty type ends here:
     * subscribers are notified, a local copy is made and the screen closes. Types 1 to 5 build
     * ShareSDK params from the server's share data and report back through paListener; type 6 goes
     * to shareDouYin.
     */
    public void shareLive(RoomBean bean) {

        qiniuLoading.dismiss();
        if ("".equals(sharetype)) {
            EventBus.getDefault().post(new SharePhotoBean());
            EventBus.getDefault().postSticky(new SquareBean(0));
            Log.e(TAG, "EventBus广播");
            copyFile();
            finish();
            return;
        }
        switch (sharetype) {
            case "1":
                //微信朋友圈
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform   wmoments = ShareSDK.getPlatform(WechatMoments.NAME);
                Platform   wxFriend = ShareSDK.getPlatform(Wechat.NAME);
                // Shared as a web page, with the server's title, content, picture and link.
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(bean.getShare().getShare_title());
                sp.setText(bean.getShare().getShare_content());
                sp.setImageUrl(bean.getShare().getShare_pic());
                sp.setUrl(bean.getShare().getShare_url());
                // Client presence is checked on the Wechat platform, while the share itself goes
                // to WechatMoments.
                if (wxFriend.isClientValid()) {
                    wmoments.setPlatformActionListener(paListener); // 设置分享事件回调
                    wmoments.share(sp);
                } else {
                    // When the client check fails nothing is shared and the screen stays open.
                    ToastUtil.getInstance(ShareVideoActivity.this).showToast(getResources().getString(R.string.personal_info_update_toast3));
                }
                break;
            case "2":
                //微信好友
                Platform.ShareParams sp2 = new Platform.ShareParams();
                Platform   wxF = ShareSDK.getPlatform(Wechat.NAME);
                sp2.setShareType(Platform.SHARE_WEBPAGE);
                sp2.setTitle(bean.getShare().getShare_title());
                sp2.setText(bean.getShare().getShare_content());
                sp2.setImageUrl(bean.getShare().getShare_pic());
                sp2.setUrl(bean.getShare().getShare_url());
                if (wxF.isClientValid()) {
                    wxF.setPlatformActionListener(paListener); // 设置分享事件回调
                    wxF.share(sp2);
                } else {
                    ToastUtil.getInstance(ShareVideoActivity.this).showToast(getResources().getString(R.string.personal_info_update_toast3));
                }

                break;
            case "3":
                //QQ
                Platform.ShareParams sp3 = new Platform.ShareParams();
                // QQ takes the link through setTitleUrl, and no share type is set for it.
                Platform   tencent = ShareSDK.getPlatform(QQ.NAME);
                sp3.setTitle(bean.getShare().getShare_title());       //标题
                sp3.setTitleUrl(bean.getShare().getShare_url());      //标题的超链接
                sp3.setText(bean.getShare().getShare_content());
                sp3.setImageUrl(bean.getShare().getShare_pic());
                if (tencent.isClientValid()) {
                    tencent.setPlatformActionListener(paListener); // 设置分享事件回调
                    tencent.share(sp3);
                } else {
                    ToastUtil.getInstance(ShareVideoActivity.this).showToast(getResources().getString(R.string.personal_info_update_toast4));
                }
                break;
            case "4":
                //QQ空间
                Platform.ShareParams sp4 = new Platform.ShareParams();
                Platform  tencentQzone = ShareSDK.getPlatform(QQ.NAME);
                Platform   qzone = ShareSDK.getPlatform(QZone.NAME);
                sp4.setTitle(bean.getShare().getShare_title());       //标题
                sp4.setTitleUrl(bean.getShare().getShare_url());      //标题的超链接
                sp4.setText(bean.getShare().getShare_content());
                sp4.setImageUrl(bean.getShare().getShare_pic());
                sp4.setSite("小方记录仪");
                sp4.setSiteUrl(bean.getShare().getShare_url());   //网页的URL
                // The QQ client check gates the QZone share; site and site URL are set only for
                // QZone.
                if (tencentQzone.isClientValid()) {
                    qzone.setPlatformActionListener(paListener); // 设置分享事件回调
                    qzone.share(sp4);
                } else {
                    ToastUtil.getInstance(ShareVideoActivity.this).showToast(getResources().getString(R.string.personal_info_update_toast4));
                }
                break;
            case "5":
                //微博
                Platform.ShareParams sinaS = new Platform.ShareParams();
                Platform   sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                // Weibo gets the link inside the text itself, and no client check is made before
                // sharing.
                sinaS.setText(bean.getShare().getShare_content() + bean.getShare().getShare_url());
                if (bean.getShare().getShare_pic().startsWith("https")) {
                    sinaS.setImageUrl(bean.getShare().getShare_pic().replace("https", "http"));
                } else {
                    sinaS.setImageUrl(bean.getShare().getShare_pic());
                }
                sinaWeibo.SSOSetting(false);
                sinaWeibo.setPlatformActionListener(paListener); // 设置分享事件回调
                sinaWeibo.share(sinaS);
                break;
            case "6":
                //抖音
                shareDouYin();
                break;

        }
    }

    /**
     * Makes the clip visible to other apps through a media scanner broadcast, notifies
     * subscribers, then launches the app with the package name below if it is installed. Launch
     * errors are swallowed and the screen finishes in every case, with no local copy or server
     * post of its own.
     */
    private void shareDouYin() {
        //抖音
        Uri uri = Uri.parse("file://" + composePath);
        Intent scanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(uri);
        sendBroadcast(scanIntent);
        EventBus.getDefault().post(new SharePhotoBean());
        EventBus.getDefault().postSticky(new SquareBean(0));
        Debug.e(TAG, "EventBus广播");
        ToastUtil.getInstance(ShareVideoActivity.this).showToast("视频已保存到本地");
        try {
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage("com.ss.android.ugc.aweme");
            // getLaunchIntentForPackage returns null when that package is not installed or has no
            // launcher activity; the user then gets a toast instead.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            } else {
                ToastUtil.getInstance(ShareVideoActivity.this).showToast(getResources().getString(R.string.personal_info_update_toast6));
            }
        } catch (Exception e) {
        }
        finish();
    }

    //保存到本地文件中
    private void copyFile() {
        // Copies urlPath into FileHelper.TRIM_VIDEO_PATH under a timestamp name ending in
        // _xfq.MOV, and skips the copy when urlPath contains trim. Called only after a completed
        // platform share or a post with no share type.
        if (!urlPath.contains("trim")) {
            // The name comes from the current time as year_monthday_hourminutesecond, so two
            // copies within the same second get the same name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MMdd_HHmmss");
            Date curDate = new Date();
            String str = formatter.format(curDate);
            String path = FileHelper.TRIM_VIDEO_PATH + File.separator + str + "_xfq" + ".MOV";
            FileHelper.copyFile(urlPath, path);
        }

    }

    /**
     * Same timestamp scheme as copyFile but with .mp4; SubAsyncTask uses it as the mixer's output
     * path.
     */
    private String getComposePath() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MMdd_HHmmss");
        Date curDate = new Date();
        String str = formatter.format(curDate);
        return FileHelper.TRIM_VIDEO_PATH + File.separator + str + "_xfq" + ".mp4";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the cover picker counts; cancelling keeps the previous
        // cover choice.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            isCallbackBitmap = true;
            // Both caches are bypassed so a new picture written to the same coverPath is shown
            // instead of the cached one.
            Glide.with(this)
                    .load(SetVideoCoverActivity.coverPath)
                    .error(R.drawable.icon_addpic_unfocused)
                    .skipMemoryCache(true)  //跳过内存缓存
                    .diskCacheStrategy(DiskCacheStrategy.NONE)   //禁用磁盘缓存
                    .into(share_square_img);
        }

    }

    /**
     * Makes view the only selected icon; callers set sharetype just before calling.
     */
    private void setOtherFalse(ImageView view) {
        share_friends.setSelected(false);
        share_wechat.setSelected(false);
        share_qq.setSelected(false);
        share_qqspace.setSelected(false);
        share_douyin.setSelected(false);
        share_sina.setSelected(false);

        view.setSelected(true);
    }

    /**
     * Clears every icon, view included, and empties sharetype so no platform is chosen.
     */
    private void setOtherFalses(ImageView view) {
        share_friends.setSelected(false);
        share_wechat.setSelected(false);
        share_qq.setSelected(false);
        share_qqspace.setSelected(false);
        share_sina.setSelected(false);
        share_douyin.setSelected(false);
        view.setSelected(false);
        sharetype = "";
    }

    /**
     * Opens the screen with a clip only, so no mix runs.
     */
    public static void skipStart(Context context, String urlPath) {
        Intent intent = new Intent(context, ShareVideoActivity.class);
        intent.putExtra(URLPATH, urlPath);
        context.startActivity(intent);
    }

    /**
     * Also passes the music extras; initView then mixes the music into the clip after a 2000 ms
     * delay.
     */
    public static void skipStart(Context context, String urlPath, String musicid, String musicName, String musicPath) {
        Intent intent = new Intent(context, ShareVideoActivity.class);
        intent.putExtra(URLPATH, urlPath);
        intent.putExtra(MUSIC_ID, musicid);
        intent.putExtra(MUSIC_NAME, musicName);
        intent.putExtra(MUSIC_PATH, musicPath);
        context.startActivity(intent);
    }


    /**
     * Mixes musicPath into urlPath. onPreExecute and onPostExecute run on the main thread around
     * doInBackground, so isRunning and the watchdog are set before the work starts and cleared
     * after it ends.
     */
    public class SubAsyncTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work so a MusicPathBean arriving meanwhile does not start
            // a second task.
            isRunning = true;
            disDialog();
        }

        @Override
        protected synchronized Boolean doInBackground(Object... objects) {
            AudioAndVideoCompounder compounder;
            // The mix is written to a fresh timestamped .mp4 path. composePath takes that path
            // only when the output file exists afterwards.
            String outPath = getComposePath();

            // When createCompounder returns null, start is skipped and the result is false,
            // leaving composePath unchanged.
            compounder = AudioAndVideoCompounder.createCompounder(urlPath, musicPath, outPath);
            Debug.e(TAG, "urlPath= " + urlPath + "\nmusicPath= " + musicPath + "\ngetComposePath= " + getComposePath());
            if (compounder != null) {
                compounder.start();
            }
            // The result tells onPostExecute whether the mixed output was produced.
            boolean success = compounder != null && new File(outPath).exists();
            if (success) {
                composePath = outPath;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.d("onPostExecute", "=" + aBoolean);
            if (mDialog != null)
                mDialog.dismiss();
            // When the mixed output was produced, an earlier mix is deleted before urlPath is
            // pointed at the new one; the clip this screen was started with is kept. After this,
            // urlPath and composePath both name the mixed output, which is then used by upload,
            // preview and copyFile. This also runs when the 20-second watchdog has already
            // reported failure, because the watchdog does not stop the compounder.
            if (Boolean.TRUE.equals(aBoolean)) {
                if (!urlPath.equals(getIntent().getStringExtra(URLPATH))) SearchLocalFile.deleteFile(urlPath);
                urlPath = composePath;
            }
            // Cleared whatever the result, so a later music pick can start a new mix; cancelling
            // the task stops a watchdog that has not fired yet.
            isRunning = false;
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            // urlPath已经变成composePath
            Debug.e(TAG, "urlPath = composePath = " + urlPath);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }
    }


    /**
     * Reads the duration with a MediaPlayer and returns whole seconds, truncating; for example
     * 12750 ms gives 12. An IOException leaves 0, and the player is released on every path.
     */
    private int getRingDuring(String mUri) {
        int duration = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {

            mediaPlayer.setDataSource(mUri);
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration() / 1000;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return duration;
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer drops a pending watchdog so it cannot touch the closed screen;
        // unregistering matches the registration in onCreate.
        super.onDestroy();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        EventBus.getDefault().unregister(this);
    }
}
