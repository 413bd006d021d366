/*
 * Keeps the signed-in session in the BaseApplication singleton: it saves a login response, clears
 * it in three sign-out variants, and starts push registration and the chat socket after sign-in.
 * loginAdnSaveInfo stores the token and user info, then calls getUserJpush and ConnetionSocket in
 * that order. ConnetionSocket starts ChatSocket and subscribes to the RxBus stream named
 * "objectObservable", whose "off" message ends the socket session. The sign-out methods all clear
 * LOGINTOKEN, ClientBuilder.mCookies, the saved password and the login info, but differ in what
 * they broadcast, close or open next.
 */
package com.melnetia.smallDvr.login;

import android.content.Context;
import android.content.Intent;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.AppManager;
import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.LoginInformation;
import com.melnetia.smallDvr.http.app.StringCallback;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.network.ChatSocket;
import com.melnetia.smallDvr.http.network.SettingAPI;
import com.melnetia.smallDvr.utils.RxBus;
import com.melnetia.smallDvr.utils.TipsDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;

public class LoginUtils {

    private static TipsDialog mTipsDialog;

    /**
     * These keys are matched case-sensitively by getPlatformName.
     */
    public static final String SINA_WEIBO = "SinaWeibo";
    public static final String WE_CHAT = "Wechat";
    public static final String WECHAT_MOMENTS = "WechatMoments";
    public static final String QQ_THIRD = "QQ";
    public static final String QZone = "QZone";

    public static String location_sid;
    public static String location_personal_type;
    public static String location_substation_type;
    public static String location_go_to;
    public static String location_is_supplier;
    public static String location_is_substation;


    //判断是否有登陆信息
    public static boolean hasLoginInfo() {
        // False after any sign-out method here, since each sets login info to null; the socket
        // "off" path keeps the info object, so this stays true there.
        return BaseApplication.getInstance().getLoginInfo() != null;
    }

