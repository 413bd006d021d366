/*
 * Reads every menu setting from the device, stores them locally and then sets the device clock to
 * the phone's current time while a loading dialog is shown. showDialog builds and shows the
 * dialog, and orderSeed sends "get Camera.Menu.*". The menu reply is saved through SpUtils and
 * answered with a set request for TimeSettings that carries the current time. The reply to that
 * request contains "OK" but not "Camera.Menu", so it closes the dialog and gives callBack 5030. A
 * TIMEOUT reply or onTimerOut closes the dialog without a callback.
 */
package com.melnetia.smallDvr.order.mstar;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取参数
 */
public class MstarGetData extends GPDvrAlertDialog {
    private AlertDialog mDialog;
    private TextView mTextView;
    private String TAG = MstarGetData.class.getSimpleName();

    public MstarGetData(Context context) {
        super(context);

    }

    @Override
    public void showDialog() {
        initWidget();
    }

    @Override
    public void initWidget() {
        // Without a context no dialog exists, and hideDialog returns at once because mDialog is
        // null.
        if (mContext == null) {
            return;
        }
        // The dialog is created even when the activity is finishing; in that case it is neither
        // shown nor given the layout, but it still gets the dismiss listener.
        mDialog = new AlertDialog.Builder(mContext).create();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dialog, null);

        mTextView = (TextView) view.findViewById(R.id.tipTextView);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        //加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_animation);
        imageView.startAnimation(hyperspaceJumpAnimation);

        mTextView.setText(R.string.recorder_getdata);
        // setContentView follows show, so the inflated loading view replaces the dialog's default
        // content.
        if (!isActivityFinishing()) {
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            mDialog.setContentView(view);
        }
        mDialog.setOnDismissListener(mAlertDialogDissLister);
    }

    public void hideDialog() {
        if (mDialog == null) {
            return;
        }
        // Dismisses only when isActivityDecorView accepts the dialog and it is still showing, so a
        // second call after both a reply and a timeout does nothing.
        if (isActivityDecorView(mDialog)) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    public void orderSeed() {

        httpRequest("get", "Camera.Menu.*");
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj obj) {
        if ((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK)) {
            String msg = obj.getJsonStr();
            Debug.d(TAG, msg);
            // Replies without "OK" only close the dialog, as a timeout does.
            if (msg.contains("OK")) {
                if (msg.contains("Camera.Menu")) {
                    parseString(msg);
                    //同步时间
                    String step_2 = MstarConstant.TIMESETTINGS + getDateFormat();
                    httpRequest("set", step_2);
                } else {
                    hideDialog();

                    callBack(5030, "", "");

                }
            } else {
                hideDialog();
            }
        } else if ((obj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT)) {
            hideDialog();

        }
    }

    /**
     * Skips the first two lines, then saves each "Camera.Menu.Key=value" line under Key with the
     * value trimmed; lines that do not split into exactly two parts on '=' are ignored.
     */
    private void parseString(String msg) {
        String[] split = msg.split("\n");
        for (int i = 0; i < split.length; i++) {
            if (i > 1) {
                String[] split1 = split[i].split("=");
                if (split1.length == 2) {
                    String result = split1[0].replace("Camera.Menu.", "").trim();
                    String s = split1[1].trim();
                    SpUtils.put(mContext, result, s);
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
        hideDialog();

    }

    /**
     * 获取当前的时间
     */
    private String getDateFormat() {
        // HH gives hours on the 24-hour clock, and the pattern uses the default locale and time
        // zone; '$' separates the fields, e.g. year, month, day, hour, minute and second appear in
        // that order.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss");
        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        Log.e(TAG, "format = " + time);
        return time;
    }
}
