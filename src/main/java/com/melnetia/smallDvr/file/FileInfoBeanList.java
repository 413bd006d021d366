/*
 * Holds file beans in several lists. Beans are usually gathered first in the mixed list through
 * addOneFileShowBean and can be sorted by name. SeparationMixedFileList then routes each one into
 * the Dvr photo, video or locked-video list by its name and path. A separate set of lists is
 * filled directly through addVideoFile and addPictureFile and emptied by clearFileList.
 */
package com.melnetia.smallDvr.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileInfoBeanList {

    /**
     * The first four lists are the ones emptied by clearFileList.
     */
    public List<FileInfoBean> mVideoFileList;
    public List<FileInfoBean> mRoVideoFileList;
    public List<FileInfoBean> mPhotoFileList;
    public List<FileInfoBean> mTrimFileList;
    public List<FileInfoBean> mMixedFileList;//mixed file include video file and picture file


    /**
     * The Dvr lists are filled only by addFileInfo, and no method in this class clears them.
     */
    public List<FileInfoBean> mDvrVideoFileList;
    public List<FileInfoBean> mDvrRoVideoFileList;
    public List<FileInfoBean> mDvrPhotoFileList;


    public FileInfoBeanList(){
        mVideoFileList = new ArrayList<FileInfoBean>();
        mRoVideoFileList = new ArrayList<FileInfoBean>();
        mPhotoFileList = new ArrayList<FileInfoBean>();
        mTrimFileList = new ArrayList<FileInfoBean>();
        mMixedFileList = new ArrayList<FileInfoBean>();

        mDvrVideoFileList = new ArrayList<FileInfoBean>();
        mDvrRoVideoFileList = new ArrayList<FileInfoBean>();
        mDvrPhotoFileList = new ArrayList<FileInfoBean>();
    }

    public void addFileInfo(FileInfoBean fibean){
        // A bean whose name is not a picture is a video. It goes to the locked list, with its lock
        // flag set, when its path has an ro directory.
        if(!isPicFile(fibean.getName())){
            if(isFileLock(fibean.getfPath())) {
                fibean.setFileLock(true);
                mDvrRoVideoFileList.add(fibean);
            }else{
                mDvrVideoFileList.add(fibean);
            }

        }else{
            mDvrPhotoFileList.add(fibean);
        }
    }

    public void addOneFileShowBean(FileInfoBean fibean){
        mMixedFileList.add(fibean);
    }

    public boolean isMixedFileListEmpty(){
        if(mMixedFileList == null || mMixedFileList.size() <= 0) {
            return true;
        }else{
            return false;
        }
    }

    public boolean isFileListEmpty(){
        // Only the video and photo lists are considered; the return is false as soon as either one
        // holds a bean.
        if(mVideoFileList == null && mPhotoFileList == null) {
            return true;
        }
        if(mVideoFileList.size() > 0 || mPhotoFileList.size() > 0) {
            return false;
        }else{
           return true;
        }
    }

    public void sortMixedFileList(){
        //this method use for sort the arrayList<> in ascending order
        if(mMixedFileList != null && mMixedFileList.size() > 0){
            // Sorts ascending by name, the reverse of AppDataFile.sortFileBeanData.
            Collections.sort(mMixedFileList, new Comparator<FileInfoBean>() {
                @Override
                public int compare(FileInfoBean o1, FileInfoBean o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
        }
    }

    public void clearMixedFileList(){
        if(mMixedFileList!= null){
            mMixedFileList.clear();
        }
    }

    public void clrAllFileData(){
        clearFileList();
        clearMixedFileList();
    }

    public void clearFileList(){
        if(mVideoFileList != null){
            mVideoFileList.clear();
        }

        if(mRoVideoFileList != null){
            mRoVideoFileList.clear();
        }

        if(mPhotoFileList != null){
            mPhotoFileList.clear();
        }

        if(mTrimFileList != null){
            mTrimFileList.clear();
        }
    }

    public void addVideoFile(FileInfoBean fibean){
        mVideoFileList.add(fibean);
    }

    public void addPictureFile(FileInfoBean fibean){
        mPhotoFileList.add(fibean);
    }

    private boolean isPicFile(String fileName){
        // This is a substring test on the whole name, so "clip_png.mp4" also counts as a picture.
        if(fileName.toLowerCase().contains("jpg") || fileName.toLowerCase().contains("png")){
            return true;
        }else{
            return false;
        }
    }

    private boolean isFileLock(String filePath){
        // The path is split on both slash and backslash. The last segment, the file name, is
        // skipped, so for "x/RO/clip.mp4" the segment "ro" at index 1 gives true, while a file
        // named "ro" does not count.
        String[] segments = filePath.toLowerCase().split("[/\\\\]");
        for(int i = 0; i < segments.length - 1; i ++){//只把路径中名为ro的目录当为锁文件目录
            if(segments[i].equals("ro")){
                return true;
            }
        }
        return false;
    }

    public int getMixedFileListSize(){
        if(mMixedFileList == null){
            return 0;
        }else {
            return mMixedFileList.size();
        }
    }

    /**
     * Appends without clearing the Dvr lists first, so calling this twice adds every bean twice.
     */
    public void SeparationMixedFileList(){
        int listSize = mMixedFileList.size();
        for(int i = 0; i < listSize; i ++){
            addFileInfo(mMixedFileList.get(i));
        }
    }

    public FileInfoBean getMixedFileInfo(int position){
        FileInfoBean fileInfoBean = null;
        // Returns null for a negative or too-large position instead of throwing.
        if(position < 0 || mMixedFileList == null || position >= mMixedFileList.size()){
            return fileInfoBean;
        }
        fileInfoBean = mMixedFileList.get(position);
        return fileInfoBean;
    }
}
