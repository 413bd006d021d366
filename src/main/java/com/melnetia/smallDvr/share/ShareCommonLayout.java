/*
 * A LinearLayout that inflates a row of share buttons and, on each click, sends the stored title,
 * text, link and image to one ShareSDK platform. setShareData replaces the defaults only with
 * non-empty values. Each click first asks MobLinkUtils for a mob id for roomid, then builds
 * Platform.ShareParams with that id appended to the link and calls share. Platform outcomes arrive
 * in paListener, which posts a message to SettingHandler; the handler shows a toast and reports to
 * the optional ShareResult. setShareData and setShareResult must therefore be called before the
 * user taps a button for their values to take effect.
 */
package com.melnetia.smallDvr.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.MobLinkUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;

public class ShareCommonLayout extends LinearLayout {

    private LinearLayout weChatLL;
    private LinearLayout friendsLL;
    private LinearLayout microBlogLL;
    private LinearLayout qqLL;
    private LinearLayout qZoneLL;
    private SettingHandler mSettingHandler;
    private Context context;

    /**
     * Outcome codes carried in Message.arg1 from paListener to SettingHandler.
     */
    private static final int SHARE_SUCCESS = 0;
    private static final int SHARE_FAIL = 1;
    private static final int SHARE_CANCEL = 2;

    /**
     * Handed to MobLinkUtils on every click; it stays null unless setShareData receives a
     * non-empty value.
     */
    private String roomid;
    private String shareTitle = "小方记录仪";
    private String shareText = "安全无极限,驾驶心体验";
    /**
     * Each share appends '&mobid=' plus the id to this link (QZone adds it only to the site URL),
     * so a replacement link should already contain a query string.
     */
    private String shareLink = "https://www.share-site.example/home/reg/index?fid=";
    /**
     * Read only by the two WeChat buttons; setShareData always sets it to the same value as
     * shareLink.
     */
    private String shareWeChatLink = "https://www.share-site.example/home/reg/index?fid=";
    private String shareImageUrl = "https://src.share-site.example/share-site/Upload/image/me_share_icon.png";
    /**
     * Only the two WeChat buttons set a share type; the other platforms get none.
     */
    private int shareType = Platform.SHARE_WEBPAGE;

    /**
     * When non-null, every button shares this bitmap instead of shareImageUrl.
     */
    public Bitmap imageBitmap = null;
    /**
     * Sent as the site name, and only in the QZone share.
     */
    public String appString = "小方记录仪";

    public ShareCommonLayout(Context context) {
        super(context);
        init(context);
    }