    public static void jumpToLogin(Context context) {
        if (context == null)
            return;
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 退出登录
     */
    public static void outLogin(Context context) {
        BaseApplication.getInstance().isNotNomorlLogin = false;

        Debug.e("LOGINTOKEN", BaseApplication.getInstance().LOGINTOKEN + "outLogin");
        BaseApplication.getInstance().LOGINTOKEN = "";

        ClientBuilder.mCookies = null;
        BaseApplication.getInstance().setLoginPwd("");
        BaseApplication.getInstance().setLoginInfo(null);

        // Receivers of the "logout" action react here; unlike the other sign-out methods, outLogin
        // does not open the login screen itself.
        Intent intent = new Intent();
        intent.setAction("logout");
        context.sendBroadcast(intent);

        ChatSocket.getChatSocket().release();

        // Stops the "off" handler from running after sign-out; the objectObservable field keeps
        // its old reference, so the next ConnetionSocket unregisters it again before registering.
        RxBus.getRxBus().unregister("objectObservable", objectObservable);

    }


    /**
     * 登录信息改变的退出登录
     */
    public static void loginInfoChangeLogin(Context context) {
        // Neither logs, broadcasts nor releases the socket, unlike outLogin; finishAllActivity
        // runs before jumpToLogin so the login screen is started last.
        BaseApplication.getInstance().LOGINTOKEN = "";
        ClientBuilder.mCookies = null;
        BaseApplication.getInstance().setLoginPwd("");
        BaseApplication.getInstance().setLoginInfo(null);

        AppManager.getAppManager().finishAllActivity();
        jumpToLogin(context);
    }


    /**
     * 冲突登录的退出登录
     */
    public static void conflictLoginOut(Context context) {
        // Leaves open activities and the isNotNomorlLogin flag as they are and opens the login
        // screen on top.
        Debug.e("LOGINTOKEN", BaseApplication.getInstance().LOGINTOKEN + "conflictLoginOut");
        BaseApplication.getInstance().LOGINTOKEN = "";
        ClientBuilder.mCookies = null;

        BaseApplication.getInstance().setLoginPwd("");
        BaseApplication.getInstance().setLoginInfo(null);
        jumpToLogin(context);
    }


    /**
     * Set by ConnetionSocket and unregistered by outLogin, by the "off" handler and by the next
     * ConnetionSocket call.
     */
    public static Observable<JSONObject> objectObservable;

    /**
     * 登录以及保存本地登录信息
     */
    public static void loginAdnSaveInfo(Context context, JSONObject response) {
        try {
            // If "logintoken" is missing, getString throws and none of the following state is
            // written, so any earlier login info stays.
            BaseApplication.getInstance().setLogintoken(response.getString("logintoken"));
            // The token goes both through the setter and into the public field; the sign-out
            // methods clear only the field.
            BaseApplication.getInstance().LOGINTOKEN = response.getString("logintoken");
            Debug.e("LOGINTOKEN", BaseApplication.getInstance().LOGINTOKEN + "loginAdnSaveInfo");
            final LoginInformation info = LoginInformation.getLoginUserInfo(response);
            info.getUserId();
            // Must come before getUserJpush, which reads getLoginInfo().getUserId() and would
            // throw on null.
            BaseApplication.getInstance().setLoginInfo(info);
            BaseApplication.getInstance().setLastMobile(info.getMobile());
            BaseApplication.getInstance().setLastAvatorUrl(info.getPhoto());
            BaseApplication.getInstance().setIsAlreadyLogin(true);

            getUserJpush(context);

            ConnetionSocket(context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends user id, registration id, IMEI and the fixed values "1" for type and edition; both
     * callbacks are empty, so the outcome is ignored.
     */
    private static void getUserJpush(Context context) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("registid", BaseApplication.getInstance().getRegistrationId());
        map.put("type", "1");
        map.put("edition", "1");
        map.put("imei", BaseApplication.getInstance().getIMEI());
        XfDvrHttp.create(SettingAPI.class).getJpush(map).enqueue(new StringCallback<XfDvrHttpBean>() {
            @Override
            public void onFail(String error) {
            }

            @Override
            public void onSuccess(String string) {
            }
        });
    }

    public static final String TAG = "LoginUtils";

    public static void ConnetionSocket(final Context con) {
        Debug.d(TAG, "又来了一次");
        // Both flags are set to true before runClient and LoginSockeck are called on the same
        // ChatSocket instance.
        ChatSocket.ISNOTCONNECT = true;
        ChatSocket.ISNOTSOCKET = true;
        ChatSocket.getChatSocket().runClient();
        ChatSocket.getChatSocket().LoginSockeck();
        // One stream at a time: a new sign-in replaces the previous registration.
        if (objectObservable != null)
            RxBus.getRxBus().unregister("objectObservable", objectObservable);
        objectObservable = RxBus.getRxBus().register("objectObservable");
        objectObservable.subscribe(new Action1<JSONObject>() {
            @Override
            public void call(JSONObject object) {
                try {
                    String action = object.getString("action");
                    // "login" and "ping" are only logged, other actions fall through silently, and
                    // a message without "action" throws a JSONException that is caught and
                    // printed.
                    switch (action) {
                        case "login":
                            Debug.d(TAG, object.toString());
                            break;
                        case "ping":
                            Debug.d(TAG, object.toString());
                            break;
                        case "off":
                            // Releases the socket, broadcasts "zhanghao", sets the user id to "0"
                            // while keeping the rest of the stored info, then unregisters this
                            // stream so no further messages reach this handler.
                            ChatSocket.getChatSocket().release();
                            Debug.d(TAG, object.toString());
                            Intent intent = new Intent("zhanghao");
                            con.sendBroadcast(intent);
                            LoginInformation loginInfo = BaseApplication.getInstance().getLoginInfo();
                            if (loginInfo != null) {
                                loginInfo.setUserId("0");
                                BaseApplication.getInstance().setLoginInfo(loginInfo);
                            }
                            RxBus.getRxBus().unregister("objectObservable", objectObservable);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds the socket login command, e.g. LoginSockeck("42") gives cmd=login, from=42,
     * platform=Android.
     */
    public static HashMap<String, String> LoginSockeck(String ID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("cmd", "login");
        map.put("from", ID);
        map.put("platform", "Android");
        return map;
    }

    /**
     * Maps a platform key to its localized display name; a null name throws NullPointerException
     * at the first equals call.
     */
    public static String getPlatformName(String name) {
        if (name.equals(SINA_WEIBO))
            return BaseApplication.getInstance().getResources().getString(R.string.weibo_text);
        else if (name.equals(WE_CHAT))
            return BaseApplication.getInstance().getResources().getString(R.string.wechat_text);
        else if (name.equals(WECHAT_MOMENTS))
            return BaseApplication.getInstance().getResources().getString(R.string.wechat_moments_text);
        else if (name.equals(QQ_THIRD))
            return BaseApplication.getInstance().getResources().getString(R.string.qq_text);
        else if (name.equals(QZone))
            return BaseApplication.getInstance().getResources().getString(R.string.qzone_share);
        // Any key that matches none of the constants, including a different case such as "qq",
        // gives null.
        return null;
    }
}
