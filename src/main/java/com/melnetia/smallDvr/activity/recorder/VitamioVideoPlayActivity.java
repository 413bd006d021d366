/*
 * Plays a list of videos full screen in landscape with a Vitamio VideoView, either from local
 * files or over HTTP from the DVR device, starting at the index passed by startSkipVitamio.
 * onCreate starts a loading spinner and a repeating one-second countdown, builds the controller
 * popup, then initData resolves the chosen path to a URL and starts playback. A polling thread
 * hides the spinner once the first video's position moves past 0, or closes the screen after about
 * 20 countdown rounds; later videos use a Timer for the same spinner check. myHandler drives
 * delayed hiding of the controls and previous/next stepping of the shared pathPosition, while
 * completion advances the list and Wi-Fi events close the screen.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.bean.WifiToApBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.file.FileType;
import com.melnetia.smallDvr.utils.RotateView;
import com.callerex.utillib.utils.ToastUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VitamioVideoPlayActivity extends Activity implements View.OnClickListener {
    private static final String TAG = VitamioVideoPlayActivity.class.getSimpleName();
    /**
     * Intent extra keys; initData reads the same literals "videoPath" and "videoname", so a change
     * to these values must be matched there.
     */
    public static final String EXTRA_VIDEO_PATH = "videoPath";
    public static final String EXTRA_VIDEO_NAME = "videoname";
    /**
     * What codes for myHandler; HIDE_CONTROLER is posted with a TIME delay and removed by
     * cancelDelayHide, onStartTrackingTouch and onDestroy.
     */
    private static final int HIDE_CONTROLER = 1;
    private static final int PROGRESS_CHANGED = 0;
    private MyGestureListener myGestureListener;
    private VideoView mVideoView;
    private View controlView;
    private PopupWindow mControllPopView;
    private ImageButton mStartPauseBtn;
    private SeekBar mSeekBar;
    private TextView mEndTime, mCurrentTime;
    private int mSarNum, mSarDen;      //视屏纵横比
    /**
     * Static, so shared by every instance; getScreenSize refreshes them on create and on each
     * configuration change, with controlHeight a quarter of the height (1080 gives 270).
     */
    private static int screenWidth = 0, screenHeight = 0, controlHeight = 0;
    private boolean isControllerShow;
    private boolean isPlay = false;
    private GestureDetector mGestureDetector;
    private boolean isOnline = false;

    private Button backBtn;
    private TextView videoName;
    /**
     * Parallel lists from the intent: entry i of urlPathList is the source path of the video
     * titled by entry i of videoNameList, and pathPosition indexes both.
     */
    private ArrayList<String> urlPathList;
    private ArrayList<String> videoNameList;
    private int pathPosition;
    /**
     * Source type extra; it is only compared with FileType.DVR's value to decide whether paths are
     * device paths fetched over HTTP.
     */
    private String number;
    private int mVideoVisibleHeight;

    private RotateView mRotateView;
    private Animation mAnimation;
    private int mVideoWidth;//视频的宽度
    private int mVideoHeight;//视频的高度
    private int mVideoVisibleWidth;//视频可见的宽度

    private TextView downloadTextView;

    /**
     * Scaling modes chosen by mCurrentSize in changeSurfaceSize.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    /**
     * A handler what code rather than a scaling mode: handleMessage maps it to changeSurfaceSize,
     * so it must differ from 0, 1, FRONTVIDEO and BEHINDVIDEO.
     */
    private static final int SURFACE_SIZE = 10;

    private static final int SCREEN_FULL = 0;
    private static final int SCREEN_DEFAULT = 1;

    /**
     * 0 selects SURFACE_BEST_FIT.
     */
    private int mCurrentSize = 0;

    /**
     * Delay in milliseconds before the controller popup is dismissed.
     */
    private static final int TIME = 6868;
    private LinearLayout rotate_ll;
    private ImageView rotate_iv;
    /**
     * Public what codes that step pathPosition back (FRONTVIDEO) or forward (BEHINDVIDEO) in
     * myHandler.
     */
    public static final int FRONTVIDEO = 0x155;
    public static final int BEHINDVIDEO = 0x166;

    private MyVitamioVideoThread mMyVitamioVideoThread;
    private Timer timer;
    private myCountTime countTime;
    /**
     * volatile because the poll thread reads it in its loop while onDestroy writes it on the UI
     * thread; false ends the loop.
     */
    private volatile boolean mbVitamioVideoSignal = true;


    /**
     * Replaces any earlier Timer with one that polls the VideoView and, once it reports playing,
     * hides the spinner on the UI thread and cancels itself.
     */
    private void mTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // The task cancels the local t, not the field, so it stops its own Timer even after a
        // later mTimer call has replaced the field.
        final Timer t = new Timer();
        timer = t;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mVideoView != null && mVideoView.isPlaying()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rotate_ll.getVisibility() == View.VISIBLE) {
                                rotate_ll.setVisibility(View.GONE);
                                rotate_iv.clearAnimation();
                                mVideoView.times = 0;
                            }
                        }
                    });
                    t.cancel();
                }
            }
        };
        // First check after 100 ms, then once a second until playback is seen.
        t.schedule(timerTask, 100, 1000);
    }

    /**
     * One-second countdown that restarts itself in onFinish, so count grows by about one each
     * second; the poll thread treats count 20 as a failed load.
     */
    class myCountTime extends CountDownTimer {
        public myCountTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            countTime.start();
            count++;
            Log.e(TAG, count + "走了count");
        }
    }

    private int count = 0;

    /**
     * Started once from onCreate; checks every 20 ms for either playback progress or the countdown
     * reaching 20, then clears the flag so it exits after that pass.
     */
    private class MyVitamioVideoThread extends Thread {
        @Override
        public void run() {
            while (mbVitamioVideoSignal) {
                try {
                    sleep(20);
                    if (mVideoView != null && mVideoView.isPlaying() && mVideoView.getCurrentPosition() > 0) {
                        // Clearing the flag ends the loop, and cancelling the countdown stops
                        // count from growing further.
                        mbVitamioVideoSignal = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rotate_ll.getVisibility() == View.VISIBLE) {
                                    rotate_ll.setVisibility(View.GONE);
                                    rotate_iv.clearAnimation();
                                }
                            }
                        });
                        countTime.cancel();
                    }
                    // Reached after about 20 countdown rounds with no position above 0: hides the
                    // spinner, shows a failure toast and closes the screen.
                    if (count == 20) {
                        mbVitamioVideoSignal = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (rotate_ll.getVisibility() == View.VISIBLE) {
                                    rotate_ll.setVisibility(View.GONE);
                                    rotate_iv.clearAnimation();
                                }
                                Toast.makeText(VitamioVideoPlayActivity.this, "播放失败，请重试", 0).show();
                            }
                        });
                        finish();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public boolean debug() { //记日志
        return false;
    }


    /**
     * Reads the display size into the static fields; called from initData and
     * onConfigurationChanged so a rotation updates them.
     */
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        controlHeight = screenHeight / 4;
    }


    /**
     * Created with the activity on the main thread, so every message here runs on the UI thread
     * and may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    public Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {  //要执行什么操作
                case HIDE_CONTROLER:
                    hideController();
                    break;
                case SURFACE_SIZE:
                    changeSurfaceSize();
                    break;
                case BEHINDVIDEO://下一个
                    // Clamped to the last index, so a later FRONTVIDEO goes to the one before.
                    pathPosition++;
                    if (pathPosition >= urlPathList.size()) {
                        pathPosition = urlPathList.size() - 1;
                        ToastUtil.getInstance(VitamioVideoPlayActivity.this).showToast("已经是最后一个视频了");
                    } else {
                        initVideoPath(pathPosition);
                    }
                    break;
                case FRONTVIDEO://上一个
                    // Mirrors BEHINDVIDEO: below 0 the index is held at 0 with a toast and nothing
                    // is reloaded.
                    pathPosition--;
                    if (pathPosition < 0) {
                        pathPosition = 0;
                        ToastUtil.getInstance(VitamioVideoPlayActivity.this).showToast("已经是第一个视频了");
                    } else {
                        initVideoPath(pathPosition);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Dismisses the popup only when it is showing, so repeated or late HIDE_CONTROLER messages do
     * nothing.
     */
    private void hideController() {
        Log.i(TAG, "hideController isShowing=" + mControllPopView.isShowing());
        if (mControllPopView.isShowing()) {
            mControllPopView.dismiss();
            isControllerShow = false;
            Log.i(TAG, "hideController isControllerShow=" + isControllerShow);
        }
    }

    /**
     * Drops a pending delayed hide; used before hiding at once or rescheduling so two hides never
     * queue.
     */
    private void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    private void hideControllerDelay() {
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    /**
     * Fits the video's visible size into the decor view according to mCurrentSize, correcting the
     * width for the sample aspect ratio mSarNum/mSarDen.
     */
    private void changeSurfaceSize() {
        // get screen size
        int dw = getWindow().getDecorView().getWidth();
        int dh = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The decor size may not yet reflect a rotation, so width and height are swapped to agree
        // with the current configuration's orientation.
        if ((dw > dh && isPortrait) || (dw < dh && !isPortrait)) {
            int d = dw;
            dw = dh;
            dh = d;
        }
        // sanity check
        if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }
        // compute the aspect ratio
        double ar, vw;
        double density;
        // Equal numerator and denominator means square pixels; otherwise a visible width of 720
        // with ratio 4/3 gives vw = 960.
        if (mSarDen == mSarNum) {
            vw = mVideoVisibleWidth;
            ar = mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            vw = mVideoVisibleWidth * (double) mSarNum / mSarDen;
            ar = vw / mVideoVisibleHeight;
        }
        density = (double) dw / dh;
        // Best fit example: decor 1920x1080 (density 1.78) and video 640x480 (ar 1.33): density is
        // not below ar, so dw = 1080 * 1.33 = 1440 and dh stays 1080.
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                if (density < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = (int) (dw / ar);
                break;
            case SURFACE_FIT_VERTICAL:
                dw = (int) (dh * ar);
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (density < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (density < ar)
                    dh = (int) (dw / ar);
                else
                    dw = (int) (dh * ar);
                break;
            // Uses the SAR-corrected width vw and the visible height, ignoring the decor size.
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = (int) vw;
                break;
        }
    }

    /**
     * Wires the popup's controls; the play/pause and back buttons are null-checked, while the seek
     * bar is used directly and must exist in the layout.
     */
    private void initControllerView(View v) {

        mStartPauseBtn = (ImageButton) v.findViewById(R.id.play_pause_button);
        if (mStartPauseBtn != null) {
            mStartPauseBtn.setOnClickListener(this);
        }
        mSeekBar = (SeekBar) v.findViewById(R.id.mediacontroller_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mEndTime = (TextView) v.findViewById(R.id.play_total_time_tv);
        mCurrentTime = (TextView) v.findViewById(R.id.play_cur_time_tv);
        backBtn = (Button) v.findViewById(R.id.play_back_button);
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
    }

    /**
     * While the bar is touched the pending auto-hide is removed, and it is rescheduled for TIME
     * after release.
     */
    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser == true) {
                if (!isOnline) {
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            myHandler.removeMessages(HIDE_CONTROLER);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
        }
    };


    /**
     * Needs initVitamion to have run first, since it writes videoName and starts playback on
     * mVideoView.
     */
    public void initData() {
        getScreenSize();
        Intent intent = getIntent();
        urlPathList = intent.getStringArrayListExtra("videoPath");
        videoNameList = intent.getStringArrayListExtra("videoname");
        number = intent.getStringExtra(FileType.TYPE.getValue());
        // Defaults to 0; the value must be a valid index of both lists or the get calls below
        // throw.
        pathPosition = intent.getIntExtra("pathPosition", 0);
        String urlPath = urlPathList.get(pathPosition);
        videoName.setText(videoNameList.get(pathPosition));


        // DVR paths become HTTP URLs on the device: the stored socket_ip is preferred, else the
        // address from AppData.getWifiIp().
        if (FileType.DVR.getValue().equals(number)) {
            String url = SpUtils.getString(this, "socket_ip");
            if (!TextUtils.isEmpty(url)) {
                urlPath = "http://" + url + "/" + devicePathConvertLocalPath(urlPath);
            } else
                urlPath = "http://" + com.melnetia.smallDvr.socket.AppData.getWifiIp() + "/" + devicePathConvertLocalPath(urlPath);
        }
        if (!TextUtils.isEmpty(urlPath)) {
            if (urlPath.startsWith("http:") || urlPath.startsWith("rtsp:")) {
                isOnline = true;
                startVideoPlay(urlPath);
            } else {
                urlPath = "file://" + urlPath;
                startVideoPlay(urlPath);
                isOnline = false;
            }
        }
        myGestureListener = new MyGestureListener();
        mGestureDetector = new GestureDetector(this, myGestureListener);
    }

    /**
     * Loads the video at the given index: shows the spinner again if hidden, resolves the path the
     * same way as initData and starts playback.
     */
    private void initVideoPath(int pathPosition) {
        if (rotate_ll.getVisibility() == View.GONE) {
            rotate_ll.setVisibility(View.VISIBLE);
            rotate_iv.startAnimation(mAnimation);
        }
        String videoPath = urlPathList.get(pathPosition);
        videoName.setText(videoNameList.get(pathPosition));
        if (FileType.DVR.getValue().equals(number)) {
            String url = SpUtils.getString(this, "socket_ip");
            if (!TextUtils.isEmpty(url)) {
                videoPath = "http://" + url + "/" + devicePathConvertLocalPath(videoPath);
            } else
                videoPath = "http://" + com.melnetia.smallDvr.socket.AppData.getWifiIp() + "/" + devicePathConvertLocalPath(videoPath);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            if (videoPath.startsWith("http:") || videoPath.startsWith("rtsp:")) {
                isOnline = true;
                startVideoPlay(videoPath);
            } else {
                videoPath = "file://" + videoPath;
                startVideoPlay(videoPath);
                isOnline = false;
            }
        }

        // The poll thread has already stopped by now, so this Timer hides the spinner for the
        // newly loaded video.
        mTimer();
    }

    /**
     * @param newfilename dvr的文件路径
     * @return 返回本地文件路径
     */
    public String devicePathConvertLocalPath(String newfilename) {
        // Drops everything up to the first backslash and joins the remaining backslash-separated
        // parts with "/": A:\DCIM\MOVIE\x.mp4 gives DCIM/MOVIE/x.mp4; a path with no backslash
        // comes back unchanged.
        String[] pathStr = newfilename.substring(newfilename.indexOf("\\") + 1, newfilename.length()).split("\\\\");
        String newPath = "";
        int pathstrlen = pathStr.length;
        for (int i = 0; i < pathstrlen; i++) {
            if (i == 0)
                newPath = pathStr[i];
            else
                newPath = newPath + "/" + pathStr[i];
        }
        return newPath;
    }

    @SuppressLint("InflateParams")
    private void initFloatingWindow() {
        // The -1 sizes are MATCH_PARENT; the popup takes no focus, has no background and ignores
        // outside touches.
        controlView = getLayoutInflater().inflate(R.layout.viewcontroller, null);
        mControllPopView = new PopupWindow(controlView, -1, -1, true);
        mControllPopView.setFocusable(false);
        mControllPopView.setBackgroundDrawable(null);
        mControllPopView.setOutsideTouchable(false);
        initControllerView(controlView);
    }

    public void initView() {
        initFloatingWindow();
    }

    @Override
    public void onClick(View v) {
        // Play/pause toggles the controller state; back stops playback before closing the screen.
        final int id = v.getId();
        switch (id) {
            case R.id.play_pause_button:
                startPauseFunc();
                break;
            case R.id.play_back_button:
                stopPlay();
                finish();
                break;
            default:
                break;
        }
    }

    private void stopPlay() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getScreenSize();
        if (isControllerShow) {
            cancelDelayHide();
            hideController();
            hideControllerDelay();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, hence before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);
        rotate_ll = (LinearLayout) findViewById(R.id.rotate_ll);
        rotate_iv = (ImageView) findViewById(R.id.rotate_iv);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        rotate_iv.startAnimation(mAnimation);
        // Started before the library check, so the countdown runs even when onCreate returns
        // early.
        countTime = new myCountTime(1000, 1000);
        countTime.start();
        // If the Vitamio library check fails, onCreate stops here without the thread, views,
        // playback or EventBus registration.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        mMyVitamioVideoThread = new MyVitamioVideoThread();
        mMyVitamioVideoThread.start();
        // Order matters: initView builds the popup and mStartPauseBtn that onResume uses, and
        // initVitamion finds mVideoView and videoName that initData needs.
        initView();
        initVitamion();
        initData();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Either Wi-Fi event delivered on the main thread closes the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiBean mWifiBean) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiToApBean mWifiToApBean) {
        finish();
    }

    private void initVitamion() {
        mVideoView = (VideoView) findViewById(R.id.surface_view);
        videoName = (TextView) findViewById(R.id.video_name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myHandler.removeMessages(PROGRESS_CHANGED);
        myHandler.removeMessages(HIDE_CONTROLER);
        Log.i(TAG, "onDestroy");
        if (countTime != null) {
            countTime.cancel();
        }
        mbVitamioVideoSignal = false;
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        mStartPauseBtn.setBackgroundResource(R.drawable.selector_play_btn);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPlay == true) {
            mStartPauseBtn.setBackgroundResource(R.drawable.selector_pause_btn);
            hideControllerDelay();
        } else {
            mStartPauseBtn.setBackgroundResource(R.drawable.selector_play_btn);
        }
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            result = super.onTouchEvent(event);
        }
        return result;
    }

    /**
     * Flips isPlay and the button icon; when it becomes true, the pending hide is replaced by a
     * fresh TIME delay.
     */
    private void startPauseFunc() {
        cancelDelayHide();
        isPlay = !isPlay;
        if (isPlay == true) {
            myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            mStartPauseBtn.setBackgroundResource(R.drawable.selector_pause_btn);
            hideControllerDelay();
        } else {
            mStartPauseBtn.setBackgroundResource(R.drawable.selector_play_btn);
        }
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i(TAG, "onSingleTapConfirmed isControllerShow=" + isControllerShow);
            // When the controller is marked hidden only a delayed hide is scheduled; otherwise the
            // pending hide is removed and the popup dismissed at once.
            if (!isControllerShow) {
                hideControllerDelay();
            } else {
                cancelDelayHide();
                hideController();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

    }

    /**
     * Stops any current playback before loading the new path, and installs a new MediaController
     * and listeners on every call.
     */
    public void startVideoPlay(String filePath) {
        mVideoView.stopPlayback();
        mVideoView.setVideoPath(filePath);
        mVideoView.setMediaController(new MediaController(this));
        // Buffer of 2 * 1024 * 1024 = 2097152 bytes.
        mVideoView.setBufferSize(2 * 1024 * 1024);
        mVideoView.requestFocus();
        mVideoView.setVideoQuality(-16);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
            }

        });

        // At the end of each video the next index is loaded; past the last one the screen closes.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                pathPosition++;
                if (pathPosition >= urlPathList.size()) {
                    // Set to the list size, not size - 1, just before finishing.
                    pathPosition = urlPathList.size();
                    finish();
                } else {
                    initVideoPath(pathPosition);
                }
            }
        });

        mVideoView.setBackCallBack(new MediaController.IFinishActivity() {
            @Override
            public void onFinish() {
                finish();//返回回调
            }
        });

    }

    /**
     * Entry point that packs the source type, both lists and the start index under the keys
     * initData reads.
     */
    public static void startSkipVitamio(Context context, String dvrOrLoacl, ArrayList<String> videoPathList, ArrayList<String> videoNameList, int pathPosition) {
        Intent intent = new Intent(context, VitamioVideoPlayActivity.class);
        intent.putExtra(FileType.TYPE.getValue(), dvrOrLoacl);
        intent.putStringArrayListExtra(EXTRA_VIDEO_PATH, videoPathList);
        intent.putStringArrayListExtra(EXTRA_VIDEO_NAME, videoNameList);
        intent.putExtra("pathPosition", pathPosition);
        context.startActivity(intent);

    }

}
