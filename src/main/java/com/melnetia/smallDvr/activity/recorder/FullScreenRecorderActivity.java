/*
 * Shows the recorder's RTSP live preview full-screen and lets the user take one or three
 * snapshots, start or stop recording, and toggle recording sound. Taps create command objects that
 * share FullScreenHandler, and their replies come back as Messages whose "Cmd" and "Status" bundle
 * entries onProcMsg dispatches to update icons, preferences and the elapsed-time label. The
 * preview reuses the static RtspVideo held by RecorderFrag and attaches this activity's
 * SurfaceView to it in surfaceCreated. EventBus events posted elsewhere can close the screen,
 * rebuild the surface, take photos, or flip recording and sound. The Wi-Fi name passed in the
 * Intent picks between two device families, which use different sound commands, stream paths and
 * watermarking.
 */
package com.melnetia.smallDvr.activity.recorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.RtspVideo;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.AnimationFullPaiBean;
import com.melnetia.smallDvr.bean.CloseLoadingBean;
import com.melnetia.smallDvr.bean.IsJinYinBean;
import com.melnetia.smallDvr.bean.IsLzBean;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.ToFullBean;
import com.melnetia.smallDvr.bean.WifiAutoConnectBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.data.DvrStatus;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.order.GPDvrSnapshotAlertDialog;
import com.melnetia.smallDvr.order.GPDvrStartRecordAlertDialog;
import com.melnetia.smallDvr.order.GPDvrStartSoundAlertDialog;
import com.melnetia.smallDvr.order.GPDvrStopRecordAlertDialog;
import com.melnetia.smallDvr.order.GPDvrStopSoundAlertDialog;
import com.melnetia.smallDvr.order.mstar.MstarSound;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.Animation3SetUtils;
import com.melnetia.smallDvr.utils.AnimationSetUtils;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.ImageUtils;
import com.melnetia.smallDvr.utils.NoFiveClickListener;
import com.callerex.utillib.utils.ToastUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FullScreenRecorderActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FullScreenRecorderActivity.class.getSimpleName();
    private RtspVideo.NotifyCallback mRtspVideoCallback;
    /**
     * Seconds already recorded when the screen opened, read from the Intent. updateRecordingTime
     * adds it to the locally measured time, and a cycle wrap or a stop reply resets it to 0.
     */
    private long mDvrRecordTime = 0L;
    /**
     * Index read from DvrStatus that updateRecordingTime maps to a segment length: 1, 2 and 3 mean
     * 60, 180 and 300 seconds, and anything else means no wrap.
     */
    private int cycleTime;
    private String connectWifiName;
    /**
     * Intent extra keys written by startSkipFull and read back in initViews.
     */
    public static final String CONNECTWIFINAME = "connectWifiName";
    public static final String RECORDTIME = "dvrRecordTime";
    private ImageView full_lock_img;
    private ImageView full_luzhiing;
    private TextView full_time;
    private ImageView full_zp;
    private ImageView full_lz;
    private ImageView full_jy;
    /**
     * SystemClock.uptimeMillis() base for the on-screen timer; it is reset whenever the timer
     * restarts from zero.
     */
    private long mRecordingStartTime;
    /**
     * Message.what used for the one-second timer tick; any other what value is treated as a device
     * reply.
     */
    private final int UPDATERECORDTIME = 2;
    private FullScreenHandler mFullScreenHandler;
    private ImageView recorder_camera;
    /**
     * Set when a sound toggle first had to stop recording; the stop reply (5060) then clears it
     * and runs mSoundCheck.
     */
    private boolean isClickSound = false;//判断是否是点击音频
    /**
     * Set by mRecordCheck so the stop reply restarts the preview when its status is "0".
     */
    private boolean isClickLz = false;//判断是否是点击录制
    private GPDvrSnapshotAlertDialog mSnapshot;
    private GPDvrStartRecordAlertDialog mStartRecord;
    private GPDvrStopRecordAlertDialog mStopRecord;
    private GPDvrStartSoundAlertDialog mStartSound;
    private GPDvrStopSoundAlertDialog mStopSound;
    /**
     * True between onResume and onPause.
     */
    private boolean isVisible = false;
    private boolean isDisConnect;//WiFi是否断开
    private ImageView full_qp;
    private DialogLoading mSoundDialog;

    @Override
    protected void initView() {

    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dvrfullscreen);
        // EventBus throws when the same subscriber registers twice, hence the guard.
        if (!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }
        // Created before initViews because updateRecordingTime, which initViews may call, posts to
        // this handler.
        mFullScreenHandler = new FullScreenHandler(this);
        initViews();
        mClickLister();
        initRtspRes();//rtsp推流
    }

    /**
     * Holds the activity only weakly, so the self-reposting timer message does not keep a finished
     * activity alive; messages that arrive after the activity is collected are dropped.
     */
    private static class FullScreenHandler extends Handler {
        WeakReference<FullScreenRecorderActivity> mFull;

        private FullScreenHandler(FullScreenRecorderActivity mFullScreenRecorderActivity) {
            mFull = new WeakReference<FullScreenRecorderActivity>(mFullScreenRecorderActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            FullScreenRecorderActivity fullScreenRecorderActivity = mFull.get();
            if (fullScreenRecorderActivity != null) {
                fullScreenRecorderActivity.onProcMsg(msg);
            }
        }
    }

    /**
     * Entry point for other screens: passes the already-recorded seconds and the connected Wi-Fi
     * name as extras.
     */
    public static void startSkipFull(Context context, long dvrRecordTime, String connectWifiName) {
        Intent intent = new Intent(context, FullScreenRecorderActivity.class);
        intent.putExtra(RECORDTIME, dvrRecordTime);
        intent.putExtra(CONNECTWIFINAME, connectWifiName);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // After surfaceDestroyed hid the view, showing it again lets a new surface be created, and
        // surfaceCreated reattaches the preview.
        if (isSurfaceDestory) {
            isSurfaceDestory = false;
            full_surface.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked until RecorderFrag reports that playback has started; the exit button
        // also routes through here.
        if (!RecorderFrag.isPlayStart) {
            ToastUtil.getInstance(this).showToast("请等待预览加载...");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initTitle(TitleViews titles) {
        titles.titleContainer.setVisibility(View.GONE);
        titles.titleBar.setVisibility(View.GONE);
    }

    private String url;

    private void initViews() {
        Intent intent = getIntent();
        connectWifiName = intent.getStringExtra(CONNECTWIFINAME);
        mDvrRecordTime = intent.getLongExtra(RECORDTIME, 0L);
        // Host of the device socket, later used to build the RTSP URL in surfaceCreated.
        url = SpUtils.getString(this, "socket_ip");
        full_surface = (SurfaceView) findViewById(R.id.full_surface);
        full_time = (TextView) findViewById(R.id.full_time);
        full_luzhiing = (ImageView) findViewById(R.id.full_luzhiing);
        full_lock_img = (ImageView) findViewById(R.id.full_lock_img);
        full_zp = (ImageView) findViewById(R.id.full_zp);
        full_lz = (ImageView) findViewById(R.id.full_lz);
        full_jy = (ImageView) findViewById(R.id.full_jy);
        full_qp = (ImageView) findViewById(R.id.full_qp);
        recorder_camera = (ImageView) findViewById(R.id.recorder_camera);
        LinearLayout full_lz_ll = (LinearLayout) findViewById(R.id.full_lz_ll);
        // For this device family the record button and timer are hidden, the recording indicator
        // is always shown, and the sound icon comes from the Mstar sound status instead of the
        // general one.
        if (connectWifiName.toLowerCase().contains("xiaofangq")) {
            full_lz_ll.setVisibility(View.GONE);
            full_time.setVisibility(View.GONE);
            full_luzhiing.setVisibility(View.VISIBLE);
            full_lock_img.setVisibility(View.GONE);
            full_jy.setImageResource(DvrStatus.getInstance().getMstarSoundStatus(FullScreenRecorderActivity.this) ? R.drawable.xf_ : R.drawable.xf_jy);
        } else {
            full_lz_ll.setVisibility(View.VISIBLE);
            cycleTime = DvrStatus.getInstance().getCycleTime(this);
            full_lock_img.setVisibility(RecorderFrag.isLockedVideo ? View.VISIBLE : View.GONE);
            full_jy.setImageResource(DvrStatus.getInstance().getSoundStatus(FullScreenRecorderActivity.this) ? R.drawable.xf_ : R.drawable.xf_jy);
            // A positive carried-over time means recording is in progress. The base is set before
            // the first tick so, for example, 125 carried-over seconds first display as 125.
            if (mDvrRecordTime > 0) {
                mRecordingStartTime = SystemClock.uptimeMillis();
                updateRecordingTime();
                full_lz.setImageResource(R.drawable.xf_lz);
                full_luzhiing.setVisibility(View.VISIBLE);
            } else {
                full_lz.setImageResource(R.drawable.xf_tz);
                full_luzhiing.setVisibility(View.GONE);
            }
        }
        // Registers the long press on the photo button that takes three pictures.
        snapshot();
    }

    private MstarSound mMstarSound;

    private void mClickLister() {
        full_zp.setOnClickListener(this);
        full_lz.setOnClickListener(this);
        full_qp.setOnClickListener(this);
        //全屏静音点击
        full_jy.setOnClickListener(new NoFiveClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                // A new dialog is shown on every tap; the 5070 reply or a failure reply dismisses
                // it.
                mSoundDialog = new DialogLoading(FullScreenRecorderActivity.this, "请稍后...");
                mSoundDialog.show();
                clickJinYin();
            }
        });
    }

    /**
     * Sound toggling follows two paths. The xiaofangq family sends one MstarSound command based on
     * the "SoundRecord" preference, and the 5070 reply sets the icon. The other family cannot
     * change sound while recording, so it stops recording first, marks isClickSound, and lets the
     * stop reply run mSoundCheck, after which the sound replies restart recording via mOpenRecord.
     */
    private void clickJinYin() {
        if (connectWifiName.toLowerCase().contains("xiaofangq")) {
            String record = SpUtils.getString(FullScreenRecorderActivity.this, "SoundRecord");
            if (mMstarSound == null) {
                mMstarSound = new MstarSound(this);
                mMstarSound.setHandler(mFullScreenHandler);
            }
            // Captured before sending so the 5070 reply can set the icon from the value that was
            // sent.
            isSoundOn = record.equals("ON");
            mMstarSound.orderSeed(isSoundOn);
        } else {
            if (DvrStatus.getInstance().getRecordingStatus(this) > 0) {
                isClickSound = true;
                mCloseRecord();
            } else {
                isClickSound = false;
                mSoundCheck();
            }
        }
    }

    private void setEnabledTrue() {
        full_jy.setEnabled(true);
        full_qp.setEnabled(true);
        full_lz.setEnabled(true);
    }

    private void setEnabledfalse() {
        full_jy.setEnabled(false);
        full_qp.setEnabled(false);
        full_lz.setEnabled(false);
    }

    /**
     * Disables the sound, exit and record buttons for 3000 ms to keep commands from overlapping;
     * the photo button is not included.
     */
    private void setLimitClick() {
        setEnabledfalse();
        mFullScreenHandler.postDelayed(this::setEnabledTrue, 3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.full_lz:
                mRecordCheck();
                break;
            case R.id.full_zp:
                snapshotOnePic();
                break;
            case R.id.full_qp:
                onBackPressed();
                break;
        }
    }

    /**
     * 开始录制
     */
    private void mOpenRecord() {
        if (mStartRecord == null) {
            mStartRecord = new GPDvrStartRecordAlertDialog(this);
            mStartRecord.setHandler(mFullScreenHandler);
        }
        mStartRecord.sendDvrCmd();
        full_lz.setImageResource(R.drawable.xf_lz);
    }

    /**
     * 停止录制
     */
    private void mCloseRecord() {
        if (mStopRecord == null) {
            mStopRecord = new GPDvrStopRecordAlertDialog(this);
            mStopRecord.setHandler(mFullScreenHandler);
        }
        mStopRecord.sendDvrCmd();
        full_lz.setImageResource(R.drawable.xf_tz);
    }

    /**
     * Disables the photo button for one second. Because the click already runs on the UI thread,
     * runOnUiThread executes the block immediately. Watermark, shutter sound, animation and toast
     * happen only when the snapshot call reports success, and nothing happens if no shared
     * RtspVideo exists.
     */
    private void snapshotOnePic() {
        full_zp.setEnabled(false);
        new Handler().postDelayed(() -> full_zp.setEnabled(true), 1000);
        runOnUiThread(() -> {
            String snapShotFilePath = DvrStatus.getInstance().createSnapShotFilePath("1");
            if (RecorderFrag.mRtspVideo == null) {
                return;
            }
            if (RecorderFrag.mRtspVideo.snapshot(snapShotFilePath)) {
                addWaterText(snapShotFilePath);
                RecorderFrag.mSoundPool.play(RecorderFrag.musicDanpai, 1, 1, 0, 0, 1);
                AnimationSetUtils.getImgAnimation(FullScreenRecorderActivity.this, recorder_camera, snapShotFilePath);
                ToastUtil.getInstance(FullScreenRecorderActivity.this).showToast(R.string.snapshot_ok);
            }
        });
    }

    private void snapshot() {
        full_zp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                snapshotThreePic();
                return true;
            }
        });
    }

    /**
     * Takes three snapshots with suffixes "1", "2" and "3", each only if the previous one
     * succeeded. The animation starts after the first, and the toast appears only when all three
     * succeed.
     */
    private void snapshotThreePic() {
        if (RecorderFrag.mRtspVideo != null) {
            String snapShotFilePath1 = DvrStatus.getInstance().createSnapShotFilePath("1");
            if (RecorderFrag.mRtspVideo.snapshot(snapShotFilePath1)) {
                Animation3SetUtils.getImgAnimation(this, recorder_camera, snapShotFilePath1);
                addWaterText(snapShotFilePath1);
                String snapShotFilePath2 = DvrStatus.getInstance().createSnapShotFilePath("2");
                if (RecorderFrag.mRtspVideo.snapshot(snapShotFilePath2)) {
                    addWaterText(snapShotFilePath2);
                    String snapShotFilePath3 = DvrStatus.getInstance().createSnapShotFilePath("3");
                    if (RecorderFrag.mRtspVideo.snapshot(snapShotFilePath3)) {
                        addWaterText(snapShotFilePath3);
                        ToastUtil.getInstance(FullScreenRecorderActivity.this).showToast(R.string.snapshot_ok);
                    }
                }
            }
        }
    }

    /**
     * Only the xiaofangq family is watermarked. The file is decoded, the current local time is
     * drawn at bottom centre in white at size 12, an icon is overlaid 20 px from the top-left, and
     * the result overwrites the same path as PNG, which ignores the quality value of 100.
     */
    private void addWaterText(String snapShotFilePath) {
        if (!connectWifiName.toLowerCase().contains("xiaofangq")) return;//不是小方Q不用加时间水印
        long time = new Date(System.currentTimeMillis()).getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String format = simpleDateFormat.format(new Date(time));
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(snapShotFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap decodeStream = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap mark = ImageUtils.drawTextToCentralBottom(this, decodeStream, format, 12, Color.WHITE, 10);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.xf_photoxf);
        Bitmap bitmap = ImageUtils.createWaterMaskLeftTop(this, mark, icon, 20, 20);

        try {
            // The output path is the one just read, so the original image is replaced in place.
            FileOutputStream fos = new FileOutputStream(snapShotFilePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks stop or start from the device recording status held by DvrStatus, shows the command's
     * dialog, sends it, and updates the icon before any reply arrives.
     */
    private void mRecordCheck() {
        isClickLz = true;
        setLimitClick();
        if (DvrStatus.getInstance().getRecordingStatus(FullScreenRecorderActivity.this)>0){
            if (mStopRecord == null) {
                mStopRecord = new GPDvrStopRecordAlertDialog(this);
                mStopRecord.setHandler(mFullScreenHandler);
            }
            mStopRecord.showDialog();
            mStopRecord.sendDvrCmd();
            full_lz.setImageResource(R.drawable.xf_tz);
        }else {
            if (mStartRecord == null) {
                mStartRecord = new GPDvrStartRecordAlertDialog(this);
                mStartRecord.setHandler(mFullScreenHandler);
            }
            mStartRecord.showDialog();
            mStartRecord.sendDvrCmd();
            full_lz.setImageResource(R.drawable.xf_lz);
        }
    }

    /**
     * Chooses the opposite of the current sound status: it sends stop and shows xf_jy when sound
     * is on, otherwise sends start and shows xf_.
     */
    private void mSoundCheck() {
        if (DvrStatus.getInstance().getSoundStatus(FullScreenRecorderActivity.this)) {
            if (mStopSound == null) {
                mStopSound = new GPDvrStopSoundAlertDialog(this);
                mStopSound.setHandler(mFullScreenHandler);
            }
            mStopSound.showDialog();
            mStopSound.sendDvrCmd();
            full_jy.setImageResource(R.drawable.xf_jy);
        } else {
            if (mStartSound == null) {
                mStartSound = new GPDvrStartSoundAlertDialog(this);
                mStartSound.setHandler(mFullScreenHandler);
            }
            mStartSound.showDialog();
            mStartSound.sendDvrCmd();
            full_jy.setImageResource(R.drawable.xf_);
        }
    }

    private long seconds;

    /**
     * Elapsed time is measured from mRecordingStartTime, and the next tick is aligned to the next
     * whole second. Example: delta 2300 ms gives a delay of 700 ms and 2 seconds, plus any
     * carried-over mDvrRecordTime.
     */
    private void updateRecordingTime() {
        long now = SystemClock.uptimeMillis();
        long delta = now - mRecordingStartTime;

        // Align the next update to the next full second
        long next_update_delay = 1000 - (delta % 1000);
         seconds = delta / 1000;

        seconds += mDvrRecordTime;
        switch (cycleTime) {
            case 0:
                updateTimes(seconds, -1, next_update_delay);
                break;
            case 1:
                updateTimes(seconds, 60, next_update_delay);
                break;
            case 2:
                updateTimes(seconds, 60 * 3, next_update_delay);
                break;
            case 3:
                updateTimes(seconds, 60 * 5, next_update_delay);
                break;
            default:
                updateTimes(seconds, -1, next_update_delay);
                break;
        }
    }

    /**
     * When a cycle length applies and is reached, the base is reset so the next tick counts from
     * zero. The current tick still shows the reached value, for example 60, and the method
     * re-posts itself, so the chain runs until UPDATERECORDTIME messages are removed.
     */
    private void updateTimes(long seconds, int cycname, long next_update_delay) {
        if (cycname != -1 && seconds >= cycname) {
            mDvrRecordTime = 0;
            mRecordingStartTime = SystemClock.uptimeMillis();
        }
        String text = DvrStatus.getInstance().getTimeString(seconds);
        full_time.setText(text);
        mFullScreenHandler.sendEmptyMessageDelayed(UPDATERECORDTIME, next_update_delay);
    }

    /**
     * Hiding and re-showing the surface is how this class asks for the preview surface to be
     * rebuilt. The loading dialog is created only once and is dismissed by a CloseLoadingBean.
     */
    private void mRtspVideoStart() {
        full_surface.setVisibility(View.GONE);
        full_surface.setVisibility(View.VISIBLE);
        if (mRtspLoading == null) {
            mRtspLoading = new DialogLoading(this, "拼命加载中...");
            mRtspLoading.show();
        }
    }

    /**
     * 设置录像UI
     *
     * @param isStartRecording
     */
    private void setRecordView(boolean isStartRecording) {
        full_lz.setImageResource(isStartRecording ? R.drawable.xf_lz : R.drawable.xf_tz);
    }

    private void onProcMsg(Message msg) {
        // A timer tick also falls through to the bundle read below; getInt returns 0 for a missing
        // "Cmd", which matches no case.
        if (msg.what == UPDATERECORDTIME) {
            updateRecordingTime();
        }
        Bundle bundle = msg.getData();
        int cmd = bundle.getInt("Cmd");
        String status = bundle.getString("Status");
        switch (cmd) {
            case 3020: {
                // For this reply the status string carries an integer notify type.
                int notify_type = Integer.parseInt(status);
                handle3020Notify(notify_type);
            }
            break;
            case 5075: {
                // Writes "1" under the preference key "2007", which the 5065 case sets to "0",
                // then restarts recording.
                SpUtils.put(FullScreenRecorderActivity.this, String.valueOf(2007), String.valueOf(1));
                Debug.e(TAG, "5075开启录制声音OK");
                mOpenRecord();
            }
            break;
            case 5070: {
                if (mSoundDialog != null) {
                    mSoundDialog.dismiss();
                }
                // The xiaofangq branch only updates the icon from the value that was sent. The
                // other branch writes "1" under key "2016", reloads the cycle length, restarts the
                // timer from zero, shows the labels, and restarts the preview when the status is
                // "0".
                if (connectWifiName.toLowerCase().contains("xiaofangq")) {
                    full_jy.setImageResource(isSoundOn ? R.drawable.xf_jy : R.drawable.xf_);
                } else {
                    SpUtils.put(FullScreenRecorderActivity.this, String.valueOf(2016), String.valueOf(1));
                    cycleTime = DvrStatus.getInstance().getCycleTime(this);
                    mDvrRecordTime = 0;
                    mRecordingStartTime = SystemClock.uptimeMillis();
                    updateRecordingTime();
                    full_time.setVisibility(View.VISIBLE);
                    full_luzhiing.setVisibility(View.VISIBLE);
                    if ("0".equals(status)) {
                        mRtspVideoStart();//rtsp推流
                    }
                    Debug.e(TAG, "5070开启录制OK");
                }
            }
            break;
            case 5065: {
                SpUtils.put(FullScreenRecorderActivity.this, String.valueOf(2007), String.valueOf(0));
                mOpenRecord();
                Debug.e(TAG, "5065关闭录制声音OK");
            }
            break;
            case 5060: {
                // Writes "0" under key "2016", stops the timer chain, hides the time, recording
                // and lock indicators, and clears the shared lock flag before handling any pending
                // sound or record request.
                SpUtils.put(FullScreenRecorderActivity.this, String.valueOf(2016), String.valueOf(0));
                mDvrRecordTime = 0;
                mFullScreenHandler.removeMessages(UPDATERECORDTIME);
                full_time.setVisibility(View.GONE);
                full_luzhiing.setVisibility(View.GONE);
                full_lock_img.setVisibility(View.GONE);
                RecorderFrag.isLockedVideo = false;
                Debug.e(TAG, "5060停止录制OK");
                if (isClickSound) {//开启声音
                    isClickSound = false;
                    mSoundCheck();
                }
                if (isClickLz) {//开启录制
                    isClickLz = false;
                    if ("0".equals(status)) {
                        mRtspVideoStart();//rtsp推流
                    }
                }
            }
            break;
            // A record or sound command failed or timed out, so nothing waits for a 5060 any more.
            case 5071:
            case 5140:
            case 5066:
            case 5076:
                isClickSound = false;
                isClickLz = false;
                if (mSoundDialog != null) {
                    mSoundDialog.dismiss();
                }
                break;
        }
    }

    /**
     * @param notify_type WIFIAPP_CMD_3020返回参数，记录应用状态
     */
    private void handle3020Notify(int notify_type) {
        // Notify types handled: -11 and -7 reset the record icon and show a storage-full toast; 1
        // and 2 set the record icon; 3 and 6 close the session in different ways; 7 only shows a
        // toast; 8 and 9 set or clear the lock; any other value is ignored.
        switch (notify_type) {
            case -11:
            case -7: {
                Debug.i(TAG, "WIFIAPP_3020_RET__11_STORAGE_FULL");
                setRecordView(false);
                ToastUtil.getInstance(FullScreenRecorderActivity.this).showToast(R.string.cardv_storagecard_full_delete_other_file);
            }
            break;
            case 1: {
                Debug.e(TAG, "走了WIFIAPP_3020_RET_1_RECORD_STARTED");
                setRecordView(true);
            }
            break;
            case 2: {
                Debug.e(TAG, "WIFIAPP_3020_RET_2_RECORD_STOPPED");
                setRecordView(false);
            }
            break;
            case 3://关机
                // Posts PowerOffBean, which this activity also receives in onEvent, so the screen
                // finishes through that handler.
                EventBus.getDefault().post(new PowerOffBean());
                RecorderFrag.isConnectWifi = false;
                SpUtils.put(FullScreenRecorderActivity.this, String.valueOf(2016), String.valueOf(0));
                break;
            case 6://远程关机
                ToastUtil.getInstance(this).showToast(R.string.recorder_poweroff);
                SpUtils.put(FullScreenRecorderActivity.this, String.valueOf(2016), String.valueOf(0));
                // Clearing the stored socket host means no later stream URL is built from the old
                // address.
                SpUtils.put(FullScreenRecorderActivity.this, "socket_ip", "");
                finish();
                break;
            case 7://其他设备已连接
                ToastUtil.getInstance(this).showToast(R.string.recorder_other_con);
                break;
            case 8://上锁录制
                RecorderFrag.isLockedVideo = true;
                full_lock_img.setVisibility(View.VISIBLE);
                // The timer and preview restart from zero only when no carried-over time is
                // pending.
                if (mDvrRecordTime == 0) {
                    SpUtils.put(FullScreenRecorderActivity.this, String.valueOf(2016), String.valueOf(1));
                    cycleTime = DvrStatus.getInstance().getCycleTime(this);
                    full_time.setVisibility(View.VISIBLE);
                    seconds = 0;
                    mDvrRecordTime = 0;
                    mRecordingStartTime = SystemClock.uptimeMillis();
                    mFullScreenHandler.removeMessages(UPDATERECORDTIME);
                    updateRecordingTime();
                    mRtspVideoStart();
                }
                break;
            case 9://取消上锁
                RecorderFrag.isLockedVideo = false;
                full_lock_img.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    private SurfaceView full_surface;
    private SurfaceHolder mSurfaceHolder;

    private boolean isSurfaceDestory;

    /**
     * Registers the surface callback; the preview itself starts only when the surface is created.
     */
    private void initRtspRes() {
        full_surface.setVisibility(View.VISIBLE);
        mSurfaceHolder = full_surface.getHolder();
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceHolder.addCallback(mSurfaceCallback);
    }

    private DialogLoading mRtspLoading;

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mSurfaceHolder = holder;
            Debug.e(TAG, "surfaceChanged");
        }

        // Starts the shared stream on this surface if it is not running, using a path chosen by
        // device family; if it is already running, the preview is redirected to this surface.
        // Nothing happens when RecorderFrag has no RtspVideo.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (RecorderFrag.mRtspVideo != null) {
                if (!RecorderFrag.mRtspVideo.isStart()) {
                    if (connectWifiName.toLowerCase().contains("xiaofangq")) {
                        RecorderFrag.mRtspVideo.start("rtsp://" + url + "/liveRTSP/v3", mSurfaceHolder.getSurface());
                    } else {
                        RecorderFrag.mRtspVideo.start("rtsp://" + url + "/XXXX.mov", mSurfaceHolder.getSurface());
                    }
                    Debug.e(TAG, "rtsp--startSurface");
                } else {
                    RecorderFrag.mRtspVideo.setPreviewSurface(mSurfaceHolder.getSurface());
                    Debug.e(TAG, "rtsp--setSurface");
                }
            }
            Debug.e(TAG, "surfaceCreated");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Recorded so onResume shows the view again and a fresh surface can be created.
            isSurfaceDestory = true;
            full_surface.setVisibility(View.GONE);
            Debug.e(TAG, "surfaceDestroyed");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Detaches this handler from the shared general dialog so its replies stop reaching this
        // activity.
        AppData.getInstanse().getGPDvrGeneralAlertDialog(FullScreenRecorderActivity.this).removeHandler(mFullScreenHandler);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiAutoConnectBean autoConnectBean) {
        // Waits 2000 ms after an auto-reconnect before rebuilding the preview surface.
        mFullScreenHandler.postDelayed(() -> {
            full_surface.setVisibility(View.GONE);
            full_surface.setVisibility(View.VISIBLE);
        }, 2000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToFullBean bean) {
        // Ignored while a record or sound toggle is waiting for its reply, so the surface is not
        // rebuilt in the middle of that exchange.
        if (isClickSound || isClickLz) return;
        full_surface.setVisibility(View.GONE);
        full_surface.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseLoadingBean closeLoadingBean) {//rtsp关闭动画
        Debug.e(TAG, "rtsp关闭动画");
        if (mRtspLoading != null) {
            mRtspLoading.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PowerOffBean powerOffBean) {
        Debug.e(TAG, "onEvent-->PowerOffBean");
        RecorderFrag.isConnectWifi = false;
        finish();
    }

    private boolean isSoundOn;//静音按钮

    /**
     * Any WifiBean closes the screen, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WifiBean wifiBean) {
        finish();
    }

    /**
     * Sticky, so an event posted before this activity registered is delivered on registration in
     * onCreate and triggers three snapshots at once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(AnimationFullPaiBean animationFullPaiBean) {//调取拍三张照片
        if (isVisible) {
            snapshotThreePic();
        } else {
            snapshotThreePic();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IsLzBean isLzBean) {//切换录制状态
        // Maps the recording status to 1 or 0 and toggles only on a mismatch; for example,
        // recording with getIsOpen() equal to 0 stops recording.
        if ((DvrStatus.getInstance().getRecordingStatus(FullScreenRecorderActivity.this) > 0 ? 1 : 0) != isLzBean.getIsOpen()) {
            mRecordCheck();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IsJinYinBean isJinYinBean) {//切换静音
        // Follows the same path as a tap, but without the loading dialog.
        clickJinYin();
    }

}
