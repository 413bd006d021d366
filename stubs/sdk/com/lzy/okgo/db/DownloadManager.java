// Stand-in for OkGo 3's DownloadManager (OkGo is not served): the saved download records, kept
// in memory in the order they were saved.
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();
    private final List<Progress> records = new ArrayList<Progress>();

    public static DownloadManager getInstance() {
        return instance;
    }

    public synchronized List<Progress> getAll() {
        return new ArrayList<Progress>(records);
    }

    public synchronized boolean clear() {
        records.clear();
        return true;
    }

    /** Saves the record, replacing one with the same tag. */
    public synchronized void replace(Progress progress) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).tag.equals(progress.tag)) {
                records.set(i, progress);
                return;
            }
        }
        records.add(progress);
    }

    public synchronized void delete(String tag) {
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).tag.equals(tag)) {
                records.remove(i);
                return;
            }
        }
    }
}
