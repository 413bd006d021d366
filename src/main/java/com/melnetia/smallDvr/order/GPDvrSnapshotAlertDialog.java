/*
 * Takes one snapshot or a burst by chaining commands: 3001 with 0 opens snap mode, 1001 takes a
 * snap, and 3001 with 1 closes it. times is set by sendDvrCmd and only matters as zero or
 * non-zero. The counters snapOneTime and snapThreeTime tell each 3001 or 1001 result which step it
 * ends. The closing 3001 result hides the dialog, reports 4070 and plays the single or burst
 * sound. Failures only hide the dialog and report nothing.
 */
package com.melnetia.smallDvr.order;

import android.content.Context;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;

/**
 类名称：截图、连拍
 */
public class GPDvrSnapshotAlertDialog extends GPDvrAlertDialog {

    private String TAG = GPDvrSnapshotAlertDialog.class.getSimpleName();
    private DialogLoading mDialog;
    /**
     * Zero means a single snapshot, and any other value runs the burst.
     */
    private int times;
    private int snapOneTime = 0;
    private int snapThreeTime = 0;

    public GPDvrSnapshotAlertDialog(Context context) {
        super(context);

    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }
        mDialog = new DialogLoading(mContext, mContext.getString(R.string.recorder_snapshot));
        mDialog.show();
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String msg = responseObj.getJsonStr();
            Debug.d(TAG, " onMsgReceiver xml" + msg);
            mParseReceviceData.parseData(mContext, msg);
        } else if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT) {
            hideDialog();
        } else if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.JSON_ERROR) {
            hideDialog();
        }
    }

    @Override
    public void onTimerOut() {
        hideDialog();
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    @Override
    public void onProcDvrResult(int msgID, String result, String sessionID) {
        switch (msgID) {
            case 1001://快拍
                // Burst with times=3: after 3001,0 the code sends 1001 four times, and
                // snapThreeTime counts 1, 2, 3 on the first three results. The fourth result
                // closes with 3001,1. Single with times=0: the first 1001 result closes at once.
                if (times == 0 || snapThreeTime == 3) {
                    sendCloseDvrCmd();
                    // Set for both kinds of close, but the 3001 handler checks snapThreeTime
                    // first, so a burst still plays the burst sound.
                    snapOneTime = 1;
                } else {
                    // An existing parser is reused rather than replaced for every request.
                    if (mParseReceviceData == null){
                        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                    }
                    httpRequest(1001);
                    snapThreeTime++;
                }
                break;
            case 3001://0开启快拍直播 1关闭快拍直播
                if (snapThreeTime == 3) {
                    hideDialog();
                    callBack(4070, result, sessionID);
                    RecorderFrag.mSoundPool.play(RecorderFrag.musicLianpai, 1, 1, 0, 0, 1);
                } else if (times == 0 && snapOneTime == 1) {
                    hideDialog();
                    callBack(4070, result, sessionID);
                    RecorderFrag.mSoundPool.play(RecorderFrag.musicDanpai, 1, 1, 0, 0, 1);
                } else {
                    if (mParseReceviceData == null){
                        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                    }
                    // Reached on the opening 3001 result, when neither counter has been set yet,
                    // and sends the first snap.
                    httpRequest(1001);
                }
                break;
        }
    }

    private void hideDialog() {
        mDialog.dismiss();
    }


    /**
     * Resets snapOneTime and snapThreeTime before reopening with 3001,0.
     */
    public void sendDvrCmd(int value) {
        times = value;
        snapOneTime = 0;
        snapThreeTime = 0;
        if (mParseReceviceData == null){
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        }
        httpRequest(3001, 0);
    }

    private void sendCloseDvrCmd() {
        if (mParseReceviceData == null){
            mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        }
        httpRequest(3001, 1);
    }

}
