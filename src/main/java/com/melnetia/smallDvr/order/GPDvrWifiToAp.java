/*
 * Sends command 8002 with a Wi-Fi name, password and type, and forwards the parsed result
 * unchanged as callBack 8002. No dialog is involved: showDialog, initWidget and onTimerOut have
 * empty bodies, and a non-OK reply is dropped without any callback.
 */
package com.melnetia.smallDvr.order;

import android.content.Context;

import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;

/**
 * 用于配对
 */

public class GPDvrWifiToAp extends GPDvrAlertDialog {
    private DialogLoading mDialog;
    private String TAG = "GPDvrWifiToAp";
    private String ssid="iCare";
    private int count =0;
    private Context context;
    public GPDvrWifiToAp(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void showDialog() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj obj) {
        // Only OK replies reach the parser; other reply types end the exchange silently.
        if ((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK)) {
            String msg = obj.getJsonStr();
            mParseReceviceData.parseData(mContext, msg);
        }
    }

    @Override
    public void onTimerOut() {

    }

    @Override
    public void onProcDvrResult(int cmd, String msg, String optionsStr) {
        // 8002: set WiFi name and password
        if (cmd == 8002)
        {
            callBack(8002, msg, optionsStr);
        }
    }

    /**
     * 设置路由器的WiFi名字和密码
     */
    public void sendDvrCmd(String apName,String password,int type) {
        // The parser is created before the request so an OK reply has somewhere to go.
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(8002, apName, password, type);

    }

}
