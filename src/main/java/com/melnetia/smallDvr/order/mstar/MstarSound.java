/*
 * Switches the recorder's sound recording setting with a SoundRecord set command and mirrors the
 * sent value into the SoundRecord preference. It reports the outcome through the inherited
 * callBack: code 5070 when the reply is OK and contains OK, and 5073 on any other reply or on a
 * timeout.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;

import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;
import com.melnetia.smallDvr.utils.DialogLoading;

public class MstarSound extends GPDvrAlertDialog {
    //设置录音
    private String TAG = MstarSound.class.getSimpleName();
    private DialogLoading mDialog;
    private boolean isSeedSoundOrder;
    /**
     * Remembers the requested flag so the reply handler writes the same preference value that
     * orderSeed wrote.
     */
    private boolean isSoundOn;
    private boolean isExitOrder;


    public MstarSound(Context context) {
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
        callBack(5073, "", "");
    }

    @Override
    public void showDialog() {

    }

    public void orderSeed(boolean isOpenSound) {
        isSoundOn = isOpenSound;
        if (isSoundOn) {
            httpRequest("set", "SoundRecord&value=OFF");
            // The preference is written before any reply arrives, so after a failure or timeout it
            // keeps the value just written.
            SpUtils.put(mContext, "SoundRecord", "OFF");
        } else {
            httpRequest("set", "SoundRecord&value=ON");
            SpUtils.put(mContext, "SoundRecord", "ON");
        }
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj mResponseObj) {
        if (mResponseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String jsonString = mResponseObj.getJsonStr();
            if (jsonString.contains("OK")) {
                callBack(5070, "", "");
                // Writes the same value again as orderSeed did, chosen by isSoundOn.
                if (isSoundOn) {
                    SpUtils.put(mContext, "SoundRecord", "OFF");
                } else {
                    SpUtils.put(mContext, "SoundRecord", "ON");
                }
            } else {
                callBack(5073, "", "");
            }
        } else {
            callBack(5073, "", "");
        }
    }
}
