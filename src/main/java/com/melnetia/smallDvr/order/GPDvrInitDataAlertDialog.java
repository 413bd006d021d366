/*
 * Shows a loading dialog and walks the recorder through a fixed chain of commands, each sent once
 * the previous one's result arrives. The chain runs 3014, 3024, 3012, 2016, then 3005 with the
 * phone's date and 3006 with its time. After 3006 the dialog closes, code 5030 goes to the UI and
 * 8007 is sent. A TIMEOUT or JSON_ERROR reply closes the dialog and sends code 5031; the base
 * timer firing sends 5040.
 */
package com.melnetia.smallDvr.order;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.parse.ParseReceviceDataInit;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GPDvrInitDataAlertDialog extends GPDvrAlertDialog {

    private AlertDialog mDialog;

    private TextView mTextView;

    private String TAG = "GPDvrInitDataAlertDialog";

    public GPDvrInitDataAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void initWidget() {
        if (mContext == null) {
            return;
        }
        // Built even when the activity is finishing, so hideDialog and the dismiss listener always
        // have a dialog; it is only shown while the activity is alive.
        mDialog = new AlertDialog.Builder(mContext).create();
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.loading_dialog, null);
        mTextView = (TextView) view.findViewById(R.id.tipTextView);
        ImageView imgView = (ImageView) view.findViewById(R.id.img);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                mContext, R.anim.loading_animation);
        imgView.startAnimation(hyperspaceJumpAnimation);

        mTextView.setText(R.string.recorder_getdata);

        if(!isActivityFinishing()){
        	mDialog.setCanceledOnTouchOutside(false);
        	mDialog.show();
        	mDialog.setContentView(view);
        	}
        // Dismissal by any route, hideDialog included, sets the base dismiss flag. From then on
        // the base receiver discards every reply, so no later step of the chain is handled.
        mDialog.setOnDismissListener(mAlertDialogDissLister);
    }

    public void hideDialog() {
        if (mDialog == null) {
            return;
        }
        // Below API 19 isActivityDecorView returns true. From 19 on it requires the decor view to
        // be attached, so a dialog never shown is not dismissed.
        if(isActivityDecorView(mDialog)){
			if (mDialog.isShowing())
				mDialog.dismiss();
		}
    }

    /**
     * 发送dvr指令
     */
    public void sendDvrCmd() {
        // Only the first step uses the init parser. Each later step swaps in a general-param
        // parser before its request, because whatever sits in mParseReceviceData parses the next
        // OK reply.
        mParseReceviceData = new ParseReceviceDataInit(mSelfHandler);
        httpRequest(3014);
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj msg) {
        if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String xml = msg.getJsonStr();
			Debug.d(TAG, " onMsgHttpReceiver xml" + xml);
            mParseReceviceData.parseData(mContext,xml);
        } else if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.TIMEOUT) {
            hideDialog();
            callBack(DVR_INIT_DIALOG_CMD, "", "");
        } else if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.JSON_ERROR) {
            hideDialog();
            callBack(DVR_INIT_DIALOG_CMD, "", "");
        }
    }

    /* 初始化信息对话框已关闭 */
    private static final int DVR_INIT_DIALOG_DISMISS = 5040;

    /* 通知界面已经得到所有信息 */
    private static final int DVR_INIT_DIALOG_CMD = 5031;

    /* 刷新界面状态信息 */
    private static final int DVR_REFRASH_PARAM_STATE = 5030;

    @Override
    public void onTimerOut() {
        hideDialog();
        callBack(DVR_INIT_DIALOG_DISMISS, "", "");
    }

    @Override
    public void onProcDvrResult(int cmd, String stat, String value) {
        // 每条指令返回后依次发送下一条初始化指令
        switch (cmd) {
            // The cases are out of chain order. A result for any cmd not listed, 8007 included, is
            // ignored.
            case 2016:
                mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                httpRequest(3005, getDate());
                break;
            case 3012:
                mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                httpRequest(2016);
                break;
            case 3014:
                mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                httpRequest(3024);
                break;
            case 3024:
                mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                httpRequest(3012);
                break;
            case 3005:
                mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                httpRequest(3006, getTime());
                break;
            case 3006:
                // Final step: the dialog closes and 5030 tells the UI to refresh before 8007 goes
                // out.
                hideDialog();
                callBack(DVR_REFRASH_PARAM_STATE, "", "");
                mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
                httpRequest(8007, getTime());
                break;
            default:
                break;
        }
    }

    /**
     * 以固定的格式打印日期
     * 
     * @return 按"yyyy-MM-dd"格式打印的时间
     */
    private String getDate() {
        // Formats the current moment in the device's default time zone, zero-padded.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        Debug.e(TAG, "format = " + str);
        return str;
    }

    /**
     * 以固定的格式打印时间
     * 
     * @return 按"HH:mm:ss"格式打印的时间
     */
    private String getTime() {
        // HH is the 24-hour clock, zero-padded, in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        Debug.e(TAG, "format = " + str);
        return str;
    }

    @Override
    public void showDialog() {
        initWidget();

    }

}
