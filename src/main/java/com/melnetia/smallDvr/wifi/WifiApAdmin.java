/*
 * Wraps the system WifiManager to read the current connection, switch station Wi-Fi on or off, and
 * start, query and stop a hotspot, mostly by calling WifiManager methods looked up by name through
 * reflection. The constructor gets the manager from the application context and calls closeWifiAp
 * straight away, so a running hotspot is stopped before anything else. startWifiAp stores the SSID
 * and password in fields that settingWifiAp then reads. Reflection failures are printed and
 * swallowed, and the hotspot getters then return fixed defaults. addHandle and removeHandler only
 * forward handlers to the GPDvrMsg singleton.
 */
package com.melnetia.smallDvr.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.order.GPDvrMsg;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class WifiApAdmin {

    public static final String MSTAR_VIDEO_URL = "/liveRTSP/v3";
    /**
     * Lower-case fragments matched against the connected SSID after it is lower-cased, so they
     * must stay lower case to match.
     */
    public static final String XIAOFANG_JX = "xiaofangd";
    public static final String XIAOFANG_BZ = "xiaofangb";
    public static final String XIAOFANG_YD = "xiaofangy";
    public static final String XIAOFANG_QC = "xiaofangq";

    public static final String TAG = "WifiApAdmin";

    /**
     * Assigned once in the constructor and used by every method without a null check.
     */
    private WifiManager mWifiManager = null;

    //热点的名称
    private String mSSID = "";
    //热点的密码
    private String mPasswd = "";
    /**
     * Only ever passed to updateNetwork in checkWifiIsXiaoFang.
     */
    private WifiConfiguration wifiConfiguration;

    public WifiApAdmin() {
        mWifiManager = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Must run after mWifiManager is assigned, because closeWifiAp uses it.
        closeWifiAp();
        if (wifiConfiguration == null) {
            wifiConfiguration = new WifiConfiguration();
        }
    }

    /**
     * 判断当前连接wifi是否小放
     *
     * @return
     */
    public boolean checkWifiIsXiaoFang() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.updateNetwork(wifiConfiguration);
            WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
            // The SSID may come back wrapped in quotes, which the substring test ignores. For
            // example "\"XiaoFangB_01\"" lower-cases to a string containing "xiaofangb" and
            // matches.
            String ssid = wifiinfo.getSSID();
            Context context = BaseApplication.getInstance().getApplicationContext();
            // The raw SSID is saved under "wifi_name" before matching, so it is stored even when
            // the network does not match.
            SpUtils.put(context, "wifi_name", ssid);
            // Case-insensitive substring test, so an SSID that contains any one of the four
            // fragments anywhere counts.
            if (ssid.toLowerCase().contains(XIAOFANG_JX) || ssid.toLowerCase().contains(XIAOFANG_BZ) || ssid.toLowerCase().contains(XIAOFANG_YD) || ssid.toLowerCase().contains(XIAOFANG_QC)) {
                return true;
            } else {
                return false;
            }
        } else return false;
    }


    /**
     * 获取小放的的名称
     *
     * @return
     */
    public String checkXiaoFangName() {
        // Returns the "no_wifi" sentinel when Wi-Fi is off. Otherwise it returns the raw SSID,
        // quotes included if present.
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiinfo = mWifiManager.getConnectionInfo();
            return wifiinfo.getSSID();
        } else return "no_wifi";
    }


    /**
     * 启动小放的热点
     *
     * @param ssid
     * @param passwd
     * @param type   加密方式（KeyMgmt 下标）
     */
    public void startWifiAp(String ssid, String passwd, int type) {
        // Stored in fields because settingWifiAp reads mSSID and mPasswd rather than taking them
        // as arguments.
        mSSID = ssid;
        mPasswd = passwd;
        // Station Wi-Fi is switched off before the hotspot is requested.
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }

        settingWifiAp(type);
    }

    /**
     * 设置wifi热点
     *
     * @param type
     */
    private void settingWifiAp(int type) {
        Method method = null;
        try {
            // If the method is missing, the exception is printed and no hotspot starts. The caller
            // gets no signal either way.
            method = mWifiManager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);

            //开始设定热点
            WifiConfiguration netConfig = new WifiConfiguration();
            netConfig.SSID = mSSID;
            netConfig.preSharedKey = mPasswd;
            //开放系统认证
            netConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            netConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            // type is an index into WifiConfiguration.KeyMgmt, for example the value returned by
            // getPasswordWay.
            netConfig.allowedKeyManagement.set(type);

            // Both CCMP and TKIP are allowed for pairwise and group ciphers, alongside both the
            // RSN and WPA protocols.
            netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            netConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            netConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            //通过反射调用设置热点
            method.invoke(mWifiManager, netConfig, true);

        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException | SecurityException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("NewApi")
    public void oWifiAp() {
        // Uses the public local-only hotspot API. The system chooses the SSID and key, and
        // onStarted only logs them. new Handler() needs a Looper on the calling thread.
        mWifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                super.onStarted(reservation);
                Debug.d(TAG, "Wifi Hotspot is on now");
                WifiConfiguration configuration = reservation.getWifiConfiguration();
                Debug.e(TAG, configuration.SSID + "-----" + configuration.preSharedKey);

            }

            @Override
            public void onStopped() {
                super.onStopped();
                Debug.d(TAG, "onStopped: ");
            }

            @Override
            public void onFailed(int reason) {
                super.onFailed(reason);
                Debug.d(TAG, "onFailed: ");
            }
        }, new Handler());
    }


    /**
     * 关闭wifi
     */
    public void closeWifi() {
        // Does nothing when Wi-Fi is already off.
        if (mWifiManager.isWifiEnabled())
            mWifiManager.setWifiEnabled(false);
    }

    /**
     * 打开wifi
     */
    public void openWifi() {
        // Does nothing when Wi-Fi is already on.
        if (!mWifiManager.isWifiEnabled())
            mWifiManager.setWifiEnabled(true);
    }

    /**
     * 关闭热点
     */
    public void closeWifiAp() {
        // On API 26 and later, only cancelLocalOnlyHotspotRequest is called by reflection, and the
        // method returns without trying the older path.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Class<? extends WifiManager> aClass = mWifiManager.getClass();
            try {
                Method getWifiApConfiguration = aClass.getDeclaredMethod("cancelLocalOnlyHotspotRequest");
                getWifiApConfiguration.invoke(mWifiManager);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            // Older path: runs only when isWifiApEnabled reports true. It reads the current
            // hotspot configuration and passes it back with false to turn the hotspot off.
            if (isWifiApEnabled()) {
                Method method = mWifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
                method.setAccessible(true);
                WifiConfiguration config = (WifiConfiguration) method.invoke(mWifiManager);
                Method method2 = mWifiManager.getClass().getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
                method2.invoke(mWifiManager, config, false);
            }
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断WiFi热点（AP）是否开启
     *
     * @return
     */
    public boolean isWifiApEnabled() {
        // Any failure, including a missing method, makes this return false, so "not enabled" and
        // "could not tell" look the same.
        try {
            Method method = mWifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(mWifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取 WPA2_PSK 在 KeyMgmt 中的下标
     *
     * @return
     */
    public int getPasswordWay() {
        // Scans the KeyMgmt names case-insensitively, and the last match wins. If nothing matches
        // it returns 0, which cannot be told apart from a match at index 0.
        String[] strEncs = WifiConfiguration.KeyMgmt.strings;
        int passwordWay = 0;
        for (int i = 0; i < strEncs.length; i++) {
            if (strEncs[i].toUpperCase().equals("WPA2_PSK")) {
                passwordWay = i;
            }
        }
        return passwordWay;
    }

    /**
     * 获取wifi热点的ssid
     *
     * @return
     */
    public String getWifiApSSID() {
        String ssid = null;
        try {
            Method method = mWifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            WifiConfiguration netConfig = (WifiConfiguration) method.invoke(mWifiManager);
            // Clears the key-management bits on the returned configuration object. If the
            // configuration is null, the resulting NullPointerException is caught, ssid stays null
            // and the default is used.
            netConfig.allowedKeyManagement.clear();
            ssid = netConfig.SSID;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Strips every ':', ' ' and '%'; for example "My AP:1%" becomes "MyAP1". A null SSID,
        // including after any exception, falls back to "xiaofang".
        if (ssid != null) {
            if (ssid.contains(":")) {
                ssid = ssid.replace(":", "");
            }
            if (ssid.contains(" ")) {
                ssid = ssid.replace(" ", "");
            }
            if (ssid.contains("%")) {
                ssid = ssid.replace("%", "");
            }
        } else {
            ssid = "xiaofang";
        }
        return ssid;
    }


    /**
     * 获取wifi热点的密码
     *
     * @return
     */
    public String getWifiApSharedKey() {
        String sharedKey = null;
        try {
            Method method = mWifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            WifiConfiguration netConfig = (WifiConfiguration) method.invoke(mWifiManager);
            sharedKey = netConfig.preSharedKey;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applies the same character stripping as getWifiApSSID, and falls back to a fixed default
        // key when none could be read.
        if (sharedKey != null) {
            if (sharedKey.contains(":")) {
                sharedKey = sharedKey.replace(":", "");
            }
            if (sharedKey.contains(" ")) {
                sharedKey = sharedKey.replace(" ", "");
            }
            if (sharedKey.contains("%")) {
                sharedKey = sharedKey.replace("%", "");
            }
        } else {
            sharedKey = "12345678";
        }
        return sharedKey;
    }


    /**
     * Registers the handler with the GPDvrMsg singleton. Pair each call with removeHandler.
     */
    public void addHandle(Handler handler) {
        GPDvrMsg.getGPDvrMsg().addEventHandle(handler);
    }

    public void removeHandler(Handler handler) {
        GPDvrMsg.getGPDvrMsg().removeEventHandler(handler);
    }

    /**
     * 禁用所有名称含 xiaofang 的已保存wifi
     */
    public void removeWifiPassword() {
        // Returns early when Wi-Fi is off, before the saved network list is read.
        if (!mWifiManager.isWifiEnabled()) return;
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        for (int i = 0; i < configuredNetworks.size(); i++) {
            // Case-insensitive substring match. disableNetwork leaves the saved entry in place,
            // and its result is only logged.
            if (configuredNetworks.get(i).SSID.toLowerCase().contains("xiaofang")) {
                boolean b = mWifiManager.disableNetwork(configuredNetworks.get(i).networkId);
                Debug.e(TAG, "i = " + i + ",SSID = " + configuredNetworks.get(i).SSID + " netId = " + configuredNetworks.get(i).networkId + "是否= " + b);
            }
        }
    }
}
