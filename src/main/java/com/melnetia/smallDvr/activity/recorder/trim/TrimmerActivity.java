/*
 * Screen that loads a video into the HgLVideoTrimmer timeline and, once a trim succeeds, opens
 * ShareVideoActivity with the output file and closes itself. Callers start it through
 * startTrimActivity, which sets the path and duration extras that onCreate reads. Music is picked
 * in SearchMusicDialog, and the choice comes back as a MusicPathBean EventBus event. onEvent
 * stores it in the three music fields and trimSuccess passes it on. onDestroy unregisters from
 * EventBus and releases the trimmer view and the mp4edit editor.
 */
package com.melnetia.smallDvr.activity.recorder.trim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.map.SearchMusicDialog;
import com.melnetia.smallDvr.activity.recorder.ShareVideoActivity;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.MusicPathBean;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.mp4edit;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrimmerActivity extends BaseActivity{
    /**
     * Intent extra keys; startTrimActivity writes them and onCreate reads them, so both sides must
     * use these constants.
     */
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String VIDEO_TOTAL_DURATION = "VIDEO_TOTAL_DURATION";

    private HgLVideoTrimmer mVideoTrimmer;
    private mp4edit mEditor;
    private DialogLoading mDialog;
    private RelativeLayout music_rl;
    private LinearLayout music_ll;
    private TextView music_tv;
    /**
     * Set only by onEvent; a non-null musicid is what makes trimSuccess pass the music along.
     */
    private String musicid,musicName,musicPath;//音乐信息
    private static final String TAG = "TrimmerActivity";

    @Override
    protected void initTitle(TitleViews viewInfo) {
        viewInfo.titleContainer.setBackground(getResources().getDrawable(R.color.white));
        viewInfo.mBaseTitle.setText("视频剪辑");
        viewInfo.mBaseTitle.setTextColor(getResources().getColor(R.color.color_151515));
        viewInfo.mBaseTitle.setTextSize(18);
        viewInfo.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        music_rl = findViewById(R.id.music_rl);
        music_ll = findViewById(R.id.music_ll);
        music_tv = findViewById(R.id.music_tv);

    }

    @Override
    protected void initViewListener() {
        // The dialog returns nothing here; the chosen track arrives later through onEvent.
        music_ll.setOnClickListener(v -> new SearchMusicDialog(TrimmerActivity.this).show());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mEditor = new mp4edit();
        mDialog = new DialogLoading(TrimmerActivity.this, "请稍后");
        mDialog.show();
        Intent intent=getIntent();
        String videoPath="";
        // Defaults apply only when there is no intent; getIntExtra still falls back to 10 when the
        // extra is missing, and getStringExtra can replace the empty path with null.
        int duration=10;
        if (intent!=null){
            videoPath=intent.getStringExtra(EXTRA_VIDEO_PATH);
            duration=intent.getIntExtra(VIDEO_TOTAL_DURATION,10);
        }

        mVideoTrimmer = (HgLVideoTrimmer) findViewById(R.id.timeLine);

        // The first loading dialog closes after a fixed 3000 ms, whether or not the video has
        // finished loading.
        new Handler().postDelayed(() -> mDialog.dismiss(), 3000);

        if (mVideoTrimmer != null) {
            mVideoTrimmer.setMaxDuration(duration);

            mVideoTrimmer.setVideoURI(Uri.parse(videoPath));

            // The trimmer uses this editor, which onDestroy releases and sets to null, so it is
            // valid only while the activity lives.
            mVideoTrimmer.setTrimDate(mEditor, videoPath);

            mVideoTrimmer.setOnTrimVideoListener(new OnTrimVideoListener() {

                @Override
                public void startTrim() {
                    // Replacing mDialog makes the dismiss calls in the three result callbacks
                    // close this trim dialog.
                    mDialog = new DialogLoading(TrimmerActivity.this, "视频剪切中，请稍后", false);
                    mDialog.show();
                }

                @Override
                public void trimSuccess(String outputPath) {
                    mDialog.dismiss();
                    // For example, after a track is picked, musicid is non-null and the
                    // five-argument overload carries the music; otherwise only the trimmed file is
                    // sent.
                    if (musicid!=null){
                        ShareVideoActivity.skipStart(TrimmerActivity.this,outputPath,musicid,musicName,musicPath);
                    }else {
                        ShareVideoActivity.skipStart(TrimmerActivity.this,outputPath);
                    }
                    // Finishing means that leaving the share screen does not return to the
                    // trimmer.
                    finish();
                }

                @Override
                public void trimFaile() {
                    mDialog.dismiss();
                    ToastUtil.getInstance(TrimmerActivity.this).showToast("剪切失败，请重试");
                }

                @Override
                public void trimError() {
                    mDialog.dismiss();
                    ToastUtil.getInstance(TrimmerActivity.this).showToast("剪切失败，请重新进入");
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mVideoTrimmer != null) {
            mVideoTrimmer.destroy();
        }
        if (mEditor != null) {
            mEditor.release();
            mEditor = null;
        }
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPathBean bean){
        musicPath=bean.getMusicPath();
        musicName=bean.getMusicName();
        musicid=bean.getMusicid();
        // Hides the prompt to pick music and shows the chosen track name instead.
        music_rl.setVisibility(View.GONE);
        music_tv.setVisibility(View.VISIBLE);
        music_tv.setText(musicName);
        Debug.e(TAG,"musicPath = "+musicPath);
    }

    /**
     * Puts the path and total duration into the extras that onCreate reads, so other screens
     * should start this one through here.
     */
    public static void startTrimActivity(Context context, String videoPath,int totalDuration) {
        Intent intent = new Intent(context, TrimmerActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(VIDEO_TOTAL_DURATION, totalDuration);
        context.startActivity(intent);
    }
}
