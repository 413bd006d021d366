/*
 * A vertical LinearLayout that inflates a row of five image buttons and, on a tap, builds ShareSDK
 * share parameters from the current title, text, link and image fields and sends them to the
 * matching platform. setShareData may replace those fields at any time, and each click reads them
 * fresh. The SDK reports completion, error or cancel through paListener, which posts a Message
 * carrying the outcome code and platform name to SettingHandler. The handler then shows a toast
 * and forwards a boolean to the ShareResult set by setShareResult. The two Wechat-family and two
 * QQ-family buttons first check that the related client is valid, while the Weibo button shares
 * without that check.
 */
package com.melnetia.smallDvr.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;

public class ShareFromLayout extends LinearLayout {
    private Context context;
    private ImageView weChatImg, friendsImg, microBlogImg, qqImg, qZoneImg;

    /**
     * Passed unchanged to setShareType by both Wechat buttons; the other three platforms never set
     * a share type.
     */
    private int shareType = 4;

    private String shareTitle = "小方记录仪";//分享标题

    private String shareText = "安全无极限,驾驶心体验";//分享文字

    /**
     * Both links start with the same default and setShareData overwrites them together; shareLink
     * feeds Weibo, QQ and QZone, while shareWeChatLink feeds the two Wechat buttons.
     */
    private String shareLink = "https://www.share-site.example/home/reg/index?fid=";//分享链接

    private String shareWeChatLink = "https://www.share-site.example/home/reg/index?fid=";//分享链接

    private String shareImageUrl = "https://src.share-site.example/share/Upload/image/me_share_icon.png";//分享图片

    /**
     * When non-null, every button sends this bitmap as image data and ignores shareImageUrl; it is
     * public, so callers may also set it directly.
     */
    public Bitmap imageBitmap = null;

    /**
     * Only the QZone button uses this, as the site name.
     */
    public String appString = "小方记录仪";//分享来源名称

    /**
     * Outcome codes carried in Message.arg1 from paListener to SettingHandler; they only need to
     * be distinct.
     */
    private static final int SHARE_SUCCESS = 0;//分享成功
    private static final int SHARE_FAIL = 1;//分享失败
    private static final int SHARE_CANCEL = 2;//分享取消
    private SettingHandler mSettingHandler;

    public interface ShareResult {
        //分享结果 true-成功 false-失败
        void shareSuccess(boolean isSuccess);
    }

    private ShareResult shareResult;

    /**
     * Each callback does no UI work itself; it packs the outcome and the platform name into a
     * Message and posts it to mSettingHandler, so the toast and the ShareResult call run on the
     * handler's thread.
     */
    private PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            if (mSettingHandler != null) {
                Message message = mSettingHandler.obtainMessage();
                message.arg1 = SHARE_SUCCESS;
                message.obj = platform.getName();
                mSettingHandler.sendMessage(message);
            }
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            if (mSettingHandler != null) {
                Message message = mSettingHandler.obtainMessage();
                message.arg1 = SHARE_FAIL;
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

    //分享结果回调处理
    private class SettingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj holds the SDK platform name, and LoginUtils.getPlatformName maps it to a
            // display name; when that returns null, no toast appears and shareResult is not called
            // at all. Failure and cancel both report false, so a listener cannot tell them apart.
            switch (msg.arg1) {
                case SHARE_SUCCESS: {
                    if (LoginUtils.getPlatformName(String.valueOf(msg.obj)) != null) {
                        ToastUtil.getInstance(context).showToast(LoginUtils.getPlatformName(String.valueOf(msg.obj)) + "分享成功");
                        if (shareResult != null) {
                            shareResult.shareSuccess(true);
                        }
                    }
                    break;
                }
                case SHARE_FAIL: {
                    if (LoginUtils.getPlatformName(String.valueOf(msg.obj)) != null) {
                        ToastUtil.getInstance(context).showToast(LoginUtils.getPlatformName(String.valueOf(msg.obj)) + "分享失败,请检查网络状态");
                        if (shareResult != null) {
                            shareResult.shareSuccess(false);
                        }
                    }
                    break;
                }
                case SHARE_CANCEL: {
                    if (LoginUtils.getPlatformName(String.valueOf(msg.obj)) != null) {
                        // The cancel toast puts the share_cancel string before the display name,
                        // while the other two cases append a fixed suffix.
                        ToastUtil.getInstance(context).showToast(context.getString(R.string.share_cancel) + LoginUtils.getPlatformName(String.valueOf(msg.obj)) + "分享");
                        if (shareResult != null) {
                            shareResult.shareSuccess(false);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public ShareFromLayout(Context context) {
        super(context);
        init(context);
    }

    public ShareFromLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShareFromLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor. Views must be found before initEvent attaches listeners, and
     * the handler is created here with no Looper argument, so it posts to the constructing
     * thread's Looper.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        // Inflated without a parent, so the XML root's layout params are not applied and addView
        // below gives it this LinearLayout's defaults.
        View convertView = LayoutInflater.from(context).inflate(R.layout.view_share_from_layout, null);
        initView(convertView);
        initData();
        initEvent();

        this.addView(convertView);
    }

    private void initView(View view) {
        weChatImg = (ImageView) view.findViewById(R.id.weChatImg);
        friendsImg = (ImageView) view.findViewById(R.id.friendsImg);
        microBlogImg = (ImageView) view.findViewById(R.id.microBlogImg);
        qqImg = (ImageView) view.findViewById(R.id.qqImg);
        qZoneImg = (ImageView) view.findViewById(R.id.qZoneImg);
    }

    private void initData() {
        mSettingHandler = new SettingHandler();
    }

    /**
     * Null or empty strings keep the previous value, e.g. setShareData("", "hi", null, null, null)
     * changes only the text. The bitmap is always replaced, so passing null clears an earlier
     * bitmap and the buttons fall back to shareImageUrl.
     */
    public void setShareData(String title, String text, String link, String imageLink, Bitmap bitmap) {
        if (!TextUtils.isEmpty(title))
            shareTitle = title;
        if (!TextUtils.isEmpty(text))
            shareText = text;
        if (!TextUtils.isEmpty(link)) {
            shareLink = link;
            shareWeChatLink = link;
        }
        if (!TextUtils.isEmpty(imageLink))
            shareImageUrl = imageLink;
        imageBitmap = bitmap;
    }

    private void initEvent() {
        weChatImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                // The client check and the share use the same Wechat platform; when the client is
                // not valid, a toast is shown and no listener fires.
                Platform platform = ShareSDK.getPlatform(Wechat.NAME);
                sp.setShareType(shareType);
                sp.setTitle(shareTitle);
                sp.setText(shareText);
                if (null != imageBitmap) {
                    sp.setImageData(imageBitmap);
                } else {
                    sp.setImageUrl(shareImageUrl);
                }
                sp.setUrl(shareWeChatLink);
                if (platform.isClientValid()) {
                    platform.setPlatformActionListener(paListener);
                    platform.share(sp);
                } else {
                    ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.personal_info_update_toast3));
                }
            }
        });

        friendsImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
                // Moments is shared through its own platform, but client validity is checked on
                // the Wechat platform.
                Platform weChatPlatform = ShareSDK.getPlatform(Wechat.NAME);
                sp.setShareType(shareType);
                sp.setTitle(shareTitle);
                sp.setText(shareText);
                if (null != imageBitmap) {
                    sp.setImageData(imageBitmap);
                } else {
                    sp.setImageUrl(shareImageUrl);
                }
                sp.setUrl(shareWeChatLink);
                if (weChatPlatform.isClientValid()) {
                    platform.setPlatformActionListener(paListener);
                    platform.share(sp);
                } else {
                    ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.personal_info_update_toast3));
                }
            }
        });

        microBlogImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
                // Weibo gets no title or url field, so the link is appended straight onto the text
                // with no separator.
                sp.setText(shareText + shareLink);
                if (null != imageBitmap) {
                    sp.setImageData(imageBitmap);
                } else if (shareImageUrl.startsWith("https")) {
                    sp.setImageUrl(shareImageUrl.replace("https", "http"));
                } else {
                    sp.setImageUrl(shareImageUrl);
                }

                // With no client check on this button, every tap calls share.
                platform.SSOSetting(false);
                platform.setPlatformActionListener(paListener);
                platform.share(sp);
            }
        });

        qqImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform platform = ShareSDK.getPlatform(QQ.NAME);
                sp.setTitle(shareTitle);
                sp.setTitleUrl(shareLink); // 标题的超链接
                sp.setText(shareText);
                if (null != imageBitmap) {
                    sp.setImageData(imageBitmap);
                } else {
                    sp.setImageUrl(shareImageUrl);
                }
                // An invalid QQ client shows a different toast string than the Wechat buttons do.
                if (platform.isClientValid()) {
                    platform.setPlatformActionListener(paListener);
                    platform.share(sp);
                } else {
                    ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.personal_info_update_toast4));
                }
            }
        });

        qZoneImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Platform.ShareParams sp = new Platform.ShareParams();
                Platform platform = ShareSDK.getPlatform(QZone.NAME);
                // QZone is shared through its own platform, but client validity is checked on the
                // QQ platform; the page link is sent both as the title URL and as the site URL.
                Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                sp.setTitle(shareTitle);
                sp.setTitleUrl(shareLink); // 标题的超链接
                sp.setText(shareText);
                if (null != imageBitmap) {
                    sp.setImageData(imageBitmap);
                } else {
                    sp.setImageUrl(shareImageUrl);
                }
                sp.setSite(appString);
                sp.setSiteUrl(shareLink);
                if (qqPlatform.isClientValid()) {
                    platform.setPlatformActionListener(paListener);
                    platform.share(sp);
                } else {
                    ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.personal_info_update_toast4));
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; with null, SettingHandler still shows its toasts but skips
     * the callback.
     */
    public void setShareResult(ShareResult shareResult) {
        this.shareResult = shareResult;
    }
}
