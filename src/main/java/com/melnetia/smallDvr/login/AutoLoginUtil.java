/*
 * Replays a stored sign-in in the background so a user who signed in before stays signed in. It
 * returns at once while the phone is on a recorder's Wi-Fi, and does nothing if LoginUtils reports
 * no stored login. Otherwise a stored hashed password selects the password login, and failing that
 * a stored openid and type select the social login. If neither is stored, the saved token is put
 * back into BaseApplication.LOGINTOKEN and the socket is opened. Both requests run asynchronously.
 * A reply with isreg "0", or a failure that carries a status, wipes the stored credentials and
 * opens the login screen.
 */
package com.melnetia.smallDvr.login;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.LoginInformation;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.LoginRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用本地数据库的登陆信息请求登陆
 * <p>
 * 有登录信息就请求登录
 */
public class AutoLoginUtil {

    private static final String TAG = AutoLoginUtil.class.getSimpleName();

    public static void  LoginHttp(final Activity activity){
        final LoginInformation mLoginInfo = BaseApplication.getInstance().getLoginInfo();
        Debug.d(TAG, "本地存储loginInfo=" + mLoginInfo);
        // Checked before anything else, so no login request goes out while the phone is joined to
        // a recorder's network.
        if(checkWifiIsXiaoFang()){
            //行车记录仪WiFi网络，就不自动登录请求了
            return;
        }
        if (LoginUtils.hasLoginInfo()){
            // The three stored values are captured as finals here so the callbacks can write back
            // exactly what was sent.
            final String md5PassWord = BaseApplication.getInstance().getLoginPwd();
            final String openid = BaseApplication.getInstance().getOpenid();
            final String type = BaseApplication.getInstance().getOpenType();
            LoginRequest loginRequest = XfDvrHttp.create(LoginRequest.class);
            Map<String, String> param = new HashMap<>();
            // A stored password takes precedence: the social branch runs only when the password is
            // empty, even if openid and type are also stored.
            if (!TextUtils.isEmpty(md5PassWord)){
                param.put("mobile", mLoginInfo.getMobile());
                // The password is stored hashed, as the login screens send it.
                param.put("password", md5PassWord);
                loginRequest.login(param).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {

                    @Override
                    public void onSuccess(XfDvrHttpBean result) {
                        Debug.d(TAG, "自动登录成功");
                        try {
                            JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(result.getJsonStr()));
                            JSONObject data = jsonHelpUtil.getJSONObject("data");
                            JSONHelpUtil dataJoson = new JSONHelpUtil(data);
                            // Only the exact string "0" counts as not registered; any other value
                            // goes on to save the returned data.
                            String isReg = dataJoson.getString("isreg");
                            if ("0".equals(isReg)){
                                loginFail(activity);
                                return;
                            }
                            LoginUtils.loginAdnSaveInfo(activity,data);

                            // Written after loginAdnSaveInfo, so these three stored values end up
                            // as the ones this request just used.
                            BaseApplication.getInstance().setLoginPwd(md5PassWord);
                            BaseApplication.getInstance().setOpenType(type);
                            BaseApplication.getInstance().setOpenid(openid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(XfDvrHttpBean result) {
                        // No status means no server reply (timeout, no network): keep the login.
                        if (result.getStatus() != null) loginFail(activity);
                    }
                });
            } else if(!TextUtils.isEmpty(openid)&&!TextUtils.isEmpty(type)){
                param.put("openid", openid);
                param.put("type", type);
                loginRequest.socialLogin(param).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {

                    @Override
                    public void onSuccess(XfDvrHttpBean result) {
                        Debug.d(TAG, "自动登录成功");
                        try {
                            JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(result.getJsonStr()));
                            JSONObject data = jsonHelpUtil.getJSONObject("data");
                            JSONHelpUtil dataJoson = new JSONHelpUtil(data);
                            String isReg = dataJoson.getString("isreg");
                            if ("0".equals(isReg)){
                                loginFail(activity);
                                return;
                            }
                            LoginUtils.loginAdnSaveInfo(activity,data);

                            // md5PassWord is empty on this branch, so this stores an empty
                            // password again.
                            BaseApplication.getInstance().setLoginPwd(md5PassWord);
                            BaseApplication.getInstance().setOpenType(type);
                            BaseApplication.getInstance().setOpenid(openid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(XfDvrHttpBean result) {
                        // No status means no server reply (timeout, no network): keep the login.
                        if (result.getStatus() != null) loginFail(activity);
                    }
                });

            } else {
                // A code sign-in stores neither a password nor an openid: nothing to replay, so the
                // stored login is kept as it is.
                BaseApplication.getInstance().LOGINTOKEN = BaseApplication.getInstance().getLogintoken();
                // LOGINTOKEN is filled before the socket opens, and LoginJudge.hasLogined reads
                // that field, so this restore also changes what it reports.
                LoginUtils.ConnetionSocket(activity);
            }

        }
    }

    /**
     * Clears the password, openid, open type and stored login info before sending the user to the
     * login screen, so the next run finds neither a password nor an openid to replay.
     */
    private static void loginFail(Activity activity){
        Debug.d(TAG, "自动登录失败");
        BaseApplication.getInstance().setLoginPwd("");
        BaseApplication.getInstance().setOpenid("");
        BaseApplication.getInstance().setOpenType("");
        BaseApplication.getInstance().setLoginInfo(null);
        LoginUtils.jumpToLogin(activity);
    }


    /**
     * Returns false when Wi-Fi is off. Otherwise it returns true only when the connected network's
     * lowercased SSID contains one of the four prefixes below.
     */
    private static boolean checkWifiIsXiaoFang() {
        WifiManager wm = (WifiManager) BaseApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        boolean judWifiSsidName = false;
        if (wm.isWifiEnabled()) {
            wm.updateNetwork(config);
            String aaid = "";
            aaid = wm.getConnectionInfo().getSSID();
            // Android reports a named SSID wrapped in double quotes, which a contains test
            // ignores. For example, a connection named XiaoFangD_01 comes back as "XiaoFangD_01",
            // lowercases to contain xiaofangd, and returns true.
            if (aaid.toLowerCase().contains("xiaofangd") ||
                    aaid.toLowerCase().contains("xiaofangb")
                    || aaid.toLowerCase().contains("xiaofangy") ||
                    aaid.toLowerCase().contains("xiaofangq")){
                judWifiSsidName = true;
            }
        }else{
            return false;
        }
        return judWifiSsidName;
    }


}
