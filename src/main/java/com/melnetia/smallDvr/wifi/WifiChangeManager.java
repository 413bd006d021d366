/*
 * Registers a ConnectivityManager callback in the constructor on API 21 and later, and posts the
 * same EventBus events as the broadcast receiver. When any network becomes available it checks the
 * current Wi-Fi SSID. An SSID containing "xiaofang" posts WifiAutoConnectBean, and anything else
 * posts WifiBean. Losing a network posts WifiBean. Below API 21 nothing is registered, and the
 * other callbacks only log.
 */
package com.melnetia.smallDvr.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.bean.WifiAutoConnectBean;
import com.melnetia.smallDvr.bean.WifiBean;
import com.melnetia.smallDvr.http.app.Debug;

import org.greenrobot.eventbus.EventBus;

public class WifiChangeManager {


    /**
     * Fetched on the first onAvailable call and reused after that.
     */
    private WifiManager wifiManager;

    public WifiChangeManager(Context context) {
        startManager(context);
    }

    private void startManager(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // requestNetwork with a default-built request asks the system to satisfy that request,
            // and the callback then fires for the network it provides.
            connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Debug.e("WifiChangeManager", "onAvailable ");
                    if (wifiManager == null) {
                        wifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    }
                    // The SSID comes from WifiManager's current connection, not from the Network
                    // passed in. A non-Wi-Fi network becoming available is therefore judged by
                    // whatever Wi-Fi info reports.
                    String ssid = wifiManager.getConnectionInfo().getSSID();
                    if (ssid.toLowerCase().contains("xiaofang")) {
                        EventBus.getDefault().post(new WifiAutoConnectBean());
                    } else {
                        EventBus.getDefault().post(new WifiBean());
                    }
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    Debug.e("WifiChangeManager", "onLosing " + network.toString());
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Posted for any lost network, whatever its transport.
                    EventBus.getDefault().post(new WifiBean());
                    Debug.e("WifiChangeManager", "onLost " + network.toString());
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Debug.e("WifiChangeManager", "onUnavailable ");
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    Debug.e("WifiChangeManager", "onCapabilitiesChanged ");
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                    Debug.e("WifiChangeManager", "onLinkPropertiesChanged ");
                }
            });
        }
    }
}
