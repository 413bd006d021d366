/*
 * Process-wide application object. On start it stores itself as the static instance and starts the
 * analytics, HTTP, push, sharing and video-player libraries. It installs a default crash handler,
 * prepares folders, loads city and car JSON into fields on a background thread, and copies two
 * bundled binary resources into internal storage. The rest is a set of accessors, many reading or
 * writing one key in a per-purpose SharedPreferences file. The setters commit synchronously, and
 * login info is stored as Base64 text of a Java-serialized object. Other code reaches it through
 * getInstance once onCreate has run.
 */
package com.melnetia.smallDvr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.callerex.utillib.utils.FileUtils;
import com.baidu.mobstat.StatService;
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;
import com.dueeeke.videoplayer.player.VideoViewConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.LoginInformation;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.utils.okgo.OkGoUtil;
import com.melnetia.smallDvr.wifi.WifiChangeManager;
import com.mob.MobSDK;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class BaseApplication extends MultiDexApplication {
    private static final String TAG = "BaseApplication";
    public String carjsonstring = "";
    public String cityjsonstring = "";
    public String city = "深圳";
    public int carTypeCount = 0;
    public List<HashMap<String, Object>> list_model;
    public List<HashMap<String, Object>> list_detail;
    public List<HashMap<String, Object>> list_brand;
    /**
     * Null until onCreate assigns it, so getInstance must not be relied on before the application
     * has been created.
     */
    public static BaseApplication instance;
    /**
     * Separate from the stored token: getLogintoken reads the "logintoken" preference, not this
     * field.
     */
    public String LOGINTOKEN = "";
    public boolean iswatch;
    /**
     * Kept only in memory, so it reads false again after every process restart, unlike the
     * preference-backed login data.
     */
    private boolean isAlreadyLogin=false;//是否已经登录
    public static final boolean OPEN_CRASH_HANDLER=false;
    public boolean isNotNomorlLogin=false;//是否不是正常登录

    public static BaseApplication getInstance() {
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before any library is initialised, so code those libraries call back into can
        // already use getInstance.
        instance = this;
        StatService.start(this);
        //初始化OkGo
        OkGoUtil.getInstance().init();
        // 初始化极光
        JPushInterface.init(this);
        //设置异常捕获处理
        Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler(getApplicationContext()));
        // A navigation never outlives the process, so a "goback" left by a killed run is stale.
        SpUtils.put(this, "goback", false);
        // The JSON load below runs on its own thread, so the two resource copies that follow
        // proceed in parallel with it rather than after it.
        FileHelper.initFolder();
        parseJSONData();
        // Runs on every start and overwrites any existing file at the target path with the bundled
        // copy.
        copyBinary(this,R.raw.frontend_model,getFilesDir().getAbsolutePath() + "/frontend_model");
        copyBinary(this,R.raw.backend_lzl,getFilesDir().getAbsolutePath() + "/backend_lzl");
        MobSDK.init(this);

        //视频播放初始化
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                //日志开关
                .setLogEnabled(false)
                .setPlayerFactory(ExoMediaPlayerFactory.create(this))
                .build());
        //开启移动网络播放
        VideoViewManager.instance().setPlayOnMobileNetwork(true);

        //初始化wifi变化管理类
        new WifiChangeManager(this);

    }

    //初始化腾讯X5WebView
    private void initX5WebView() {
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean arg0) {
            }
        });
    }

    public String getCity() {
        return city;
    }

    /**
     * 将资源文件中的 二进制 文件复制到手机的内部文件中来
     *
     * @param ctx  上下文
     * @param id   二进制 文件在资源中的id
     * @param path 需要复制的目标路径
     */
    public  void copyBinary(Context ctx, int id, String path) {
        // Both streams start as null so the finally block can close whichever of them was actually
        // opened.
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = ctx.getResources().openRawResource(id);
            outStream = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            // The explicit closes cover the normal path; the closeQuietly calls in finally also
            // cover a failure partway through. Failures are printed and swallowed, so callers get
            // no signal that the copy did not happen.
            inStream.close();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(inStream);
            FileUtils.closeQuietly(outStream);
        }
    }

    public void parseJSONData() {
        // 开启一个线程把城市和车型数据放入内存
        new Thread() {
            @Override
            public void run() {
                // Only an empty string triggers a load. If citystring failed and returned null,
                // this check does not reload it, and getCityJson handles the null case instead.
                if ("".equals(cityjsonstring)) {
                    cityjsonstring = citystring();
                }
                if ("".equals(carjsonstring)) {
                    try {
                        // An IOException leaves carjsonstring at "", so a later call to
                        // parseJSONData will try again.
                        carjsonstring = getCarString();
                    } catch (
                            IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * The city data, read at once if the start-up thread has not filled it yet.
     */
    public String getCityJson() {
        // Covers both the start-up thread not having finished yet (still "") and a failed earlier
        // read (null). In either case the resource is read again synchronously on the caller's
        // thread.
        if (cityjsonstring == null || "".equals(cityjsonstring)) {
            cityjsonstring = citystring();
        }
        return cityjsonstring;
    }

    private String citystring() {
        InputStream is = getResources().openRawResource(R.raw.city);
        String res;
        try {
            ByteArrayOutputStream ous = new ByteArrayOutputStream();
            int len = 0;
            // Copies one byte per read call, then decodes the whole buffer with the platform
            // default charset. Any failure gives null rather than an empty string.
            while (-1 != (len = is.read())) {
                ous.write(len);
            }
            byte[] data = ous.toByteArray();
            ous.close();
            is.close();
            res = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        } finally {
            FileUtils.closeQuietly(is);
        }
        return res;
    }


    public String getCarString() throws IOException {
        InputStream is;
        // A car.json under files/assets takes precedence over the bundled raw resource, so a
        // downloaded copy can replace the built-in data.
        File file = new File(getFilesDir().toString() + File.separator + "assets" + File.separator + "car.json");
        if (file.exists()) {
            is = new FileInputStream(file);
        } else {
            is = getResources().openRawResource(R.raw.car);
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line;
        // readLine strips line endings and nothing is appended between lines, so a file holding
        // "{" and "}" on two lines yields "{}". Any read error propagates to the caller.
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        is.close();
        return sb.toString();
    }

    //    获取手机版本
    public String getVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    //    获取APP版本
    public String getPackageVersionName() {
        // Returned unchanged if the package lookup fails.
        String versionName = "1.0";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return versionName;

    }
    //获取登录Token
    public String getLogintoken() {
        // Returns "" when no token has been saved; setLogintoken writes the same file and key.
        return getSharedPreferences("logintoken", MODE_PRIVATE).getString("logintoken", "");
    }
    //保存登录密码
    public void setLoginPwd(String pwd) {
        SharedPreferences.Editor editor = getSharedPreferences("login_pwd", MODE_PRIVATE).edit();
        editor.putString("login_pwd", pwd);
        editor.commit();
    }
    //保存登陆信息
    public void setLoginInfo(LoginInformation info) {
        if (info!=null){
            // The null branch is deliberate: a null info is still stored, as a serialized null
            // reference.
            Debug.d(TAG,"存储登录信息info="+info.toString());
        }else {
            Debug.d(TAG,"存储空登录信息");
        }
        SharedPreferences preferences = getSharedPreferences("base64", MODE_PRIVATE);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // LoginInformation must be Serializable. Otherwise writeObject throws
            // NotSerializableException, which is an IOException and is only logged here, and
            // nothing is written.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象放到OutputStream中
            oos.writeObject(info);
            // 将对象转换成byte数组，并将其进行base64编码
            String objectStr = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor editor = preferences.edit();
            // Stored under "user_info" in the "base64" preferences file; getLoginInfo reads the
            // same pair.
            editor.putString("user_info", objectStr);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Debug.d(TAG,"存储登录数据异常e="+e.toString());
        }
    }
//获取登录信息
    public LoginInformation getLoginInfo() {
        LoginInformation productBase = null;
        try {
            SharedPreferences preferences = getSharedPreferences("base64", MODE_PRIVATE);
            // When nothing was ever saved this is "", which decodes to an empty byte array. The
            // ObjectInputStream constructor then throws on the missing header and the method
            // returns null.
            String productBase64 = preferences.getString("user_info", "");
            //读取字节
            byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
            //封装到字节流
            ByteArrayInputStream bais = new ByteArrayInputStream(base64);
            //再次封装
            ObjectInputStream bis = new ObjectInputStream(bais);
            //读取对象
            productBase = (LoginInformation) bis.readObject();
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Null means any of these: never saved, saved as null, or unreadable (for example after
        // the class changed incompatibly).
        return productBase;
    }

    /**
     * 设置五分钟
     */
    public void setFiveStatus(boolean status) {
        SharedPreferences.Editor editor = getSharedPreferences("fiveMinutesUpload", MODE_PRIVATE).edit();
        editor.putBoolean("connting", status);
        editor.commit();
    }//获取五分钟
    public boolean getFiveStatus() {
        // Defaults to true when setFiveStatus has never been called.
        return getSharedPreferences("fiveMinutesUpload", MODE_PRIVATE).getBoolean("connting", true);
    }
    //保存图片
    public void setUpImage(String path) {
        SharedPreferences.Editor editor = getSharedPreferences("crash_pic", MODE_PRIVATE).edit();
        // The "socket_ip" key is shared by setUpImage and getUpImage in the "crash_pic" file;
        // getUpImage returns null if nothing was saved.
        editor.putString("socket_ip", path);
        editor.commit();
    }
/**
 * 获取图片的信息
 */
    public String getUpImage() {
        return getSharedPreferences("crash_pic", MODE_PRIVATE).getString("socket_ip", null);
    }
//保存登陆token
    public void setLogintoken(String logintoken) {
        SharedPreferences.Editor editor = getSharedPreferences("logintoken", MODE_PRIVATE).edit();
        editor.putString("logintoken", logintoken);
        editor.commit();
    }
//    上次登录用户
    public void setLastMobile(String last_mobile) {
        SharedPreferences.Editor editor = getSharedPreferences("last_mobile", MODE_PRIVATE).edit();
        editor.putString("last_mobile", last_mobile);
        editor.commit();
    }
    //    上次登录用户头像
    public void setLastAvatorUrl(String last_avatorUrl) {
        SharedPreferences.Editor editor = getSharedPreferences("last_avatorUrl", MODE_PRIVATE).edit();
        // The key is "avatorUrl" even though the file is named "last_avatorUrl", so any reader
        // must use this exact key.
        editor.putString("avatorUrl", last_avatorUrl);
        editor.commit();
    }
/**
 * 设置是否已经登录
 */
    public void setIsAlreadyLogin(boolean bool) {
        this.isAlreadyLogin=bool;
    }
    /**
     * 判断是否已经登录
     */
    public boolean getIsAlreadyLogin() {
        return isAlreadyLogin;
    }
    /**
     * 获取手机品牌和型号
     */
    public String getPhoneModelName() {
        // Joined with no separator: manufacturer "Maker" and model "X1" give "MakerX1".
        return android.os.Build.MANUFACTURER + android.os.Build.MODEL;
    }
    /**
     * 获取IMEI
     */
    public String getIMEI() {
        TelephonyManager tm = null;
        String IMEI = "";
        try {
            tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Needs the phone-state permission. A SecurityException, a missing service or a null
            // ID all end up returning "".
            IMEI = tm.getDeviceId();
            IMEI=IMEI==null?"":IMEI;
            return IMEI;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 获取登录密码
     */
    public String getLoginPwd() {
        return getSharedPreferences("login_pwd", MODE_PRIVATE).getString("login_pwd", "");
    }
    /**
     * 获取JPushID
     */
    public String getRegistrationId() {
        // Reads the "Registration_Id" value through SpUtils rather than from a dedicated
        // preferences file like the neighbouring getters.
        return SpUtils.getString(this,"Registration_Id");
    }
    /**
     * 获取openid
     */
    public String getOpenid() {
        return getSharedPreferences("openid", MODE_PRIVATE).getString("openid", "");
    }
    /**
     * 保存openid
     */
    public void setOpenid(String openid) {
        SharedPreferences.Editor editor = getSharedPreferences("openid", MODE_PRIVATE).edit();
        editor.putString("openid", openid);
        editor.commit();
    }
    /**
     * 获取登录类型
     */
    public String getOpenType() {
        return getSharedPreferences("openType", MODE_PRIVATE).getString("openType", "");
    }
    /**
     * 保存登录类型
     */
    public void setOpenType(String openType) {
        SharedPreferences.Editor editor = getSharedPreferences("openType", MODE_PRIVATE).edit();
        editor.putString("openType", openType);
        editor.commit();
    }
    public String getLastMobile() {
        // Returns null rather than "" when no mobile has been saved, unlike the other string
        // getters here.
        return getSharedPreferences("last_mobile", MODE_PRIVATE).getString("last_mobile", null);
    }

}
