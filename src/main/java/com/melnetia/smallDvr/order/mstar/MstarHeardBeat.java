/*
 * Keeps a heartbeat with the recorder: a Timer task fires every five seconds and sends a HeartBeat
 * set command through the inherited httpRequest, unless the static isSeedMstarHeart flag asks it
 * to skip a tick. Bad replies arrive in onMsgHttpReceiver and missed ones in onTimerOut, and both
 * feed cancelTimeAndToPower. That method counts consecutive failures, and once enough of them
 * build up it stops the timer and sets GdNavigationActivity.isnvi. releaseTimer stops the timer
 * and makes any task still queued return without sending.
 */
package com.melnetia.smallDvr.order.mstar;

import android.content.Context;

import com.melnetia.smallDvr.activity.map.GdNavigationActivity;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

public class MstarHeardBeat extends GPDvrAlertDialog {

    private String TAG = "MstarHeardBeat";
    private int timeoutTimes = 0;
    private Timer timer;
    /**
     * Static, so any code can set it; when true, the next tick sends nothing and clears it, so
     * each set skips one beat.
     */
    public static boolean isSeedMstarHeart;

    /**
     * Set by releaseTimer and never cleared.
     */
    private boolean isCloseTimer = false;

    public MstarHeardBeat(Context context) {
        super(context);
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj mResponseObj) {
        if (mResponseObj.getMsgType() != IHttpDataRecevice.ReceiveMsgType.OK) {
            cancelTimeAndToPower();
        } else {
            // Any OK reply breaks the failure run, so only consecutive failures reach the limit.
            timeoutTimes = 0;
        }
    }

    @Override
    public void onTimerOut() {
        Debug.e(TAG, "3016timeout");

        cancelTimeAndToPower();
    }

    private void cancelTimeAndToPower() {
        // Each failure or timeout increments the count. When the count is already 3, which is the
        // fourth failure, the timer is cancelled and the count reset. An OK reply resets the count.
        if (timeoutTimes > 2) {
            if (timer != null) {
                timer.cancel();
                timer = null;
                GdNavigationActivity.isnvi = true;
                timeoutTimes = 0;
            }
        } else {
            timeoutTimes = timeoutTimes + 1;
        }
    }

    public void releaseTimer() {
        isCloseTimer = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void initWidget() {


    }

    public void startHeatBeat() {

        if (timer == null) {
            timer = new Timer();
        }
        // Each call adds another repeating task to the same Timer, so two calls give two beats per
        // 5000 ms period.
        timer.schedule(new MyTimer(), 5000, 5000);
    }

    /**
     * 3016heartbeat
     */
    private class MyTimer extends TimerTask {

        @Override
        public void run() {
            if (isCloseTimer) {
                return;
            }
            if (isSeedMstarHeart) {
                isSeedMstarHeart = false;
            } else {
                sendHeatBeatCmd();
            }
        }

    }

    private void sendHeatBeatCmd() {

        httpRequest("set", "HeartBeat&value=0");
    }

    @Override
    public void showDialog() {

    }

    @Override
    public void onProcDvrResult(int cmd, String jsonStr, String err_msg) {

    }
}
