/*
 * Checks whether a host stays reachable by running the system ping command from a background
 * Timer. The constructor starts the heartbeat at once: the first check runs after 1 s, then every
 * 3 s. pingTimes counts failures in a row and is reset by a success. On the second failure in a
 * row, a PowerOffBean is posted on the default EventBus and the timer is cancelled, which ends all
 * checks.
 */
package com.melnetia.smallDvr.order;

import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.http.app.Debug;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class PingIp {
    private int pingTimes;
    private Timer timer;
    private String ipAdress;
    public PingIp(String ipAdress){
        this.ipAdress=ipAdress;
        startHeart();
    }
    //心跳
    public void startHeart(){
        if (timer==null) {
            timer=new Timer();
        }
        // After releasePingIp the field is null, so a later call creates a fresh Timer rather than
        // using the cancelled one.
        timer.schedule(new PingTimerTask(), 1000, 3000);
    }

    /**
     * Blocks the Timer thread until ping exits; true only for exit status 0, false if the process
     * cannot start or the wait is interrupted.
     */
    public boolean Ping(){
        boolean bool=false;
        Process process=null;
        try {
            process= Runtime.getRuntime().exec("ping -c 3 -w 100 "+ipAdress);
            int status=process.waitFor();
            if (status==0) {
                bool=true;
            }else {
                bool=false;
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Streams are closed and the process destroyed in finally, so each check releases its
            // process even when waitFor fails.
            if (process!=null) {
                try {
                    process.getInputStream().close();
                    process.getErrorStream().close();
                    process.getOutputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                process.destroy();
            }
        }
        return bool;
    }

    private class PingTimerTask extends TimerTask {
        @Override
        public void run() {
            pingTimes++;
            if (Ping()){
                Debug.e("PingIp","第"+pingTimes+"次成功");
                pingTimes=0;
            }else {
                Debug.e("PingIp","第"+pingTimes+"次失败");
                // Example: fail (count 1), fail (count 2) gives a disconnect; fail (count 1), then
                // success, resets the count to 0.
                if (pingTimes>1) {
                    EventBus.getDefault().post(new PowerOffBean());
                    Debug.e("PingIp","设备断开连接");
                    releasePingIp();
                }
            }
        }
    }

    public void releasePingIp() {
        //释放心跳
        if (timer!=null) {
            timer.cancel();
            timer=null;
        }
    }
}
