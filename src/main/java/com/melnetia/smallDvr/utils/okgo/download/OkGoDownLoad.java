/*
 * Turns a DownLoadBean into an OkDownload task: a GET of the bean's url saved to its folder under
 * its temporary name, with the bean attached and the given listener registered.
 */
package com.melnetia.smallDvr.utils.okgo.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.melnetia.smallDvr.utils.okgo.bean.DownLoadBean;

import java.io.File;

/**
 * OkGo 下载：bean.url 下载到 bean.path + bean.tempName
 */
public class OkGoDownLoad {

    private static OkGoDownLoad instance;

    private OkGoDownLoad() {
    }

    public static synchronized OkGoDownLoad getInstance() {
        if (instance == null) {
            instance = new OkGoDownLoad();
        }
        return instance;
    }

    public void downLoad(DownLoadBean bean, FileDownloadListener listener) {
        GetRequest<File> request = OkGo.get(bean.getUrl());
        // The url doubles as the task tag, and extra1 keeps the bean on the task, so callbacks can
        // find the final name; save() records the task before start() begins it.
        OkDownload.request(bean.getUrl(), request)
                .extra1(bean)
                .save()
                .folder(bean.getPath())
                .fileName(bean.getTempName())
                .register(listener)
                .start();
    }
}
