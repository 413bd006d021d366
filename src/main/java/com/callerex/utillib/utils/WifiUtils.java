/*
 * Joins a Wi-Fi network by building a WifiConfiguration for the given security type, checking that
 * the SSID appears in the latest scan results, then updating a saved network with the same quoted
 * SSID or adding a new one. With a network id in hand it tries WifiManager's hidden connect method
 * by reflection, chosen by API level, and falls back to enableNetwork when no method is returned.
 * The result reports only whether the network was found and saved, not whether the device actually
 * joined it.
 */
package com.callerex.utillib.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.List;

public class WifiUtils {

    public static ConnectResult connectWifi(String ssid, String password,
                                                    WifiEncType type, WifiManager wifiManager)
    {
        // WifiConfiguration expects the SSID and key wrapped in double quotes, e.g. MyNet becomes
        // "MyNet" including the quote marks.
        ssid = "\"" + ssid + "\"";
        password = "\"" + password + "\"";

        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        // Clearing every bit set first leaves only what the chosen case sets below.
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();

        wifiConfiguration.SSID = ssid;
        switch (type) {
            case OPEN: {
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            }
            case WEP: {
                // The quoted password becomes WEP key 0, which is also marked as the transmit key.
                wifiConfiguration.wepKeys[0] = password;
                wifiConfiguration.wepTxKeyIndex = 0;
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            } break;
            case WPA: {
                // Both TKIP and CCMP are allowed as group and pairwise ciphers with PSK key
                // management, and the network is also flagged as hidden.
                wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);     // 开放系统认证
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfiguration.preSharedKey = password;
                wifiConfiguration.hiddenSSID = true;
            } break;
        }

        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;

        //检查扫描结果里面是否有指定wifi
        boolean wifiScanResultExist = false;
        // Scan results hold unquoted SSIDs, so the added quotes are stripped for this comparison;
        // a null list counts as no match.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if(scanResults != null) {
            for(ScanResult scanResult : scanResults) {
                if(scanResult.SSID.equals(ssid.substring(1, ssid.length() - 1))){
                    wifiScanResultExist = true;
                    break;
                }
            }
        }
        if(!wifiScanResultExist){
            Logger.v("找不到目标wifi");
            return ConnectResult.NO_TARGET_WIFI;
        }

        // 检查是否已经存在要连接的wifi
        boolean isExist = false;
        int netID = -1;
        WifiConfiguration exsitWifiConfig = null;

        // Saved configurations hold quoted SSIDs, so the quoted form is compared directly, and the
        // first match wins.
        List<WifiConfiguration> existConfigList = wifiManager.getConfiguredNetworks();
        if(existConfigList != null){
            for (WifiConfiguration existConfig : existConfigList) {
                if (existConfig.SSID.equals(ssid)) {
                    exsitWifiConfig = existConfig;
                    isExist = true;
                    break;
                }
            }
        }

        if (isExist) {
            wifiConfiguration.networkId = exsitWifiConfig.networkId;
            netID = exsitWifiConfig.networkId;
            // A failed update (-1) is only logged: netID still holds the saved id, so the connect
            // attempt below runs with the old saved settings.
            if(wifiManager.updateNetwork(wifiConfiguration) == -1) {
                Logger.v("更新网络失败,可能该网络不是本应用创建的");
            }
        } else {

            netID = wifiManager.addNetwork(wifiConfiguration);
        }

        // Here -1 can only come from addNetwork, because the existing-network path keeps the saved
        // id.
        if(netID == -1) {
            Logger.v("添加wifi失败");
            return ConnectResult.CANNOT_ADD_WIFI;
        } else { //连接WiFi

            //调wifi重联反射方法
            Method connectMethod = connectWifiByReflectMethod(netID, wifiManager);

            // Null means no reflective connect was invoked or it threw, so enableNetwork with
            // disableOthers set to true is the fallback; its result is ignored and SUCCESS is
            // returned either way.
            if(connectMethod == null) {
                wifiManager.enableNetwork(netID, true);
            }

            return ConnectResult.SUCCESS;

        }
    }

    /**
     * 连接指定Id的wifi(通过反射调用wifimanager的隐藏方法)
     */
    private static Method connectWifiByReflectMethod(int netId, WifiManager wifiManager) {

        // Returns the Method that was invoked, or null when nothing matched, the call threw, or
        // the API level has no working branch; the caller treats null as its cue to fall back.
        Method connectMethod = null;

        // Android API版本4.2及以上的连接方法
        if (Build.VERSION.SDK_INT >= 17) {

            Logger.v("connectWifiByReflectMethod road 1");

            Class<?> wifiManagerClass = wifiManager.getClass();
            Method[] methods = wifiManagerClass.getDeclaredMethods();
            boolean isExistConnectMethod = false;
            // Any method named connect, in any case, marks the method as present, but only one
            // whose first parameter is int is kept; if several match, the last in declaration
            // order wins.
            for (Method method2 : methods) {
                if ("connect".equalsIgnoreCase(method2.getName())) {
                    isExistConnectMethod = true;
                    Class<?>[] types = method2.getParameterTypes();
                    if (types != null && types.length > 0) {
                        if ("int".equalsIgnoreCase(types[0].getName())) {
                            connectMethod = method2;
                        }
                    }
                }
            }
            if (!isExistConnectMethod) {
                return null;
            }
            try {
                if (connectMethod != null) {
                    // Invoked with netId and null as a second argument, so a signature that
                    // doesn't take two arguments throws and is caught below.
                    connectMethod.invoke(wifiManager, netId, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.v("connectWifiByReflectMethod Android " + Build.VERSION.SDK_INT + " error!");
                return null;
            }
        }
        // Android API版本4.1的连接方法
        else if (Build.VERSION.SDK_INT == 16) {

            // Nothing is attempted for API 16, so null is returned and the caller uses
            // enableNetwork.
            Logger.v("connectWifiByReflectMethod road 2");
        }
        // Android API版本4.0的连接方法
        else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {

            // For API 14 and 15 the same search looks for connectNetwork with an int first
            // parameter and invokes it with the id alone.
            Logger.v("connectWifiByReflectMethod road 3");

            Method connectNetworkMethod = null;
            Class<?> wifiManagerClass = wifiManager.getClass();
            Method[] methods = wifiManagerClass.getDeclaredMethods();
            boolean isExistConnectNetworkMethod = false;
            for (Method method2 : methods) {
                if ("connectNetwork".equalsIgnoreCase(method2.getName())) {
                    isExistConnectNetworkMethod = true;
                    Class<?>[] types = method2.getParameterTypes();
                    if (types != null && types.length > 0) {
                        if ("int".equalsIgnoreCase(types[0].getName())) {
                            connectNetworkMethod = method2;
                        }
                    }
                }
            }
            if (!isExistConnectNetworkMethod) {
                return null;
            }
            try {
                if (connectNetworkMethod != null) {
                    connectNetworkMethod.invoke(wifiManager, netId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.v("connectWifiByReflectMethod Android " + Build.VERSION.SDK_INT + " error!");
                return null;
            }
            return connectNetworkMethod;
        }

        // Reached for API 17 and up, API 16 and levels below 14; only the first case can return
        // non-null.
        return connectMethod;
    }

    /**
     * The caller's choice of security type, which selects the configuration branch in connectWifi.
     */
    public enum WifiEncType{
        WEP, WPA, OPEN
    }

    /**
     * SUCCESS means the network was saved and a connect was requested, not that the device joined
     * it.
     */
    public enum ConnectResult {
        SUCCESS, NO_TARGET_WIFI, CANNOT_ADD_WIFI
    }
}
