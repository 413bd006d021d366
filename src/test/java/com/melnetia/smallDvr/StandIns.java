package com.melnetia.smallDvr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;

import standin.device.DeviceStandIn;
import standin.server.AppServer;
import standin.server.ChatServer;

/**
 * Test side of the stand-ins in stubs/: starts them on this run's loopback address (-Dstandin.host, default
 * 127.0.0.2, so that runs side by side don't share ports), points the app's settings at them, and joins the
 * cam's Wi-Fi the way the host (Robolectric's WifiManager) reports it.
 */
public final class StandIns {

    public static final String HOST = System.getProperty("standin.host", "127.0.0.2");

    private StandIns() {
    }

    /** Starts the app server and the chat server once per sandbox and sets smalldvr.server. */
    public static String server() throws IOException {
        if (AppServer.port() <= 0) {
            AppServer.start(HOST, 0);
            ChatServer.start(HOST, 30087);
        }
        System.setProperty("smalldvr.server", AppServer.baseUrl());
        return AppServer.baseUrl();
    }

    /** Starts the dash-cam stand-in playing this model ("novatek" or "mstar") and sets smalldvr.device. */
    public static DeviceStandIn device(String model) throws IOException {
        System.setProperty("smalldvr.device", HOST);
        return DeviceStandIn.start(model, HOST, null, null);
    }

    /** The phone's Wi-Fi is connected to this SSID, as the host reports it. */
    public static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
