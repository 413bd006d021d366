/*
 * Uploads one local file per call to Qiniu storage and forwards the SDK's completion and progress
 * events to an UploadFileHandlerInterface. uploadFile builds a new configuration and UploadManager
 * each time, and it names the stored object with getRandomFileName. The only state shared between
 * uploads is the static isCancelled flag, which the SDK polls during each upload.
 */
package com.melnetia.smallDvr.qiniu;

import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

//------------------ 上传文件 ----------------
public class QiniuUploadUtil {

    private static QiniuUploadUtil instance;

    public static QiniuUploadUtil getInstance() {
        if (instance == null) {
            instance = new QiniuUploadUtil();
        }
        return instance;
    }

    public static final String PHOTO = "photo";     //图片
    public static final String VIDEO = "video";     //视频

    /**
     * Static, so setting it true affects every upload started through this class, and it keeps
     * that value until a caller changes it. It is volatile because callers write it on one thread
     * while the SDK reads it on another.
     */
    public static volatile boolean isCancelled = false;     //是否取消上传

    /**
     * 上传一个文件的方法
     *
     * @param filePath 待上传文件的路径
     * @param token    上传凭证
     * @param type     文件的类型
     */
    public void uploadFile(String filePath, String token, String type, final UploadFileHandlerInterface loadHandle) {
        // With smalldvr.server set (app-server stand-in), uploads go there instead of Qiniu's zone2 hosts.
        String server = System.getProperty(ClientBuilder.SERVER_PROPERTY);
        //创建上传对象
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  //启用分片上传阀值
                .connectTimeout(10) //链接超时，单位秒
                .responseTimeout(60) //服务器响应超时，单位秒
                .zone(server == null ? Zone.zone2 : new FixedZone(new ServiceAddress(server), new ServiceAddress(server)))
                // the SDK drops the port from its mkfile URL (Qiniu's hosts use the default one)
                .urlConverter(server == null ? null : url -> url.replaceFirst("^https?://[^/]*", server))
                .build();
        // Above the 512 KiB threshold the file goes up in 256 KiB chunks, so a 1 MiB file takes 4
        // chunks. With a server set, the converter replaces the scheme and host:port at the start
        // of every request URL with that value and keeps the path.
        UploadManager uploadManager = new UploadManager(config);
        // type is passed as the options' mime-type argument, with no custom params and CRC
        // checking off.
        uploadManager.put(filePath, getRandomFileName(filePath), token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        log("complete key:" + key);
                        log("complete info:" + info.isOK());
                        log("complete info:" + info.toString());
                        if (loadHandle != null) {
                            loadHandle.onUploadComplete(info.isOK(), key, info.error);
                        }
                    }
                }, new UploadOptions(null, type, false, new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        log("progress key:" + key + " percent:" + percent);
                        if (loadHandle != null) {
                            loadHandle.onProgressHandle(key, percent);
                        }
                    }
                }, new UpCancellationSignal() {       // 上传过程中的取消标志
                    @Override
                    public boolean isCancelled() {
                        Debug.d("QINIU", "isCancelled = " + isCancelled);
                        return isCancelled;
                    }
                }));
    }

    /**
     * Strips one trailing .cache suffix, keeps only the file name and prefixes the local time as
     * yyyyMMddHHmmss plus an underscore; '/rec/v.mp4.cache' becomes '<14 digits>_v.mp4'. Two calls
     * for the same name within the same second give the same key.
     */
    private String getRandomFileName(String filePath) {
        if (filePath.endsWith(".cache")) {
            filePath = filePath.substring(0, filePath.lastIndexOf('.'));
        }
        File targetFile = new File(filePath);
        String fileName = targetFile.getName();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date()) + "_" + fileName;
    }

    void log(String info) {
        Debug.d("QiniuUploadUtil", info);
    }

}
