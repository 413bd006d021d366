/*
 * Sends bare DVR commands, with or without an int parameter, and handles nothing that comes back:
 * every callback is empty, so replies and timeouts are ignored. The only state is
 * mIsCommunication, which each sendDvrCmd sets and which stays set until the caller runs
 * communicationFinish.
 */
package com.melnetia.smallDvr.order;

import android.content.Context;

import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;

/**
 * 一般(不处理数据，直接给界面)dvr指令
 * 
 */
public class GPDvrGeneralAlertDialog extends GPDvrAlertDialog {

	/**
	 * Set before the request goes out; nothing here clears it when a reply arrives.
	 */
	private boolean mIsCommunication = false;// 通讯状态

	private String TAG = "GPDvrGeneralAlertDialog";

	public GPDvrGeneralAlertDialog(Context context) {
		super(context);
	}

	@Override
	public void initWidget() {
	}

	/**
	 * 发送dvr指令
	 * 
	 * @param cmd
	 *            指令
	 */
	public void sendDvrCmd(int cmd) {
		mIsCommunication = true;
		httpRequest(cmd);
	}

	/**
	 * 设置通讯状态标志为结束
	 */
	public void communicationFinish() {
		mIsCommunication = false;
	}

	/**
	 * 获取通讯状态标志
	 */
	public boolean isCommunication() {
		return mIsCommunication;
	}

	@Override
	public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj msg) {
	}

	@Override
	public void onProcDvrResult(int cmd, String stat, String value) {
	}

	@Override
	public void onTimerOut() {
	}

	@Override
	public void showDialog() {
	}

	/**
	 * 发送dvr指令
	 * 
	 * @param cmd
	 *            指令 参数
	 */
	public void sendDvrCmd(int cmd, int par) {
		mIsCommunication = true;
		httpRequest(cmd, par);
	}
}
