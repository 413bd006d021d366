/*
 * Drives the live-share switch as a chain of DVR commands, each sent from the result of the one
 * before. Requests for 2001, 2015 and 2010 alternate until a final 2001 result is reported through
 * callBack(2010). Two flags, isSetOne and isStartVideo, tell which step a repeated 2015 or 2001
 * result belongs to. showDialog must run before sendDvrCmd, because the exit paths dismiss
 * dialogLoading. Any HTTP failure or timeout clears both flags, so the next run starts from the
 * beginning.
 */
package com.melnetia.smallDvr.order;

import android.app.Activity;
import android.content.Context;

import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;

/**
 * 类名称：直播授权、停止直播
 */
public class GPDvrRealTimeShare extends GPDvrAlertDialog {
    private String TAG = GPDvrRealTimeShare.class.getSimpleName();
    /**
     * Chooses the stopping message for the dialog, and selects argument 2 instead of 3 for the
     * 2010 request.
     */
    private boolean closeZhiBo;
    /**
     * Set once 2001,1 has been sent, so the 2001 result that follows is treated as the last step
     * rather than the first.
     */
    private boolean isStartVideo;
    private DialogLoading dialogLoading;
    /**
     * Set after the 2010 result, so the next 2015 result moves on to 2001,1 instead of sending
     * 2010 again.
     */
    private boolean isSetOne;

    public GPDvrRealTimeShare(Context context,boolean closeZhiBo) {
        super(context);
        this.closeZhiBo  = closeZhiBo;

    }

    @Override
    public void initWidget() {
        if (closeZhiBo){
             dialogLoading = new DialogLoading(mContext, "停止中，请稍后",false);
        }else {
            dialogLoading = new DialogLoading(mContext, "切换中，请稍后");

        }
        dialogLoading.show();
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String msg = responseObj.getJsonStr();
            Debug.d(TAG, " onMsgReceiver xml" + msg);
            mParseReceviceData.parseData(mContext, msg);
        } else {
            if (dialogLoading != null) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogLoading.dismiss();
                    }
                });
            }
            // Non-OK replies are reported with the same 2010 code as success, but with an empty
            // result and session id.
            isSetOne = false;
            isStartVideo = false;
            callBack(2010, "", "");
        }
    }

    @Override
    public void onTimerOut() {
        if (dialogLoading!=null){
            dialogLoading.dismiss();

        }
        isSetOne = false;
        isStartVideo = false;
        callBack(5090, "", "");
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    @Override
    public void onProcDvrResult(int msgID, String result, String sessionID) {
        // With sendDvrCmd(false) the chain is 2001,0 → 2015,0 → 2010,2 or 3 → 2015,1 → 2001,1, and
        // the second 2001 result ends it. sendDvrCmd(true) starts at 2015,0 and skips the first
        // step.
        switch (msgID) {
            // 切换直播
            case  2001:
                if (isStartVideo){
                    isStartVideo = !isStartVideo;
                    callBack(2010, result, sessionID);
                    if (dialogLoading  != null){
                        dialogLoading.dismiss();
                    }
                }else {
                    mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                    httpRequest(2015, 0);
                }
                break;
            // 直播授权
           case  2010 :
                mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                httpRequest(2015, 1);
                isSetOne  = true;
                break;

            case 2015:
                if (isSetOne){
                    isSetOne  = !isSetOne;
                    mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                    httpRequest(2001, 1);
                    isStartVideo = true;
                }else {
                    mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                    if (closeZhiBo){
                        httpRequest(2010, 2);
                    }else {
                        httpRequest(2010, 3);
                    }
                }
                break;
        }
    }


    /**
     * isDialogZhiBo picks the entry point of the chain. Both entry points first install a fresh
     * general-parameter parser.
     */
    public void sendDvrCmd(boolean isDialogZhiBo) {
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        if (isDialogZhiBo){
            httpRequest(2015, 0);
        }else {
            httpRequest(2001, 0);
        }
    }
}
