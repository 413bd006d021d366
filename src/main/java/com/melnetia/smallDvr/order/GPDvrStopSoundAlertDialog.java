/*
 * Sends command 2007 to the recorder behind a loading dialog and reports the outcome through
 * callBack. showDialog shows the dialog; sendDvrCmd installs a ParseReceviceDataGeneralParam bound
 * to mSelfHandler and sends the request, and an OK reply is handed to that parser. A 2007 result
 * closes the dialog and calls back 5065 with the parsed message and options, while a timeout
 * closes it and calls back 5066 with empty strings.
 */
package com.melnetia.smallDvr.order;

import android.app.Activity;
import android.content.Context;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;

public class GPDvrStopSoundAlertDialog extends GPDvrAlertDialog{
    private DialogLoading mDialog;
    private String TAG = GPDvrStopSoundAlertDialog.class.getSimpleName();
    public GPDvrStopSoundAlertDialog(Context context) {
        super(context);

    }
    @Override
    public void initWidget() {
        // With no context nothing is shown and mDialog stays null, which makes hideDialog a no-op.
        if(mContext == null)
            return;
        String nodesStr = mContext.getString(R.string.recorder_stopsound);
        mDialog = new DialogLoading(mContext,nodesStr);
        mDialog.show();
    }
    /**
     * Dismissal is posted with runOnUiThread, so mContext has to be an Activity.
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

    // 2007: stop sound command
    public void sendDvrCmd() {
        // The parser must exist before the request goes out, because replies are passed to it.
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(2007,0);
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj obj) {
        if((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK)){
            String msg = obj.getJsonStr();
            Debug.d(TAG , " onMsgReceiver xml" + msg);
            mParseReceviceData.parseData(mContext,msg);
        }else{
            // Failure is reported like a timeout (5066).
            onTimerOut();
        }
    }

    @Override
    public void onTimerOut() {
        hideDialog();
        callBack(5066 ,"","");
    }

    @Override
    public void onProcDvrResult(int cmd, String msg,String optionsStr) {
        // Any other command number is ignored and the dialog remains visible.
        if(cmd == 2007)
        {
            hideDialog();
            callBack(5065 ,msg,optionsStr);
        }
    }

    @Override
    public void showDialog(){
        initWidget();
    }

}
