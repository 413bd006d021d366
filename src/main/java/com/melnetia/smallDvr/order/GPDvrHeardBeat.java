/*
 * Keeps a heartbeat with the recorder by sending command 3016 on a repeating Timer. While the
 * static isSeedHeart flag is set, a tick clears it instead of sending. An OK reply resets the
 * failure count; any other reply or the base timeout counts as a failure. The second failure
 * cancels the heartbeat timer and sets GdNavigationActivity.isnvi.
 */
package com.melnetia.smallDvr.order;

import android.content.Context;

import com.melnetia.smallDvr.activity.map.GdNavigationActivity;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳
 */
public class GPDvrHeardBeat extends GPDvrAlertDialog {

    private String TAG = "GPDvrHeardBeat";
    private int timeoutTimes = 0;
	/**
	 * 是否接收到心跳，避免录像时不必要的多余心跳
	 */
	public static boolean isSeedHeart = false;

    public GPDvrHeardBeat(Context context) {
        super(context);

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void onProcDvrResult(int cmd, String stat, String value) {

    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj msg) {

        if (msg.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
        	timeoutTimes = 0;
        } else{
        	Debug.e(TAG, "3016" + "timeout");
        	cancelTimeAndToPower();
        }

    }

    @Override
    public void onTimerOut() {
    	Debug.e(TAG, "3016" + "timeout");

    	cancelTimeAndToPower();
    }

    private void cancelTimeAndToPower(){
    	// timeoutTimes is reset on an OK reply, so only the second consecutive failure
    	// stops the heartbeat.
    	if(timeoutTimes > 0){
    		if(timer != null){
    			timer.cancel();
    			timer = null;
    			GdNavigationActivity.isnvi = true;
				timeoutTimes = 0;
    		}
    		
    	}else{
    		timeoutTimes ++;
    	}
    }

    @Override
    public void showDialog() {

    }

    private Timer timer;

    public void startHeatBeat() {
        if (timer == null) {
            timer = new Timer();
        }
        // First tick after 5 s, then every 8 s. Each send restarts the base 10 s timeout, so an
        // unanswered send only times out when the next tick skips sending. For example, a send at
        // 0 s followed by a skip at 8 s lets the timeout fire at 10 s.
        timer.schedule(new MyTimer(), 5000, 8000);
    }

    private void sendHeatBeatCmd() {
        httpRequest(3016);
    }

    private class MyTimer extends TimerTask {

        @Override
        public void run() {
        	if(isSeedHeart){
        		isSeedHeart = false;
        	}else{
        		sendHeatBeatCmd();
        	}
           
        }

    }

	

}
