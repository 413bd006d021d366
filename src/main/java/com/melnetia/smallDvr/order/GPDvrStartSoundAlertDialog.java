/*
 * Sends command 2007 with argument 1 for the recording-audio setting while a loading dialog is
 * shown. The 2007 result hides the dialog and reports 5075 with the result and session id. A local
 * timeout or any non-OK reply reports 5076 through onTimerOut. Dismissal is posted to the UI
 * thread and requires mContext to be an Activity.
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
 类名称：录像音频  关闭  开启
 */
public class GPDvrStartSoundAlertDialog extends GPDvrAlertDialog {

    private String TAG = GPDvrStartSoundAlertDialog.class.getSimpleName();
    private DialogLoading mDialog;

    public GPDvrStartSoundAlertDialog(Context context) {
        super(context);

    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }
        mDialog = new DialogLoading(mContext, mContext.getString(R.string.recorder_startsound));
        mDialog.show();
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String msg = responseObj.getJsonStr();
            Debug.d(TAG, " onMsgReceiver xml" + msg);
            // Only OK responses are parsed; every other type is reported like a timeout (5076).
            mParseReceviceData.parseData(mContext, msg);
        } else {
            onTimerOut();
        }
    }

    @Override
    public void onTimerOut() {
        hideDialog();
        callBack(5076, "", "");
    }

    @Override
    public void onProcDvrResult(int msgID, String result, String sessionID) {
        switch (msgID) {
            case 2007:
                hideDialog();
                // The result is forwarded unchecked, so the receiver decides whether the change
                // took effect.
                callBack(5075, result, sessionID);
                break;
        }

    }

    @Override
    public void showDialog() {
        initWidget();
    }

    private void hideDialog() {
        // The null check covers the case where initWidget returned early without creating the
        // dialog.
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
        // This class only ever sends argument 1 with 2007.
        httpRequest(2007, 1);
    }
}
