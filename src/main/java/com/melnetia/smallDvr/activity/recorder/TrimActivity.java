/*
 * Lets the user pick a clip of a local video, play it and save that span as a new MP4, optionally
 * with a chosen music track. The seek bar reports the selected start and end, and the labels show
 * the span in seconds, marked red when it is below 3 or above 20. A music choice arrives as an
 * EventBus event and is stored for the hand-off. Saving checks the span, runs the mp4edit job into
 * a timestamped file and, when the callback reports success, opens ShareVideoActivity and closes
 * this screen.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dueeeke.videoplayer.player.VideoView;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.map.SearchMusicDialog;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.MusicPathBean;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.mp4edit;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.video.StandardVideoController;
import com.melnetia.smallDvr.widget.VideoSeekBar;
import com.callerex.utillib.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频剪切
 */

public class TrimActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TrimActivity";
    /**
     * Trim selector; it is given its range in initSeekbar only once the player has had time to
     * report a duration.
     */
    public VideoSeekBar am_video_seekbar;
    private VideoView mSurface;
    private TextView cut_time_left, cut_time_cener, cut_time_right;
    public String playUrl = "";
    private TextView btSave;
    private mp4edit mEditor;
    private String name;
    // 视频处理回调接口
    private mp4edit.NotifyCallback mCallback;
    // 处理对话框
    private DialogLoading mDialog;
    /**
     * Output of the latest save attempt; the edit callbacks read this field to delete a partial
     * file on failure or cancel.
     */
    private File trimFile;
    private RelativeLayout music_rl;
    private LinearLayout music_ll;
    private TextView music_tv;
    /**
     * Set only by onEvent; a non-null musicid decides whether the music details go to the share
     * screen.
     */
    private String musicid, musicName, musicPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimactivity);
        // The editor is created here so that a save never finds it null, and onDestroy cancels and
        // releases it.
        mEditor = new mp4edit();  //视频剪裁处理对象
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This is a local dialog, separate from the mDialog field, and it closes itself after 2000
        // ms.
        DialogLoading mDialog = new DialogLoading(this, "请稍后");
        mDialog.show();
        new Handler().postDelayed(mDialog::dismiss, 2000);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.titleContainer.setBackground(getResources().getDrawable(R.color.white));
        titleViews.mBaseTitle.setText("视频剪辑");
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_151515));
        titleViews.mBaseTitle.setTextSize(18);
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // The key matches the one that skipActivity puts into the Intent.
        playUrl = getIntent().getStringExtra("videoUrl");
        am_video_seekbar = (VideoSeekBar) findViewById(R.id.am_video_seekbar);
        mSurface = (VideoView) findViewById(R.id.ip_surfaceview);
        cut_time_left = (TextView) findViewById(R.id.cut_time_left);
        cut_time_cener = (TextView) findViewById(R.id.cut_time_cener);
        cut_time_right = (TextView) findViewById(R.id.cut_time_right);
        btSave = (TextView) findViewById(R.id.btSave);
        music_rl = (RelativeLayout) findViewById(R.id.music_rl);
        music_ll = (LinearLayout) findViewById(R.id.music_ll);
        music_tv = (TextView) findViewById(R.id.music_tv);
        // The player needs playUrl and the views, so it starts only after both are set.
        initVideoData();
    }


    @Override
    protected void initViewListener() {
        btSave.setOnClickListener(this);
        am_video_seekbar.setOnTimeListener(new VideoSeekBar.OnTimeListener() {

            @Override
            public void slide(final int leftTime, final int rightTime) {
                // The seek bar may call back off the UI thread, so the label updates are posted to
                // it.
                runOnUiThread(() -> {
                    cut_time_left.setText(formatTime(leftTime));
                    cut_time_right.setText(formatTime(rightTime));
                    // Both times are whole seconds, since formatTime reads them as seconds: left 5
                    // and right 12 give 7, shown black as "7秒".
                    final int minus = rightTime - leftTime;
                    // The span is shown in red when it is under 3 s or over 20 s.
                    if (minus < 3) {
                        cut_time_cener.setTextColor(getResources().getColor(R.color.main_red_color));
                    } else if (minus > 20) {
                        cut_time_cener.setTextColor(getResources().getColor(R.color.main_red_color));
                    } else {
                        cut_time_cener.setTextColor(getResources().getColor(R.color.black));
                    }
                    cut_time_cener.setText(minus + "秒");
                });
            }

            @Override
            public void rightTime(final int rightTime) {
                runOnUiThread(() -> {
                    // Here only the end is reported, so the end time itself is shown and checked
                    // as the span, with the same 3 to 20 limits.
                    cut_time_right.setText(formatTime(rightTime) + "");
                    if (rightTime > 20 || rightTime < 3) {
                        cut_time_cener.setTextColor(getResources().getColor(R.color.main_red_color));
                    } else {
                        cut_time_cener.setTextColor(getResources().getColor(R.color.black));
                    }
                    cut_time_cener.setText(rightTime + "秒");
                });
            }
        });
        // The dialog's selection comes back through onEvent, not through a return value.
        music_ll.setOnClickListener(view -> new SearchMusicDialog(TrimActivity.this).show());
    }


    /**
     * Delivered on the main thread, so views can be changed directly; the music picker row is
     * hidden and the track name is shown instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPathBean music) {
        musicPath = music.getMusicPath();
        musicName = music.getMusicName();
        musicid = music.getMusicid();
        music_rl.setVisibility(View.GONE);
        music_tv.setVisibility(View.VISIBLE);
        music_tv.setText(musicName);
        Debug.e(TAG, "musicPath = " + musicPath);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btSave) {
            mDialog = new DialogLoading(this, "视频剪切中，请稍后");
            // The timestamp keeps names unique per second; "_003.mp4" is appended to form the
            // output name in TRIM_VIDEO_PATH.
            String str = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
            name = str;
            String trimPath = FileHelper.TRIM_VIDEO_PATH + File.separator + name + "_003.mp4";
            trimFile = new File(trimPath);
            //开始时间(秒)
            int start = ((int) am_video_seekbar.getStartTime()) / 1000;
            //结束时间(秒)
            int end = ((int) am_video_seekbar.getEndTime()) / 1000;
            int sta = end - start;
            // The limits are inclusive: spans of 3 and 20 seconds are both accepted.
            if (sta < 3) {
                ToastUtil.getInstance(this).showToast("剪切视频不能少于3秒");
            } else if (sta > 20) {
                ToastUtil.getInstance(this).showToast("剪切视频不能超过20秒");
            } else {
                //开始做剪辑操作
                mTrimVideo(playUrl, trimFile.toString(), start, end);
            }
        }
    }

    //裁剪视频
    private void mTrimVideo(String oldPath, final String newPath, int start, int end) {
        // The dialog stays up until the callback or a failed create dismisses it.
        mDialog.show();
        if (mEditor != null) {
            // 0: 成功, 1: 失败, 2: 取消
            mCallback = (type, editor) -> {
                switch (type) {
                    case 0:
                        if (null != mDialog) {
                            mDialog.dismiss();
                        }
                        //跳转分享视频的类
                        if (musicid != null) {
                            // With music chosen, the path and all three music fields go to the
                            // share screen; the trim screen then finishes, so Back does not return
                            // here.
                            ShareVideoActivity.skipStart(TrimActivity.this, newPath, musicid, musicName, musicPath);
                        } else {
                            ShareVideoActivity.skipStart(TrimActivity.this, newPath);
                        }
                        finish();
                        break;
                    case 1:
                        Debug.d(TAG, "任务失败");
                        if (null != mDialog) {
                            mDialog.dismiss();
                        }
                        // A failed job may leave a partial file behind, so it is removed.
                        if (trimFile.exists()) {
                            trimFile.delete();
                        }
                        break;
                    case 2:
                        Debug.d(TAG, "任务被取消");
                        if (null != mDialog) {
                            mDialog.dismiss();
                        }
                        if (trimFile.exists()) {
                            trimFile.delete();
                        }
                        break;
                }
            };
            mEditor.setNotifyCallback(mCallback);
            // A false result means the job was not started, so no callback will dismiss the
            // dialog; the cleanup below does it instead.
            boolean created = mEditor.create(oldPath, newPath, start, end);
            if (!created) {
                if (null != mDialog) {
                    mDialog.dismiss();
                }
                if (trimFile.exists()) {
                    trimFile.delete();
                }
                Toast.makeText(getApplicationContext(), "剪切失败，请重新选择视频文件", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //加载并播放视频
    private void initVideoData() {
        mSurface.setUrl("file://" + playUrl);
        StandardVideoController controller = new StandardVideoController(this);
        mSurface.setVideoController(controller); //设置控制器
        mSurface.start(); //开始播放，不调用则不自动播放
        // getDuration is read one second after start, giving the player time to load the file; its
        // long value is cast to int for the seek bar.
        new Handler().postDelayed(() -> initSeekbar((int) mSurface.getDuration()), 1000);
    }

    /**
     * 初始化时间
     *
     * @param maxTime 视频总时长
     */
    public void initSeekbar(int maxTime) {
        am_video_seekbar.reset();
        am_video_seekbar.setCutMode(true);
        am_video_seekbar.setEnabled(true);
        // The duration from the player is passed as the seek bar's maximum.
        am_video_seekbar.setVideoUri(true, playUrl, 3000f, maxTime);
    }

    @SuppressLint("DefaultLocale")
    private static String formatTime(int time) {
        // Produces "mm:ss" from seconds: 45 gives "00:45", and 75 gives m = 1, s = 15, so "01:15".
        if (time < 60) {
            return String.format("%02d:%02d", 0, time);
        } else {
            int m = time / 60;
            int s = time - m * 60;
            return String.format("%02d:%02d", m, s);
        }
    }

    public static void skipActivity(Context context, String url) {
        Intent intent = new Intent(context, TrimActivity.class);
        intent.putExtra("videoUrl", url);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes and pauses the player with the activity so it does not play in the background.
        mSurface.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSurface.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops music events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        mSurface.release();
        if (mEditor != null) {
            // 解绑释放资源
            mEditor.cancel();
            mEditor.release();
        }
        if (am_video_seekbar != null) {
            am_video_seekbar.destroy();
        }
        Debug.i(TAG, "onDestroy");
    }
}
