/*
 * Shows the recorder's files in three pages (photos, videos and urgent recordings), switched by
 * tab labels or swipes. onCreate asks AppData to search the files with a DvrFileHandler and shows
 * a loading dialog; the pages are built only when the handler receives a command from 5100 to
 * 5103. The static TYPE follows the selected page and is handed to DvrFileManageActivity from the
 * title's right button. Power-off and Wi-Fi events from EventBus close the screen, and onDestroy
 * removes the handler and the EventBus registration.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.frag.DvrPhotoFragment;
import com.melnetia.smallDvr.frag.DvrUrgentFragment;
import com.melnetia.smallDvr.frag.DvrVideoFragment;
import com.melnetia.smallDvr.order.GPDvrMsg;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 记录仪文件页面
 */

public class DvrFileActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * 照片文件
     */
    private ImageView img_iv;
    /**
     * 视频文件
     */
    private ImageView video_iv;
    /**
     * 紧急录制
     */
    private ImageView urg_iv;
    private TextView img_tv;
    private TextView video_tv;
    private TextView urg_tv;
    private DialogLoading dialogLoading;

    private ArrayList<Fragment> fragments;
    private ViewPager dvr_viewpager;
    private boolean isUrgent;
    /**
     * Static, so it outlives an instance. It is reset in initView, set to dvr_urgent in
     * initAdapter when the screen opens on urgent, and set by choseSomeone on each page change.
     */
    public static String TYPE;//当前页面类型：dvr_photo 照片、dvr_video 视频、dvr_urgent 紧急录制
    private DvrFileHandler mDvrFileHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvrfile);
        // The handler exists before the search starts, so the reply has a target. The dialog stays
        // up until a reply dismisses it.
        mDvrFileHandler =new DvrFileHandler(this);
        AppData.getInstanse().searchDvrFile(this, mDvrFileHandler);
        dialogLoading = new DialogLoading(this, "正在获取文件列表...");
        dialogLoading.show();
    }

    @Override
    protected void initTitle(TitleViews views) {
        views.mBaseTitle.setText(R.string.dvrfile_title);
        views.mBaseTitle.setTextColor(getResources().getColor(R.color.color_151515));
        views.mBaseTitle.setTextSize(18f);
        views.mBaseTitleRight.setText(R.string.administration);
        views.mBaseTitleRight.setTextColor(getResources().getColor(R.color.color_151515));
        views.mBaseTitleRight.setTextSize(16f);
        views.mBaseTitleLeftContainer.setOnClickListener(this);
        views.mBaseTitleRightContainer.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        fragments = new ArrayList<Fragment>();
        dvr_viewpager = (ViewPager) findViewById(R.id.dvr_viewpager);
        img_tv = (TextView) findViewById(R.id.img_tv);
        video_tv = (TextView) findViewById(R.id.video_tv);
        urg_tv = (TextView) findViewById(R.id.urg_tv);
        img_iv = (ImageView) findViewById(R.id.img_iv);
        video_iv = (ImageView) findViewById(R.id.video_iv);
        urg_iv = (ImageView) findViewById(R.id.urg_iv);
        // A missing extra means false, so the photo page is shown first.
        isUrgent = getIntent().getBooleanExtra("isUrgent", false);
        // Reset on each creation because the static value may still hold the page of a previous
        // instance.
        TYPE = "dvr_photo";
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initViewListener() {
        img_tv.setOnClickListener(this);
        video_tv.setOnClickListener(this);
        urg_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tab clicks only move the pager; onPageSelected then updates TYPE and the tab
            // styling. Selecting the page already shown fires no callback.
            case R.id.img_tv:
                dvr_viewpager.setCurrentItem(0);
                break;
            case R.id.video_tv:
                dvr_viewpager.setCurrentItem(1);
                break;
            case R.id.urg_tv:
                dvr_viewpager.setCurrentItem(2);
                break;
            case R.id.base_title_left_container:
                finish();
                break;
            case R.id.base_title_right_container:
                // Passes the TYPE of the page now shown, e.g. dvr_video after moving to index 1.
                DvrFileManageActivity.startSkip(this,TYPE);
                break;
        }
    }

    /**
     * The fragment order photo, video, urgent must match the indices 0 to 2 used by onClick and
     * choseSomeone.
     */
    private void initAdapter() {
        fragments.add(new DvrPhotoFragment());
        fragments.add(new DvrVideoFragment());
        fragments.add(new DvrUrgentFragment());
        FragmentManager childFragmentManager = getSupportFragmentManager();
        dvr_viewpager.setAdapter(new FragmentPagerAdapter(childFragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        dvr_viewpager.addOnPageChangeListener(this);
        // Styles the urgent tab directly, with the same colors and indicators choseSomeone uses
        // for index 2.
        if (isUrgent) {
            dvr_viewpager.setCurrentItem(2);
            TYPE = "dvr_urgent";
            img_tv.setTextColor(Color.parseColor("#999999"));
            video_tv.setTextColor(Color.parseColor("#999999"));
            urg_tv.setTextColor(Color.parseColor("#000000"));
            img_iv.setVisibility(View.INVISIBLE);
            video_iv.setVisibility(View.INVISIBLE);
            urg_iv.setVisibility(View.VISIBLE);
        } else {
            dvr_viewpager.setCurrentItem(0);
        }
        // With three pages, a limit of 2 keeps every page alive from any position; e.g. at index
        // 0, pages 1 and 2 are kept.
        dvr_viewpager.setOffscreenPageLimit(2);
    }

    public static void startSkipDvrFile(Context mContext, boolean isUrgent) {
        Intent intent = new Intent(mContext, DvrFileActivity.class);
        intent.putExtra("isUrgent", isUrgent);
        mContext.startActivity(intent);
    }

    /**
     * Runs on the main thread and closes the screen when a PowerOffBean is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerOffBean bean) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiBean bean) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left on a window being
        // destroyed. The handler and EventBus registration are removed afterwards.
        dialogLoading.dismiss();
        super.onDestroy();
        GPDvrMsg.getGPDvrMsg().removeEventHandler(mDvrFileHandler);
        EventBus.getDefault().unregister(this);
    }

    private void onProcMsg(Message msg) {
        Bundle bundle = msg.getData();
        // Replies carry Cmd, Status and Value in their data bundle; Value is read but not used.
        int nMsgCmd = bundle.getInt("Cmd");
        String nStatus = bundle.getString("Status");
        bundle.getString("Value");
        switch (nMsgCmd) {
            case 3020:
                // Status "8" on command 3020 dismisses the dialog and shows a toast asking the
                // user to leave the file screen because urgent recording is on. This reply does
                // not build the pages.
                if ("8".equals(nStatus)) {
                    dialogLoading.dismiss();
                    ToastUtil.getInstance(this).showToast("紧急录制状态，请退出记录仪文件");
                }
                break;
            case 5100:
            case 5101:
            case 5102:
            case 5103:
                // The file list is ready (or failed, 5100-5102, leaving it empty): the loading
                // dialog is dismissed and the three pages are created.
                dialogLoading.dismiss();
                initAdapter();
                break;
        }
    }

    /**
     * Holds the activity only weakly, so a pending message does not keep it in memory. Messages
     * arriving after it has been collected are dropped.
     */
    private static class DvrFileHandler extends Handler {

        WeakReference<DvrFileActivity> mFull;

        private DvrFileHandler(DvrFileActivity mDvrFileActivity) {
            mFull = new WeakReference<>(mDvrFileActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DvrFileActivity mDvrFileActivity = mFull.get();
            if (mDvrFileActivity != null) {
                mDvrFileActivity.onProcMsg(msg);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Called for swipes and for setCurrentItem calls from the tab labels.
        choseSomeone(position);
    }

    /**
     * Marks the selected tab with black text and a visible indicator, and the other two with grey
     * text and an INVISIBLE indicator, which keeps its layout space. Positions other than 0 to 2
     * change nothing.
     */
    private void choseSomeone(int position) {
        switch (position) {
            case 0:
                TYPE = "dvr_photo";
                img_tv.setTextColor(Color.parseColor("#000000"));
                video_tv.setTextColor(Color.parseColor("#999999"));
                urg_tv.setTextColor(Color.parseColor("#999999"));
                img_iv.setVisibility(View.VISIBLE);
                video_iv.setVisibility(View.INVISIBLE);
                urg_iv.setVisibility(View.INVISIBLE);
                break;
            case 1:
                TYPE = "dvr_video";
                img_tv.setTextColor(Color.parseColor("#999999"));
                video_tv.setTextColor(Color.parseColor("#000000"));
                urg_tv.setTextColor(Color.parseColor("#999999"));
                img_iv.setVisibility(View.INVISIBLE);
                video_iv.setVisibility(View.VISIBLE);
                urg_iv.setVisibility(View.INVISIBLE);
                break;
            case 2:
                TYPE = "dvr_urgent";
                img_tv.setTextColor(Color.parseColor("#999999"));
                video_tv.setTextColor(Color.parseColor("#999999"));
                urg_tv.setTextColor(Color.parseColor("#000000"));
                img_iv.setVisibility(View.INVISIBLE);
                video_iv.setVisibility(View.INVISIBLE);
                urg_iv.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
