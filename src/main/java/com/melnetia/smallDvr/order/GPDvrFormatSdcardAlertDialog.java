/*
 * Formats the memory card (command 3010, par 1) behind a loading dialog and reports the outcome as
 * a toast. Callers run showDialog first, which builds and shows the DialogLoading, and then
 * sendDvrCmd. sendDvrCmd installs a general-param parser built on mSelfHandler and sends the
 * request, which arms the base class's timeout. An OK reply body goes to that parser. When a 3010
 * result reaches onProcDvrResult, the dialog closes and a success or failure toast is shown.
 * TIMEOUT and JSON_ERROR replies, and the timer firing, close it with the failure toast.
 */
package com.melnetia.smallDvr.order;

import android.content.Context;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

/**
 * 格式化sdcard
 * 
 *
 */
public class GPDvrFormatSdcardAlertDialog extends GPDvrAlertDialog {
    private DialogLoading mDialog;

    private TextView mTextView;

    private String TAG = GPDvrFormatSdcardAlertDialog.class.getSimpleName();

    public GPDvrFormatSdcardAlertDialog(Context context) {
        super(context);
    }

    /**
     * mDialog is only created in initWidget, so this relies on showDialog having run before any
     * reply or timeout arrives.
     */
    private void hideDialog() {
        mDialog.dismiss();
    }

    /**
     * 发送dvr指令
     */
    public void sendDvrCmd() {
    	mParseReceviceData = new ParseReceviceDataGeneralParam(
				mSelfHandler);
		httpRequest(
				3010, 1);// 格式化内存卡
    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }

        mDialog = new DialogLoading(mContext, mContext.getString(R.string.recorder_format));

        mDialog.show();

    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj msg) {
        if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String xml = msg.getJsonStr();
            mParseReceviceData.parseData(mContext,xml);
        } else if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT) {

            hideDialog();
            ToastUtil.getInstance(mContext).showToast(R.string.recorder_formart_no);
        } else if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.JSON_ERROR) {

            hideDialog();
            ToastUtil.getInstance(mContext).showToast(R.string.recorder_formart_no);
        }
    }

    @Override
    public void onTimerOut() {
        // Called from the base class's TimerTask, so this runs on that Timer's background thread,
        // not the main thread.
        hideDialog();

        ToastUtil.getInstance(mContext).showToast(R.string.recorder_formart_no);
    }

	 @Override
		public void showDialog() {
			initWidget();
			
		}

	@Override
	public void onProcDvrResult(int cmd, String stat, String value) {
		// Status "0" is the cam's success; any other shows the failure toast.
		if (3010 == cmd) {  // 格式化sdcard
			hideDialog();

			ToastUtil.getInstance(mContext).showToast("0".equals(stat) ? R.string.recorder_formart_ok : R.string.recorder_formart_no);

		}
	}
	
}
