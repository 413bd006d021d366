/*
 * Test screen with three live buttons. One shows a bottom dialog of five icon entries, one loads a
 * web image as a circle into iv_test through GlideUtils, and one downloads a video to external
 * storage under a temp name and renames it when done. The back key needs two presses within two
 * seconds before the second press reaches the base handling. Two further helpers build a popup
 * above a view and a two-button confirm dialog.
 */
package com.melnetia.smallDvr.test;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.melnetia.smallDvr.utils.okgo.bean.DownLoadBean;
import com.melnetia.smallDvr.utils.okgo.download.FileDownloadListener;
import com.melnetia.smallDvr.utils.okgo.download.OkGoDownLoad;
import com.callerex.utillib.utils.FileUtils;
import com.callerex.utillib.utils.Logger;
import com.callerex.utillib.utils.ToastUtil;
import com.callerex.utillib.view.dialog.BottomHorDialog;
import com.callerex.utillib.view.dialog.ConfirmDialog;
import com.callerex.utillib.view.interfaces.OnClickPositionListener;
import com.callerex.utillib.view.pop.PopWindow;
import com.lzy.okgo.model.Progress;

import java.io.File;

public class TestActivity extends BaseActivity {

    /**
     * True for two seconds after the first back press; a second back press inside that window is
     * passed on to super.onKeyDown.
     */
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    protected void initTitle(TitleViews mTitleViews) {
        mTitleViews.mBaseTitle.setText("测试类");
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initViewListener() {
        viewHolder.setOnClickListener(R.id.test_view, this);
        viewHolder.setOnClickListener(R.id.test_glide, this);
        viewHolder.setOnClickListener(R.id.test_okGo, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.test_view:
                testBottomPopView();
                break;
            case R.id.test_glide:
                GlideUtils.getInstance().loadContextCircleBitmap(this, "http://img1.imgtn.bdimg.com/it/u=1577073833,3238325028&fm=27&gp=0.jpg", (ImageView) viewHolder.getView(R.id.iv_test));
                break;
            case R.id.test_okGo:
                DownLoadBean downLoadBean = new DownLoadBean();
                // The path ends with a separator, so path + name below forms a full file path, for
                // example <external root>/okGo/<name>.
                downLoadBean.setPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "okGo" + File.separator);
                downLoadBean.setUrl("http://video.example/eGZfdGVzdF8yMDE3MTEwM18xMDAxODE2XzI5MzY=.mp4");
                downLoadBean.setTempName("eGZfdGVzdF8yMDE3MTEwM18xMDAxODE2XzI5MzY=.temp");
                downLoadBean.setName("eGZfdGVzdF8yMDE3MTEwM18xMDAxODE2XzI5MzY=.mp4");
                OkGoDownLoad.getInstance().downLoad(downLoadBean, new FileDownloadListener() {
                    @Override
                    public void onFinish(File t, Progress progress) {
                        super.onFinish(t, progress);
                        // The download is set up with the temp name, and the rename to the final
                        // name happens only here in onFinish, after the base listener's own finish
                        // handling.
                        FileUtils.renameFile(downLoadBean.getPath() + downLoadBean.getTempName(),
                                downLoadBean.getPath() + downLoadBean.getName());
                    }
                });
                break;
        }
        // Runs for every click, after whichever case above matched.
        super.onClick(v);
    }

    private void testPopWindow() {
        int location[] = new int[2];
        View anchor = (View) viewHolder.getView(R.id.test_okGo);
        anchor.getLocationOnScreen(location);

        PopWindow popWindow = new PopWindow.PopupWindowBuilder(this)
                .setView(R.layout.frag_live)
                .size(WindowManager.LayoutParams.MATCH_PARENT, 270)
                .create();

        // x centres the popup on the anchor: anchor left + half the anchor width - half the popup
        // width. For example, an anchor at x 100 that is 200 wide and a popup 120 wide give 100 +
        // 100 - 60 = 140. y is the anchor's top minus the popup height, so the popup sits right
        // above the anchor.
        popWindow.showAtLocation(anchor,
                Gravity.NO_GRAVITY,
                location[0] + anchor.getWidth() / 2 - popWindow.getWidth() / 2,
                location[1] - popWindow.getHeight());
    }


    private void testBottomPopView() {
        // The icon and label arrays are parallel; the position passed to the listener indexes
        // both, from 0 to 4.
        BottomHorDialog mBottomHorDialog = BottomHorDialog.newInstance(null,
                new int[]{R.drawable.ic_loading, R.drawable.ic_loading, R.drawable.ic_loading, R.drawable.ic_loading, R.drawable.ic_loading},
                new String[]{"1", "2", "3", "4", "5"});
        mBottomHorDialog.show(getSupportFragmentManager(), "dialog");
        mBottomHorDialog.setOnClickPositionListener(new OnClickPositionListener() {
            @Override
            public void click(int position) {
                Logger.e("position--" + position);
            }
        });
    }

    private void testOneTwoTriDialog() {
        ConfirmDialog confirmDialog = ConfirmDialog.newInstance("是否打开网络", "取消", "确定", true);
        confirmDialog.show(getSupportFragmentManager(), "dialog");
        confirmDialog.setOnClickPositionListener(new OnClickPositionListener() {
            @Override
            public void click(int position) {
                // Only positions 0 and 1 are logged; any other value falls through silently.
                switch (position) {
                    case 0:
                        Logger.e("open");
                        break;
                    case 1:
                        Logger.e("close");
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed by returning true and opens a two-second window; a
        // press while isExit is still true skips this branch.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !isExit) {
            isExit = true;
            ToastUtil.getInstance(this).showToast("再按一次退出");
            // The Handler is bound to the looper of the thread calling onKeyDown, so isExit is
            // reset on that thread after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
