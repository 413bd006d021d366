/*
 * Stops recording with command 2001 and argument 0, the same command the start-record dialog sends
 * with argument 1. The 2001 result hides the loading dialog and reports 5060 with the result and
 * session id. A local timeout or any non-OK reply reports 5061. Dismissal is posted to the UI
 * thread through an Activity cast of mContext.
 */
package com.melnetia.smallDvr.order;

import android.app.Activity;
import android.content.Context;

import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;

/**
 类名称：停止录像
 */
public class GPDvrStopFileRecordAlertDialog extends GPDvrAlertDialog {

    private String TAG = GPDvrStopFileRecordAlertDialog.class.getSimpleName();
    private DialogLoading mDialog;

    public GPDvrStopFileRecordAlertDialog(Context context) {
        super(context);

    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }
        mDialog = new DialogLoading(mContext, "正在获取文件列表...");
        mDialog.show();
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String msg = responseObj.getJsonStr();
            Debug.d(TAG, " onMsgReceiver xml" + msg);
            // Only OK responses are parsed; every other type is reported like a timeout (5061).
            mParseReceviceData.parseData(mContext, msg);
        } else {
            onTimerOut();
        }
    }

    @Override
    public void onTimerOut() {
        hideDialog();
        callBack(5061, "", "");
    }

    @Override
    public void onProcDvrResult(int msgID, String result, String sessionID) {
        switch (msgID) {
            case 2001:
                hideDialog();
                // The result and session id are passed on unchecked.
                callBack(5060, result, sessionID);
                break;
        }

    }

    @Override
    public void showDialog() {
        initWidget();
    }

    private void hideDialog() {
        // The null check lets a timeout be reported even if no dialog was created.
        if (mDialog != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                }
            });
        }
    }


    public void sendDvrCmd() {
        // The parser is replaced before each request, so each repeated call on one instance starts
        // with a new parser.
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(2001, 0);
    }
}
