// Stand-in for OkServer 2's OkDownload (OkServer is not served): one DownloadTask per tag.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OkDownload {
    private static final OkDownload instance = new OkDownload();
    private final Map<String, DownloadTask> taskMap = new HashMap<String, DownloadTask>();
    /**
     * In this stub the folder is fixed because there is no setFolder, unlike OkServer's
     * OkDownload, where setFolder changes where new tasks save their files.
     */
    private final String folder = Environment.getExternalStorageDirectory() + File.separator + "download" + File.separator;

    public static OkDownload getInstance() {
        return instance;
    }

    public static DownloadTask request(String tag, GetRequest<File> request) {
        synchronized (instance.taskMap) {
            DownloadTask task = instance.taskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request.getUrl(), instance.folder);
                instance.taskMap.put(tag, task);
            }
            return task;
        }
    }

    public static DownloadTask restore(Progress progress) {
        synchronized (instance.taskMap) {
            DownloadTask task = instance.taskMap.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                instance.taskMap.put(progress.tag, task);
            }
            return task;
        }
    }

    public DownloadTask removeTask(String tag) {
        synchronized (taskMap) {
            return taskMap.remove(tag);
        }
    }
}
