/*
 * Fetches the recorder's file list with command 3015 and then sorts it on a worker thread.
 * searchDvrDeviceFile marks the exchange active through isComm and installs the file-list parser.
 * A 3015 result of "0" starts ObtainDvrFileThread, which splits the mixed list in the shared
 * SearchDvrFile and reports 5103. The failure paths clear both lists and report 5100 for the local
 * timer, 5101 for a JSON error or a non-"0" result, and 5102 for an HTTP timeout. hideDialog
 * clears isComm, so callers can use getIsComm to see whether a search is still running.
 */
package com.melnetia.smallDvr.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.file.SearchDvrFile;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataFileList;
import com.melnetia.smallDvr.socket.AppData;

/**
 类名称：查询盒子文件列表
 */
public class GPDvrSearchDvrDeviceFileAlertDialog extends GPDvrAlertDialog {

    private String TAG = GPDvrSearchDvrDeviceFileAlertDialog.class.getSimpleName();
    private AlertDialog mDialog;
    /**
     * True from searchDvrDeviceFile or initWidget until hideDialog runs.
     */
    private boolean isComm = false;
    private boolean mBackDismiss = false;
    /**
     * Taken from the AppData singleton, so the sorted lists are seen by other code reading the
     * same object.
     */
    private final SearchDvrFile searchDvrFile;

    private TextView mTextView;

    public GPDvrSearchDvrDeviceFileAlertDialog(Context context) {
        super(context);
        searchDvrFile = AppData.getInstanse().getSearchDvrFile();
    }


    public boolean getIsComm() {
        return isComm;
    }

    public void setIsComm(boolean value) {
        isComm = value;
    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }
        setIsComm(true);
        mDialog = new AlertDialog.Builder(mContext).create();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_wifitip, null);
        mTextView = (TextView) layout.findViewById(R.id.dialog_text);
        mTextView.setText(R.string.searching_smart_device_file);
        // When the activity is finishing, the dialog is never shown, but hideDialog still runs so
        // that isComm goes back to false.
        if (!isActivityFinishing()) {
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            mDialog.setContentView(layout);
        } else {
            hideDialog();
        }
        mBackDismiss = false;
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mBackDismiss = true;
            }
        });

    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String msg = responseObj.getJsonStr();
            Debug.d(TAG, " onMsgReceiver 3015xml" + msg);
            mParseReceviceData.parseData(mContext, msg);
        } else if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT) {
            hideDialog();
            clearData();
            setIsComm(false);
            callBack(5102, "", "");
        } else if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.JSON_ERROR) {
            hideDialog();
            clearData();
            callBack(5101, "", "");
        }
    }

    @Override
    public void onTimerOut() {
        Log.i(TAG, " onTimerOut ");
        clearData();
        callBack(5100, "", "");
        hideDialog();
    }

    public void hideDialog() {
        setIsComm(false);
        if (mDialog == null) {
            return;
        }
        if (isActivityDecorView(mDialog) && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    // 获取文件列表
    private synchronized void startObtainDvrFileThread() {
        new ObtainDvrFileThread().start();
    }

    @Override
    public void onProcDvrResult(int msgID, String result, String sessionID) {
        // A 3015 list that did not parse is reported like a failed reply (5101).
        if (msgID == 3015 && !String.valueOf(0).equals(result)) {
            hideDialog();
            clearData();
            callBack(5101, "", "");
            return;
        }
        // Only result "0" for 3015 starts the sorting.
        if (TextUtils.isEmpty(result)){
            // A 3015 result of null has already taken the failure path above, because
            // "0".equals(null) is false, so this guard only affects other message ids.
            return;
        }
        if (result.equals(String.valueOf(0)) && msgID == 3015) {
            startObtainDvrFileThread();
        }
    }

    /**
     * Moves the list sorting off the thread that delivered the 3015 result.
     */
    private class ObtainDvrFileThread extends Thread {

        @Override
        public void run() {
            startParseFileDataProc();

        }
    }


    public void searchDvrDeviceFile() {
        setIsComm(true);
        mParseReceviceData = new ParseReceviceDataFileList(mSelfHandler);
        httpRequest(3015);
    }

    private void clearData() {
        searchDvrFile.clearMixedFileList();
        searchDvrFile.clearDvrFileList();
    }

    // 整理文件列表
    private synchronized void startParseFileDataProc() {
        // Runs on ObtainDvrFileThread, not on the caller's thread. Because the method is
        // synchronized on this object, two sorting threads never split the list at the same time.
        searchDvrFile.mSeparationMixedFileList();
        hideDialog();
        // Success is reported with result "0" only after the split, so the receiver sees the lists
        // already sorted.
        callBack(5103, "0", "");
    }

}
