/*
 * Download callback that only logs each event through Debug. The caller creates it and registers
 * it on a task in OkGoDownLoad.downLoad; subclasses can override any event to update the screen.
 */
package com.melnetia.smallDvr.utils.okgo.download;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.melnetia.smallDvr.http.app.Debug;

import java.io.File;

/**
 * 下载监听，默认只打日志；同一任务再次注册会替换上一个（同一个 tag）
 */
public class FileDownloadListener extends DownloadListener {

    private static final String TAG = "FileDownloadListener";

    public FileDownloadListener() {
        // The constant tag is the listener's identity, so every instance counts as the same
        // listener.
        super(TAG);
    }

    @Override
    public void onStart(Progress progress) {
        Debug.d(TAG, "onStart: " + progress.url);
    }

    @Override
    public void onProgress(Progress progress) {
        // fraction is the downloaded share, from 0 to 1.
        Debug.d(TAG, "onProgress: " + progress.fraction);
    }

    @Override
    public void onError(Progress progress) {
        Debug.e(TAG, "onError: " + progress.url + " " + progress.exception);
    }

    @Override
    public void onFinish(File file, Progress progress) {
        // file may be null, so the path is logged only when present.
        Debug.d(TAG, "onFinish: " + (file == null ? null : file.getAbsolutePath()));
    }

    @Override
    public void onRemove(Progress progress) {
        Debug.d(TAG, "onRemove: " + progress.url);
    }
}
