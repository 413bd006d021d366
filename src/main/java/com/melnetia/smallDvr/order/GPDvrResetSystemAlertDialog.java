/*
 * Resets the recorder in two steps. sendDvrCmd sends 3011 with the general-parameter parser, and
 * the 3011 result switches to the init parser and sends 3014. The 3014 result hides the loading
 * dialog, shows the success toast and tells the registered NotifyView to refresh. Timeouts and
 * JSON errors hide the dialog and show the failure toast, while other reply types are ignored.
 * showDialog must run first, since hideDialog dismisses mDialog without a null check.
 */
package com.melnetia.smallDvr.order;

import android.content.Context;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.parse.ParseReceviceDataInit;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

/**
 类名称：系统重置
 */
public class GPDvrResetSystemAlertDialog extends GPDvrAlertDialog {

    private String TAG = GPDvrResetSystemAlertDialog.class.getSimpleName();
    private DialogLoading mDialog;
    private NotifyView mNotifyView;

    private TextView mTextView;

    public GPDvrResetSystemAlertDialog(Context context) {
        super(context);

    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }
        mDialog = new DialogLoading(mContext, mContext.getString(R.string.recorder_reset));
        mDialog.show();
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String msg = responseObj.getJsonStr();
            mParseReceviceData.parseData(mContext, msg);
        } else if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT) {
            hideDialog();
            ToastUtil.getInstance(mContext).showToast(R.string.recorder_reset_no);
        } else if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.JSON_ERROR) {
            hideDialog();
            ToastUtil.getInstance(mContext).showToast(R.string.recorder_reset_no);
        }
    }

    @Override
    public void onTimerOut() {
        hideDialog();
        ToastUtil.getInstance(mContext).showToast(R.string.recorder_reset_no);
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    @Override
    public void onProcDvrResult(int msgID, String result, String sessionID) {
        switch (msgID) {
            case 3011:
                // The 3014 reply is read with a different parser, so that parser must be installed
                // before the request goes out.
                mParseReceviceData = new ParseReceviceDataInit(mSelfHandler);
                httpRequest(3014);
                break;
            case 3014:
                hideDialog();
                ToastUtil.getInstance(mContext).showToast(R.string.recorder_reset_ok);
                // setNotifyView must have been called before the 3014 result arrives, because
                // mNotifyView is used without a null check.
                mNotifyView.notifySettingView();
                break;
        }
    }

    private void hideDialog(){
        mDialog.dismiss();
    }

    public void sendDvrCmd() {
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(3011);
    }

    public void setNotifyView(NotifyView notifyView) {
        this.mNotifyView = notifyView;
    }

   /**
    * Implemented by the caller to refresh its settings view after a completed reset.
    */
   public interface NotifyView {
        void notifySettingView();
    }
}
