/*
 * Starts recording with command 2001 and argument 1 while a loading dialog is shown. The 2001
 * result hides the dialog and reports 5070 with the result and session id. Any non-OK HTTP reply
 * goes through onTimerOut and reports 5071. hideDialog posts the dismiss to the UI thread through
 * a cast of mContext, so mContext must be an Activity.
 */
package com.melnetia.smallDvr.order;

import android.app.Activity;
import android.content.Context;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;

/**
 类名称：开启录像
 */
public class GPDvrStartRecordAlertDialog extends GPDvrAlertDialog {

    private String TAG = GPDvrStartRecordAlertDialog.class.getSimpleName();
    private DialogLoading mDialog;

    public GPDvrStartRecordAlertDialog(Context context) {
        super(context);

    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }
        mDialog = new DialogLoading(mContext, mContext.getString(R.string.recorder_startrecord));
        mDialog.show();
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String msg = responseObj.getJsonStr();
            Debug.d(TAG, " onMsgReceiver xml" + msg);
            // Any non-OK response is reported like a timeout (5071).
            mParseReceviceData.parseData(mContext, msg);
        } else {
            onTimerOut();
        }
    }

    @Override
    public void onTimerOut() {
        hideDialog();
        callBack(5071, "", "");
    }

    @Override
    public void onProcDvrResult(int msgID, String result, String sessionID) {
        switch (msgID) {
            case 2001:
                hideDialog();
                // Whatever result the recorder returns is passed on, and this class does not check
                // it for success.
                callBack(5070, result, sessionID);
                break;
        }

    }

    @Override
    public void showDialog() {
        initWidget();
    }

    private void hideDialog() {
        // The null check lets onTimerOut run even when initWidget returned early because there was
        // no context.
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
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(2001, 1);
    }
}
