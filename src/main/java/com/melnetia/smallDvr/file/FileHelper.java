/*
 * Manages the app's folder tree on external storage and removes the temporary files kept in it.
 * Paths are built once from the SD card root, initFolder creates the folders and sets the .nomedia
 * markers, and the other methods work inside that tree. deleteFile and getAutoFileOrFilesSize pick
 * the same files, so the size reported is what a later deleteFile call would remove.
 */
package com.melnetia.smallDvr.file;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.melnetia.smallDvr.http.app.Debug;
import com.callerex.utillib.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileHelper {

    private static String TAG = "dvr/file/FileHelper";

    /**文件夹名称**/
    public static final String MOVIE_FOLDER_NAME = "MOVIE";
    public static final String VIDEO_FOLDER_NAME = "video";
    public static final String TRIM_FOLDER_NAME = "trim";
    public static final String RO_FOLDER_NAME = "RO";
    public static final String LOCALROOTFOLDERNAME = "SmallDvr";
    public static final String VIDEO_CASH_FILE= "CashFile";
    public static final String TEMP_FOLDER_NAME = "SmallDvrTemp";
    public static final String PHOTO_FOLDER_NAME = "photo";
    public static final String MUSIC = "xfmusic";
    /**
     * These static paths are computed once, when the class loads, from
     * StorageDevice.getSDCardPath(); they do not follow later changes to that value.
     */
    public static final String ICAR = StorageDevice.getSDCardPath()+ File.separator;

    public static final String SMALLDVR_PATH = StorageDevice.getSDCardPath()+ File.separator+ LOCALROOTFOLDERNAME + File.separator;
    public static final String TEMP_FOLDER_PATH = SMALLDVR_PATH + TEMP_FOLDER_NAME + File.separator;
    public static final String DELETE_NO_MEDIA = SMALLDVR_PATH + ".nomedia";
    public static final String NO_MEDIA = TEMP_FOLDER_PATH + ".nomedia";
    public static final String VIDEO_FOLDER_PATH = SMALLDVR_PATH + VIDEO_FOLDER_NAME;
    public static final String TRIM_VIDEO_PATH = SMALLDVR_PATH + TRIM_FOLDER_NAME;
    public static final String RO_FOLDER_PATH = SMALLDVR_PATH + RO_FOLDER_NAME;
    public static final String PHOTO_VIDEO_PATH = SMALLDVR_PATH + PHOTO_FOLDER_NAME;
    public static final String XFMUSIC = SMALLDVR_PATH + MUSIC;
    public static final String VIDEO_CASH_FILE_PATH = SMALLDVR_PATH + VIDEO_CASH_FILE;

    /***
     * 初始化目录
     */
    public static void initFolder() {
        // mkdirs creates missing parents, so each folder is created even if the root is missing.
        createFolder(SMALLDVR_PATH);
        createFolder(VIDEO_FOLDER_PATH);
        createFolder(TEMP_FOLDER_PATH);
        createFolder(TRIM_VIDEO_PATH);
        createFolder(RO_FOLDER_PATH);
        createFolder(VIDEO_CASH_FILE_PATH);
        createFolder(PHOTO_VIDEO_PATH);
        createFolder(XFMUSIC);
        // The media scanner skips folders that hold a .nomedia file. Removing it from the app root
        // keeps recordings visible to gallery apps, while the one added to the temp folder hides
        // its contents.
        File delete = new File(DELETE_NO_MEDIA);
        if(delete.exists()){
            delete.delete();
        }
        File noMedia = new File(NO_MEDIA);
        if(!noMedia.exists()){
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 判断文件是否存在
     */
    public static boolean isExistFile(String path){
        // A null or empty path returns false without touching the file system.
        if(TextUtils.isEmpty(path))
            return false;

        File file = new File(path);
        return file.exists();
    }

    /***
     * 创建文件夹
     */
    public static void createFolder(final String org) {
        File newFile = new File(org);
        if (!newFile.exists()) {
            // The result of mkdirs is ignored, so a failure to create the folder is silent.
            newFile.mkdirs();
        }
    }

    /***
     * 将获得的图片保存本地
     * @param path 保存路径，包含图片名称
     * @param bm 所要保存的图片
     */
    public static void saveBitmap(String path, Bitmap bm) {
        if(bm == null)return;
        File f = new File(path);
        // mkdir creates only the immediate parent; deeper missing folders are not created here.
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdir();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            Debug.i(TAG, "在保存图片时出错：" + e.toString());
            return;
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // PNG is lossless, so Android ignores the quality value of 100 for this format.
        bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * 复制文件，失败时删除目标文件
     */
    public static void copyFile(String sourceFile, String destFile) {
        File sFile = new File(sourceFile);
        File tFile = new File(destFile);
        // A missing source returns at once, and no destination file is created.
        if (!sFile.exists()) {
            return;
        }
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(sFile);
            outputStream = new FileOutputStream(tFile);
            int bytesRead = 0;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

        } catch (Exception e) {
            // A failed copy deletes the partly written target so that no truncated file is left
            // behind.
            if (tFile.exists()) {
                tFile.delete();
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                // A failure while closing the streams also deletes the target.
                if (tFile.exists()) {
                    tFile.delete();
                }
            }
        }
    }

    /**
     * Empties the temp folder, and deletes files in the video and RO folders whose lower-cased
     * names contain "temp" or "png". listFiles returns null for a missing folder, which would
     * throw here, so initFolder must have run first.
     */
    public static void deleteFile(){
        String video_temp_path = SMALLDVR_PATH + TEMP_FOLDER_NAME + File.separator;
        String doc_temp_path = SMALLDVR_PATH + VIDEO_FOLDER_NAME + File.separator;
        String ro_temp_path = SMALLDVR_PATH + RO_FOLDER_NAME + File.separator;

        File videoTempFile = new File(video_temp_path);
        File docTempFile = new File(doc_temp_path);
        File roTempFile = new File(ro_temp_path);

        File[] tempFiles = videoTempFile.listFiles();
        File[] tempFiles1 = docTempFile.listFiles();
        File[] tempFiles2 = roTempFile.listFiles();

        for (File file : tempFiles){
            file.delete();
        }

        for (File file : tempFiles1) {
            // This is a substring test: "Trip_TEMP.mp4" and "shot.png" both match, and so does any
            // name that merely contains those letters.
            if (file.getName().toLowerCase().contains("temp") || file.getName().toLowerCase().contains("png")) {
                file.delete();
            }
        }

        for (File file : tempFiles2) {
            if (file.getName().toLowerCase().contains("temp") || file.getName().toLowerCase().contains("png")){
                file.delete();
            }
        }

    }

    /**
     * Returns the formatted total size of exactly the files deleteFile would remove: the whole
     * temp folder, plus the matching files in the video and RO folders.
     */
    public static String getAutoFileOrFilesSize() {
        String video_temp_path = SMALLDVR_PATH + TEMP_FOLDER_NAME + File.separator;
        String doc_temp_path = SMALLDVR_PATH + VIDEO_FOLDER_NAME + File.separator;
        String ro_temp_path = SMALLDVR_PATH + RO_FOLDER_NAME + File.separator;

        File videoTempFile = new File(video_temp_path);
        File docTempFile = new File(doc_temp_path);
        File roTempFile = new File(ro_temp_path);

        File[] tempFiles1 = docTempFile.listFiles();
        File[] tempFiles2 = roTempFile.listFiles();
        long videoSize = 0;
        long docSize2 = 0;
        long roSize = 0;

        // If any step throws, the partial sums gathered so far are still added up and returned.
        try {
            //文件夹下的文件大小
            if (videoTempFile.isDirectory()) {
                videoSize = FileUtils.getFileSizes(videoTempFile);

            } else {
                videoSize = FileUtils.getFileSize(videoTempFile);

            }

            //获取video文件夹下临时文件及png文件大小
            for (File file : tempFiles1) {
                if (file.getName().toLowerCase().contains("temp") || file.getName().toLowerCase().contains("png")) {
                    docSize2 += FileUtils.getFileSize(file);
                }
            }

            //获取RO文件夹下临时文件及png文件大小
            for (File file : tempFiles2) {
                if (file.getName().toLowerCase().contains("temp") || file.getName().toLowerCase().contains("png")){
                    roSize += FileUtils.getFileSize(file);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return FormetFileSize(videoSize+docSize2+roSize);
    }

    /**
     * 转换文件大小单位(b,kb,mb,g)
     */
    private static String FormetFileSize(long fileSize) {
        // The "#.00" pattern always shows two decimals, so 500 bytes becomes "500.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Each threshold is a power of 1024; exactly 0 is handled separately as "0B".
        if (fileSize == 0) {
            fileSizeString ="0B";
        } else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            // Example: 1536 is below 1048576, so it becomes 1536/1024=1.5, shown as "1.50KB".
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }

        return fileSizeString;
    }


}
