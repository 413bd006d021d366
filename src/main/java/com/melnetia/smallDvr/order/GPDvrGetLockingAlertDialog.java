/*
 * Reads the parking-monitor mode setting with command 8006 and forwards the result to the UI
 * handlers through GPDvrMsg. A result for 8006 goes out as code 8060 with its status and value,
 * and a base-timer timeout goes out as code 5076 with empty strings. No dialog is shown here:
 * showDialog, initWidget and hideDialog do nothing.
 */
package com.melnetia.smallDvr.order;

import android.content.Context;

import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;

/**
 * 得到停车监控模式设置
 * 
 * 
 */
public class GPDvrGetLockingAlertDialog extends GPDvrAlertDialog {

	private DialogLoading mDialog;

	private String TAG = GPDvrGetLockingAlertDialog.class.getSimpleName();

	public GPDvrGetLockingAlertDialog(Context context) {
		super(context);
	}

	/**
	 * 显示dialog
	 */
	public void showDialog() {
		initWidget();

	}

	@Override
	public void initWidget() {
	}

	private void hideDialog() {
	}

	@Override
	public void onTimerOut() {
		hideDialog();
		callBack(DVR_KEY_CMD, "", "");
	}

	/**
	 * 发送dvr指令
	 */
	public void sendDvrCmd() {
		mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
		httpRequest(8006);// 得到停车监控模式设置
	}

	@Override
	public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj msg) {
		// Only OK replies reach the parser. Other reply types end the request silently, because
		// the base class has already stopped the timeout.
		if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
			String xml = msg.getJsonStr();
			mParseReceviceData.parseData(mContext, xml);
		} else if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT) {

		} else if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.JSON_ERROR) {
		}
	}

	private static final int DVR_KEY_CMD = 5076;

	@Override
	public void onProcDvrResult(int cmd, String stat, String value) {
		if (8006 == cmd) { // 得到停车监控模式设置
			hideDialog();
			callBack(8060, stat, value);
		}
	}
}
