/*
 * Sends any key/value pair as a set command in the form key&value=value, for settings that need no
 * class of their own. A reply is only logged, and only when it contains OK; no listener hears of
 * success, failure or timeout.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;

import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;

public class MstarSameOrder extends GPDvrAlertDialog {

    private String TAG = MstarSameOrder.class.getSimpleName();


    public MstarSameOrder(Context context) {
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

    }

    @Override
    public void showDialog() {

    }

    public void orderSeed(String key, String value) {

        // Key and value are appended as given, with no encoding.
        httpRequest("set", key + "&value=" + value);
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj mResponseObj) {
        if (mResponseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String jsonString = mResponseObj.getJsonStr();
            if (jsonString.contains("OK")) {
                Debug.e(TAG, "ok");
            }
        }
    }
}
