/*
 * Keeps one lazily created instance, whose init() sets OkGo up with the application context and
 * the app's shared OkHttpClient, so later OkGo requests and OkDownload tasks use that client.
 */
package com.melnetia.smallDvr.utils.okgo;

import com.lzy.okgo.OkGo;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.http.app.ClientBuilder;

/**
 * OkGo 初始化（下载管理 DownloadManager / OkDownload 使用前必须先初始化）
 */
public class OkGoUtil {

    private static OkGoUtil instance;

    private OkGoUtil() {
    }

    /**
     * synchronized, so two threads racing here still get the same single instance.
     */
    public static synchronized OkGoUtil getInstance() {
        if (instance == null) {
            instance = new OkGoUtil();
        }
        return instance;
    }

    /**
     * 用应用的 OkHttpClient（cookie、服务器地址设置）初始化 OkGo
     */
    public void init() {
        // Reuses ClientBuilder's client, so downloads share its cookies and server settings.
        OkGo.getInstance().init(BaseApplication.getInstance())
                .setOkHttpClient(ClientBuilder.getClient());
    }
}
