package com.melnetia.smallDvr.bean;

/**
 * 固件版本检查返回（api4/public/version, appname=固件名）：data{url, version, intro}，字段同 App 版本检查
 */
public class OtaInfo {

    public static class DataBean extends DataInfo.DataBean {
    }
}
