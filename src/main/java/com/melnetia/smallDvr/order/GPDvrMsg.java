/*
 * Process-wide relay between the DVR command classes and UI handlers. Dialogs register handlers
 * through it and call callBack, which packs the code, status and value into a Bundle under the
 * keys Cmd, Status and Value, the same keys mSelfHandler reads. The Bundle is then handed, with
 * the code, to the EventHandle.
 */
package com.melnetia.smallDvr.order;

import android.os.Bundle;
import android.os.Handler;

/**
 * dvr消息发送中心,跟界面handler交互
 * 
 * 
 */
public class GPDvrMsg {

	private static GPDvrMsg mInstance;

	/**
	 * 事件处理器
	 */
	private EventHandle mEventHandler = new EventHandle();
	

	private GPDvrMsg() {
		super();
	}
	


	/**
	 * 获得GPDvrMsg对象实例
	 * 
	 * @return
	 */
	public static GPDvrMsg getGPDvrMsg() {
		// Created on the first call and reused afterwards.
		if (mInstance == null) {
			mInstance = new GPDvrMsg();
		}
		return mInstance;
	}

	/**
	 * 清除事件处理器
	 */
	public void clearHandler() {
		mEventHandler.clearHandler();
	}

	/**
	 * 添加事件处理器
	 * 
	 * @param event
	 */
	public synchronized void addEventHandle(Handler event) {
		mEventHandler.addHandler(event);
	}

	/**
	 * 移除事件处理器
	 * 
	 * @param event
	 */
	public synchronized void removeEventHandler(Handler event) {
		mEventHandler.removeHandler(event);
	}

	public void callBack(int what, String statue, String value) {
		Bundle b = new Bundle();// 存放数据
		b.putInt("Cmd", what);
		b.putString("Status", statue);
		b.putString("Value", value);
		mEventHandler.callback(what, b);
	}

}
