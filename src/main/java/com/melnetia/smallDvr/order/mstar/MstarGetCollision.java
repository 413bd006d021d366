/*
 * Asks the device for its ParkingDet value and turns it into a file name and an SD path, which it
 * passes to the CollisionFile listener. Only OK replies containing both "OK" and "ParkingDet" are
 * parsed; any other reply and any timeout give no callback. The listener set through
 * getCollisionFileName must therefore be in place before the reply comes back.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;
import android.util.Log;

import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;

/**
 * 碰撞发生的文件
 */

public class MstarGetCollision extends GPDvrAlertDialog {
    public CollisionFile mCollisionFile;
    private String TAG = MstarGetCollision.class.getSimpleName();

    public MstarGetCollision(Context context) {
        super(context);
    }

    @Override
    public void showDialog() {
        initWidget();
    }

    @Override
    public void initWidget() {

    }

    public void orderSeed() {
        httpRequest("get", MstarConstant.PARKINGDET);
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj obj) {
        if ((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK)) {
            String msg = obj.getJsonStr();
            Log.d(TAG, msg);
            if (msg.contains("OK")) {
                if (msg.contains(MstarConstant.PARKINGDET)) {
                    parseString(msg);
                }
            }
        }
    }

    @Override
    public void onProcDvrResult(int cmd, String msg, String optionsStr) {

    }

    /** 收请求超时事件 */
    @Override
    public void onTimerOut(){

    }

    private void parseString(String msg) {
        String[] split = msg.split("\n");
        // The value comes from the third line of the reply, taken as the text after its first '='.
        String[] split1 = split[2].split("=");

        String valiue = split1[1];
        int length = valiue.length();
        if (length >= 18) {

            // Only the last 18 characters are used; a shorter value gives no callback at all.
            String time = valiue.substring(length - 18, length);

            // The SD path keeps the raw 18 characters, dashes included; only the returned name is
            // reformatted.
            String sdPath = "/SD/Event/F/EMER" + time;

            String s = time.replace("-", "");

            // After the dashes are removed, "20" is prepended and underscores are inserted; for
            // example "ABCDEFGHIJ" becomes "20AB_CDEF_GHIJ".
            StringBuilder date = new StringBuilder(s);
            date.insert(0, "20");
            date.insert(4, "_");
            date.insert(9, "_");

            String name = date.toString();
            mCollisionFile.getFileName(name, sdPath);
        }
    }

    public interface CollisionFile {
        void getFileName(String msg, String sdCard);
    }

    public void getCollisionFileName(CollisionFile mCollisionFile) {
        this.mCollisionFile = mCollisionFile;
    }
}
