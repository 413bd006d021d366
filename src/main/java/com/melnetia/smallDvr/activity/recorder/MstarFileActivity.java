/*
 * Shows recorder files in a view pager with two pages: page 0 is the video list fragment and page
 * 1 is the urgent list fragment. The title bar and a bottom action bar can switch either page into
 * a multi-select mode. The fragments hand in MstarClickVideoBottom and MstarClickUrgentBottom
 * callbacks through the two setters, and onClick and backButtonClick send each action to the
 * callback that matches isVideo. Page selection and the tab clicks keep isVideo in step. While the
 * screen lives, a Timer sends a heartbeat order through a Handler every 10 seconds. onDestroy
 * cancels the Timer and unregisters from EventBus, and a power-off or Wi-Fi event closes the
 * screen.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.frag.MstarUrgentFragment;
import com.melnetia.smallDvr.frag.MstarVideoFragment;
import com.melnetia.smallDvr.order.mstar.MstarPlayBack;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.NoScrollViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MstarFileActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = "MstarFileActivity";
    private ImageView file_file, file_download, file_lock, file_delete, file_cancel;
    private LinearLayout mstar_ll, event_ll;
    private NoScrollViewPager dvr_viewpager;
    private TextView video_tv,urg_tv;
    private ImageView video_iv,urg_iv;
    /**
     * True from clickChoose or initLongClick until backButtonClick clears it. initView reads it
     * only to decide whether the bottom action bar starts visible.
     */
    public boolean isSelectMode = false;
    public static String TYPE;
    /**
     * Picks which callback and which fragment every bottom-bar and title action targets: true for
     * page 0, false for page 1.
     */
    public boolean isVideo = true;


    private MstarVideoFragment mstarVideoFragment;
    private MstarUrgentFragment mMstarUrgentFragment;
    private ArrayList<Fragment> fragments;
    private MstarPlayBack mstarPlayBack;
    /**
     * Both callbacks stay null until the fragments call the setters. A bottom-bar click, a second
     * title-right press or leaving select mode through backButtonClick dereferences them, so they
     * must be registered before any of those.
     */
    private MstarClickVideoBottom mMstarClickVideoBottom;
    private MstarClickUrgentBottom mMstarClickUrgentBottom;
    private boolean isUrgent;
    private Timer timer;
    private Handler mHandler;
    /**
     * Set in initView when the lowercased wifiName contains "xiaofangq". Only then does back go
     * through backButtonClick.
     */
    private boolean isXiaoFangQc;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mstar_file);
        // send a heartbeat to the recorder every 10 seconds
        timer = new Timer();
        // The first run comes after the 10 s delay, so mHandler, assigned just below, is set
        // before any message is sent. The TimerTask runs on the Timer's own thread, so it hops
        // through the handler to reach the main thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(291);
            }
        }, 10000, 10000);

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The message code is ignored, so every message sends one heartbeat order.
                AppData.getInstanse().getMstarSameOrder(MstarFileActivity.this).orderSeed("Setting", "heartbeat");
            }
        };
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews views) {
        views.mBaseTitle.setText(R.string.dvrfile_title);
        views.mBaseTitle.setTextColor(getResources().getColor(R.color.color_151515));
        views.mBaseTitle.setTextSize(18);

        views.mBaseTitleRight.setText(R.string.administration);
        views.mBaseTitleRight.setTextColor(getResources().getColor(R.color.color_151515));
        views.mBaseTitleRight.setTextSize(16);

        views.mBaseTitleLeftContainer.setOnClickListener(this);
        views.mBaseTitleRightContainer.setOnClickListener(this);
    }


    @Override
    protected void initView() {

        // wifiName must be present, because it is lowercased with no null check. isUrgent defaults
        // to false, which opens on the video page.
        String wifiName = getIntent().getStringExtra("wifiName");
        isUrgent = getIntent().getBooleanExtra("isUrgent", false);
        isXiaoFangQc = wifiName.toLowerCase().contains("xiaofangq");
        fragments = new ArrayList<>();
        mstar_ll = (LinearLayout) findViewById(R.id.mstar_ll);
        event_ll = (LinearLayout) findViewById(R.id.event_ll);
        file_download = (ImageView) findViewById(R.id.file_download);
        file_file = (ImageView) findViewById(R.id.file_file);
        file_lock = (ImageView) findViewById(R.id.file_lock);
        file_delete = (ImageView) findViewById(R.id.file_delete);
        file_cancel = (ImageView) findViewById(R.id.file_cancel);
        dvr_viewpager = (NoScrollViewPager) findViewById(R.id.dvr_viewpager);
        video_tv = (TextView) findViewById(R.id.video_tv);
        urg_tv = (TextView) findViewById(R.id.urg_tv);
        video_iv = (ImageView) findViewById(R.id.video_iv);
        urg_iv = (ImageView) findViewById(R.id.urg_iv);
        // isSelectMode is still false at this point, so the bottom action bar starts hidden.
        event_ll.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        initAdapter();

        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void initViewListener() {
        video_tv.setOnClickListener(this);
        urg_tv.setOnClickListener(this);
        file_download.setOnClickListener(this);
        file_file.setOnClickListener(this);
        file_lock.setOnClickListener(this);
        file_delete.setOnClickListener(this);
        file_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_title_left_container:
                onBackPressed();
                break;
            case R.id.base_title_right_container:
                clickChoose();
                break;
            // Moving the pager fires onPageSelected when the page actually changes, and that also
            // sets isVideo and restyles the tabs. Setting isVideo here makes it correct
            // immediately.
            case R.id.video_tv:
                isVideo = true;
                dvr_viewpager.setCurrentItem(0);
                break;
            case R.id.urg_tv:
                isVideo = false;
                dvr_viewpager.setCurrentItem(1);
                break;
            case R.id.file_download:
                if (isVideo) {
                    mMstarClickVideoBottom.mDownload(v);
                } else {
                    mMstarClickUrgentBottom.mDownload(v);
                }
                break;
            case R.id.file_file:
                if (isVideo) {
                    mMstarClickVideoBottom.mFile(v);
                } else {
                    mMstarClickUrgentBottom.mFile(v);
                }
                break;
            // Lock always goes to the video callback. The lock button is made visible only on the
            // video page in select mode.
            case R.id.file_lock:
                mMstarClickVideoBottom.mLock();
                break;
            case R.id.file_delete:
                if (isVideo) {
                    mMstarClickVideoBottom.mDelete();
                }else {
                    mMstarClickUrgentBottom.mDelete();
                }
                break;
            case R.id.file_cancel:
                if (isVideo) {
                    mMstarClickVideoBottom.mCancle();
                }else {
                    mMstarClickUrgentBottom.mCancle();
                }
                break;
        }

    }

    /**
     * The title-right button has two roles. The first press enters select mode and relabels the
     * button as select-all. Each later press while in select mode selects every item on the
     * current page.
     */
    private void clickChoose() {
        if (!isSelectMode) {
            isSelectMode = true;
            // Paging is turned off so a selection stays on one page; backButtonClick turns it back
            // on.
            dvr_viewpager.setPagingEnabled(false);
            dvr_viewpager.setSelected(true);
            mstar_ll.setVisibility(View.GONE);
            event_ll.setVisibility(View.VISIBLE);
            titleViews.mBaseTitle.setText(R.string.file_manger_title);
            titleViews.mBaseTitleLeft.setVisibility(View.VISIBLE);
            titleViews.mBaseTitleLeft.setTextColor(getResources().getColor(R.color.color_151515));
            titleViews.mBaseTitleImageLeft.setVisibility(View.GONE);
            titleViews.mBaseTitleLeft.setText(R.string.password_cancle);
            titleViews.mBaseTitleRight.setText(R.string.file_all_click);

            if (isVideo) {
                file_lock.setVisibility(View.VISIBLE);
                // Redraws the list so its items show their select state, then installs a count
                // listener that rewrites the title. A count of 0 restores the manage title, and a
                // count of 3 shows the selected-count text with 3.
                mstarVideoFragment.getAdapter().notifyDataSetChanged();
                mstarVideoFragment.getAdapter().setSelect(count -> {

                    if (count == 0) {
                        titleViews.mBaseTitle.setText(R.string.file_manger_title);
                    } else
                        titleViews.mBaseTitle.setText("已选择" + count + "个");

                });
            } else {
                // The urgent page has no lock action, so the lock button is hidden.
                file_lock.setVisibility(View.GONE);
                mMstarUrgentFragment.getAdapter().notifyDataSetChanged();
                mMstarUrgentFragment.getAdapter().setSelect(count -> {

                    if (count == 0) {
                        titleViews.mBaseTitle.setText(R.string.file_manger_title);
                    } else
                        titleViews.mBaseTitle.setText("已选择" + count + "个");

                });
            }
        } else {
            if (isVideo) {
                mMstarClickVideoBottom.mSelectAll();
            } else {
                mMstarClickUrgentBottom.mSelectAll();
            }
        }
    }

    /**
     * The pager is given the same two fragment instances this activity keeps in fields, so
     * getAdapter() calls reach the fragments actually shown.
     */
    private void initAdapter() {
        mstarVideoFragment = new MstarVideoFragment();
        mMstarUrgentFragment = new MstarUrgentFragment();
        fragments.add(mstarVideoFragment);
        fragments.add(mMstarUrgentFragment);
        FragmentManager manager = getSupportFragmentManager();
        dvr_viewpager.setAdapter(new FragmentStatePagerAdapter(manager) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        dvr_viewpager.addOnPageChangeListener(this);
        // For an urgent start the tab styling is set here directly. The video branch leaves the
        // tab styling unchanged.
        if (isUrgent) {
            dvr_viewpager.setCurrentItem(1);
            isVideo = false;
            video_tv.setTextColor(Color.parseColor("#999999"));
            urg_tv.setTextColor(Color.parseColor("#000000"));
            video_iv.setVisibility(View.INVISIBLE);
            urg_iv.setVisibility(View.VISIBLE);
        } else {
            dvr_viewpager.setCurrentItem(0);
            isVideo = true;
        }
    }

    /**
     * Enters select mode the same way as the first press in clickChoose. It differs in taking the
     * page from the video argument rather than from isVideo.
     */
    public void initLongClick(boolean video) {
        isSelectMode = true;
        dvr_viewpager.setPagingEnabled(false);
        dvr_viewpager.setSelected(true);
        mstar_ll.setVisibility(View.GONE);
        event_ll.setVisibility(View.VISIBLE);
        titleViews.mBaseTitle.setText(R.string.file_manger_title);
        titleViews.mBaseTitleLeft.setVisibility(View.VISIBLE);
        titleViews.mBaseTitleLeft.setTextColor(getResources().getColor(R.color.color_151515));
        titleViews.mBaseTitleImageLeft.setVisibility(View.GONE);
        titleViews.mBaseTitleLeft.setText(R.string.password_cancle);
        titleViews.mBaseTitleRight.setText(R.string.file_all_click);

        if (video) {
            file_lock.setVisibility(View.VISIBLE);
            mstarVideoFragment.getAdapter().notifyDataSetChanged();
            mstarVideoFragment.getAdapter().setSelect(count -> {

                if (count == 0) {
                    titleViews.mBaseTitle.setText(R.string.file_manger_title);
                } else
                    titleViews.mBaseTitle.setText("已选择" + count + "个");

            });
        } else {
            file_lock.setVisibility(View.GONE);
            mMstarUrgentFragment.getAdapter().notifyDataSetChanged();
            mMstarUrgentFragment.getAdapter().setSelect(count -> {
                if (count == 0) {
                    titleViews.mBaseTitle.setText(R.string.file_manger_title);
                } else
                    titleViews.mBaseTitle.setText("已选择" + count + "个");

            });
        }
    }

    /**
     * Both events close the screen on the main thread, and onDestroy then stops the heartbeat.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerOffBean offBean) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiBean bean) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the heartbeat. EventBus is unregistered here because initView
        // registered it.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        choseSomeone(position);
    }

    /**
     * Keeps isVideo and the tab styling in step with the pager. The current tab gets black text
     * and a visible indicator; the other gets grey text and an invisible one. Positions other than
     * 0 and 1 change nothing.
     */
    private void choseSomeone(int position) {
        switch (position) {
            case 0:
                isVideo = true;
                video_tv.setTextColor(Color.parseColor("#000000"));
                urg_tv.setTextColor(Color.parseColor("#999999"));
                video_iv.setVisibility(View.VISIBLE);
                urg_iv.setVisibility(View.INVISIBLE);
                break;
            case 1:
                isVideo = false;
                video_tv.setTextColor(Color.parseColor("#999999"));
                urg_tv.setTextColor(Color.parseColor("#000000"));
                video_iv.setVisibility(View.INVISIBLE);
                urg_iv.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Starts this screen. wifiName must be non-null, and isUrgent set to true opens on the urgent
     * page.
     */
    public static void skipMstarFile(Context context, String wifiName, boolean isUrgent) {
        Intent intent = new Intent(context, MstarFileActivity.class);
        intent.putExtra("wifiName", wifiName);
        intent.putExtra("isUrgent", isUrgent);
        context.startActivity(intent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * In select mode, this restores normal mode on the current page and has that page's callback
     * clear its selection. Otherwise it sends a playback order and finishes on either success or
     * failure, dismissing the loading dialog first. Both results hop onto the main thread before
     * touching the dialog and the activity.
     */
    private void backButtonClick() {
        if (isSelectMode) {
            isSelectMode = false;
            dvr_viewpager.setPagingEnabled(true);
            mstar_ll.setVisibility(View.VISIBLE);
            event_ll.setVisibility(View.GONE);
            titleViews.mBaseTitleImageLeft.setVisibility(View.VISIBLE);
            titleViews.mBaseTitleLeft.setVisibility(View.GONE);
            titleViews.mBaseTitleRight.setText(R.string.administration);
            if (isVideo) {
                mMstarClickVideoBottom.mBack();
                mstarVideoFragment.getAdapter().notifyDataSetChanged();
            } else {
                mMstarClickUrgentBottom.mBack();
                mMstarUrgentFragment.getAdapter().notifyDataSetChanged();
            }
            // after mBack: its count of 0 sets the manage title
            titleViews.mBaseTitle.setText(R.string.dvrfile_title);
        } else {
            // The MstarPlayBack is created once and reused, and its listener is replaced on each
            // back press.
            if (mstarPlayBack==null) mstarPlayBack = new MstarPlayBack(this);
            mstarPlayBack.setPlayBackOK(new MstarPlayBack.PlayBackOK() {
                @Override
                public void isSuccess(DialogLoading mPlayBack) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayBack != null) {
                                mPlayBack.dismiss();
                            }
                            finish();
                        }
                    });
                }

                @Override
                public void isFaile(DialogLoading mPlayBack) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mPlayBack != null) {
                                mPlayBack.dismiss();
                            }
                            finish();
                        }
                    });
                }
            });
            mstarPlayBack.orderSeed(false, true);
        }
    }

    /**
     * The left title button also lands here. Only when isXiaoFangQc is set does back run
     * backButtonClick; otherwise the default back closes the screen, even in select mode.
     */
    @Override
    public void onBackPressed() {
        if (isXiaoFangQc) {
            backButtonClick();
        } else
            super.onBackPressed();
    }

    /**
     * Called by the fragments to register their bottom-bar handlers; the field comment says when
     * these must be set.
     */
    public void setMstarClickVideoBotton(MstarClickVideoBottom bottom) {
        this.mMstarClickVideoBottom = bottom;
    }

    public void setMstarClickUrgentBotton(MstarClickUrgentBottom bottom) {
        this.mMstarClickUrgentBottom = bottom;
    }

    /**
     * Actions the video page answers for the bottom bar and title: download, lock, file, leaving
     * select mode, delete, select all and cancel.
     */
    public interface MstarClickVideoBottom {
         void mDownload(View view);
         void mLock();
         void mFile(View view);
         void mBack();
         void mDelete();
         void mSelectAll();
         void mCancle();
    }

    /**
     * The same actions as the video page minus lock, for the urgent page.
     */
    public interface MstarClickUrgentBottom {
        void mDownload(View view);
        void mFile(View view);
        void mBack();
        void mDelete();
        void mSelectAll();
        void mCancle();
    }
}
