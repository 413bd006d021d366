/*
 * Scans fixed local folders for photos or videos and returns them grouped by date, each group led
 * by a header bean. searchFileData lists one folder, filtering by file type and skipping unwanted
 * names. sortList then builds the groups, newest key first, and fills in each entry's timeHour.
 * The static helpers detect common Chinese characters in names and delete a file by path.
 */
package com.melnetia.smallDvr.file;

import android.text.TextUtils;

import com.melnetia.smallDvr.http.app.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchLocalFile {
    private static final String TAG = "SearchLocalFile";
    private static final String isVideo = "video";
    private static final String isPhoto = "photo";

    public SearchLocalFile() {
    }


    public List<FileInfoBean> searchPhotoFile() {
        // The photo flag keeps only names containing ".jpg" or ".png". The video flag used by the
        // other searches keeps ".mp4" or ".mov".
        return sortList(searchFileData(FileHelper.PHOTO_VIDEO_PATH + File.separator, isPhoto));
    }

    public List<FileInfoBean> searchVideoFile() {
        return sortList(searchFileData(FileHelper.VIDEO_FOLDER_PATH + File.separator, isVideo));
    }

    public List<FileInfoBean> searchRoFile() {
        return sortList(searchFileData(FileHelper.RO_FOLDER_PATH + File.separator, isVideo));
    }


    public List<FileInfoBean> searchTrimFile() {
        return sortList(searchFileData(FileHelper.TRIM_VIDEO_PATH + File.separator, isVideo));
    }


    /**
     * The two folders are merged before sorting, so files with the same date key from both folders
     * end up in one group.
     */
    public List<FileInfoBean> searchVideoAndRoFile() {
        List<FileInfoBean> array = new ArrayList<FileInfoBean>();
        List<FileInfoBean> videofile, rofile;
        videofile = searchFileData(FileHelper.VIDEO_FOLDER_PATH + File.separator, isVideo);
        rofile = searchFileData(FileHelper.RO_FOLDER_PATH + File.separator, isVideo);
        array.addAll(videofile);
        array.addAll(rofile);
        return sortList(array);
    }


    /**
     * Returns an empty list when the folder does not exist or when it exists and holds no
     * entries.
     */
    private List<FileInfoBean> searchFileData(String strFilePath, String strFlag) {
        List<FileInfoBean> list = new ArrayList<>();
        // The path passed in ends in a separator, so it names the folder itself.
        if (!FileHelper.isExistFile(strFilePath)) {
            return list;
        }
        File tempFile;
        File filePath = new File(strFilePath);
        File files[] = filePath.listFiles();
        if (files == null || files.length == 0) {
            return list;
        }
        for (int i = 0; i < files.length; i++) {
            tempFile = files[i];
            if (tempFile == null || tempFile.isDirectory()) {
                continue;
            }
            // Names containing any character in the common Chinese range are skipped, even when
            // their extension matches.
            if (isChinese(tempFile.getName())) {
                continue;
            }
            // Names containing ".temp" are skipped in any letter case.
            if(tempFile.getName().toLowerCase().contains(".temp")){
                continue;
            }
            FileInfoBean mLocalFileBean = new FileInfoBean();
            boolean brs = false;
            // A flag other than photo or video keeps every remaining file.
            if (strFlag.equals(isPhoto)) {
                brs = isContainPhoto(tempFile.getName());
            } else if (strFlag.equals(isVideo)) {
                brs = isContainVideo(tempFile.getName());
            } else {
                brs = true;
            }
            if (brs) {
                mLocalFileBean.setfPath(tempFile.getPath());
                mLocalFileBean.setName(tempFile.getName());
                list.add(mLocalFileBean);
            }


        }
        return list;
    }

    /**
     * Returns false for null or empty names. Otherwise it returns true as soon as one character
     * falls in the range tested by isChinese(char).
     */
    public static boolean isChinese(String strName) {
        if (strName == null) {
            return false;
        }
        char[] ch = strName.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }


    private boolean isContainVideo(String strPath) {
        if (TextUtils.isEmpty(strPath)) {
            return false;
        }
        if (strPath.toLowerCase().contains(".mp4")
                ||strPath.toLowerCase().contains(".mov")) {
            return true;
        }
        return false;
    }


    private boolean isContainPhoto(String strPath) {
        if (TextUtils.isEmpty(strPath)) {
            return false;
        }
        if (strPath.toLowerCase().contains(".jpg")
                || strPath.toLowerCase().contains(".png")) {
            return true;
        }
        return false;
    }


    /**
     * Does nothing for an empty path. The logged result is false when the file is missing or the
     * delete fails.
     */
    public static void deleteFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return;
        }
        File file = new File(filepath);
        boolean ret = false;
        if (file.exists()) {
            ret = file.delete();
        }
        Debug.i(TAG, "deleteFile filepath " + filepath + " ret " + ret);
    }


    private List<FileInfoBean> sortList(List<FileInfoBean> strList) {
        List<FileInfoBean> sortList = new ArrayList<>();
        Map<String, List<FileInfoBean>> map = new HashMap<>();
        int nSize = strList.size();
        for (int i = 0; i < nSize; i++) {//先把门前的分为几个时间段
            // The threshold here is 21, not the 24 used for DVR entries. Shorter names are left
            // out of the result.
            if (strList.get(i).getName().length() >= 21) {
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
        Collections.sort(entry, (arg0, arg1) -> (arg1.getKey()).compareTo(arg0.getKey()));//添加按时间排序
        for (int i = 0; i < entry.size(); i++) {
            Collections.sort(entry.get(i).getValue(),
                    (arg0, arg1) -> (arg1.getName()).compareTo(arg0.getName()));
        }
        for (int i = 0; i < entry.size(); i++) {
            // This header bean is type 1 with only its time set to the group key; its name stays
            // unset.
            FileInfoBean mtimeBucBean = new FileInfoBean();
            mtimeBucBean.setTime(entry.get(i).getKey());
            mtimeBucBean.setType(1);
            sortList.add(mtimeBucBean);
            sortList.addAll(entry.get(i).getValue());
        }
        map.clear();
        return sortList;
    }

    public static boolean isChinese(char c) {
        // Tests the inclusive range 0x4E00–0x9FA5.
        return (c >= 0x4E00 && c <= 0x9FA5);// 常用汉字的 Unicode 范围
    }
}
