/*
 * A serializable record describing one media file: its path, name, size text and time fields, plus
 * UI flags for selection and lock state and a row type. FileInfoBeanList sets the lock flag when
 * it sorts beans into lists, and AppDataFile reads the name to sort and group beans by age.
 */
package com.melnetia.smallDvr.file;

import java.io.Serializable;

public class FileInfoBean implements Serializable{
    /**
     * Public, so the flag can be read directly as well as through isSelected and setSelected.
     */
    public boolean isSelected;//picture selected state
    private String fPath;//picture path
    private String name;
    /**
     * The size is kept as text rather than as a number, so callers format or parse it themselves.
     */
    private String size;

    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_TITLE = 1;

    /**
     * Defaults to TYPE_PHOTO; TYPE_TITLE is the only other value defined here.
     */
    public int type = TYPE_PHOTO;

    private String timeCode;
    private String time;
    private String timeHour;
    private int attr;
    private String poress;
    /**
     * FileInfoBeanList.addFileInfo sets this to true for files found under a directory named ro.
     */
    public boolean isLock;


    /***
     * 当前文件是否被选中
     */
    public boolean isSelected() {
        return isSelected;
    }

    /***
     * 设置当前文件是否被选中
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * 设置文件锁
     */
    public void setFileLock(boolean lock){
        isLock = lock;
    }

    /**
     * 获取文件锁
     */
    public boolean getFileLock(){
        return isLock;
    }

    /***
     * 获取文件地址
     */
    public String getfPath() {
        return fPath;
    }
    /***
     * 设置文件地址
     */
    public void setfPath(String fPath) {
        this.fPath = fPath;
    }
    /***
     * 获取文件名称
     */
    public String getName() {
        return name;
    }
    /***
     * 设置文件名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /***
     * 得到文件大小
     */
    public String getSize() {
        return size;
    }
    /***
     * 设置文件大小
     */
    public void setSize(String size) {
        this.size = size;
    }

    public String getTimeCode() {
        return timeCode;
    }
    public void setTimeCode(String timeCode) {

        this.timeCode = timeCode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getAttr() {
        return attr;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public String getPoress() {
        return poress;
    }

    public void setPoress(String poress) {
        this.poress = poress;
    }

    public String getTimeHour() {
        return timeHour;
    }

    public void setTimeHour(String timeHour) {
        this.timeHour = timeHour;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
