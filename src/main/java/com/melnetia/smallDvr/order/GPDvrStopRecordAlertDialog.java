/*
 * Sends command 2001 to the recorder behind a loading dialog and reports the outcome through
 * callBack. showDialog shows the dialog; sendDvrCmd then installs a ParseReceviceDataGeneralParam
 * bound to mSelfHandler and issues the request, and an OK reply is handed to that parser. When
 * onProcDvrResult is called with 2001, the dialog is dismissed and callBack 5060 passes on the
 * message and options.
 */
package com.melnetia.smallDvr.order;

import android.app.Activity;
import android.content.Context;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;

public class GPDvrStopRecordAlertDialog extends GPDvrAlertDialog{
    private DialogLoading mDialog;
    private String TAG = GPDvrStopRecordAlertDialog.class.getSimpleName();
    public GPDvrStopRecordAlertDialog(Context context) {
        super(context);

    }
    @Override
    public void initWidget() {
        // Without a context mDialog stays null, so hideDialog later does nothing.
        if(mContext == null)
            return;
        String nodesStr = mContext.getString(R.string.recorder_stoprecord);
        mDialog = new DialogLoading(mContext,nodesStr);
        mDialog.show();
    }
    /**
     * Posts the dismissal to the UI thread, so reply and timeout handlers can call it from any
     * thread; mContext must be an Activity for the cast to succeed.
     */
    private void hideDialog(){
        if(mDialog != null){
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                }
            });

        }
    }

    // 2001: stop recording command
    public void sendDvrCmd() {
        // A new parser is set up before each request, so onMsgHttpReceiver has one ready when the
        // reply arrives.
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(2001,0);
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj obj) {
        if((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK)){
            String msg = obj.getJsonStr();
            Debug.d(TAG , " onMsgReceiver xml" + msg);
            mParseReceviceData.parseData(mContext,msg);
        }else{
            // A non-OK reply is reported like a timeout (5140).
            onTimerOut();
        }
    }

    @Override
    public void onTimerOut() {
        hideDialog();
        callBack(5140 ,"","");
    }

    @Override
    public void onProcDvrResult(int cmd, String msg,String optionsStr) {
        // Results for other commands leave the dialog open and give no callback.
        if(cmd == 2001)
        {
            hideDialog();
            callBack(5060 ,msg,optionsStr);
        }
    }

    @Override
    public void showDialog(){
        initWidget();
    }

}
