// Stand-in for OkServer 2's DownloadTask (OkServer is not served): start() downloads the URL with
// OkHttp (OkGo's client) on a background thread into folder/fileName, and reports onStart,
// onProgress, onFinish or onError to the registered listeners on the main thread.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {
    private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "OkDownload");
            t.setDaemon(true);
            return t;
        }
    });

    public final Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<Object, DownloadListener>();

    public DownloadTask(String tag, String url, String folder) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = url;
        progress.folder = folder;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void start() {
        int status = progress.status;
        if (status == Progress.NONE || status == Progress.PAUSE || status == Progress.ERROR) {
            progress.status = Progress.WAITING;
            post(0, null);
            executor.execute(this);
        } else if (status == Progress.FINISH) {
            File file = progress.filePath == null ? null : new File(progress.filePath);
            if (file != null && file.exists() && file.length() == progress.totalSize) {
                post(3, file);
            } else {
                progress.exception = new IOException("the file of task " + progress.tag + " is missing");
                post(2, null);
            }
        }
        // WAITING or LOADING: already queued
    }

    /** Deletes the record and the task (not the file) and reports onRemove. */
    public void remove() {
        progress.status = Progress.PAUSE;
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().removeTask(progress.tag);
        post(4, null);
    }

    @Override
    public void run() {
        if (progress.status != Progress.WAITING) {
            return;
        }
        progress.status = Progress.LOADING;
        // Every run starts again from byte zero and overwrites the file, whereas OkServer resumes
        // a paused or failed download from the bytes already saved by sending a Range request.
        progress.currentSize = 0;
        progress.fraction = 0;
        Response response = null;
        try {
            response = OkGo.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(progress.url).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + progress.url);
            }
            if (progress.fileName == null || progress.fileName.isEmpty()) {
                String path = response.request().url().encodedPath();
                progress.fileName = path.substring(path.lastIndexOf('/') + 1);
            }
            File folder = new File(progress.folder);
            folder.mkdirs();
            File file = new File(folder, progress.fileName);
            progress.filePath = file.getAbsolutePath();
            progress.totalSize = body.contentLength();
            InputStream in = body.byteStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long lastPost = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (progress.status != Progress.LOADING) {
                        return; // removed meanwhile
                    }
                    out.write(buffer, 0, n);
                    progress.currentSize += n;
                    if (progress.totalSize > 0) {
                        progress.fraction = progress.currentSize * 1f / progress.totalSize;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= 300) {
                        lastPost = now;
                        // Progress changes stay in memory only, so the record in DownloadManager
                        // changes only when save() is called, while OkServer also writes the
                        // record to its database as the download advances.
                        post(1, null);
                    }
                }
            } finally {
                out.close();
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            progress.status = Progress.FINISH;
            post(3, file);
        } catch (IOException | RuntimeException e) {
            if (progress.status == Progress.LOADING) {
                progress.status = Progress.ERROR;
                progress.exception = e;
                post(2, null);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /** what: 0 start, 1 progress, 2 error, 3 finish, 4 remove. */
    private void post(final int what, final File file) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<DownloadListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<DownloadListener>(listeners.values());
                }
                for (DownloadListener l : targets) {
                    switch (what) {
                        case 0: l.onStart(progress); break;
                        case 1: l.onProgress(progress); break;
                        case 2: l.onProgress(progress); l.onError(progress); break;
                        case 3: l.onProgress(progress); l.onFinish(file, progress); break;
                        default: l.onRemove(progress); break;
                    }
                }
            }
        });
    }
}
