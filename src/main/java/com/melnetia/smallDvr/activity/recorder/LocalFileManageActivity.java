/*
 * Lists files from AppData's local search in a four-column selectable grid, chosen by the
 * LOCAL_TYPE extra, and forwards share, delete, cancel and select-all to a ClickBottom handler.
 * initView binds the views, lets initData load mFileList and the placeholders, and builds the
 * adapter over that list with an optional preselected item. For sharing, startCallBackSkip opens
 * SharePhotoActivity for a result, and onActivityResult reads back the chosen paths to resync
 * photo selection. A SharePhotoBean on EventBus closes the screen, and a FileBean reloads the list
 * in photo modes.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.LocalManageFileAdapter;
import com.melnetia.smallDvr.adapter.SharePhotoAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.FileBean;
import com.melnetia.smallDvr.bean.SharePhotoBean;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.NoFiveClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalFileManageActivity extends BaseActivity {

    public static final String LOCAL_TYPE = "LOCAL_TYPE";
    public static final String LOCAL_PHOTO = "LOCAL_PHOTO";
    public static final String LOCAL_PHOTOS = "LOCAL_PHOTOS";
    public static final String LOCAL_VIDEO = "LOCAL_VIDEO";
    public static final String LOCAL_URGENT = "LOCAL_URGENT";
    public static final String LOCAL_TRIM = "LOCAL_TRIM";
    public static final String LOCAL_SHARE = "LOCAL_SHARE";
    public static final String[] DESCRIBE = {"我在路上发现了这个！快来围观！", "天啦噜！我在路上看到这个，快来看看。", "这一路上不平凡，快来瞧瞧我的发现。"};
    private boolean isVideo;
    /**
     * Cleared and refilled in place by initData; the same instance is given to the adapter.
     */
    public List<FileInfoBean> mFileList = new ArrayList<>();//文件列表
    private RelativeLayout rl_empty_photo;
    private RelativeLayout rl_empty_ro;
    private RelativeLayout rl_empty_video;
    private String type;//路由类型
    private ImageView file_share;
    private ImageView file_delete;
    private ImageView file_cancel;
    /**
     * Kept as a field because onEvent and onActivityResult refresh it after initView.
     */
    private LocalManageFileAdapter localManageFileAdapter;
    ClickBottom mClickBottom;
    private EventBus eventBus;
    private int selectPosition;
    /**
     * Request code for SharePhotoActivity; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public static final int CALLBACK_PHOTOLIST = 1;
    /**
     * Paths returned by SharePhotoActivity; null until the first result arrives.
     */
    private ArrayList<String> mPhotoList;
    private LinearLayout share_iv;
    private LinearLayout share_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localfilemanage);

        // onDestroy unregisters from this same instance.
        eventBus = EventBus.getDefault();

        eventBus.register(this);
    }

    /**
     * Refills mFileList in place from the search that matches type. Both photo types load photos.
     * Trim and share reuse the video placeholder, and only the urgent type uses rl_empty_ro. Views
     * must already be bound by initView.
     */
    public void initData() {
        type = getIntent().getStringExtra(LOCAL_TYPE);
        if (mFileList != null)
            mFileList.clear();
        switch (type) {
            case LOCAL_PHOTO:
            case LOCAL_PHOTOS:
                isVideo = false;
                mFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchPhotoFile());
                rl_empty_photo.setVisibility(mFileList.size() == 0 ? View.VISIBLE : View.GONE);
                rl_empty_video.setVisibility(View.GONE);
                rl_empty_ro.setVisibility(View.GONE);
                break;
            case LOCAL_VIDEO:
                isVideo = true;
                mFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchVideoFile());
                rl_empty_photo.setVisibility(View.GONE);
                rl_empty_video.setVisibility(mFileList.size() == 0 ? View.VISIBLE : View.GONE);
                rl_empty_ro.setVisibility(View.GONE);
                break;
            case LOCAL_URGENT:
                isVideo = true;
                mFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchRoFile());
                rl_empty_photo.setVisibility(View.GONE);
                rl_empty_video.setVisibility(View.GONE);
                rl_empty_ro.setVisibility(mFileList.size() == 0 ? View.VISIBLE : View.GONE);
                break;
            // Trimmed videos have no placeholder of their own and use the video one.
            case LOCAL_TRIM:
                isVideo = true;
                mFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchTrimFile());
                rl_empty_photo.setVisibility(View.GONE);
                rl_empty_video.setVisibility(mFileList.size() == 0 ? View.VISIBLE : View.GONE);
                rl_empty_ro.setVisibility(View.GONE);
                break;
            // Share mode lists the combined searchVideoAndRoFile result.
            case LOCAL_SHARE:
                isVideo = true;
                mFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchVideoAndRoFile());
                rl_empty_photo.setVisibility(View.GONE);
                rl_empty_video.setVisibility(mFileList.size() == 0 ? View.VISIBLE : View.GONE);
                rl_empty_ro.setVisibility(View.GONE);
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
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rl_empty_photo = (RelativeLayout) findViewById(R.id.rl_empty_photo);
        rl_empty_video = (RelativeLayout) findViewById(R.id.rl_empty_video);
        rl_empty_ro = (RelativeLayout) findViewById(R.id.rl_empty_ro);
        file_share = (ImageView) findViewById(R.id.file_share);
        file_delete = (ImageView) findViewById(R.id.file_delete);
        file_cancel = (ImageView) findViewById(R.id.file_cancel);
        share_iv = (LinearLayout) findViewById(R.id.share_iv);
        share_tv = (LinearLayout) findViewById(R.id.share_tv);
        selectPosition = getIntent().getIntExtra("selectPosition",-1);
        initData();
        // Share and multi-photo modes show share_tv and hide share_iv; every other type does the
        // reverse. Both call mShare when clicked.
        if (type.equals(LOCAL_SHARE) || type.equals(LOCAL_PHOTOS)) {
            share_tv.setVisibility(View.VISIBLE);
            share_iv.setVisibility(View.GONE);
        } else {
            share_tv.setVisibility(View.GONE);
            share_iv.setVisibility(View.VISIBLE);
        }
        if (selectPosition != -1) {
            FileInfoBean fileInfoBean = mFileList.get(selectPosition);
            fileInfoBean.isSelected = true;
            titleViews.mBaseTitle.setText("已选择1个");
        }
        // On first creation mPhotoList has not been set yet, because it only gets a value in
        // onActivityResult.
        localManageFileAdapter = new LocalManageFileAdapter(this, mFileList, isVideo, mPhotoList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // As on the recorder grid, view type 1 spans all 4 columns and is deselected
                // whenever its span is requested.
                switch (localManageFileAdapter.getItemViewType(position)) {
                    case 1:
                        mFileList.get(position).setSelected(false);
                        return 4;
                    default:
                        return 1;
                }
            }

        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(localManageFileAdapter);

        localManageFileAdapter.setSelect(count -> {
            if (count == 0) {
                titleViews.mBaseTitle.setText(R.string.file_manger_title);
            } else {
                titleViews.mBaseTitle.setText("已选择" + count + "个");
            }
        });
        if (selectPosition != -1) {
            recyclerView.scrollToPosition(selectPosition);
            selectPosition = -1;
        }
    }

    @Override
    protected void initViewListener() {
        // The share controls use NoFiveClickListener's onNoDoubleClick and so never pass through
        // the switch in onClick below.
        file_share.setOnClickListener(new NoFiveClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mClickBottom.mShare();
            }
        });
        share_tv.setOnClickListener(new NoFiveClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                mClickBottom.mShare();
            }
        });
        file_delete.setOnClickListener(this);
        file_cancel.setOnClickListener(this);
    }

    /**
     * Title Cancel only finishes here and does not notify the handler, unlike delete, cancel and
     * select-all.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.base_title_left_container: //取消
                LocalFileManageActivity.this.finish();
                break;
            case R.id.base_title_right_container://全选
                mClickBottom.mSelectAll();
                break;
            case R.id.file_delete:
                mClickBottom.mDelete();
                break;
            case R.id.file_cancel:
                mClickBottom.mCancle();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the share button each time the screen returns to the foreground.
        file_share.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SharePhotoBean eventBean) {
        LocalFileManageActivity.this.finish();
    }

    /**
     * Only the two photo modes react: initData refills mFileList in place and the adapter redraws.
     * In video, urgent, trim or share mode the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileBean fileBean) {
        if (type.equals(LOCAL_PHOTO) || type.equals(LOCAL_PHOTOS)) {
            initData();
            if (localManageFileAdapter != null) {
                localManageFileAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CALLBACK_PHOTOLIST && resultCode == RESULT_OK) {
            mPhotoList = data.getStringArrayListExtra("URL_PATH_LIST");
            // The returned paths end with the "PHOTO" add tile unless all 9 are photos; the tile
            // is not counted.
            localManageFileAdapter.setSelectCount(mPhotoList.size() - (mPhotoList.contains(SharePhotoAdapter.ADD_PHOTO) ? 1 : 0));
            // Resyncs only photo items (type 0): each is deselected, then reselected if its fPath
            // equals any returned path. For example, with paths [a.jpg, add tile], only the item
            // at a.jpg stays selected. Items of other types keep their flag.
            for (int i = 0; i < mFileList.size(); i++) {
                FileInfoBean fileInfoBean = mFileList.get(i);
                if (fileInfoBean.getType() == 0) {
                    fileInfoBean.isSelected = false;
                    for (int j = 0; j < mPhotoList.size(); j++) {
                        String s = mPhotoList.get(j);
                        if (fileInfoBean.getfPath().equals(s)) {
                            fileInfoBean.isSelected = true;
                        }
                    }
                }
            }
            localManageFileAdapter.notifyDataSetChanged();
        }
    }

    public interface ClickBottom {
        void mShare();

        void mDelete();

        void mCancle();

        void mSelectAll();
    }

    /**
     * Passes the selection under URL_PATH_LIST; the same key carries the edited list back to
     * onActivityResult.
     */
    public void startCallBackSkip(ArrayList<String> selectList) {
        Intent intent = new Intent(this, SharePhotoActivity.class);
        intent.putStringArrayListExtra("URL_PATH_LIST", selectList);
        startActivityForResult(intent, CALLBACK_PHOTOLIST);
    }

    /**
     * type must already be set by initData, because equals runs on it directly.
     */
    public boolean isTrimVideo() {
        return type.equals(LOCAL_TRIM);
    }

    public void setManageFunc(ClickBottom clickBottom) {
        mClickBottom = clickBottom;
    }

    /**
     * Opens the screen without preselecting anything.
     */
    public static void startSkip(Context context, String type) {
        Intent intent = new Intent(context, LocalFileManageActivity.class);
        intent.putExtra(LOCAL_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * Opens the screen with the item at selectPosition selected and scrolled into view; the index
     * counts into the list for the given type.
     */
    public static void startSkip(Context context, String type, int selectPosition) {
        Intent intent = new Intent(context, LocalFileManageActivity.class);
        intent.putExtra(LOCAL_TYPE, type);
        intent.putExtra("selectPosition", selectPosition);
        context.startActivity(intent);
    }


}
