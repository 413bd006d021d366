/*
 * Dialog subclass with no UI of its own, used to send a command to the DVR over HTTP. sendDvrCmd
 * installs a general-parameter parser bound to the base class handler and issues the request. OK
 * responses are parsed by that parser, and processed results are passed unchanged to callBack.
 * Timeout and JSON-error responses are ignored.
 */
package com.melnetia.smallDvr.activity.map;

import android.content.Context;

import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;

public class GPDvrWifiNavigationDialog extends GPDvrAlertDialog {

    private String TAG=GPDvrWifiNavigationDialog.class.getSimpleName();

    public GPDvrWifiNavigationDialog(Context context) {
        super(context);
    }

    @Override
    public void initWidget() {


    }

    @Override
    public void onTimerOut() {

    }

    @Override
    public void onProcDvrResult(int result, String msgid, String msg) {

        callBack(result,msgid,msg);
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj resObj) {
        if (resObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String jsonStr = resObj.getJsonStr();
            mParseReceviceData.parseData(mContext, jsonStr);
        } else if (resObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT) {
        } else if (resObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.JSON_ERROR) {
        }

    }

    @Override
    public void showDialog() {

    }

    public void sendDvrCmd(int msgType, int cmdType){
        // A new parser is created before each request, so onMsgHttpReceiver parses with one tied
        // to the current handler.
        mParseReceviceData=new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(msgType,cmdType);
    }
}
