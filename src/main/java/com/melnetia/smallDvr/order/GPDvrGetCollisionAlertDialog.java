/*
 * Reads the collision sensitivity with command 8008 and passes the outcome to the registered UI
 * handlers through GPDvrMsg. sendDvrCmd installs a general-param parser on mSelfHandler and sends
 * the request. When a result for 8008 comes back, its status and value are forwarded under code
 * 8080. If the base timer fires first, code 5076 is sent with empty strings.
 */
package com.melnetia.smallDvr.order;

import android.content.Context;

import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;

/**
 * 得到碰撞灵敏度
 *
 *
 */
public class GPDvrGetCollisionAlertDialog extends GPDvrAlertDialog{

	private DialogLoading mDialog;

    private String TAG = GPDvrGetCollisionAlertDialog.class.getSimpleName();

    public GPDvrGetCollisionAlertDialog(Context context) {
        super(context);
    }

    /**
     * 显示dialog
     */
    public void showDialog() {
        initWidget();

    }
    
    private void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
	
    @Override
    public void onTimerOut() {

        hideDialog();
        callBack(DVR_SECECT_DIALOG_KEY_CMD, "", "");
    }

    /**
     * 发送dvr指令
     */
    public void sendDvrCmd() {
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(8008);// 获取碰撞值
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj msg) {
        // Only OK replies are parsed; TIMEOUT and JSON_ERROR replies are dropped. The base class
        // has already stopped the timer before calling here, so onTimerOut does not follow and no
        // callback reaches the UI.
        if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String xml = msg.getJsonStr();
            mParseReceviceData.parseData(mContext,xml);
        } else if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT) {

        } else if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.JSON_ERROR) {
        }
    }
  
    private static final int DVR_SECECT_DIALOG_KEY_CMD = 5076;

    @Override
	public void onProcDvrResult(int cmd, String stat, String value) {
        if (8008 == cmd) {  // 得到碰撞灵敏度
        	hideDialog();
        	callBack(8080, stat, value);
        }
	}

	@Override
	public void initWidget() {

	}


}
