/*
 * A full-screen PopupWindow that hosts a ShareCommonLayout and hands it the title, text, link,
 * image URL and rooid given to the constructor. It closes itself when a share reports any result,
 * when the cancel text is tapped, or when the background is tapped. The constructor sets window
 * behaviour and content first, then finds views, passes data and attaches listeners in that order.
 */
package com.melnetia.smallDvr.share;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetia.smallDvr.R;

public class ZhiBoSharePopWindows extends PopupWindow implements View.OnClickListener {

    private Context context;
    private TextView cancel;
    private ShareCommonLayout shareLayout;
    private String shareTitle;
    private String shareText;
    private String shareLink;
    private String imageUrl;
    private String rooid;

    //通过构造方法，设置要传入的参数
    public ZhiBoSharePopWindows(Context context, String shareTitle, String shareText, String shareLink, String imageUrl, String rooid) {
        this.context = context;
        this.shareTitle = shareTitle;
        this.shareText = shareText;
        this.shareLink = shareLink;
        this.imageUrl = imageUrl;
        this.rooid = rooid;
        //设置基本属性
        setFocusable(true);//获得焦点
        setTouchable(true);//可点击
        setOutsideTouchable(true);//pop外面区域可响应
        //设置内容
        View contentView = View.inflate(context, R.layout.zhi_bo_share_popw_view, null);
        // Content must be set and views found before initData, which calls into shareLayout.
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);//设置宽高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //初始化View
        initView(contentView);
        //初始化Data数据
        initData();
        //初始化事件
        initEvent();
    }

    //初始化View
    private void initView(View view) {
        cancel = (TextView) view.findViewById(R.id.cancel);
        shareLayout = (ShareCommonLayout) view.findViewById(R.id.shareLayout);
        view.findViewById(R.id.ba_ll).setOnClickListener(this);//背景
    }

    //初始化Data数据
    private void initData() {
        // The bitmap argument is passed as null here.
        shareLayout.setShareData(shareTitle, shareText, shareLink, imageUrl,null,rooid);
        shareLayout.setShareResult(new ShareCommonLayout.ShareResult() {
            @Override
            public void shareSuccess(boolean isSuccess) {
                //不管分享成功还是失败，都消掉
                dismiss();
            }
        });
    }

    //初始化事件
    private void initEvent() {
        cancel.setOnClickListener(this);
    }

    //按钮点击事件监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击取消按钮，消失掉
            case R.id.cancel:
                dismiss();
                break;
            //点击背景，消失掉
            case R.id.ba_ll:
                dismiss();
                break;
        }
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(View view) {
        // Gravity.CENTER with zero offsets places the popup in the middle of the window that holds
        // view; view only supplies that window.
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    /**
     * 设置背景透明度
     *
     * @param f 透明度
     */
    private void setAlpha(float f) {
        // Assumes context is an Activity, or this cast throws ClassCastException. f becomes the
        // window alpha, where 1 is opaque and 0 is fully transparent.
        Activity scanActivity = (Activity) context;
        WindowManager.LayoutParams params = scanActivity.getWindow().getAttributes();
        params.alpha = f;
        scanActivity.getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
