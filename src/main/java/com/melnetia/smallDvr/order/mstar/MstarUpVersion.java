/*
 * Starts a firmware update on the recorder. orderSeed sends UIMode=UPDATEFW, and the first reply
 * containing OK starts a thread that waits one second, sets isOk and calls the inherited
 * no-argument httpRequest. Failures and timeouts are ignored.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;

import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;

public class MstarUpVersion extends GPDvrAlertDialog {
    private String TAG = MstarUpVersion.class.getSimpleName();

    /**
     * Cleared by orderSeed; once it is true, later OK replies return early without starting
     * another thread.
     */
    private boolean isOk;

    public MstarUpVersion(Context context) {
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

    public void orderSeed() {
        isOk = false;
        httpRequest("set", "UIMode&value=UPDATEFW");


    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj mResponseObj) {
        if (mResponseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String jsonString = mResponseObj.getJsonStr();
            if (jsonString.contains("OK")) {
                if (isOk) {
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // If the sleep is interrupted, isOk stays false and the follow-up
                            // request is not sent.
                            sleep(1000);
                            isOk = true;
                            MstarUpVersion.this.httpRequest();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }
}
