/*
 * Sends navigation prompts to the recorder as set commands through the inherited httpRequest: an
 * icon number, a distance or speed-limit value, or an exit notice, chosen by which orderSeed
 * overload is called. A reply is only logged, and only when its text contains OK. Failures and
 * timeouts are ignored, so callers get no result back.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;
import android.util.Log;

import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;

public class MstarNavigation extends GPDvrAlertDialog {

    private String TAG = MstarNavigation.class.getSimpleName();

    public MstarNavigation(Context context) {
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

    public void orderSeed(int NavigationPic) {
        httpRequest("set", "NormalIcon&value=" + NavigationPic);
    }

    /**
     * The boolean picks the key: true sends the string as LimitSpeed, false as Distance, and the
     * value is appended as given with no encoding.
     */
    public void orderSeed(String distance, boolean isLimitSpeed) {
        if (isLimitSpeed) {
            httpRequest("set", "LimitSpeed&value=" + distance);
        } else {
            httpRequest("set", "Distance&value=" + distance);
        }
    }

    public void orderSeed() {
        httpRequest("set", "ExitNavigation&value=YES");
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj mResponseObj) {
        if (mResponseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String jsonString = mResponseObj.getJsonStr();
            if (jsonString.contains("OK")) {
                Log.e(TAG, "OK");
            }
        }
    }
}
