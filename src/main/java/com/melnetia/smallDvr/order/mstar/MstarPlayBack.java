/*
 * Switches the recorder's Setting mode to enter or exit with a set command and reports the outcome
 * to a PlayBackOK listener. The listener also receives the optional loading dialog so it can
 * dismiss it. Success needs an OK reply whose text contains OK; any other reply, or a timeout,
 * counts as a failure. setPlayBackOK must be called before the request goes out, because both the
 * reply path and the timeout path call the listener.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;

import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;
import com.melnetia.smallDvr.utils.DialogLoading;

public class MstarPlayBack extends GPDvrAlertDialog {

    private String TAG = MstarPlayBack.class.getSimpleName();
    private PlayBackOK mPlayBackOK;

    /**
     * Only replaced when orderSeed is asked to show a dialog; otherwise the listener receives null
     * or the dialog left from an earlier call.
     */
    private DialogLoading mPlayBack;


    public MstarPlayBack(Context context) {
        super(context);
    }

    @Override
    public void initWidget() {

    }

    @Override
    public void onProcDvrResult(int cmd, String jsonStr, String err_msg) {

    }

    @Override
    public void onTimerOut() {
        mPlayBackOK.isFaile(mPlayBack);

    }

    @Override
    public void showDialog() {

    }

    public void orderSeed(boolean isOk, boolean isShowDialog) {
        if (isShowDialog) {
            mPlayBack = new DialogLoading(mContext,
                    "请稍后...");
            mPlayBack.show();
        }
        if (isOk) {
            httpRequest("set", "Setting&value=enter");
        } else {
            httpRequest("set", "Setting&value=exit");

        }
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj mResponseObj) {
        if (mResponseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String jsonString = mResponseObj.getJsonStr();
            if (jsonString.contains("OK")) {
                mPlayBackOK.isSuccess(mPlayBack);
            } else {
                mPlayBackOK.isFaile(mPlayBack);
            }
        } else {
            mPlayBackOK.isFaile(mPlayBack);

        }
    }

    public void setPlayBackOK(PlayBackOK playBackOK) {
        mPlayBackOK = playBackOK;
    }

    public interface PlayBackOK {
        void isSuccess(DialogLoading dialogLoading);

        void isFaile(DialogLoading dialogLoading);
    }
}
