/*
 * Turns system Wi-Fi broadcasts into EventBus events. A disconnect, or Wi-Fi being switched off,
 * posts WifiBean. A connection whose SSID contains "xiaofang" posts WifiAutoConnectBean, and any
 * other connection posts WifiBean. The hotspot reaching the disabled state posts PowerOffBean, and
 * Wi-Fi becoming enabled also sends a "comwifi" broadcast. The WifiManager and the last SSID are
 * kept in fields between calls.
 */
package com.melnetia.smallDvr.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.bean.PowerOffBean;
import com.melnetia.smallDvr.bean.WifiAutoConnectBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.http.app.Debug;

import org.greenrobot.eventbus.EventBus;

public class WifiBrocastReceviver extends BroadcastReceiver {
    private String TAG = WifiBrocastReceviver.class.getSimpleName() + "rtsp";
    /**
     * Fetched on the first CONNECTED event and reused after that.
     */
    private WifiManager wifiManager;
    private String ssid;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Signal-strength changes are matched first, so they fall through with no action.
        if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {//这个监听wifi的连接状态即是否连上了一个有效无线路由
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = networkInfo.getState();
            // Only DISCONNECTED and CONNECTED are handled. States such as CONNECTING are ignored.
            boolean isDisconnected = state == NetworkInfo.State.DISCONNECTED;
            if (isDisconnected) {
                Debug.i(TAG, "wifi网络连接断开");
                Debug.d("iswifi2redian", "wifi网络连接断开");
                WifiBean wifiBean = new WifiBean();
                EventBus.getDefault().post(wifiBean);
            } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                if (null == wifiManager) {
                    wifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                }
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                ssid = wifiinfo.getSSID();
                Debug.e(TAG, "连接到网络 " + ssid);
                if (ssid.toLowerCase().contains("xiaofang")) {
                    EventBus.getDefault().post(new WifiAutoConnectBean());
                } else {
                    // A non-matching network posts the same WifiBean as a disconnect, so
                    // subscribers get the same event for both cases.
                    EventBus.getDefault().post(new WifiBean());
                }
            }
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // Reads the same extra as EXTRA_WIFI_STATE, but with default 0 here instead of
            // WIFI_STATE_DISABLED below. If the extra is missing, this read gets 0 and matches
            // nothing, while the second read gets DISABLED and posts WifiBean.
            int wifi_state = intent.getIntExtra("wifi_state", 0);
            switch (wifi_state) {
                case WifiManager.WIFI_STATE_ENABLED:
                    Debug.d("getAction", "WifiManager");
                    Intent intent2 = new Intent("comwifi");
                    context.sendBroadcast(intent2);
                    break;
            }
            int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_DISABLED);
            if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                Debug.i(TAG, "系统关闭wifi");
                //这里通知已经断开
                WifiBean wifiBean = new WifiBean();
                EventBus.getDefault().post(wifiBean);
                Debug.e(TAG, "EventBus广播");
            } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                Debug.i(TAG, "系统开启wifi");
            }
        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
            // Read with default 0, so a missing extra or any value outside 10 to 13 only produces
            // the state log line.
            int wifistate = intent.getIntExtra("wifi_state", 0);
            //wifistate code ：
            /**
             * WIFI_AP_STATE_DISABLING = 10;
             * WIFI_AP_STATE_DISABLED = 11;
             * WIFI_AP_STATE_ENABLING = 12;
             * WIFI_AP_STATE_ENABLED = 13;
             * WIFI_AP_STATE_FAILED = 14;
             */
            Debug.i(TAG, "state= " + wifistate);
            String status = "states=wifi_state";

            if (wifistate == 10) {
                status = "热点正在关闭";
                String err = status + wifistate;
                Debug.e(TAG, err);
                Debug.d("iswifi2redian", err);
            }
            // 11 is the only hotspot state that posts an event, PowerOffBean. The other states
            // only log.
            if (wifistate == 11) {
                status = "热点已关闭";
                EventBus.getDefault().post(new PowerOffBean());
                String err = status + wifistate;
                Debug.e(TAG, err);
                Debug.d("iswifi2redian", err);
            }
            if (wifistate == 12) {
                status = "热点正在开启";
                String err = status + wifistate;
                Debug.e(TAG, err);
                Debug.d("iswifi2redian", err);
            }
            if (wifistate == 13) {
                status = "热点已开启";
                String err = status + wifistate;
                Debug.e(TAG, err);
                Debug.d("iswifi2redian", err);
            }
        }
    }
}
