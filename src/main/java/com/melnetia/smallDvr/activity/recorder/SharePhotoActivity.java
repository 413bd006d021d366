/*
 * Lets a signed-in user publish a set of local photos with a caption, visibility flag and tag,
 * then optionally pass the server's share link to one social platform. Publishing runs as a chain.
 * The publish button fetches an upload token if the cached one has expired, and the photos are
 * then uploaded one at a time from the head of photoList. Once all are up, their URLs are joined
 * into imgs and posted with shareStartPhoto, and the returned share fields go to shareLive. The
 * chosen platform is held as a code in sharetype and mirrored by the selected state of the six
 * icons; share_start is disabled while the chain runs and enabled again on its failure paths. Back
 * returns the current photo list to the caller as the activity result.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.ShareAdapter;
import com.melnetia.smallDvr.adapter.SharePhotoAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.RoomBean;
import com.melnetia.smallDvr.bean.SharePhotoBean;
import com.melnetia.smallDvr.bean.SquareBean;
import com.melnetia.smallDvr.bean.ZhiBoTagBean;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.qiniu.QiniuUploadUtil;
import com.melnetia.smallDvr.qiniu.UploadFileHandlerInterface;
import com.melnetia.smallDvr.utils.QiniuLoading;
import com.melnetia.smallDvr.utils.SearchWather;
import com.melnetia.smallDvr.widget.SlipButton;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePhotoActivity extends BaseActivity {

    private static final String TAG = "SharePhotoActivity";
    private EditText share_edit;
    private TextView share_text;
    private RecyclerView share_photo_recycle;
    private SharePhotoAdapter dvrFileAdapter;
    /**
     * Intent extra key for the photo path list; the same key is read in initView and written back
     * in skipCallbackStart, so the caller reads its result under the name it sent.
     */
    public static final String URLPATHLIST = "URL_PATH_LIST";
    /**
     * Working list of local photo paths, shared with the adapter. It is replaced by the adapter's
     * list on each selection change and is consumed in place during upload, since uploadOnePhoto
     * removes each entry once it is sent.
     */
    private ArrayList<String> photoList = new ArrayList<String>();
    /**
     * Quoted CDN URLs of photos already uploaded, in upload order. It is never cleared here, so
     * after a failed upload a retry appends the remaining photos after the ones already sent.
     */
    private ArrayList<String> uploadPhotoList = new ArrayList<String>();
    private SlipButton share_slip ;
    /**
     * Sent as is_public; when true, publishing is allowed even with no platform chosen.
     */
    private boolean isPublic=true;
    private ImageView share_friends,share_wechat,share_qq,share_douyin, share_qqspace, share_sina;
    /**
     * Platform code: "1" moments, "2" WeChat, "3" QQ, "4" QZone, "5" Weibo, "6" Douyin, "" for
     * none; shareLive switches on it.
     */
    private String sharetype="";
    private ShareAdapter adapter;
    private GridView share_gv;
    private TextView share_start;
    private ZhiBoApi mZhiBoApi;
    /**
     * Tag id picked in the ShareAdapter grid, sent as tag_id; stays empty if no tag is picked.
     */
    private String idtype = "";
    private String decr = "";
    private String token;
    /**
     * Token expiry in epoch seconds; it starts at 0, so the first publish always fetches a token
     * and later ones reuse it until that time passes.
     */
    private long expire;
    private QiniuLoading qiniuLoading;
    /**
     * Cleared in initView and set only when a platform share is cancelled.
     */
    public boolean isUploadFile = false;
    /**
     * 1-based index of the photo currently being uploaded, shown in the progress text.
     */
    private int position = 0;
    /**
     * Total number of photos to upload, the second number in the progress text.
     */
    private int howManyPhoto;
    /**
     * Uploaded URL list in JSON array form; once set, a later publish press skips the upload and
     * only repeats shareStartPhoto.
     */
    private String imgs;
    /**
     * First uploaded URL without quotes, sent as the cover image.
     */
    private String image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_photo);
    }

    @Override
    protected void initTitle(TitleViews titleView) {
        titleView.mBaseTitleImageLeft.setVisibility(View.VISIBLE);
        titleView.mBaseTitle.setText(getResources().getString(R.string.share_title));
        titleView.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
    }

    @Override
    protected void initView() {
        share_edit = (EditText) findViewById(R.id.share_edit);
        share_text = (TextView) findViewById(R.id.share_text);
        share_photo_recycle = (RecyclerView) findViewById(R.id.share_photo_recycle);
        share_slip = (SlipButton) findViewById(R.id.share_slip);
        share_friends = (ImageView) findViewById(R.id.share_friends);
        share_wechat = (ImageView) findViewById(R.id.share_wechat);
        share_qq = (ImageView) findViewById(R.id.share_qq);
        share_douyin = (ImageView) findViewById(R.id.share_douyin);
        share_qqspace = (ImageView) findViewById(R.id.share_qqspace);
        share_sina = (ImageView) findViewById(R.id.share_sina);
        share_start = (TextView) findViewById(R.id.share_start);
        share_gv = (GridView) findViewById(R.id.share_gv);
        // Douyin ("6") is the default target, so its icon starts selected to match the code.
        sharetype = "6";
        share_douyin.setSelected(true);
        share_slip.setCheck(isPublic);
        // The caller must pass the path list under URLPATHLIST; its size seeds the progress total
        // before the adapter reports any change.
        photoList = getIntent().getStringArrayListExtra(URLPATHLIST);
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        howManyPhoto = photoList.size();

        // Starts the tag request; the tag grid fills in asynchronously when it answers.
        getZhiBoTag();
        isUploadFile = false;
    }

    @Override
    protected void initViewListener() {
        share_friends.setOnClickListener(this);
        share_wechat.setOnClickListener(this);
        share_qq.setOnClickListener(this);
        share_douyin.setOnClickListener(this);
        share_qqspace.setOnClickListener(this);
        share_sina.setOnClickListener(this);
        share_start.setOnClickListener(this);
        share_edit.addTextChangedListener(new SearchWather(share_edit, 30, this, share_text));

        // Keeps isPublic in step with the slip switch, which initView set to true.
        share_slip.mSetOnChangedListener(CheckState -> isPublic = CheckState);

        // The adapter is given photoList itself, shown in a 4-column grid.
        dvrFileAdapter = new SharePhotoAdapter(this, photoList);
        GridLayoutManager girdManager = new GridLayoutManager(this, 4);
        share_photo_recycle.setLayoutManager(girdManager);
        share_photo_recycle.setAdapter(dvrFileAdapter);

        qiniuLoading = new QiniuLoading(this);

        // The adapter reports its current list after each change; the field then points at that
        // list, so uploads and the back result both use it.
        dvrFileAdapter.getSelectNumber(new SharePhotoAdapter.ClickNumber() {
            @Override
            public void getNumber(ArrayList<String> num) {
                // The minus one matches a list whose last entry is the add tile, which uploadPhoto
                // removes before sending; two photos plus the tile give 2.
                howManyPhoto = num.size()-1;
                photoList = num;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_title_left_container: //返回
                finish();
                break;

            // Each platform icon toggles: tapping an unselected one stores its code and makes it
            // the only selected icon, while tapping the selected one clears every icon and sets
            // sharetype to empty.
            case R.id.share_friends: //朋友圈
                if(!share_friends.isSelected()){
                    sharetype = "1";
                    setOtherFalse(share_friends);
                }else{
                    setOtherFalses(share_friends);
                }
                break;
            case R.id.share_wechat: //微信
                if(!share_wechat.isSelected()){
                    sharetype = "2";
                    setOtherFalse(share_wechat);
                }else{
                    setOtherFalses(share_wechat);
                }
                break;
            case R.id.share_qq: //QQ
                if(!share_qq.isSelected()){
                    sharetype = "3";
                    setOtherFalse(share_qq);
                }else{
                    setOtherFalses(share_qq);
                }
                break;
            case R.id.share_douyin: //抖音
                if(!share_douyin.isSelected()){
                    sharetype = "6";
                    setOtherFalse(share_douyin);
                }else{
                    setOtherFalses(share_douyin);
                }
                break;
            case R.id.share_qqspace: //QQ空间
                if(!share_qqspace.isSelected()){
                    sharetype = "4";
                    setOtherFalse(share_qqspace);
                }else{
                    setOtherFalses(share_qqspace);
                }
                break;
            case R.id.share_sina: //新浪
                if(!share_sina.isSelected()){
                    sharetype = "5";
                    setOtherFalse(share_sina);
                }else{
                    setOtherFalses(share_sina);
                }
                break;

            case R.id.share_start: //发布
                // Publishing needs a login; without one the login screen opens instead.
                if(LoginUtils.hasLoginInfo()) {
                    // The caption is captured when publish is pressed, not as it is typed.
                    decr = share_edit.getText().toString();
                    // Proceeds when the post is public or a platform is picked; a private post
                    // with no platform is refused with a toast asking for a share method.
                    if(isPublic || !("".equals(sharetype))){
                        // Disabled to block repeat presses while the asynchronous chain runs; the
                        // failure branches below enable it again.
                        share_start.setEnabled(false);
                        // imgs is set only after a full upload, so a retry after a failed post
                        // reuses the uploaded URLs instead of uploading again.
                        if(imgs != null){
                            shareStartPhoto();
                        }else {
                            getQiniuData();
                        }
                    }else{
                        ToastUtil.getInstance(SharePhotoActivity.this).showToast("请选择分享方式");
                    }
                }else {
                    LoginUtils.jumpToLogin(this);
                }
                break;
        }
    }


    /**
     * Fetches the tag list with no parameters and fills the tag grid, whose listener writes the
     * chosen tag's id into idtype. On failure only a network toast is shown and the grid gets no
     * adapter.
     */
    private void getZhiBoTag() {
        HashMap<String, String> params = new HashMap<String, String>();
        mZhiBoApi.getZhiboTag(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {

            @Override
            public void onSuccess(XfDvrHttpBean response) {
                final ArrayList<ZhiBoTagBean> tag = ZhiBoTagBean.getTag(response.getJsonStr());
                adapter = new ShareAdapter(SharePhotoActivity.this, tag);
                share_gv.setAdapter(adapter);
                adapter.setListener(new ShareAdapter.setIdListener() {
                    @Override
                    public void setid(String idtypes) {
                        idtype = idtypes;


                    }
                });
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
                ToastUtil.getInstance(SharePhotoActivity.this).showToast("请检查当前网络连接");
            }
        });
    }


    private void getQiniuData() {
        // Reuses the cached token while now, in epoch seconds, has not passed expire; otherwise
        // fetches a new one and uploads only after it arrives. With expire 1000 and a clock of
        // 999000 ms, 999 > 1000 is false and the cached token is used.
        if (System.currentTimeMillis() / 1000 > expire) {
            HashMap<String, String> params = new HashMap<String, String>();
            mZhiBoApi.getQiniuToken(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
                @Override
                public void onSuccess(XfDvrHttpBean response) {
                    try {
                        JSONHelpUtil json = new JSONHelpUtil(
                                new JSONObject(response.getJsonStr()));
                        // Only status "1" counts as success; anything else, or unparsable JSON,
                        // re-enables publish and shows a failure toast.
                        if (json.getString("status").equals("1")) {
                            JSONHelpUtil data = new JSONHelpUtil(
                                    json.getJSONObject("data"));
                            token = data.getString("qiniu_token");
                            // Stored before uploading, so the next publish within the window skips
                            // this request.
                            expire = data.getInt("expire");
                            uploadPhoto(photoList);
                        } else {
                            share_start.setEnabled(true);
                            ToastUtil.getInstance(SharePhotoActivity.this).showToast("发布失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        share_start.setEnabled(true);
                        ToastUtil.getInstance(SharePhotoActivity.this).showToast("发布失败");
                    }
                }

                @Override
                public void onFail(XfDvrHttpBean response) {
                    share_start.setEnabled(true);
                    ToastUtil.getInstance(SharePhotoActivity.this).showToast("请检查当前网络连接");
                }
            });
        } else {
            uploadPhoto(photoList);
        }
    }

    /**
     * Uploads the head of the list under the cached token, then recurses from the completion
     * callback, so photos go up one at a time in list order. The parameter is the field's own list
     * when reached through uploadPhoto, so the field empties as photos succeed.
     */
    private void uploadOnePhoto(final ArrayList<String> photoList) {
        QiniuUploadUtil.getInstance().uploadFile(photoList.get(0), token, "photo",
                new UploadFileHandlerInterface() {

                    @Override
                    public void onUploadComplete(boolean uploadResult, String key, String zone) {
                        if (uploadResult) {
                            // On success the photo is dropped from the list and its key becomes a
                            // quoted URL, so the list's toString later reads as a JSON array.
                            position++;
                            photoList.remove(0);
                            String s = "\"http://video.cdn.example/" + key + "\"";
                            uploadPhotoList.add(s);
                            if (photoList.size() == 0) {
                                // ArrayList.toString wraps the entries in brackets joined by ", ",
                                // so keys a and b give ["<cdn>/a", "<cdn>/b"] with the quotes
                                // kept.
                                imgs = uploadPhotoList.toString();
                                // The first URL, with its quotes stripped, becomes the cover
                                // image.
                                image = uploadPhotoList.get(0).replace("\"", "");
                                Debug.e(TAG, imgs);
                                shareStartPhoto();
                            } else {
                                uploadOnePhoto(photoList);
                            }
                        } else {
                            // On failure the chain stops with the failed photo still at the head
                            // of the list, so a retry starts from it.
                            if (qiniuLoading != null) {
                                qiniuLoading.dismiss();
                                share_start.setEnabled(true);
                                ToastUtil.getInstance(SharePhotoActivity.this).showToast("请检查网络状态");
                            }
                        }
                    }

                    @Override
                    public void onProgressHandle(String key, double percent) {
                        // Shows which photo is on its way; with position 2 and howManyPhoto 3 it
                        // reads "( 2/3 )".
                        qiniuLoading.mSetText("( " + position + "/" + howManyPhoto + " )");
                    }
                });
    }

    private void uploadPhoto(final ArrayList<String> photoList) {
        // Resets the counter and shows the progress dialog before the first upload starts.
        position = 1;
        qiniuLoading.show();
        // Below 9 photos the list ends in the add tile ("PHOTO", see SharePhotoAdapter), which is
        // not uploaded. A retry after a failed upload finds it already gone.
        photoList.remove(SharePhotoAdapter.ADD_PHOTO);
        // With no photo left the dialog closes and publish is enabled again without any request.
        if (photoList.isEmpty()) {
            qiniuLoading.dismiss();
            share_start.setEnabled(true);
            return;
        }

        uploadOnePhoto(photoList);
    }

    /**
     * Posts the caption, URL list, cover, visibility and tag as a photo post with live_type "2"
     * and empty video fields. Status "1" turns the returned share fields into a RoomBean for
     * shareLive, which closes the progress dialog; other outcomes close it here and re-enable
     * publish.
     */
    private void shareStartPhoto() {
        String userid = BaseApplication.getInstance().getLoginInfo().getUserId();
        Map<String, String> request = new HashMap<>();
        request.put("userid", userid);
        request.put("title", decr);
        request.put("live_type", "2");
        request.put("video_url", "");
        request.put("imgs", imgs);
        request.put("is_public", isPublic ? "1" : "0");
        request.put("image", image);
        request.put("length", "");
        request.put("tag_id", idtype);


        Debug.i(TAG, "userid= " + userid
                + ",title= " + decr + ",live_type= " + 2 + ",video_url=  "
                + ",imgs= " + imgs + ",length= " + "." );

        mZhiBoApi.getShareData(request).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                try {
                    JSONHelpUtil json = new JSONHelpUtil(new JSONObject(response.getJsonStr()));
                    if (json.getString("status").equals("1")) {
                        //分享数据解析
                        RoomBean.ShareZhiboBean dataBean = new RoomBean.ShareZhiboBean();
                        JSONHelpUtil data = new JSONHelpUtil(json.getJSONObject("data"));

                        dataBean.setShare_title(data.getString("share_title"));
                        dataBean.setShare_content(data.getString("share_content"));
                        dataBean.setShare_pic(data.getString("share_pic"));
                        dataBean.setShare_url(data.getString("share_url"));
                        RoomBean roomBean = new RoomBean();
                        roomBean.setShare(dataBean);

                        shareLive(roomBean);

                        // Re-enabled after shareLive returns; imgs stays set, so pressing publish
                        // again posts the same photos without uploading them.
                        share_start.setEnabled(true);

                    } else {
                        qiniuLoading.dismiss();
                        share_start.setEnabled(true);
                        ToastUtil.getInstance(SharePhotoActivity.this).showToast("发布失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    qiniuLoading.dismiss();
                    share_start.setEnabled(true);
                    ToastUtil.getInstance(SharePhotoActivity.this).showToast("发布失败");
                }
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
                qiniuLoading.dismiss();
                share_start.setEnabled(true);
                ToastUtil.getInstance(SharePhotoActivity.this).showToast("请检查当前网络连接情况");

            }
        });
    }


    /**
     * Receives the results of the platform share calls made in shareLive. Toasts appear only when
     * LoginUtils.getPlatformName maps the platform name to a non-null label, and the finishing
     * steps run through runOnUiThread so they reach the main thread whichever thread calls back.
     */
    private PlatformActionListener sharepaListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // An error only logs and shows a toast, leaving the screen open for another try.
            throwable.printStackTrace();
            if (LoginUtils.getPlatformName(platform.getName())!= null) {
                ToastUtil.getInstance(SharePhotoActivity.this).showToast(LoginUtils.getPlatformName(platform.getName())+"分享失败,请检查网络状态");
            }
        }

        @Override
        public void onComplete(Platform platform, int action, final HashMap<String, Object> result) {
            if (LoginUtils.getPlatformName(platform.getName()) != null){
                ToastUtil.getInstance(SharePhotoActivity.this).showToast(LoginUtils.getPlatformName(platform.getName()) + "分享成功");
                // A successful share posts a SharePhotoBean and a sticky SquareBean(0) on
                // EventBus, then closes the screen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SharePhotoBean());
                        EventBus.getDefault().postSticky(new SquareBean(0));
                        Debug.e(TAG, "EventBus广播");
                        finish();
                    }
                });
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (LoginUtils.getPlatformName(platform.getName())!= null) {
                ToastUtil.getInstance(SharePhotoActivity.this).showToast(getString(R.string.share_cancel)+LoginUtils.getPlatformName(platform.getName())+"分享");
                isUploadFile = true;
                // A cancel posts the same events and closes the screen only for public posts; for
                // a private post the screen stays open.
                if (isPublic) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new SharePhotoBean());
                            EventBus.getDefault().postSticky(new SquareBean(0));
                            Debug.e(TAG, "EventBus广播");
                            finish();
                        }
                    });
                }
            }
        }
    };

    /**
     * Closes the progress dialog and sends the server's share fields to the platform coded in
     * sharetype. An empty code, reachable only for public posts because of the check in onClick,
     * just posts the events and finishes.
     */
    public void shareLive(final RoomBean bean) {
        qiniuLoading.dismiss();
        if ("".equals(sharetype)){
            // finish only schedules the close, so the event posts after it still run.
            finish();
            EventBus.getDefault().post(new SharePhotoBean());
            EventBus.getDefault().postSticky(new SquareBean(0));
            Debug.e(TAG, "EventBus广播");
        }else {
            switch (sharetype) {

                case "1":
                    Platform.ShareParams sp = new Platform.ShareParams();
                    Platform pfCicle = ShareSDK.getPlatform(WechatMoments.NAME); //微信朋友圈
                    // Moments sharing checks isClientValid on the Wechat platform but shares
                    // through the WechatMoments platform.
                    Platform pf = ShareSDK.getPlatform(Wechat.NAME);
                    sp.setShareType(4);
                    sp.setTitle(bean.getShare().getShare_title());
                    sp.setText(bean.getShare().getShare_content());
                    sp.setImageUrl(bean.getShare().getShare_pic());
                    sp.setUrl(bean.getShare().getShare_url());
                    if(pf.isClientValid()){
                        pfCicle.setPlatformActionListener(sharepaListener); // 设置分享事件回调
                        // 执行图文分享
                        pfCicle.share(sp);
                    }else{
                        ToastUtil.getInstance(this).showToast(getResources().getString(R.string.personal_info_update_toast3));
                    }
                    break;
                case "2":
                    Platform.ShareParams wechat = new Platform.ShareParams();
                    Platform plat = ShareSDK.getPlatform(Wechat.NAME); // 微信
                    wechat.setShareType(4);
                    wechat.setTitle(bean.getShare().getShare_title());
                    wechat.setText(bean.getShare().getShare_content());
                    wechat.setImageUrl(bean.getShare().getShare_pic());
                    wechat.setUrl(bean.getShare().getShare_url());
                    if (plat.isClientValid()) {
                        plat.setPlatformActionListener(sharepaListener); // 设置分享事件回调
                        // 执行图文分享
                        plat.share(wechat);
                    } else {
                        ToastUtil.getInstance(this).showToast(getResources().getString(R.string.personal_info_update_toast3));
                    }
                    break;
                case "3":
                    Platform.ShareParams params = new Platform.ShareParams();
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    params.setTitle(bean.getShare().getShare_title());
                    // QQ takes the share link as the title URL.
                    params.setTitleUrl(bean.getShare().getShare_url());
                    params.setText(bean.getShare().getShare_content());
                    params.setImageUrl(bean.getShare().getShare_pic());
                    if (qq.isClientValid()) {
                        qq.setPlatformActionListener(sharepaListener);
                        qq.share(params);
                    } else {
                        ToastUtil.getInstance(this).showToast(getResources().getString(R.string.personal_info_update_toast4));
                    }
                    break;
                case "4":
                    Platform.ShareParams qzone = new Platform.ShareParams();
                    // QZone is gated by the QQ client check, then shared through the QZone
                    // platform with the share link also given as site URL.
                    Platform qq1 = ShareSDK.getPlatform(QQ.NAME);
                    Platform qzones = ShareSDK.getPlatform(QZone.NAME);
                    qzone.setTitle(bean.getShare().getShare_title());
                    qzone.setTitleUrl(bean.getShare().getShare_url());
                    qzone.setText(bean.getShare().getShare_content());
                    qzone.setImageUrl(bean.getShare().getShare_pic());
                    qzone.setSite("小方记录仪");
                    qzone.setSiteUrl(bean.getShare().getShare_url());
                    if (qq1.isClientValid()) {
                        qzones.setPlatformActionListener(sharepaListener); // 设置分享事件回调
                        qzones.share(qzone);
                    } else {
                        ToastUtil.getInstance(this).showToast(getResources().getString(R.string.personal_info_update_toast4));
                    }
                    break;
                case "5":

                    Platform.ShareParams sp1 = new Platform.ShareParams();
                    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    // Weibo gets no client check; the link is appended to the text and no URL
                    // field is set.
                    sp1.setText(bean.getShare().getShare_content()+bean.getShare().getShare_url());
                    // An image URL starting with https has "https" replaced by "http" before
                    // sharing.
                    if(bean.getShare().getShare_pic().startsWith("https")){
                        sp1.setImageUrl(bean.getShare().getShare_pic().replace("https","http"));
                    }else{
                        sp1.setImageUrl(bean.getShare().getShare_pic());
                    }
                    weibo.SSOSetting(false);//设置false表示使用SSO授权方式
                    weibo.setPlatformActionListener(sharepaListener); // 设置分享事件回调
                    // 执行图文分享
                    weibo.share(sp1);
                    break;
                case "6":
                    // Douyin gets no share call: a media scan broadcast for
                    // FileHelper.SMALLDVR_PATH is sent, the events are posted and the screen
                    // finishes, after which the app with the given package is launched if present;
                    // any exception from the launch is dropped.
                    Uri uri = Uri.parse("file://"+FileHelper.SMALLDVR_PATH);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    ToastUtil.getInstance(this).showToast("图片已保存到本地");
                    EventBus.getDefault().post(new SharePhotoBean());
                    EventBus.getDefault().postSticky(new SquareBean(0));
                    Debug.e(TAG, "EventBus广播");
                    finish();
                    try {
                        Intent startIntent = getPackageManager().getLaunchIntentForPackage("com.ss.android.ugc.aweme");
                        if (startIntent != null) {
                            // Starts the app in its own task, since it is launched from outside
                            // it.
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(startIntent);
                        }else {
                            ToastUtil.getInstance(this).showToast(getResources().getString(R.string.personal_info_update_toast6));
                        }
                    }catch (Exception e){
                    }
                    break;
            }
        }
    }


    //设置非当前控件为false
    private void setOtherFalse(ImageView twechat) {
        // Clears all six icons, then selects the given one, so exactly one ends up selected.
        share_friends.setSelected(false);
        share_wechat.setSelected(false);
        share_qq.setSelected(false);
        share_qqspace.setSelected(false);
        share_sina.setSelected(false);
        share_douyin.setSelected(false);
        twechat.setSelected(true);
    }

    private void setOtherFalses(ImageView twechat) {
        // Clears all six icons and the platform code; the argument is one of the six, so its final
        // call repeats a clear.
        share_friends.setSelected(false);
        share_wechat.setSelected(false);
        share_qq.setSelected(false);
        share_qqspace.setSelected(false);
        share_douyin.setSelected(false);
        share_sina.setSelected(false);
        twechat.setSelected(false);
        sharetype = "";
    }


    //返回
    @Override
    public void onBackPressed() {
        // Back skips the default handler and returns the current photo list as the result; if an
        // upload ran, that list no longer holds the photos already sent.
        if (dvrFileAdapter != null) {
            skipCallbackStart(photoList);
        }
    }

    public void skipCallbackStart(ArrayList<String> list) {
        // Sends the list back with RESULT_OK under the same key it arrived with, then finishes.
        Intent intent = new Intent(this, LocalFileManageActivity.class);
        intent.putStringArrayListExtra(URLPATHLIST, list);
        this.setResult(RESULT_OK, intent);
        finish();
    }
}
