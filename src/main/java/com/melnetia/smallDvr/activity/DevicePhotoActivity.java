/*
 * Shows the photos stored on the connected cam in the file list's photo fragment. For a cam whose
 * SSID contains "xiaofangq" (case ignored), the shared file lists are cleared and the page is
 * added at once. For any other cam, a search is started with a weakly held handler and a loading
 * dialog is shown until a 5100-5103 reply arrives. showPhotos adds the fragment at most once.
 * onDestroy closes the dialog and unregisters the handler.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.recorder.DvrFileActivity;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.file.SearchDvrFile;
import com.melnetia.smallDvr.frag.DvrPhotoFragment;
import com.melnetia.smallDvr.order.GPDvrMsg;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.DialogLoading;

import java.lang.ref.WeakReference;

/**
 * The cam's photos (recorder_openimage). The list is read the way the file list reads it (3015,
 * answered by 5103, or 5100-5102 on failure) and shown by the file list's photo page.
 * Mstar (xiaofangq) cams are listed by folder commands that have no photo folder, so their page
 * stays empty. Extra "wifiName": the cam's SSID.
 */
public class DevicePhotoActivity extends BaseActivity {

    private String wifiName;
    private DialogLoading dialogLoading;
    private DevicePhotoHandler mDevicePhotoHandler;
    private DvrPhotoFragment mPhotoFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_photo);
        // The photo page's long-press opens file management for this type.
        DvrFileActivity.TYPE = "dvr_photo";
        // wifiName comes from initView, which turns a missing extra into an empty string, so an
        // absent SSID takes the search branch.
        if (wifiName.toLowerCase().contains("xiaofangq")) {
            SearchDvrFile searchDvrFile = AppData.getInstanse().getSearchDvrFile();
            // Both shared lists are emptied so the photo page does not show files left over from
            // an earlier search.
            searchDvrFile.clearMixedFileList();
            searchDvrFile.clearDvrFileList();
            showPhotos();
        } else {
            mDevicePhotoHandler = new DevicePhotoHandler(this);
            // The handler is passed in, and onDestroy later removes it from GPDvrMsg, so the reply
            // is delivered through it.
            AppData.getInstanse().searchDvrFile(this, mDevicePhotoHandler);
            dialogLoading = new DialogLoading(this, "正在获取文件列表...");
            dialogLoading.show();
        }
    }

    @Override
    protected void initTitle(TitleViews views) {
        views.mBaseTitle.setText(R.string.device_photo_title);
        views.mBaseTitle.setTextColor(getResources().getColor(R.color.color_151515));
        views.mBaseTitleLeftContainer.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        wifiName = getIntent().getStringExtra("wifiName");
        if (wifiName == null) {
            wifiName = "";
        }
    }

    @Override
    protected void initViewListener() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.base_title_left_container) {
            finish();
        }
    }

    private void showPhotos() {
        // The guard keeps a single fragment when several reply codes arrive. It also skips the
        // page once the activity is closing.
        if (mPhotoFragment != null || isFinishing()) {
            return;
        }
        mPhotoFragment = new DvrPhotoFragment();
        // commitNow attaches the fragment before setUserVisibleHint runs. Allowing state loss lets
        // a late reply add it after the state was saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.device_photo_container, mPhotoFragment).commitNowAllowingStateLoss();
        // BaseFrag builds its page only once it is told it is visible.
        mPhotoFragment.setUserVisibleHint(true);
    }

    private void onProcMsg(Message msg) {
        // The four codes (the 5103 answer and the 5100-5102 failures) all end the wait the same
        // way, and any other Cmd is ignored.
        switch (msg.getData().getInt("Cmd")) {
            case 5100:
            case 5101:
            case 5102:
            case 5103:
                if (dialogLoading != null) {
                    dialogLoading.dismiss();
                }
                showPhotos();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to a window
        // that is going away.
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
        super.onDestroy();
        // Only set in the search branch, so the xiaofangq branch has nothing to unregister.
        if (mDevicePhotoHandler != null) {
            GPDvrMsg.getGPDvrMsg().removeEventHandler(mDevicePhotoHandler);
        }
    }

    private static class DevicePhotoHandler extends Handler {
        /**
         * A weak reference, so a queued message does not hold on to a finished activity, and
         * messages that arrive after it is collected are dropped.
         */
        WeakReference<DevicePhotoActivity> mActivity;

        private DevicePhotoHandler(DevicePhotoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DevicePhotoActivity activity = mActivity.get();
            if (activity != null) {
                activity.onProcMsg(msg);
            }
        }
    }
}
