/*
 * Sets the recorder's WiFi password with command 3004. sendDvrCmd sends the new value with the
 * general-parameter parser. The 3004 result hides the loading dialog; for result "0" it shows a
 * success toast and calls SetWifiPassword.isSuccess. Any other result, a timeout or a JSON error
 * shows the failure toast instead. showDialog must run before a reply arrives, since hideDialog
 * dismisses mDialog without a null check.
 */
package com.melnetia.smallDvr.order;

import android.content.Context;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

/**
 类名称：设置记录仪WiFi密码
 */
public class GPDvrSetDvrWifiPasswordAlertDialog extends GPDvrAlertDialog {

    private String TAG = GPDvrSetDvrWifiPasswordAlertDialog.class.getSimpleName();
    private DialogLoading mDialog;
    private SetWifiPassword mSetWifiPassword;

    public GPDvrSetDvrWifiPasswordAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }
        mDialog = new DialogLoading(mContext, mContext.getString(R.string.recorder_set_password));
        mDialog.show();
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String msg = responseObj.getJsonStr();
            mParseReceviceData.parseData(mContext, msg);
        } else if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT) {
            hideDialog();
            ToastUtil.getInstance(mContext).showToast(R.string.password_set_no);
        } else if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.JSON_ERROR) {
            hideDialog();
            ToastUtil.getInstance(mContext).showToast(R.string.password_set_no);
        }
    }

    @Override
    public void onTimerOut() {
        hideDialog();
        ToastUtil.getInstance(mContext).showToast(R.string.password_set_no);

    }

    @Override
    public void onProcDvrResult(int msgID, String result, String sessionID) {

        if (msgID == 3004) {
            hideDialog();
            // Comparing with the literal first also treats a null result as a failure.
            if (!"0".equals(result)) {
                ToastUtil.getInstance(mContext).showToast(R.string.password_set_no);
                return;
            }
            ToastUtil.getInstance(mContext).showToast("密码设置成功，重启设备生效");
            // mSetWifi must have been called before a success arrives, because mSetWifiPassword is
            // used without a null check.
            mSetWifiPassword.isSuccess();
        }
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    private void hideDialog() {
        mDialog.dismiss();
    }

    /**
     * value is passed unchanged as the argument of the 3004 request.
     */
    public void sendDvrCmd(String value) {
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        httpRequest(3004, value);
    }

    public void mSetWifi(SetWifiPassword setWifiPassword) {
        this.mSetWifiPassword = setWifiPassword;
    }

    /**
     * Notified once after a successful 3004 reply is handled.
     */
    public interface SetWifiPassword {
        void isSuccess();
    }

}
