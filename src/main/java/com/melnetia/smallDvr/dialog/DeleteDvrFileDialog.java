/*
 * Deletes a batch of recorder files one at a time over HTTP, showing a non-cancelable progress
 * dialog with a spinning image and an "(n/total)" counter. show() sends command 4003 for the head
 * of datas. Each successful reply handled in onProcDvrResult removes that file from the adapter's
 * list and from datas, then sends the next request, so datas shrinks to empty. When it empties,
 * type-1 entries with no matching type-0 entry are pruned from the adapter's list, which is then
 * stored in AppData by dvrType and handed to the activity. A failed reply closes the dialog and
 * the activity and resets the adapter's selected count to the files not yet deleted.
 */
package com.melnetia.smallDvr.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.recorder.DvrFileManageActivity;
import com.melnetia.smallDvr.adapter.DvrManageFileAdapter;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.socket.AppData;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply handling depends on mContext being a DvrFileManageActivity: the failure paths cast to it,
 * and the success path checks for it before notifying.
 */
public class DeleteDvrFileDialog extends GPDvrAlertDialog {
    private static final String TAG = DeleteDvrFileDialog.class.getSimpleName();
    private Dialog dialog;
    private Activity activity;
    private List<FileInfoBean> datas;
    /**
     * Number of files chosen for deletion; it is the counter's denominator and is used to work out
     * how many stay selected after a failure.
     */
    private int isSelect;
    /**
     * 1-based position of the file whose request is in flight; it is 0 until the first request is
     * sent.
     */
    private int current;
    private ImageView spaceshipImage;
    private TextView text;
    private String dvrType;
    /**
     * The adapter's own list, fetched once; deletions edit it in place, and at the end it is
     * written back to AppData and passed to the activity.
     */
    private final List<FileInfoBean> adapterData;
    private List<Integer> timePosition;

    private DvrManageFileAdapter mDvrManageFileAdapter;

    /**
     * 下列参数分别是：
     * 1、需要删除的列表
     * 2、选择的个数
     * 3、所属adapter
     * 4、所在tab
     */
    public DeleteDvrFileDialog(Context context, List<FileInfoBean> datas, int isSelect, DvrManageFileAdapter mDvrManageFileAdapter, String dvrType) {
        // context is cast to Activity, so any other Context throws ClassCastException. isSelect is
        // assigned before createLoadingDialog runs, because that method uses it for the first
        // counter text.
        super(context);
        activity = (Activity) context;
        this.datas = datas;
        this.isSelect = isSelect;
        this.dvrType = dvrType;
        this.mDvrManageFileAdapter = mDvrManageFileAdapter;
        current = 0;
        dialog = createLoadingDialog(context);
        adapterData = mDvrManageFileAdapter.getAdapterData();
    }

    @Override
    public void showDialog() {

    }

    @Override
    public void initWidget() {

    }

    /**
     * Advances the counter and asks the device to delete the head of datas. The head is removed
     * only after the reply confirms it, so datas must not be empty here. A new parser bound to
     * mSelfHandler is created before each request.
     */
    public void startDeleteDvrFile() {
        current++;
        text.setText("(" + current + "/" + isSelect + ")");       //刷新进度
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(4003, datas.get(0).getfPath());
        Debug.e(TAG, current + "path=" + datas.get(0).getfPath());
    }

