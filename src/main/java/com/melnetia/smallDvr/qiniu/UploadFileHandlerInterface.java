/*
 * Callbacks that QiniuUploadUtil.uploadFile uses to report upload completion and per-key progress.
 */
package com.melnetia.smallDvr.qiniu;

public interface UploadFileHandlerInterface {
    void onUploadComplete(boolean isOK, String key, String errorMsg);  //上传完成
    void onProgressHandle(String key, final double percent);    //进度回调
}
