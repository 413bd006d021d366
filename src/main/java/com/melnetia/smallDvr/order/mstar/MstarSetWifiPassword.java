/*
 * Changes the recorder's Wi-Fi password in two requests. sendDvrCmd shows a loading dialog and
 * sends the SSID, taken from the saved wifi_name, together with the new key. The first OK reply
 * then triggers a Net reset request, and the second OK reports success. The MstarSetWifi listener
 * receives the dialog on success, failure or timeout, so it must be registered through
 * mMstarSetWifi before sending.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;
import android.net.Uri;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.utils.DialogLoading;

public class MstarSetWifiPassword extends GPDvrAlertDialog {
    private String TAG = MstarSetWifiPassword.class.getSimpleName();


    /**
     * False while the first reply is awaited and true once the reset has been sent; sendDvrCmd
     * clears it so each change starts at step one.
     */
    private boolean isOk;
    private MstarSetWifi mMstarWifi;
    private DialogLoading mDialog;


    public MstarSetWifiPassword(Context context) {
        super(context);
    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }
    }

    @Override
    public void onProcDvrResult(int cmd, String jsonStr, String err_msg) {

    }

    @Override
    public void onTimerOut() {
        mMstarWifi.isFaile(mDialog);
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    public void sendDvrCmd(String wifiPassword) {
        isOk = false;
        mDialog = new DialogLoading(
                mContext, mContext.getString(R.string.recorder_set_password));
        mDialog.show();

        // Quotes are stripped from the stored name, and both values go through Uri.encode, so
        // spaces and symbols are percent-encoded in the query string.
        String wifiName = SpUtils.getString(mContext, "wifi_name").replace("\"", "");
        httpRequest("set", "Net.WIFI_AP.SSID&value=" + Uri.encode(wifiName) + "&property" +
                "=Net.WIFI_AP.CryptoKey&value=" + Uri.encode(wifiPassword));
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj mResponseObj) {
        if (mResponseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String jsonString = mResponseObj.getJsonStr();
            // Matching is case-insensitive here, unlike the other Mstar commands, so both ok and
            // OK pass.
            if (jsonString.toLowerCase().contains("ok")) {
                // The first OK acknowledges the set command and triggers the reset; the reset's
                // OK reports success.
                if (!isOk) {
                    isOk = true;
                    httpRequest("set", "Net&value=reset&value2=111111&value3=123&value4=AES&value5" +
                                    "=AP");
                } else {
                    mMstarWifi.isSuccess(mDialog);
                }

            } else {
                mMstarWifi.isFaile(mDialog);
            }
        } else {
            mMstarWifi.isFaile(mDialog);
        }
    }

    public void mMstarSetWifi(MstarSetWifi mstarSetWifi) {
        mMstarWifi = mstarSetWifi;
    }

    public interface MstarSetWifi {
        void isSuccess(DialogLoading dialogLoading);

        void isFaile(DialogLoading dialogLoading);
    }
}
