/*
 * Shows a shared Toast and a collision AlertDialog, keeping both in static fields so that later
 * calls can reuse or close them.
 */
package com.melnetia.smallDvr.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.socket.AppData;

public class DialogUtil {
	private static final String TAG = DialogUtil.class.getSimpleName();
	private static PopupWindow popupWindow = null;
	private static AlertDialog searchDialog = null;
	private static AlertDialog dialog = null;
	private static AlertDialog mDownloadDialog = null;
	private static Toast toast;

	/**
	 * One Toast is reused, so a quick second message replaces the text instead of queuing a new
	 * toast. The Context from the first call stays with it.
	 */
	public static void showToast(Context context, String showMsg) {
		if (toast == null) {
			toast = Toast.makeText(context, showMsg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(showMsg);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * Closes only the most recently created dialog, because each showCollisionDialog call
	 * overwrites the field.
	 */
	public static void closeAlertDialog() {
		Debug.i(TAG, " closeAlertDialog");
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static void showCollisionDialog(final Context context, boolean colos) {
		final boolean falg = colos;
		dialog = new AlertDialog.Builder(context).create();

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_collsting, null); // 获取自定义布局

		View ib_back = layout.findViewById(R.id.ib_back);// 关闭
		// When colos was false, closing also stores "0" under the key "8009" and sends command
		// 8009 with value 0 to the DVR.
		ib_back.setOnClickListener((v) -> {
			DialogUtil.closeAlertDialog();
			if (!falg) {
				SpUtils.put(context, String.valueOf(8009), String.valueOf(0));
				AppData.getInstanse().getGPDvrGeneralAlertDialog(context).sendDvrCmd(8009, 0);
			}
		});
		dialog.show();
		// The content view is set after show() so that it replaces the layout AlertDialog installs
		// when first shown.
		dialog.setContentView(layout);
	}
}
