/*
 * Groups DVR media file records by how old they are, for video and photo listings. The caller
 * stores size totals through the setters and owns a FileInfoBeanList for the raw records.
 * initFileBeanData fills one pair of lists (videodatas/videotimes or photodatas/phototimes) from a
 * bean list. Each bean is given an age label, read from the Android string resources through the
 * stored Context, by comparing the date and hour fields in its file name with the current clock.
 */
package com.melnetia.smallDvr.file;

import android.content.Context;

import com.melnetia.smallDvr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDataFile {

    private String TAG = AppDataFile.class.getSimpleName();

    private long mlVideoFileSize;//video file total size
    private long mlPictureFileSize;//picture file total size
    private long mlFreeSpaceSize;//DVR free space total size
    /**
     * Each element of videodatas is a map with a single key, a label also held in videotimes,
     * mapping to the beans in that group. initFileBeanData keeps the two lists in step, and they
     * are public so callers may also read them directly.
     */
    public List<Map<String, List<FileInfoBean>>> videodatas = new ArrayList<Map<String, List<FileInfoBean>>>();
    public List<String> videotimes = new ArrayList<String>();
    /**
     * The photo pair follows the same one-key-per-map layout as the video pair and is filled by
     * the same initFileBeanData method.
     */
    public List<Map<String, List<FileInfoBean>>> photodatas = new ArrayList<Map<String, List<FileInfoBean>>>();
    public List<String> phototimes = new ArrayList<String>();

    private FileInfoBeanList mFileInfoBeanList;
    private Context mContext;

    public AppDataFile(Context context) {
        mFileInfoBeanList = new FileInfoBeanList();
        this.mContext = context ;
    }
    /**
     * set video file size
     * @param size file size
     */
    public void setVideoFileSize(long size){
        mlVideoFileSize = size;
    }

    /**
     * @return video file total size
     */
    public long getVideoFileSize(){
        return mlVideoFileSize;
    }

    /**
     * set picture file size
     */
    public void setPictureFileSize(long size){
        mlPictureFileSize = size;
    }

    /**
     * @return picture file total size
     */
    public long getPictureFileSize(){
        return mlPictureFileSize;
    }

    /**
     * set DVR free space size
     */
    public void setDvrFreeSpaceSize(long size){
        mlFreeSpaceSize = size;
    }

    /**
     * @return DVR free space size
     */
    public long getDvrFreeSpaceSize(){
        return mlFreeSpaceSize;
    }

    public List<String>  getPhotoTimes(){
        return phototimes;
    }

    public List<Map<String, List<FileInfoBean>>>  getPhotoDatas(){
        return photodatas;
    }

    public List<String>  getVideoTimes(){
        return videotimes;
    }

    public List<Map<String, List<FileInfoBean>>>  getVideoDatas(){
        return videodatas;
    }

    public void clearFileInfoBeanList(){
        mFileInfoBeanList.clearFileList();
    }

    public FileInfoBeanList getFileInfoBeanList(){
        return mFileInfoBeanList;
    }

    /**
     * Sorts the given list in place by name, descending, and returns that same list. With names
     * that start with year, month, day and hour fields, the newest file comes first, which keeps
     * beans with the same age label next to each other for initFileBeanData.
     */
    public  List<FileInfoBean> sortFileBeanData(List<FileInfoBean> fileBeanList){
        Collections.sort(fileBeanList, (o1, o2) -> {
            return o2.getName().compareTo(o1.getName());
        });
        return fileBeanList;
    }

    /**
     * Rebuilds datas and times from fileBeanList and returns early if either target list is null.
     * fileBeanList itself must not be null, because addAll on null throws a NullPointerException.
     */
    public void initFileBeanData(List<FileInfoBean> fileBeanList, List<Map<String, List<FileInfoBean>>> datas, List<String> times) {
        if (times == null || datas == null) {
            return;
        }
        datas.clear();
        times.clear();
        // Works on a copy so that removing beans never changes the caller's list.
        List<FileInfoBean> objects = new ArrayList<>();
        objects.addAll(fileBeanList);
        List<FileInfoBean> fileBeans = new ArrayList<>();

        String back = new String();
        // Every name must contain a dot; otherwise lastIndexOf returns -1 and substring(0, -1)
        // throws.
        for (FileInfoBean bean : objects) {
            back = bean.getName().substring(0, bean.getName().lastIndexOf("."));
            // The regex matches base names made only of double-quote characters, and those beans
            // are removed before grouping.
            if (back.matches("\"*\"")) {
                fileBeans.add(bean);
            }
        }
        for (FileInfoBean fileBean : fileBeans) {
            if (objects.contains(fileBean)) {
                objects.remove(fileBean);
            }
        }
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added to compare with the two-digit month in the
        // file names.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        int year = now.get(Calendar.YEAR);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        String key;
        int keyPos = -1;
        for (int k = 0; k < objects.size(); k++) {
            // Names are split on underscores: part 0 is the year, part 1 starts with two month
            // digits then two day digits, and part 2 starts with two hour digits. Any non-numeric
            // field throws NumberFormatException.
            String[] dates = objects.get(k).getName().split("_");
            // Any earlier year gets the year label, even a file from only a month before a year
            // change.
            if (year - Integer.parseInt(dates[0]) > 0) {// more than 1 year
                key = mContext.getResources().getString(R.string.year_before);
            } else {// less than 1 year
                // Example: with the current month 5, a file from month 2 gives 5-2=3 and the
                // three-month label, while month 4 gives 1 and the one-month label.
                if (month - Integer.parseInt(dates[1].substring(0, 2)) >= 3) { // 3 months ago
                    key = mContext.getResources().getString(R.string.threemonth_before);
                } else if (month - Integer.parseInt(dates[1].substring(0, 2)) > 0 && month - Integer.parseInt(dates[1].substring(0, 2)) < 3) { // 1 month ago to less than 3 month
                    key = mContext.getResources().getString(R.string.onemonth_before);
                } else {// less than 1 month
                    // Same month: the day digits decide. A difference of 3 or more gives the
                    // three-day label, and 1 or 2 gives the one-day label.
                    if (day - Integer.parseInt(dates[1].substring(2, 4)) >= 3) {// more than 3 days
                        key = mContext.getResources().getString(R.string.threeday_before);
                    } else if (day - Integer.parseInt(dates[1].substring(2, 4)) > 0 && day - Integer.parseInt(dates[1].substring(2, 4)) < 3) {// less than 3 days
                        key = mContext.getResources().getString(R.string.oneday_before);
                    } else {// same day
                        // Same day: at hour 14, a file from hour 13 gives 1 and the
                        // one-hour-before label, and a file from hour 14 gives the other hour
                        // label.
                        if (hour - Integer.parseInt(dates[2].substring(0, 2)) >= 1) {
                            key = mContext.getResources().getString(R.string.onehour_before);
                        } else {
                            key = mContext.getResources().getString(R.string.onehour_after);
                        }

                    }
                }
            }
            // keyPos is the index in times of the most recently added label. A bean whose label
            // already exists still goes to the group at keyPos, so input must keep equal labels
            // consecutive.
            boolean isContain = false;
            if (times.contains(key)) {
                isContain = true;
            } else {
                keyPos = keyPos + 1;
                times.add(key);
            }
            if (keyPos >= 0) {
                if (datas.size() > 0) {
                    // Only the last map is checked. A new label never appears in it, so a new
                    // one-key map is appended; a repeated label is found there and the bean joins
                    // that list.
                    isContain = datas.get(datas.size() - 1).containsKey(times.get(keyPos));
                    if (isContain) {
                        datas.get(datas.size() - 1).get(times.get(keyPos)).add(objects.get(k));
                    } else {
                        Map<String, List<FileInfoBean>> map = new HashMap<String, List<FileInfoBean>>();
                        List<FileInfoBean> cs = new ArrayList<FileInfoBean>();
                        cs.add(objects.get(k));
                        map.put(times.get(keyPos), cs);
                        datas.add(map);
                    }
                } else {
                    // The very first bean creates the first group.
                    Map<String, List<FileInfoBean>> map = new HashMap<String, List<FileInfoBean>>();
                    List<FileInfoBean> cs = new ArrayList<FileInfoBean>();
                    cs.add(objects.get(k));
                    map.put(times.get(keyPos), cs);
                    datas.add(map);
                }
            }

        }
    }
}
