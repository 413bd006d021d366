/*
 * Resets the device to factory settings and then refreshes the settings stored locally. orderSeed
 * shows a loading dialog and sends "set FactoryReset". An OK acknowledgement starts a thread that
 * waits 1 s and sends "get Camera.Menu.*". When the menu reply arrives, each setting is stored
 * through SpUtils and the FactoryReset listener receives isSuccess with the dialog; this class
 * never dismisses the dialog itself. A reply without "OK", a TIMEOUT reply or onTimerOut calls
 * isFaile instead, so setReset must be called before orderSeed.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;
import android.util.Log;

import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;
import com.melnetia.smallDvr.utils.DialogLoading;

/**
 * 恢复出厂设置
 */

public class MstarFactoryReset extends GPDvrAlertDialog {
    private DialogLoading mDialog;
    private FactoryReset mFactoryReset;
    private String TAG = MstarFactoryReset.class.getSimpleName();

    public MstarFactoryReset(Context context) {
        super(context);
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    @Override
    public void initWidget() {

    }

    public void orderSeed() {
        mDialog = new DialogLoading(mContext, "\u6b63\u5728\u6062\u590d\u51fa\u5382\u8bbe\u7f6e");
        mDialog.show();
        httpRequest("set", "FactoryReset&value=" + "FactoryReset");
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj obj) {
        if ((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK)) {
            String msg = obj.getJsonStr();
            Log.d(TAG, msg);
            if (msg.contains("OK")) {
                // Both replies arrive here; the presence of "Camera.Menu" tells the menu reply
                // apart from the reset acknowledgement.
                if (msg.contains("Camera.Menu")) {
                    parseString(msg);
                    mFactoryReset.isSuccess(mDialog);
                } else {
                    // reset acknowledged: re-read all menu settings after a short delay
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                // The delay runs on the new thread, so the receiving thread is not
                                // blocked; if it is interrupted, the menu request is never sent
                                // and no listener call follows.
                                sleep(1000);
                                httpRequest("get", "Camera.Menu.*");
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
            } else {
                mFactoryReset.isFaile(mDialog);
            }
        } else if ((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT)) {
            mFactoryReset.isFaile(mDialog);
        }
    }

    /**
     * Skips the first two lines, then stores each "Camera.Menu.Key=value" line as Key to value;
     * lines that do not split into exactly two parts on '=' are skipped. Example: "Camera.Menu.EV
     * = EV0" is stored with key "EV" and value "EV0".
     */
    private void parseString(String msg) {
        String[] split = msg.split("\n");
        for (int i = 0; i < split.length; i++) {
            if (i > 1) {
                String[] split1 = split[i].split("=");
                if (split1.length == 2) {
                    String result = split1[0].replace("Camera.Menu.", "").trim();
                    String s = split1[1].trim();
                    SpUtils.put(mContext, result, s);
                }
            }
        }
    }

    @Override
    public void onProcDvrResult(int cmd, String msg, String optionsStr) {

    }

    /** 收请求超时事件 */
    @Override
    public void onTimerOut(){
        mFactoryReset.isFaile(mDialog);
    }

    public interface FactoryReset {
        void isSuccess(DialogLoading mDialog);

        void isFaile(DialogLoading mDialog);
    }

    public void setReset(FactoryReset mFactoryReset) {
        this.mFactoryReset = mFactoryReset;
    }
}