    /**
     * The first request is sent even when the activity is finishing and the dialog is not shown.
     */
    public void show() {
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }
        startDeleteDvrFile();
    }

    /**
     * Setting the field to null makes a repeated call do nothing; stopping the animation happens
     * on every call.
     */
    public void dismiss() {
        if (spaceshipImage != null) {
            spaceshipImage.clearAnimation();
        }
        if (dialog != null && !activity.isFinishing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj obj) {
        // Only OK replies are parsed; any other type ends the deletion as a failure.
        if (obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String jsonStr = obj.getJsonStr();
            mParseReceviceData.parseData(mContext, jsonStr);
        } else {
            // Replies come on the request thread; the dialog, adapter and toast are handled on the
            // UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    // Files not yet deleted stay selected: with 5 selected and the third request
                    // failing, current is 3, so 5 - 3 + 1 = 3 remain selected.
                    mDvrManageFileAdapter.setSelectCount(isSelect - current + 1);
                    ((DvrFileManageActivity) mContext).finish();
                    ToastUtil.getInstance(mContext).showToast("删除时出了意外，请稍后再试");
                }
            });
        }
    }

    @Override
    public void onProcDvrResult(int cmdReq, String respOK, String resLen_result) {
        // Only command 4003 is handled; any other command has no effect.
        switch (cmdReq) {
            case 4003:
                // "0" in respOK marks success; any other value stops the batch.
                if ("0".equals(respOK)) {
                    // The adapter entry is removed before datas drops its head, because the lookup
                    // matches on that head's path.
                    deleteDvrFileList(datas.get(0));  //传递list中的第一个
                    datas.remove(0);
                    // After the last file, the steps below reset the selection, refresh the
                    // adapter, prune unmatched type-1 entries, then store and hand over the pruned
                    // list.
                    if (datas.size() == 0) {
                        dismiss();
                        mDvrManageFileAdapter.setSelectCount(0);
                        mDvrManageFileAdapter.notifyDataSetChanged();
                        delTimeList();
                        setDvrFileList();
                        if (mContext instanceof DvrFileManageActivity) {
                            ((DvrFileManageActivity) mContext).notifyView(adapterData);
                        }
                    } else {
                        startDeleteDvrFile();
                    }
                } else {
                    dismiss();
                    // Uses the same count as the transport failure path: the failing file and
                    // every file after it stay selected.
                    mDvrManageFileAdapter.setSelectCount(isSelect - current + 1);
                    ((DvrFileManageActivity)mContext).finish();
                    ToastUtil.getInstance(mContext).showToast("删除时出了意外，请稍后再试");
                }
                break;
        }
    }

    /**
     * 对原始list重新赋值
     */
    private void setDvrFileList() {
        // Chooses which AppData list the pruned adapter list replaces. Any other dvrType value
        // changes nothing, and a null value throws NullPointerException from the string switch.
        switch (dvrType) {
            case "dvr_video":
                AppData.getInstanse().getSearchDvrFile().setmDvrVideoFileList(adapterData);
                break;
            case "dvr_photo":
                AppData.getInstanse().getSearchDvrFile().setmDvrPhotoFileList(adapterData);
                break;
            case "dvr_urgent":
                AppData.getInstanse().getSearchDvrFile().setmDvrRoVideoFileList(adapterData);
                break;
        }
    }

    /**
     * 如果传回的当前item的类型为0即图片，则把当前图片排除。
     *
     * @param mDvrFileInfo 传回的当前item
     */
    private void deleteDvrFileList(FileInfoBean mDvrFileInfo) {
        // Removes only the first type-0 entry whose path matches and then stops; type-1 entries
        // are never touched here.
        for (int i = 0; i < adapterData.size(); i++) {
            if (adapterData.get(i).getType() == 0 && adapterData.get(i).getfPath().equals(mDvrFileInfo.getfPath())) {
                adapterData.remove(i);
                break;
            }
        }
    }

    private void delTimeList() {
        // With no type-0 entry left, no type-1 entry can be matched, so the whole list is cleared.
        if (!checkPhotoData()) {
            adapterData.clear();
            return;
        }
        // Indexes are collected first and removed afterwards, so removals do not shift elements
        // under the scan.
        timePosition = new ArrayList<>();
        for (int i = 0; i < adapterData.size(); i++) {
            FileInfoBean bean = adapterData.get(i);
            if (bean.getType() == 1) {
                // Drops the character at index 7 of the time string; for example, "abcdefgXhij"
                // becomes "abcdefghij". A time shorter than 8 characters throws
                // StringIndexOutOfBoundsException.
                String time = bean.getTime().substring(0, 7) + bean.getTime().substring(8);
                if (!checkTimeToRemove(time)) {
                    timePosition.add(i);
                }
            }
        }
        if (timePosition.size() > 0) {
            for (int i = 0; i < timePosition.size(); i++) {
                // Indexes are ascending, so each earlier removal shifts the later ones left by
                // one; subtracting i corrects for this, so stored indexes 2 and 5 become removals
                // at 2 and 4.
                adapterData.remove(timePosition.get(i) - i);
            }
        }
    }

    /**
     * Returns true when any type-0 entry's name contains the shortened time; in that case the
     * caller keeps the type-1 entry.
     */
    private boolean checkTimeToRemove(String time) {
        for (int i = 0; i < adapterData.size(); i++) {
            FileInfoBean fileInfoBean = adapterData.get(i);
            if (fileInfoBean.getType() == 0 && fileInfoBean.getName().contains(time)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测当前数据是否存在图片
     *
     * @return true包含图片，false则不包含图片
     */
    private boolean checkPhotoData() {
        for (int i = 0; i < adapterData.size(); i++) {
            if (adapterData.get(i).getType() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 得到自定义的progressDialog
     *
     * @param context the context
     * @return the dialog
     */
    private Dialog createLoadingDialog(Context context) {
        // Stores the image and counter views that dismiss and startDeleteDvrFile use, and starts
        // the loading animation before the dialog is shown.
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_delete_progress, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        spaceshipImage = (ImageView) v.findViewById(R.id.img);
        text = (TextView) v.findViewById(R.id.text);
        text.setText("(1/" + isSelect + ")");
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        Dialog loadingDialog = new Dialog(context, R.style.dialog_loading);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        return loadingDialog;
    }

    /**
     * Timeouts take no action in this class.
     */
    @Override
    public void onTimerOut() {
    }
}
