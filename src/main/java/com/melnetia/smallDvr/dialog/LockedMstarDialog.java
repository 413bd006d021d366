/*
 * Locks every selected Mstar file in turn, one request at a time, while a spinner dialog shows
 * progress as (current/total). The constructor counts the selected rows into isSelect and builds
 * the dialog, and show displays it and sends the first request. Each OK reply whose body contains
 * "OK" removes the first selected row from mlist on the UI thread. It then either sends the
 * request for the next selected row or, after the last one, closes the dialog, drops empty time
 * headers and refreshes the adapter. A failed reply or a timeout closes the dialog and sets the
 * adapter's selection count to the files not yet locked.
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

//DVR 文件加锁提示框
public class LockedMstarDialog extends GPDvrAlertDialog {

    private static final String TAG = LockedMstarDialog.class.getSimpleName();
    private ImageView spaceshipImage;
    private Dialog dialog;
    private TextView text;

    /**
     * 1-based number of the file being locked, raised by startDeleteDvrFile before each request.
     */
    private int current;
    private Activity activity;
    private List<FileInfoBean> mlist;
    private MstarFileAdapter mMstarFileAdapter;
    /**
     * Number of rows selected when the dialog was built; it stays fixed and is compared with
     * current to detect the last file.
     */
    private int isSelect;
    private List<Integer> timePosition;

    public LockedMstarDialog(Context context, List<FileInfoBean> mlist, MstarFileAdapter mMstarFileAdapter) {
        super(context);
        this.activity = (Activity) context;
        this.mlist = mlist;
        this.mMstarFileAdapter = mMstarFileAdapter;
        for (int i = 0; i < mlist.size(); i++) {
            FileInfoBean fileInfoBean = mlist.get(i);
            if(fileInfoBean.isSelected){
                isSelect++;
            }
        }
        this.current = 0;
        // isSelect must be counted before this call, which writes it into the first progress text.
        dialog = createLoadingDialog(context);
    }


    /**
     * Always requests the first selected row still in mlist; each success removes that row before
     * the next call, so calls walk the selection in list order, e.g. with 3 selected the text
     * reads (1/3), (2/3), (3/3).
     */
    public void startDeleteDvrFile() {
        current ++;
        text.setText("(" + current + "/" + isSelect + ")");
        for (int i = 0; i < mlist.size(); i++) {
            FileInfoBean fileInfoBean = mlist.get(i);
            if(fileInfoBean.isSelected){
                // Only one request is sent per call.
                httpRequest("pro", fileInfoBean.getfPath());
                break;
            }
        }
    }

    public void show() {
        // The dialog is shown only while the activity is alive, but the first request is sent
        // either way.
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }
        startDeleteDvrFile();
    }

    public void dismiss() {
        // 停止旋转，再销毁dialog
        if (spaceshipImage != null)
            spaceshipImage.clearAnimation();

        // Nulling dialog makes later dismiss calls do nothing, and show no longer displays
        // anything after it.
        if (dialog != null && !activity.isFinishing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String val = responseObj.getJsonStr();
            // A reply counts as success only when its text contains OK; anything else goes to
            // lockFaile.
            if(val.contains("OK")){
                for (int i = 0; i < mlist.size(); i++) {
                    FileInfoBean mstarFileBean = mlist.get(i);
                    if(mstarFileBean.isSelected){
                        // Rows are removed only when the context is MstarFileActivity; otherwise
                        // nothing further happens and no next request is sent.
                        if(mContext instanceof MstarFileActivity) {
                            // The index found here is the row removed later on the UI thread.
                            final int finalI = i;
                            ((MstarFileActivity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mlist.remove(finalI);
                                    // current equals isSelect only after the last selected file
                                    // was requested, so that reply ends the run.
                                    if (current == isSelect){
                                        dismiss(); //全部完成后时间线
                                        delTimeList();
                                        mMstarFileAdapter.notifyDataSetChanged();
                                        mMstarFileAdapter.setSelectCount(0);
                                    }else{
                                        startDeleteDvrFile();
                                    }
                                }
                            });
                        }
                        // Only the first selected row is handled per reply, matching the single
                        // request sent.
                        break;
                    }
                }
            }else{
                lockFaile();
            }
        }else{
            lockFaile();
        }
    }

    /**
     * Replies come on the request thread; the dialog and adapter are touched on the UI thread.
     * Rows already locked are gone from the list, so the time lines are pruned. The count is the
     * number of files still selected, including the one that failed. For example, 5 selected with
     * the 3rd failing gives 5 - 3 + 1 = 3.
     */
    private void lockFaile() {
        activity.runOnUiThread(() -> {
            dismiss();
            if (current > 1) {
                delTimeList();
                mMstarFileAdapter.notifyDataSetChanged();
            }
            mMstarFileAdapter.setSelectCount(isSelect - current + 1);
        });
    }

    @Override
    public void showDialog() {
        
    }

    @Override
    public void initWidget() {
        
    }

    @Override
    public void onProcDvrResult(int tag, String lock, String path) {

    }

    @Override
    public void onTimerOut() {
        // Same remaining count as lockFaile, e.g. 4 selected timing out on the 2nd leaves 3;
        // unlike lockFaile it neither drops headers nor refreshes the adapter, and it is not
        // posted to the UI thread.
        dismiss();
        mMstarFileAdapter.setSelectCount(isSelect - current + 1);
    }

    /**
     * 判断是否移除时间分隔条
     */
    private void delTimeList() {
        // With no file rows (type 0) left, only headers could remain, so the whole list is
        // emptied.
        if (!checkPhotoData()) {
            mlist.clear();
            return;
        }
        timePosition = new ArrayList<Integer>();
        for (int i = 0; i < mlist.size(); i++) {
            FileInfoBean fileInfoBean = mlist.get(i);
            // For each header, checkTimeToRemove looks for a file name containing its time with
            // the character at index 7 removed; headers with no match have their index recorded.
            if (fileInfoBean.getType() == 1) {
                //2017_01_10_10_43_04_F.MP4
                if (checkTimeToRemove(fileInfoBean.getTime().substring(0, 7) + fileInfoBean.getTime().substring(8))) {
                } else {
                    timePosition.add(i);
                }
            }
        }
        if (timePosition.size() > 0) {
            for (int j = 0; j < timePosition.size(); j++) {
                // Indices were recorded in ascending order and each earlier removal shifts later
                // rows up by one, so subtracting j keeps them aligned: headers at 0 and 4 are
                // removed at 0 and then at 3.
                mlist.remove(timePosition.get(j) - j);
            }
        }
    }

    /**
     * True when some file row's name contains the given time, meaning the header still has files.
     */
    private boolean checkTimeToRemove(String time) {
        for (int i = 0; i <mlist.size(); i++) {
            if (mlist.get(i).getType() == 0 ) {
                if (mlist.get(i).getName().contains(time))
                    return true;
            }
        }
        return false;
    }

    /**
     * True when at least one file row (type 0) is present.
     */
    private boolean checkPhotoData() {
        for (int i = 0; i <mlist.size(); i++) {
            if (mlist.get(i).getType() == 0 ) {
                return true;
            }
        }
        return false;
    }


    /**
     * Also fills the spaceshipImage and text fields that startDeleteDvrFile and dismiss use, so it
     * has to run before either.
     */
    private Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_delete_progress, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView dialogTitle = (TextView) v.findViewById(R.id.text_title);
        dialogTitle.setText("正在给文件加锁...");
        text = (TextView) v.findViewById(R.id.text);
        // Starts at 1 to match the first request that show sends.
        text.setText("(1/" + isSelect + ")");
        // 加载动画
        Animation spaceshipImageAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        spaceshipImage.startAnimation(spaceshipImageAnimation);
        Dialog loadingDialog = new Dialog(context, R.style.dialog_loading);// 创建自定义样式dialog
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        return loadingDialog;

    }
}
