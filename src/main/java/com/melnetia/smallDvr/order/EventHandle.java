/*
 * Keeps a list of Android Handlers and fans each event out to all of them: callback puts the
 * command code into the given Bundle under "Cmd", then sends one Message carrying that Bundle to
 * every registered Handler.
 */
package com.melnetia.smallDvr.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melnetia.smallDvr.http.app.Debug;

import java.util.ArrayList;

public class EventHandle {
	private static final String TAG = EventHandle.class.getSimpleName();

	private ArrayList<Handler> mEventHandler = new ArrayList<Handler>();

	/**
	 * Only this method is synchronized; the contains check keeps duplicates out, so a Handler gets
	 * each event once.
	 */
	public synchronized void addHandler(Handler handler) {
		if (!mEventHandler.contains(handler)) {
			Debug.i(TAG, "addHandler--" + handler);
			mEventHandler.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		Debug.i(TAG, "removeHandler--" + handler);
		mEventHandler.remove(handler);
	}

	public void clearHandler() {
		Debug.i(TAG, "clearHandler");
		mEventHandler.clear();
	}

	public void callback(int cmd, Bundle bundle) {
		bundle.putInt(AppMsgCmd.RECEVICE_DATA_TAG_CMD, cmd);
		for (Handler handle : mEventHandler) {
			Message msg = Message.obtain();
			msg.setData(bundle);
			handle.sendMessage(msg);
		}
	}
}
