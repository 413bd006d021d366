/*
 * Formats the device's SD card. orderSeed shows a loading dialog and sends "set SD0&value=format",
 * and the FormartSD listener receives the outcome together with the dialog. A reply containing
 * "OK" calls isSuccess. A reply without it, a TIMEOUT reply or onTimerOut calls isFaile and also
 * shows the R.string.recorder_formart_no toast.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

/**
 * 格式化SD卡
 */

public class MstarFormartSdcard extends GPDvrAlertDialog {
    private DialogLoading mDialog;
    private FormartSD mFormartSD;
    private String TAG = MstarFormartSdcard.class.getSimpleName();

    public MstarFormartSdcard(Context context) {
        super(context);
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    @Override
    public void initWidget() {

    }

    /**
     * The dialog is created here rather than in showDialog, so each call makes and shows a new
     * one.
     */
    public void orderSeed() {
        mDialog = new DialogLoading(mContext, "\u6b63\u5728\u683c\u5f0f\u5316SD\u5361");
        mDialog.show();
        httpRequest("set", "SD0&value=" + "format");
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj obj) {
        if ((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK)) {
            String msg = obj.getJsonStr();
            Debug.d(TAG, msg);
            if (msg.contains("OK")) {
                mFormartSD.isSuccess(mDialog);

            } else {
                mFormartSD.isFaile(mDialog);
                ToastUtil.getInstance(mContext).showToast(R.string.recorder_formart_no);
            }
        } else if ((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT)) {
            mFormartSD.isFaile(mDialog);
            ToastUtil.getInstance(mContext).showToast(R.string.recorder_formart_no);
        }
    }

    @Override
    public void onProcDvrResult(int cmd, String msg, String optionsStr) {

    }

    /** 收请求超时事件 */
    @Override
    public void onTimerOut(){
        mFormartSD.isFaile(mDialog);
        ToastUtil.getInstance(mContext).showToast(R.string.recorder_formart_no);
    }

    public interface FormartSD {
        void isSuccess(DialogLoading mDialog);

        void isFaile(DialogLoading mDialog);
    }

    /**
     * Must be called before a reply or timeout can arrive, since those paths call mFormartSD
     * directly.
     */
    public void setFormart(FormartSD mFormartSD) {
        this.mFormartSD = mFormartSD;
    }
}
