/*
 * Deletes the selected entries of a file list one at a time by sending a "del" request with each
 * file's path, behind a non-cancelable progress dialog with an "(n/total)" counter. The
 * constructor counts the selected entries. Each request targets the first entry still selected,
 * and a confirmed reply deselects and removes that entry on the UI thread before the next request
 * goes out. After the last deletion, type-1 entries left without a matching type-0 entry are
 * pruned and the adapter is refreshed. A failed reply or a timeout closes the dialog and leaves
 * the undeleted files selected.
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
import com.melnetia.smallDvr.activity.recorder.MstarFileActivity;
import com.melnetia.smallDvr.adapter.MstarFileAdapter;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply handling needs mContext to be a MstarFileActivity: the success path does nothing
 * otherwise, and the failure path casts to it.
 */
public class DeleteMstarDialog extends GPDvrAlertDialog {
    private static final String TAG = DeleteMstarDialog.class.getSimpleName();
    private Dialog dialog;
    private Activity activity;
    private List<FileInfoBean> mlist;
    /**
     * Number of entries selected at construction; it stays fixed for the whole batch.
     */
    private int isSelect;
    /**
     * 1-based number of the request in flight; current equal to isSelect marks the last one.
     */
    private int current;
    private ImageView spaceshipImage;
    private TextView text;

    private MstarFileAdapter mMstarFileAdapter;
    private List<Integer> timePosition;

    /**
     * 下列参数分别是：
     * 1、需要删除的列表
     */
    public DeleteMstarDialog(Context context, List<FileInfoBean> mlist, MstarFileAdapter mMstarFileAdapter) {
        // Selections are counted before createLoadingDialog runs, so the first counter text shows
        // the right total.
        super(context);
        activity = (Activity) context;
        this.mlist = mlist;
        this.mMstarFileAdapter = mMstarFileAdapter;
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isSelected) {
                isSelect++;
            }
        }
        current = 0;
        dialog = createLoadingDialog(context);
    }

    @Override
    public void showDialog() {

    }

    @Override
    public void initWidget() {
    }

    /**
     * Confirmed entries are deselected and removed, so the first selected entry is the next one to
     * delete; if none is selected, no request is sent.
     */
    public void startDeleteDvrFile() {
        current++;
        text.setText("(" + current + "/" + isSelect + ")");       //刷新进度
        for (int i = 0; i < mlist.size(); i++) {
            FileInfoBean bean = mlist.get(i);
            if (bean.isSelected) {
                httpRequest("del", bean.getfPath());
                return;
            }
        }
    }

    /**
     * The first request goes out even if the dialog was not shown because the activity is
     * finishing.
     */
    public void show() {
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }
        startDeleteDvrFile();
    }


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
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj msg) {
        if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            // Success needs both an OK transport result and a body containing "OK"; anything else
            // ends the batch through deleteFaile.
            if (msg.getJsonStr().contains("OK")) {
                // The first selected entry is the one the last request named, because entries are
                // deselected only after their delete is confirmed.
                for (int i = 0; i < mlist.size(); i++) {
                    FileInfoBean fileInfoBean = mlist.get(i);
                    if (fileInfoBean.isSelected) {
                        // With any other context nothing is scheduled, so no further request is
                        // sent and the dialog stays open.
                        if (mContext instanceof MstarFileActivity) {
                            int finalI = i;
                            ((MstarFileActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread, where the adapter is refreshed;
                                    // finalI was found on the reply thread.
                                    fileInfoBean.isSelected = false;
                                    mlist.remove(finalI);
                                    // Equal counts mean the confirmed file was the last of the
                                    // batch.
                                    if (current == isSelect) {
                                        dismiss();
                                        delTimeList();
                                        mMstarFileAdapter.notifyThisAdapter();
                                        mMstarFileAdapter.setSelectCount(0);
                                    } else {
                                        startDeleteDvrFile();
                                    }
                                }
                            });
                        }
                        break;
                    }
                }
            } else {
                deleteFaile();
            }
        } else {
            deleteFaile();
        }
    }

    @Override
    public void onTimerOut() {
        deleteFaile();
    }

    /**
     * For example, with 4 selected and the third request failing, current is 3: two files were
     * deleted, so the list is pruned and refreshed, and 4 - 3 + 1 = 2 stay selected.
     */
    private void deleteFaile() {
        ((MstarFileActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
                // current above 1 means at least one deletion was confirmed; if the first request
                // fails, the list is left untouched.
                if (current > 1) {
                    delTimeList();
                    mMstarFileAdapter.notifyThisAdapter();
                }
                mMstarFileAdapter.setSelectCount(isSelect - current + 1);
            }
        });
    }

    @Override
    public void onProcDvrResult(int cmdReq, String respOK, String resLen_result) {

    }

    /**
     * With no type-0 entry left, the list is cleared. Otherwise, type-1 entries whose shortened
     * time appears in no type-0 name are removed, with each index reduced by the number already
     * removed (stored 2 and 5 become removals at 2 and 4).
     */
    private void delTimeList() {
        if (!checkPhotoData()) {
            mlist.clear();
            return;
        }
        timePosition = new ArrayList<>();
        for (int i = 0; i < mlist.size(); i++) {
            FileInfoBean bean = mlist.get(i);
            if (bean.getType() == 1) {
                // Drops the character at index 7; for example, "abcdefgXhij" becomes "abcdefghij".
                // Times shorter than 8 characters throw StringIndexOutOfBoundsException.
                String time = bean.getTime().substring(0, 7) + bean.getTime().substring(8);
                if (!checkTimeToRemove(time)) {
                    timePosition.add(i);
                }
            }
        }
        if (timePosition.size() > 0) {
            for (int i = 0; i < timePosition.size(); i++) {
                mlist.remove(timePosition.get(i) - i);
            }
        }
    }

    /**
     * Returns true when some type-0 entry's name contains the shortened time, which keeps the
     * type-1 entry.
     */
    private boolean checkTimeToRemove(String time) {
        for (int i = 0; i < mlist.size(); i++) {
            FileInfoBean fileInfoBean = mlist.get(i);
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
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).getType() == 0) {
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
        // the loading animation at once.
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
}