    public ShareCommonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareCommonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Views must be looked up before initEvent attaches listeners. Inflating with a null parent
     * and then calling addView makes the inflated root this layout's only child, without the
     * layout attributes of the XML root.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.view_share_common_layout, null);
        initView(view);
        initData();
        initEvent();
        addView(view);
    }

    private void initView(View view) {
        weChatLL = (LinearLayout) view.findViewById(R.id.weChatLL);
        friendsLL = (LinearLayout) view.findViewById(R.id.friendsLL);
        microBlogLL = (LinearLayout) view.findViewById(R.id.microBlogLL);
        qqLL = (LinearLayout) view.findViewById(R.id.qqLL);
        qZoneLL = (LinearLayout) view.findViewById(R.id.qZoneLL);
    }

    private void initData() {
        // Created here so it binds to the looper of the thread building the view; paListener posts
        // to it from the SDK callbacks.
        mSettingHandler = new SettingHandler();
    }

    /**
     * Empty or null strings keep the current values, so a call can change only some fields.
     * imageBitmap is always replaced, so passing null makes the buttons fall back to the image
     * URL. A non-empty shareLink also replaces shareWeChatLink.
     */
    public void setShareData(String shareTitle, String shareText, String shareLink,
                             String shareImageUrl, Bitmap imageBitmap, String roomid) {
        if (!TextUtils.isEmpty(shareTitle)) {
            this.shareTitle = shareTitle;
        }
        if (!TextUtils.isEmpty(shareText)) {
            this.shareText = shareText;
        }
        if (!TextUtils.isEmpty(shareLink)) {
            this.shareLink = shareLink;
            this.shareWeChatLink = shareLink;
        }
        if (!TextUtils.isEmpty(shareImageUrl)) {
            this.shareImageUrl = shareImageUrl;
        }

        this.imageBitmap = imageBitmap;
        if (!TextUtils.isEmpty(roomid)) {
            this.roomid = roomid;
        }

    }


    /**
     * Every button follows the same path: a new MobLinkUtils for the current roomid, with the
     * actual share built inside the getMobid callback. Nothing is sent until a mob id arrives, and
     * the fields are read when that callback runs, not at the click.
     */
    private void initEvent() {
        //微信
        weChatLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobLinkUtils mobLinkUtils = new MobLinkUtils("guangchang", roomid);
                mobLinkUtils.SetMobListener(new MobLinkUtils.SetMobIdListerner() {
                    @Override
                    public void getMobid(String mobid) {
                        Platform.ShareParams sp = new Platform.ShareParams();
                        Platform weChatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                        sp.setShareType(shareType);
                        sp.setTitle(shareTitle);
                        sp.setText(shareText);
                        // A bitmap takes precedence over the image URL, here and in the other four
                        // buttons.
                        if (imageBitmap != null) {
                            sp.setImageData(imageBitmap);
                        } else {
                            sp.setImageUrl(shareImageUrl);
                        }

                        // With the default link the URL ends in 'fid=&mobid=' followed by the id.
                        sp.setUrl(shareWeChatLink + "&mobid=" + mobid);
                        // When isClientValid is false, a toast is shown and nothing is shared.
                        if (weChatPlatform.isClientValid()) {
                            weChatPlatform.setPlatformActionListener(paListener);
                            weChatPlatform.share(sp);
                        } else {
                            ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.personal_info_update_toast3));
                        }
                    }
                });
            }
        });
        //微信朋友圈
        friendsLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobLinkUtils mobLinkUtils = new MobLinkUtils("guangchang", roomid);
                mobLinkUtils.SetMobListener(new MobLinkUtils.SetMobIdListerner() {
                    @Override
                    public void getMobid(String mobid) {
                        Platform.ShareParams sp = new Platform.ShareParams();
                        Platform weChatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                        Platform wechatMoment = ShareSDK.getPlatform(WechatMoments.NAME);
                        sp.setShareType(shareType);
                        sp.setTitle(shareTitle);
                        sp.setText(shareText);
                        if (imageBitmap != null) {
                            sp.setImageData(imageBitmap);
                        } else {
                            sp.setImageUrl(shareImageUrl);
                        }
                        sp.setUrl(shareWeChatLink + "&mobid=" + mobid);
                        // Validity is checked on the Wechat platform while the share itself goes
                        // to WechatMoments.
                        if (weChatPlatform.isClientValid()) {
                            wechatMoment.setPlatformActionListener(paListener);
                            wechatMoment.share(sp);
                        } else {
                            ToastUtil.getInstance(context).showToast(context.getResources()
                                    .getString(R.string.personal_info_update_toast3));
                        }
                    }
                });
            }
        });
        //微博
        microBlogLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobLinkUtils mobLinkUtils = new MobLinkUtils("guangchang", roomid);
                mobLinkUtils.SetMobListener(new MobLinkUtils.SetMobIdListerner() {
                    @Override
                    public void getMobid(String mobid) {
                        Platform.ShareParams sp = new Platform.ShareParams();
                        Platform xinlangPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);

                        // This platform gets no title or URL field; the link and its mob id are
                        // appended straight after the text, with no separator.
                        sp.setText(shareText + shareLink + "&mobid=" + mobid);
                        if (imageBitmap != null) {
                            sp.setImageData(imageBitmap);
                        } else {
                            // A URL starting with https is sent as http. replace changes every
                            // occurrence of 'https' in the string, not only the scheme.
                            if (shareImageUrl.startsWith("https")) {
                                sp.setImageUrl(shareImageUrl.replace("https", "http"));
                            } else {
                                sp.setImageUrl(shareImageUrl);
                            }
                        }
                        xinlangPlatform.SSOSetting(false);
                        xinlangPlatform.setPlatformActionListener(paListener);
                        // Unlike the other buttons, no isClientValid check runs before sharing.
                        xinlangPlatform.share(sp);
                    }
                });
            }
        });
        //QQ
        qqLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobLinkUtils mobLinkUtils = new MobLinkUtils("guangchang", roomid);
                mobLinkUtils.SetMobListener(new MobLinkUtils.SetMobIdListerner() {
                    @Override
                    public void getMobid(String mobid) {
                        Platform.ShareParams sp = new Platform.ShareParams();
                        Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);

                        sp.setTitle(shareTitle);
                        // For QQ the link carrying the mob id goes in as the title URL.
                        sp.setTitleUrl(shareLink + "&mobid=" + mobid);
                        Log.d("00000000", "shareLink" + shareLink + "&mobid=" + mobid);
                        sp.setText(shareText);
                        if (imageBitmap != null) {
                            sp.setImageData(imageBitmap);
                        } else {
                            sp.setImageUrl(shareImageUrl);
                        }

                        // The QQ and QZone buttons show a different toast string than the WeChat
                        // buttons when the client check fails.
                        if (qqPlatform.isClientValid()) {
                            qqPlatform.setPlatformActionListener(paListener);
                            qqPlatform.share(sp);
                        } else {
                            ToastUtil.getInstance(context).showToast(context.getResources()
                                    .getString(R.string.personal_info_update_toast4));
                        }
                    }
                });
            }
        });
        //QQ空间
        qZoneLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MobLinkUtils mobLinkUtils = new MobLinkUtils("guangchang", roomid);
                mobLinkUtils.SetMobListener(new MobLinkUtils.SetMobIdListerner() {
                    @Override
                    public void getMobid(String mobid) {
                        Platform.ShareParams sp = new Platform.ShareParams();
                        Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                        Platform QZonePlatform = ShareSDK.getPlatform(QZone.NAME);

                        sp.setTitle(shareTitle);
                        // The title URL here is the plain link; the mob id is appended only to the
                        // site URL below.
                        sp.setTitleUrl(shareLink);
                        sp.setText(shareText);
                        if (imageBitmap != null) {
                            sp.setImageData(imageBitmap);
                        } else {
                            sp.setImageUrl(shareImageUrl);
                        }

                        // 分享此内容的网站名称
                        sp.setSite(appString);
                        sp.setSiteUrl(shareLink + "&mobid=" + mobid);

                        // The QZone share depends on the QQ platform's client check, the same
                        // check the QQ button uses.
                        if (qqPlatform.isClientValid()) {
                            QZonePlatform.setPlatformActionListener(paListener);
                            QZonePlatform.share(sp);
                        } else {
                            ToastUtil.getInstance(context).showToast(context.getResources()
                                    .getString(R.string.personal_info_update_toast4));
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns arg1 codes into toasts and ShareResult calls, using msg.obj as the platform name. If
     * LoginUtils.getPlatformName returns null for that name, neither the toast nor the callback
     * happens.
     */
    private class SettingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case SHARE_SUCCESS: {
                    if (LoginUtils.getPlatformName(String.valueOf(msg.obj)) != null) {
                        ToastUtil.getInstance(context).showToast(LoginUtils.getPlatformName(String.valueOf(msg.obj)) + "分享成功");
                        if (shareResult != null) {
                            // Success reports true. Failure and cancel both report false, so a
                            // ShareResult cannot tell them apart.
                            shareResult.shareSuccess(true);
                        }
                    }
                }
                break;
                case SHARE_FAIL: {
                    if (LoginUtils.getPlatformName(String.valueOf(msg.obj)) != null) {
                        ToastUtil.getInstance(context).showToast(LoginUtils.getPlatformName(String.valueOf(msg.obj)) + "分享失败,请检查网络状态");
                        if (shareResult != null) {
                            shareResult.shareSuccess(false);
                        }
                    }
                }
                break;
                case SHARE_CANCEL: {
                    if (LoginUtils.getPlatformName(String.valueOf(msg.obj)) != null) {
                        ToastUtil.getInstance(context).showToast(context.getString(R.string.share_cancel) + LoginUtils.getPlatformName(String.valueOf(msg.obj)) + "分享");
                        if (shareResult != null) {
                            shareResult.shareSuccess(false);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Optional; while null, outcomes are shown only as toasts.
     */
    private ShareResult shareResult;

    public void setShareResult(ShareResult shareResult) {
        this.shareResult = shareResult;
    }

    public interface ShareResult {
        void shareSuccess(boolean statu);
    }

    /**
     * Shared by all five buttons. Each callback packs its outcome code and the platform name into
     * a Message and posts it, so the toast and the ShareResult call run on the handler's thread
     * rather than the SDK's. The int argument is not used.
     */
    private PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // The stack trace is printed, but only the platform name reaches the handler.
            throwable.printStackTrace();
            if (mSettingHandler != null) {
                Message message = mSettingHandler.obtainMessage();
                message.arg1 = SHARE_FAIL;
                message.obj = platform.getName();
                mSettingHandler.sendMessage(message);
            }
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
            if (mSettingHandler != null) {
                Message message = mSettingHandler.obtainMessage();
                message.arg1 = SHARE_SUCCESS;
                message.obj = platform.getName();
                mSettingHandler.sendMessage(message);
            }
        }

        @Override
        public void onCancel(Platform platform, int i) {
            if (mSettingHandler != null) {
                Message message = mSettingHandler.obtainMessage();
                message.arg1 = SHARE_CANCEL;
                message.obj = platform.getName();
                mSettingHandler.sendMessage(message);
            }
        }
    };
}
