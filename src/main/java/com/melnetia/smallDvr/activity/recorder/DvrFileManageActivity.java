/*
 * Shows one group of files from AppData's recorder search results (photos, videos or urgent
 * recordings, chosen by the DVR_TYPE extra) in a four-column grid where items can be selected.
 * initView binds the views and calls initData, which copies the matching list into mFileList and
 * sets the empty placeholders. It then builds the adapter over that list and, when a
 * selectPosition extra is given, preselects that item and scrolls to it. Title and bottom buttons
 * are forwarded to the ClickBottom registered through setManageFunc, and a PowerOffBean or
 * WifiBean posted on EventBus closes the screen.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.DvrManageFileAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.socket.AppData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DvrFileManageActivity extends BaseActivity {

    /**
     * Intent extra key for the list to show; initData switches on its value, so any value other
     * than the three constants below leaves mFileList empty and the placeholders untouched.
     */
    public static final String DVR_TYPE = "dvr_type";//类型
    public static final String DVR_PHOTO = "dvr_photo";//图片
    public static final String DVR_VIDEO = "dvr_video";//视频
    public static final String DVR_URGENT = "dvr_urgent";//紧急录像
    private RecyclerView recyclerView;
    private RelativeLayout rl_empty_photo;
    private RelativeLayout rl_empty_ro;
    private RelativeLayout rl_empty_video;
    private String type;//路由类型
    private boolean isVideo;//是否是视频
    /**
     * initData clears and refills this one instance instead of assigning a new list, and this same
     * instance is what initView passes to the adapter.
     */
    public List<FileInfoBean> mFileList = new ArrayList<>();//文件列表
    private ImageView file_download;
    private ImageView file_file;
    private ImageView file_lock;
    private ImageView file_delete;
    private ImageView file_cancel;
    /**
     * Receives every title and bottom-bar action; it stays null until setManageFunc is called.
     */
    private ClickBottom mClickBottom;
    /**
     * Index taken from the selectPosition extra, or -1 when the caller gave none.
     */
    private int selectPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvrfilemanage);
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // this instance is already subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Reads the type, empties mFileList and refills it from the matching AppData list. It shows
     * that type's placeholder only when the list is empty and hides the other two. The lock button
     * is visible only for regular videos. It touches views, so initView must bind them first.
     */
    public void initData() {
        type = getIntent().getStringExtra(DVR_TYPE);
        if (mFileList != null)
            mFileList.clear();
        switch (type) {
            case DVR_PHOTO:
                isVideo = false;
                mFileList.addAll(AppData.getInstanse().getSearchDvrFile().getmDvrPhotoFileList());
                rl_empty_photo.setVisibility(mFileList.size() == 0 ? View.VISIBLE : View.GONE);
                rl_empty_video.setVisibility(View.GONE);
                rl_empty_ro.setVisibility(View.GONE);
                file_lock.setVisibility(View.GONE);
                break;
            case DVR_VIDEO:
                isVideo = true;
                mFileList.addAll(AppData.getInstanse().getSearchDvrFile().getmDvrVideoFileList());
                rl_empty_photo.setVisibility(View.GONE);
                rl_empty_video.setVisibility(mFileList.size() == 0 ? View.VISIBLE : View.GONE);
                rl_empty_ro.setVisibility(View.GONE);
                file_lock.setVisibility(View.VISIBLE);
                break;
            case DVR_URGENT:
                isVideo = true;
                mFileList.addAll(AppData.getInstanse().getSearchDvrFile().getmDvrRoVideoFileList());
                rl_empty_photo.setVisibility(View.GONE);
                rl_empty_video.setVisibility(View.GONE);
                file_lock.setVisibility(View.GONE);
                rl_empty_ro.setVisibility(mFileList.size() == 0 ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitleImageLeft.setVisibility(View.GONE);
        titleViews.mBaseTitle.setText(R.string.file_manger_title);
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_151515));
        titleViews.mBaseTitleLeft.setText(R.string.password_cancle);
        titleViews.mBaseTitleLeft.setTextColor(getResources().getColor(R.color.color_151515));
        titleViews.mBaseTitleRight.setText(R.string.file_all_click);
        titleViews.mBaseTitleRight.setTextColor(getResources().getColor(R.color.color_151515));
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rl_empty_photo = (RelativeLayout) findViewById(R.id.rl_empty_photo);
        rl_empty_video = (RelativeLayout) findViewById(R.id.rl_empty_video);
        rl_empty_ro = (RelativeLayout) findViewById(R.id.rl_empty_ro);
        file_download = (ImageView) findViewById(R.id.file_download);
        file_file = (ImageView) findViewById(R.id.file_file);
        file_lock = (ImageView) findViewById(R.id.file_lock);
        file_delete = (ImageView) findViewById(R.id.file_delete);
        file_cancel = (ImageView) findViewById(R.id.file_cancel);
        selectPosition = getIntent().getIntExtra("selectPosition", -1);
        initData();
        if (selectPosition != -1) {
            // The index must fall within the list just loaded by initData; an index past its end
            // makes get throw.
            FileInfoBean fileInfoBean = mFileList.get(selectPosition);
            fileInfoBean.isSelected = true;
            // The title is set directly here because the adapter's count listener is attached
            // further down.
            titleViews.mBaseTitle.setText("已选择1个");
        }
        DvrManageFileAdapter dvrFileAdapter = new DvrManageFileAdapter(this, mFileList, isVideo, type);
        // Four columns per row; the lookup below gives view type 1 the full width of 4 and every
        // other type one column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                switch (dvrFileAdapter.getItemViewType(position)) {
                    case 1:
                        // Besides sizing, this clears the selection flag of any view-type-1 item
                        // each time the grid asks for its span, so those full-width rows do not
                        // stay selected.
                        mFileList.get(position).setSelected(false);
                        return 4;
                    default:
                        return 1;
                }
            }

        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(dvrFileAdapter);

        // The adapter reports the selected count: 0 restores the plain title, and otherwise a
        // count of 3, for example, produces the title 已选择3个.
        dvrFileAdapter.setSelect(count -> {
            if (count == 0) {
                titleViews.mBaseTitle.setText(R.string.file_manger_title);
            } else {
                titleViews.mBaseTitle.setText("已选择" + count + "个");
            }
        });
        // Scrolling waits until the adapter is attached, so the position exists in the grid.
        if (selectPosition != -1) {
            recyclerView.scrollToPosition(selectPosition);
            selectPosition = -1;
        }
    }

    /**
     * Updates only the placeholders and lock button for the current type, based on the size of the
     * given list. For example, an empty list in video mode shows rl_empty_video. mFileList and the
     * adapter are left alone, so the caller refreshes the grid itself.
     */
    public void notifyView(List<FileInfoBean> mTrimFiles) {
        switch (type) {
            case DVR_PHOTO:
                rl_empty_photo.setVisibility(mTrimFiles.size() == 0 ? View.VISIBLE : View.GONE);
                rl_empty_video.setVisibility(View.GONE);
                rl_empty_ro.setVisibility(View.GONE);
                file_lock.setVisibility(View.GONE);
                break;
            case DVR_VIDEO:
                rl_empty_photo.setVisibility(View.GONE);
                rl_empty_video.setVisibility(mTrimFiles.size() == 0 ? View.VISIBLE : View.GONE);
                rl_empty_ro.setVisibility(View.GONE);
                file_lock.setVisibility(View.VISIBLE);
                break;
            case DVR_URGENT:
                rl_empty_photo.setVisibility(View.GONE);
                rl_empty_video.setVisibility(View.GONE);
                file_lock.setVisibility(View.GONE);
                rl_empty_ro.setVisibility(mTrimFiles.size() == 0 ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    protected void initViewListener() {
        file_download.setOnClickListener(this);
        file_file.setOnClickListener(this);
        file_lock.setOnClickListener(this);
        file_delete.setOnClickListener(this);
        file_cancel.setOnClickListener(this);
    }

    /**
     * Each case runs after the base class handles the click and calls mClickBottom, so
     * setManageFunc must have run before any of these buttons is pressed. Title Cancel also calls
     * mBack before finishing.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_title_left_container:
                mClickBottom.mBack();
                finish();
                break;
            case R.id.base_title_right_container:
                mClickBottom.mSelectAll();
                break;
            case R.id.file_download://下载
                mClickBottom.mDownload(v);
                break;
            case R.id.file_file://归档
                mClickBottom.mFile(v);
                break;
            case R.id.file_lock://加锁
                mClickBottom.mLock();
                break;
            case R.id.file_delete://删除
                mClickBottom.mDelete();
                break;
            case R.id.file_cancel://取消
                mClickBottom.mCancle();
                break;
        }
    }


    /**
     * Opens the screen with no preselection; initView then reads selectPosition as -1.
     */
    public static void startSkip(Context context, String type) {
        Intent intent = new Intent(context, DvrFileManageActivity.class);
        intent.putExtra(DVR_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with the item at selectPosition already selected and scrolled into view.
     * The index counts into the list for the given type.
     */
    public static void startSkip(Context context, String type, int selectPosition) {
        Intent intent = new Intent(context, DvrFileManageActivity.class);
        intent.putExtra(DVR_TYPE, type);
        intent.putExtra("selectPosition", selectPosition);
        context.startActivity(intent);
    }

    /**
     * The screen delegates each button's actual work to this interface; download and file also
     * receive the clicked view.
     */
    public interface ClickBottom {
        void mSelectAll();

        void mDownload(View v);

        void mFile(View v);

        void mLock();

        void mDelete();

        void mCancle();

        void mBack();

    }

    public void setManageFunc(ClickBottom clickBottom) {
        mClickBottom = clickBottom;
    }


    /**
     * MAIN thread mode delivers the event on the UI thread, so finish runs there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerOffBean eventBean) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiBean wifiBean) {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so the destroyed activity stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * When a handler is set, back first notifies it through mBack; the key is then passed on to
     * the normal handling either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mClickBottom != null) {
            mClickBottom.mBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
