/*
 * Sorts DVR file entries into photo, normal-video and locked-video lists, and removes local files
 * that no longer match any entry. Callers add entries with addOneFileShowBean and then call
 * mSeparationMixedFileList. That call empties the three lists, routes each mixed entry through
 * addFileInfo, and cleans the temp folder against the mixed list. It then empties the mixed list
 * and replaces each list with a copy grouped by date, newest first. The four list fields are
 * public and shared state, so a caller can read or swap them directly.
 */
package com.melnetia.smallDvr.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchDvrFile {
    private static final String TAG = "SearchDvrFile";
    /**
     * Collects entries between separation passes. The temp-folder cleanup reads it, and it is
     * emptied once the entries are routed.
     */
    public List<FileInfoBean> mMixedFileList = new ArrayList<>();
    public List<FileInfoBean> mDvrVideoFileList = new ArrayList<>();
    /**
     * Holds the non-photo entries whose path has a folder segment named ro. After a separation
     * pass it holds the grouped copy, header beans included.
     */
    public List<FileInfoBean> mDvrRoVideoFileList = new ArrayList<>();
    public List<FileInfoBean> mDvrPhotoFileList = new ArrayList<>();

    /**
     * Builds a new grouped list on each call. The field itself stays unsorted until
     * mSeparationMixedFileList stores the result back into it.
     */
    public List<FileInfoBean> getPhotoFile() {
        return sortList(mDvrPhotoFileList);
    }

    public List<FileInfoBean> getVideoFile() {
        return sortList(mDvrVideoFileList);
    }

    public List<FileInfoBean> getRoFile() {
        return sortList(mDvrRoVideoFileList);
    }

    public List<FileInfoBean> getmDvrVideoFileList() {
        return mDvrVideoFileList;
    }

    /**
     * Replaces the list reference instead of copying into it. A caller still holding the old list
     * will not see later additions.
     */
    public void setmDvrVideoFileList(List<FileInfoBean> mDvrVideoFileList) {
        this.mDvrVideoFileList = mDvrVideoFileList;
    }

    public List<FileInfoBean> getmDvrRoVideoFileList() {
        return mDvrRoVideoFileList;
    }

    public void setmDvrRoVideoFileList(List<FileInfoBean> mDvrRoVideoFileList) {
        this.mDvrRoVideoFileList = mDvrRoVideoFileList;
    }

    public List<FileInfoBean> getmDvrPhotoFileList() {
        return mDvrPhotoFileList;
    }

    public void setmDvrPhotoFileList(List<FileInfoBean> mDvrPhotoFileList) {
        this.mDvrPhotoFileList = mDvrPhotoFileList;
    }

    public void addFileInfo(FileInfoBean mFileInfobean) {
        // The photo test is a substring match, not an extension check. A name containing "jpg"
        // or "png" anywhere, in any case, counts as a photo. Otherwise, a path with a folder
        // named "ro", in any case, goes to the locked list.
        if (!isPicFile(mFileInfobean.getName())) {
            if (isFileLock(mFileInfobean.getfPath())) {
                mDvrRoVideoFileList.add(mFileInfobean);
            } else {
                mDvrVideoFileList.add(mFileInfobean);
            }
        } else {
            mDvrPhotoFileList.add(mFileInfobean);
        }
    }


    /**
     * 对mixed进行分离操作 把 拍照视频和 紧锁视频分开
     *
     */
    public void mSeparationMixedFileList() {
        // addFileInfo only appends, so clearing first keeps a repeated pass from duplicating
        // entries.
        clearDvrFileList();
        int nCount = mMixedFileList.size();
        for (int i = 0; i < nCount; i++) {
            addFileInfo(mMixedFileList.get(i));
        }
        // This must run before clearMixedFileList. LooperQuerry matches temp-folder files against
        // the mixed list, and with that list empty every non-.temp file in the folder would be
        // deleted.
        deleteLocalTempFile();
        clearMixedFileList();
        setmDvrPhotoFileList(getPhotoFile());
        setmDvrVideoFileList(getVideoFile());
        setmDvrRoVideoFileList(getRoFile());
    }

    public void addOneFileShowBean(FileInfoBean showbean) {
        mMixedFileList.add(showbean);
    }

    /**
     * Groups entries by a key taken from fixed positions in the name. Characters 0–8, such as
     * "abcdefghi", become the key "abcdefg_hi". Characters 10–15, such as "123456", become the
     * timeHour "12:34:56". Groups come out in descending key order, and each group is preceded by
     * a header bean.
     */
    private List<FileInfoBean> sortList(List<FileInfoBean> strList) {
        List<FileInfoBean> sortList = new ArrayList<>();
        Map<String, List<FileInfoBean>> map = new HashMap<>();
        int nSize = strList.size();
        for (int i = 0; i < nSize; i++) {//先把门前的分为几个时间段
            // Names shorter than 24 characters are dropped from the result, though they stay in
            // the input list.
            if (strList.get(i).getName().length() >= 24) {
                String strFlagDate = strList.get(i).getName();
                String strDate = strFlagDate.substring(0,9);
                String strTime = strFlagDate.substring(10,16);
                StringBuilder stringBuilder = new StringBuilder(strTime);
                stringBuilder.insert(2,":");
                stringBuilder.insert(5,":");
                strList.get(i).setTimeHour(stringBuilder.toString());
                StringBuilder sb = new StringBuilder(strDate);
                sb.insert(7,"_");
                String strTimeBuck = sb.toString();
                if(map.containsKey(strTimeBuck)) {
                    map.get(strTimeBuck).add(strList.get(i));
                } else {
                    List<FileInfoBean> list = new ArrayList<>();
                    list.add(strList.get(i));
                    map.put(strTimeBuck, list);
                }
            }
        }
        List<Map.Entry<String, List<FileInfoBean>>> entry = new ArrayList<>(map.entrySet());
        // Keys compare as plain strings, and swapping the lambda's arguments makes the order
        // descending. Entries within a group are also ordered by name, descending.
        Collections.sort(entry, (arg0, arg1) -> (arg1.getKey()).compareTo(arg0.getKey()));//添加按时间排序
        for (int i = 0; i < entry.size(); i++) {
            Collections.sort(entry.get(i).getValue(),
                    (arg0, arg1) -> (arg1.getName()).compareTo(arg0.getName()));
        }
        for (int i = 0; i < entry.size(); i++) {
            // The header bean has type 1, and both its time and name are set to the group key, so
            // it can be told apart from file entries.
            FileInfoBean mtimeBucBean = new FileInfoBean();
            mtimeBucBean.setTime(entry.get(i).getKey());
            mtimeBucBean.setType(1);
            mtimeBucBean.setName(entry.get(i).getKey());
            sortList.add(mtimeBucBean);
            sortList.addAll(entry.get(i).getValue());
        }
        return sortList;
    }

    public void clearMixedFileList() {
        if (mMixedFileList != null) {
            mMixedFileList.clear();
        }
    }

    public void clearDvrFileList() {

        if (mDvrPhotoFileList != null) {
            mDvrPhotoFileList.clear();
        }
        if (mDvrRoVideoFileList != null) {
            mDvrRoVideoFileList.clear();
        }
        if (mDvrVideoFileList != null) {
            mDvrVideoFileList.clear();
        }

    }

    private boolean isPicFile(String strPath) {
        if (strPath.toLowerCase().contains("jpg")
                || strPath.toLowerCase().contains("png")) {
            return true;
        }
        return false;
    }

    private boolean isFileLock(String strPath) {
        // Splits on either slash or backslash and skips the last segment, which is the file name.
        // So "a/RO/b.mp4" is locked, but "a/ro" is not.
        String[] segments = strPath.toLowerCase().split("[/\\\\]");
        for (int i = 0; i < segments.length - 1; i++) {//只把路径中名为ro的目录当为锁文件目录
            if (segments[i].equals("ro")) {
                return true;
            }
        }
        return false;
    }

    private void deleteLocalTempFile() {
        // Deletes each plain file in the temp folder whose lowercased name contains no mixed
        // entry's name. Directories and names containing ".temp" are kept.
        if (!FileHelper.isExistFile(FileHelper.TEMP_FOLDER_PATH)) {
            return;
        }
        File folder = new File(FileHelper.TEMP_FOLDER_PATH);
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File temFile : files) {
            if (temFile == null || temFile.isDirectory()) {
                continue;
            }
            String strLocalFileName = temFile.getName().toLowerCase();
            if (strLocalFileName.contains(".temp")) {
                continue;
            }
            if (!LooperQuerry(strLocalFileName)) {
                temFile.delete();
            }
        }
    }

    private boolean LooperQuerry(String strFileName) {
        int size = mMixedFileList.size();
        for (int i = 0; i < size; i++) {
            // This is substring containment, not equality. A local file named "x_clip.mp4" matches
            // an entry named "clip.mp4".
            if (strFileName.contains(mMixedFileList.get(i).getName().toLowerCase())) {
                return true;
            }
        }
        return false;
    }


}
