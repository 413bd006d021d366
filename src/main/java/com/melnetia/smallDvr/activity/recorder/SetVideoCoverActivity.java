/*
 * Lets the user pick one frame of a local video as its cover image. A background thread started in
 * initViewListener extracts one thumbnail per second of video into a shared list and posts one
 * message per frame to BitmapHandler. BitmapHandler calls onBitmapMessage on the main thread,
 * which grows the HorizontalLayout strip. Sliding the strip shows the chosen frame and its time,
 * and the title-right button saves that frame to coverPath and returns RESULT_OK. The destroyed
 * flag stops the extraction loop and drops late messages after onDestroy.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.SystemUtil;
import com.melnetia.smallDvr.widget.HorizontalLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SetVideoCoverActivity extends BaseActivity {


    private String urlPath;
    /**
     * Video length in whole seconds, which sets how many thumbnails are built. A missing extra
     * gives 0, so no frames are built and an empty message dismisses the loading dialog.
     */
    private int timeLength;
    private boolean isSet = false;
    private ImageView cover_iv;
    public static final String URL_VIDEO_PATH = "url_video_path";
    public static final String VIDEO_TIME_LENGTH = "video_time_length";
    public static final int SETVIDEOCOVER = 5;
    private TextView mTextView;
    private HorizontalLayout cover_hl;
    /**
     * Fixed file the chosen cover is written to; the result itself carries only RESULT_OK and no
     * data.
     */
    public static final String coverPath = FileHelper.TEMP_FOLDER_PATH + "VideoCover" + ".png";

    /**
     * True once the user has slid to a frame. Until then the confirm button closes the screen with
     * no result.
     */
    private boolean type = false;
    private Bitmap mBitmap;
    private DialogLoading mDialog;
    private Handler mCoverHander;
    private List<Bitmap> thumbBitmaps;
    /**
     * Written on the main thread in onDestroy and read by the extraction thread, hence volatile.
     */
    private volatile boolean destroyed = false;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before setContentView: initViewListener (run inside it) starts the thread that posts
        // to this handler.
        mCoverHander = new BitmapHandler(this);
        setContentView(R.layout.activity_setvideo_cover);

    }

    @Override
    protected void initTitle(BaseActivity.TitleViews views) {
        views.mBaseTitle.setText(getResources().getString(R.string.set_video_img));
        views.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        views.mBaseTitle.setTextSize(18);
        views.mBaseTitleRight.setText(getResources().getString(R.string.VideoView_error_button));
        views.mBaseTitleRight.setTextColor(getResources().getColor(R.color.color_252525));
        views.mBaseTitleRight.setTextSize(16);

    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        urlPath = intent.getStringExtra(URL_VIDEO_PATH);
        timeLength = intent.getIntExtra(VIDEO_TIME_LENGTH,0);
        cover_iv = (ImageView) findViewById(R.id.cover_iv);
        mTextView = (TextView) findViewById(R.id.cover_time);
        cover_hl = (HorizontalLayout) findViewById(R.id.cover_hl);
        mDialog = new DialogLoading(this, "加载中");
        // Shown until the first thumbnail arrives in onBitmapMessage. If no frame is ever built,
        // a message with no frames dismisses it.
        mDialog.show();
    }

    private Runnable btRunn =new Runnable() {
        @Override
        public void run() {
            // A missing file leaves thumbBitmaps null, which falls through to the empty-list
            // message below.
            if (new File(urlPath).exists()) {
                // SystemUtil.isMiandVersionThan23 chooses between the two builders, which differ
                // only in how they seek frames.
                if (!SystemUtil.isMiandVersionThan23()) {
                    buildThumbsToLocal(urlPath);
                } else {
                    buildXiaomiThumbsToLocal(urlPath);
                }
            }
            if (thumbBitmaps == null || thumbBitmaps.isEmpty()) {
                mCoverHander.sendEmptyMessage(0);
            }
        }
    };
    @Override
    protected void initViewListener() {
        new Thread(btRunn).start();
        cover_hl.addSlideListener(new HorizontalLayout.SlideListener() {
            @Override
            public void slideImageItem(int position, Bitmap bitmap) {
                // Strip position 0 is labelled as second 1. For example, position 74 gives 75 s,
                // shown as 00:01:15.
                int seconds = position + 1;
                mTextView.setText(String.format(Locale.US, "%02d:%02d:%02d",
                        seconds / 3600, seconds / 60 % 60, seconds % 60));
                cover_iv.setImageBitmap(bitmap);
                mBitmap = bitmap;
                type = true;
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
            case R.id.base_title_right_container:
                if (!type) {
                    finish();
                    return;
                }
                // Disabled so a second tap can't save again while the screen finishes.
                titleViews.mBaseTitleRightContainer.setEnabled(false);
                File file = new File(coverPath);
                // Any earlier cover is deleted first so the file holds only this save.
                if (file.exists()) {
                    file.delete();
                }
                FileHelper.saveBitmap(coverPath, mBitmap);
                setResult(RESULT_OK);
                finish();
                break;
        }

    }

    // one thumbnail per second of video
    private void buildThumbsToLocal(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            mmr.setDataSource(videoPath);
            thumbBitmaps = new CopyOnWriteArrayList<>(); // read on the UI thread while it grows
                for (int i=0;i<timeLength && !destroyed;i++){
                    // Times are in microseconds, so i*1000*1000 is i seconds, and i = 0 is moved
                    // to 1 s. A 3-second video therefore yields frames at 1, 1 and 2 s.
                    // OPTION_CLOSEST asks for the frame nearest that time rather than a key frame.
                    bitmap = mmr.getFrameAtTime(i==0 ? 1*1000*1000 : i*1000*1000,
                            MediaMetadataRetriever.OPTION_CLOSEST);
                    // Each frame is scaled to 1080x720, and OPTIONS_RECYCLE_INPUT frees the
                    // full-size frame.
                    thumbBitmaps.add(ThumbnailUtils.extractThumbnail
                            (bitmap, 1080, 720,ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
                    // One message per frame, so the strip grows as frames arrive. Any exception,
                    // or running out of memory on a long video, ends the loop and keeps the frames
                    // built so far.
                    mCoverHander.sendEmptyMessage(1);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }finally {
            try {
                // Errors from release are ignored so the thread ends normally.
                mmr.release();
            } catch (Exception e) {
            }
        }
    }

    private void buildXiaomiThumbsToLocal(String videoPath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            mmr.setDataSource(videoPath);
            thumbBitmaps = new CopyOnWriteArrayList<>(); // read on the UI thread while it grows
            for (int i=0;i <timeLength && !destroyed;i++){
                // Same loop but with the default seek option, which returns a sync frame near the
                // time. Here i = 0 asks for 1000 µs, that is 1 ms, rather than 1 s.
                bitmap = mmr.getFrameAtTime(i==0?1000:i*1000*1000);
                thumbBitmaps.add(ThumbnailUtils.extractThumbnail
                        (bitmap, 1080, 720,ThumbnailUtils.OPTIONS_RECYCLE_INPUT));
               mCoverHander.sendEmptyMessage(1);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }finally {
            try {
                mmr.release();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Holds the activity weakly so queued messages don't keep it alive. Every message code, 0 or
     * 1, goes to onBitmapMessage, which checks the list itself.
     */
    private static class BitmapHandler extends Handler{
        WeakReference<SetVideoCoverActivity> mReference;

        private BitmapHandler(SetVideoCoverActivity activity){
            mReference=new WeakReference<SetVideoCoverActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetVideoCoverActivity cover=mReference.get();
            if (cover!=null){
                cover.onBitmapMessage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the queue is cleared so the extraction loop stops at its next check. Messages
        // already being handled are dropped by the guard in onBitmapMessage.
        destroyed = true;
        mCoverHander.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void onBitmapMessage() {

        if (destroyed) {
            return;
        }
        // A missing or empty list means extraction produced nothing, so only the dialog is
        // dismissed.
        if (thumbBitmaps == null || thumbBitmaps.isEmpty()) {
            mDialog.dismiss();
            return;
        }
        // Only the first message with frames dismisses the dialog and shows frame 0 as the initial
        // preview. Every message after that refreshes the strip.
        if (!isSet) {
            mDialog.dismiss();
            cover_iv.setImageBitmap(thumbBitmaps.get(0));
            isSet = true;
        }
        cover_hl.setImageViewList(thumbBitmaps, timeLength);
    }
}
