/*
 * Base screen that wraps each subclass layout in a shared frame with a title bar, a full-page and
 * a small loading animation, a no-data view and a network-error view that opens the wireless
 * settings. A subclass calls setContentView with its layout. That builds the frame and binds the
 * title views, hands them to initTitle, inflates the subclass layout into the content container,
 * calls initView and initViewListener, and finally makes the status bar transparent. Each activity
 * is registered with ActivityStackManager for its lifetime and reports resume and pause to
 * StatService. It can also take three snapshots in a row from RecorderFrag's stream and stamp each
 * with a time and an image.
 */
package com.melnetia.smallDvr.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.FileBean;
import com.melnetia.smallDvr.data.DvrStatus;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.utils.ImageUtils;
import com.callerex.utillib.utils.ClickUtil;
import com.callerex.utillib.utils.ToastUtil;
import com.callerex.utillib.view.NoDataView;
import com.callerex.utillib.view.ViewHolder;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * Every click listener set here goes through onClick, which filters rapid repeat taps before
 * calling onFastClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built over the decor view in initBaseView, so it is null until setContentView(int) has run;
     * all the show and dismiss helpers depend on it.
     */
    protected ViewHolder viewHolder;
    /**
     * Filled by initTitleViews before initTitle receives it.
     */
    protected TitleViews titleViews;
    private RelativeLayout baseContainer;
    private ViewGroup contentContainer;
    /**
     * Taken from the img_loading drawable; the cast assumes the layout gives that ImageView an
     * AnimationDrawable.
     */
    private AnimationDrawable animationDrawable;
    private AnimationDrawable smallAnimationDrawable;


    private View networkError;
    private NoDataView noDataView;


    /**
     * Called during setContentView after the title views are bound but before the subclass layout
     * is inflated, so it cannot look up views from the subclass layout.
     */
    protected abstract void initTitle(TitleViews titleViews);

    /**
     * Called once the subclass layout is inflated into the content container.
     */
    protected abstract void initView();

    protected abstract void initViewListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //将Activity添加到管理
        ActivityStackManager.getInstance().add(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses pass their own layout, but the window shows activity_base with that layout inside
     * content_container. The order matters: the views must exist before initView runs, and
     * setTranslucentStatus reads the first child of android.R.id.content, which is the base frame.
     */
    @Override
    public void setContentView(int layoutResID) {
        //1.base_activity初始化
        initBaseView();
        //2.activity的布局mea添加base_activity布局之后
        addContentView(layoutResID);
        //3.初始化其他控件
        initView();
        //4.添加事件监听
        initViewListener();
        //5.设置状态栏
        setTranslucentStatus();

    }


    private void initBaseView() {
        // The super call is needed because this class's own setContentView would recurse back into
        // initBaseView.
        super.setContentView(R.layout.activity_base);
        viewHolder = new ViewHolder(getWindow().getDecorView(), this);
        //子类页面内容
        contentContainer = (ViewGroup) viewHolder.getView(R.id.content_container);
        //页面布局的背景
        baseContainer = (RelativeLayout) viewHolder.getView(R.id.base_container);

        networkError = viewHolder.getView(R.id.networkError);
        networkError.setOnClickListener(view -> {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            startActivity(intent);
        });

        initTitleViews();


        noDataView = (NoDataView) viewHolder.getView(R.id.noDataView);
        // The no-data view and both loading indicators start hidden.
        dismissNoData();
        viewHolder.setVisible(R.id.activity_loading, false);

        //小圆点 加载
        viewHolder.setVisible(R.id.small_img_loading, false);

        ImageView img_loading = (ImageView) viewHolder.getView(R.id.img_loading);
        // The animations are kept in fields so the loading helpers can start and stop them without
        // looking them up again.
        animationDrawable = (AnimationDrawable) img_loading.getDrawable();


        ImageView small_img_loading = (ImageView) viewHolder.getView(R.id.small_img_loading);

        // 通过ImageView对象拿到显示的AnimationDrawable
        smallAnimationDrawable = (AnimationDrawable) small_img_loading.getDrawable();


        //初始化titleView（子类实现）
        initTitle(titleViews);
        //修改状态栏的高度
        View status_bar_view = viewHolder.getView(R.id.status_bar_view);
        // The placeholder at the top is sized to the system status bar height, because
        // setTranslucentStatus lets the window draw behind a transparent status bar. It stays 0
        // high when the dimension is not found.
        ViewGroup.LayoutParams layoutParams = status_bar_view.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        status_bar_view.setLayoutParams(layoutParams);
    }

    /**
     * 添加子类内容
     *
     * @param layoutResID
     */
    protected void addContentView(int layoutResID) {
        // With attachToRoot set to true, the subclass layout becomes a child of content_container
        // and the returned view is not needed.
        getLayoutInflater().inflate(layoutResID, contentContainer, true);
    }


    /**
     * 获取通知栏高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name. getIdentifier returns 0 when it does not exist,
        // and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * 连拍三张照片
     */
    public void snapshotThreePic(Context context) {
        // Does nothing until RecorderFrag has a stream object. Each capture runs only if the
        // previous one succeeded, so a failure keeps the earlier files on disk and posts no event.
        if (RecorderFrag.mRtspVideo == null) return;
        String currectWifiName = SpUtils.getString(this, "wifi_name");
        // Decided once for all three files and passed to addWaterText. The match ignores case
        // because the stored name is lowercased first.
        boolean isXiaofangq = currectWifiName.toLowerCase().contains("xiaofangq");
        String attachName1 = "1";
        // The attach names 1, 2 and 3 give DvrStatus three separate file paths for the burst.
        String picPath1 = DvrStatus.getInstance().createSnapShotFilePath(attachName1);

        boolean snapshot1 = RecorderFrag.mRtspVideo.snapshot(picPath1);
        if (!snapshot1) {
            return;
        }
        // The sound plays once, after the first frame is saved: full volume on both channels,
        // priority 0, no loop, normal rate.
        RecorderFrag.mSoundPool.play(RecorderFrag.musicLianpai, 1, 1, 0, 0, 1);
        addWaterText(picPath1, isXiaofangq);

        String attachName2 = "2";
        String picPath2 = DvrStatus.getInstance().createSnapShotFilePath(attachName2);
        boolean snapshot2 = RecorderFrag.mRtspVideo.snapshot(picPath2);
        if (!snapshot2) {
            return;
        }
        addWaterText(picPath2, isXiaofangq);

        String attachName3 = "3";
        String picPath3 = DvrStatus.getInstance().createSnapShotFilePath(attachName3);
        boolean snapshot3 = RecorderFrag.mRtspVideo.snapshot(picPath3);
        if (!snapshot3) return;

        // The success toast appears as soon as the third capture succeeds, before that file is
        // stamped.
        ToastUtil.getInstance(context).showToast(R.string.snapshot_ok);
        addWaterText(picPath3, isXiaofangq);
        FileBean fileBean = new FileBean();
        // An empty FileBean is posted on the default EventBus only after all three captures
        // succeed.
        EventBus.getDefault().post(fileBean);
    }


    /**
     * Rewrites the image at finalPicPath in place, and returns at once when isXiaofangq is false.
     * It decodes the file and passes the bitmap with a timestamp to
     * ImageUtils.drawTextToCentralBottom (size 12, white, 10). That result and the xf_photoxf
     * drawable then go to createWaterMaskLeftTop with offsets 20 and 20, and the output is saved
     * over the same path.
     */
    private void addWaterText(String finalPicPath, boolean isXiaofangq) {
        if (!isXiaofangq) return;
        // The stamp uses a four-digit year, two-digit month and day, and a 24-hour time with
        // seconds, separated by slashes and colons.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String timeString = format.format(date);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(finalPicPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //将图片加载为bitmap
        Bitmap source = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                // The input stream is closed before the same path is opened for writing.
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap textBitmap = ImageUtils.drawTextToCentralBottom(BaseActivity.this, source, timeString,
                12, Color.WHITE, 10);
        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.xf_photoxf);
        Bitmap resultBitmap = ImageUtils.createWaterMaskLeftTop(BaseActivity.this, textBitmap, src, 20, 20);
        try {
            FileOutputStream fos = new FileOutputStream(finalPicPath);
            // Saved as PNG, which ignores the quality value, and written over the file's existing
            // path.
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the title bar views from activity_base into titleViews. Only the left and right
     * containers get this activity as their click listener, so taps on them reach onFastClick.
     */
    private void initTitleViews() {
        //titleView
        titleViews = new TitleViews();
        titleViews.titleContainer = viewHolder.getView(R.id.title_container);
        titleViews.titleBar = viewHolder.getView(R.id.title_bar);
        titleViews.mBaseTitleLeftContainer = (RelativeLayout) viewHolder.getView(R.id.base_title_left_container);
        titleViews.mBaseTitleLeftContainer.setOnClickListener(this);
        titleViews.mBaseTitleLeft = (TextView) viewHolder.getView(R.id.tv_base_title_left);

        titleViews.mBaseTitle = (TextView) viewHolder.getView(R.id.tv_base_title);


        titleViews.mBaseTopTitle = (TextView) viewHolder.getView(R.id.tv_base_top_title);
        titleViews.mBaseBottomTitle = (TextView) viewHolder.getView(R.id.tv_base_bottom_title);

        titleViews.mBaseTitleRightContainer = (LinearLayout) viewHolder.getView(R.id.base_title_right_container);
        titleViews.mBaseTitleRightContainer.setOnClickListener(this);
        titleViews.mBaseTitleRight = (TextView) viewHolder.getView(R.id.tv_base_title_right);

        titleViews.mBaseTitleImageLeft = (ImageView) viewHolder.getView(R.id.iv_base_title_left);
        titleViews.mBaseTitleImageRight = (ImageView) viewHolder.getView(R.id.iv_base_title_right);
    }

    /**
     * Toolbar View的封装类
     */
    public static class TitleViews {
        public View titleContainer;
        public View titleBar;
        public RelativeLayout mBaseTitleLeftContainer;
        public TextView mBaseTitleLeft;
        public TextView mBaseTitle;
        public TextView mBaseTopTitle;
        public TextView mBaseBottomTitle;
        public LinearLayout mBaseTitleRightContainer;
        public TextView mBaseTitleRight;
        public ImageView mBaseTitleImageLeft;
        public ImageView mBaseTitleImageRight;
    }


    @Override
    public void onClick(View v) {
        // Only taps that pass ClickUtil's repeat filter reach onFastClick, which subclasses
        // override.
        if (ClickUtil.isNotFastDoubleClick()) {
            onFastClick(v);
        }
    }

    protected void onFastClick(View v) {

    }


    public void showNoData() {
        viewHolder.setVisible(R.id.noDataView, true);
    }

    public void dismissNoData() {
        viewHolder.setVisible(R.id.noDataView, false);
    }

    public void showLoading() {
        // Visibility doubles as the running flag, so a second call while the view is shown changes
        // nothing.
        if (viewHolder.getView(R.id.activity_loading).getVisibility() != View.VISIBLE) {
            viewHolder.setVisible(R.id.activity_loading, true);
            animationDrawable.start();
        }
    }

    public void showLoading(String text) {
        //用布尔值同步控制的鬼太麻烦，直接判断是否已经在显示了，要防止两次添加
        if (viewHolder.getView(R.id.activity_loading).getVisibility() != View.VISIBLE) {
            // The right title container stays unclickable while this loading view is shown, and
            // dismissLoading makes it clickable again. The showLoading overload without text does
            // not touch it.
            viewHolder.getView(R.id.base_title_right_container).setClickable(false);
            viewHolder.setVisible(R.id.activity_loading, true);
            viewHolder.setText(R.id.text_loading, text);
            animationDrawable.start();
        }
    }

    public void showSmallLoading() {
        if (viewHolder.getView(R.id.small_img_loading).getVisibility() != View.VISIBLE) {
            viewHolder.setVisible(R.id.small_img_loading, true);
            smallAnimationDrawable.start();
        }
    }

    public void dismissSmallLoading() {
        // Keyed on the animation running rather than on visibility; when the animation is not
        // running the call does nothing.
        if ((smallAnimationDrawable != null) && smallAnimationDrawable.isRunning()) {
            smallAnimationDrawable.stop();
            viewHolder.setVisible(R.id.small_img_loading, false);
        }
    }

    public void dismissLoading() {
        // Also makes the right title container clickable again after showLoading(String) turned
        // that off.
        if ((animationDrawable != null) && animationDrawable.isRunning()) {
            viewHolder.getView(R.id.base_title_right_container).setClickable(true);
            animationDrawable.stop();
            viewHolder.setVisible(R.id.activity_loading, false);
        }
    }

    /**
     * Covers only the full-page loading view; the small indicator is not checked.
     */
    public boolean isLoading() {
        return viewHolder.getView(R.id.activity_loading).getVisibility() == View.VISIBLE;
    }

    /**
     * 设置状态栏透明
     */
    protected void setTranslucentStatus() {
        Window window = getWindow();
        // Translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            // The first child of android.R.id.content is the activity_base root set in
            // initBaseView.
            View view = rootView.getChildAt(0);
            if (view != null) {
                ViewCompat.setFitsSystemWindows(view, false);
            }
        } else {
            viewHolder.setVisible(R.id.status_bar_view, false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported to StatService for page statistics.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity is removed after super.onDestroy, so the stack no longer holds it once
        // destruction ends.
        ActivityStackManager.getInstance().remove(this);
    }
}
