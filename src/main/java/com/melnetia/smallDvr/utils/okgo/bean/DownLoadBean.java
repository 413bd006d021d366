/*
 * Serializable holder describing one file download, created by the caller and handed to
 * OkGoDownLoad, which stores it with the download task and reads its url, folder and temporary
 * file name.
 */
package com.melnetia.smallDvr.utils.okgo.bean;

import java.io.Serializable;

/**
 * 一个下载任务：url 下载到 path + tempName，完成后改名为 path + name
 */
public class DownLoadBean implements Serializable {

    /**
     * Fixed so that a stored bean still deserializes after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /** 保存目录，以分隔符结尾 */
    private String path;
    /**
     * Source address; OkGoDownLoad also uses it as the download task's key.
     */
    private String url;
    /** 下载中的临时文件名 */
    private String tempName;
    /** 下载完成后的文件名 */
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
