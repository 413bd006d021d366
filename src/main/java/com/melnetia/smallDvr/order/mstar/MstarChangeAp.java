/*
 * Sends a set request for the Net setting with the new SSID and password, and reports success as
 * callBack 8002 with "0" and "0" once an OK reply contains "OK". A non-OK reply triggers exactly
 * one resend of the same request; isSendSecond, cleared by each orderSeed, stops any further
 * retries. Timeouts and onProcDvrResult do nothing.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;
import android.net.Uri;

import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;

/**
 * 用于配对
 */

public class MstarChangeAp extends GPDvrAlertDialog {
    private boolean isSendSecond;
    private String pwd;
    private String ssid;
    private String TAG = MstarChangeAp.class.getSimpleName();

    public MstarChangeAp(Context context) {
        super(context);
    }

    @Override
    public void showDialog() {

    }

    @Override
    public void initWidget() {

    }

    /**
     * 设置路由器的WiFi名字和密码
     */
    public void orderSeed(String apName,String password) {

        // URL encoding keeps characters such as & or = in the name or password from breaking the
        // query; the encoded values are stored for the retry.
        ssid=Uri.encode(apName);
        pwd=Uri.encode(password);
        isSendSecond = false;
        String ap = "Net&value=reset&value2="+ssid+"&value3="+pwd+"&value4=AES&value5=STA";
        httpRequest("set", ap);

    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj obj) {
        if ((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK)) {
            String msg = obj.getJsonStr();
            // An OK reply whose body lacks "OK" produces no callback and no retry.
            if (msg.contains("OK")) {
                callBack(8002, "0", "0");
            }
        } else {
            if(!isSendSecond){
                isSendSecond=true;
                Debug.e("指令","第一次失败发第二次");
                String ap = "Net&value=reset&value2="+ssid+"&value3="+pwd+"&value4=AES&value5=STA";
                httpRequest("set", ap);
            }
        }
    }

    @Override
    public void onProcDvrResult(int cmd, String msg, String optionsStr) {
    }

    /** 收请求超时事件 */
    @Override
    public void onTimerOut(){
    }
}
