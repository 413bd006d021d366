/*
 * Gets a firmware image onto the phone's external storage and pushes it to the recorder over HTTP.
 * onCreate picks the file name from whether the saved Wi-Fi name contains "xiaofangq". If a
 * non-empty file of that name already exists, it is uploaded at once on a new thread; otherwise
 * downloadApp fetches it from the intent URL into a ".part" file, renames it and uploads it on the
 * same worker thread. upload posts the file as multipart to the address saved as "socket_ip", and
 * MyMultipartEntity moves the progress bar as body bytes are written. Unless opened from settings,
 * a Timer sends a heartbeat order every 8 seconds until onDestroy cancels it.
 */
package com.melnetia.smallDvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.OtaTypeInfo;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.order.mstar.MstarUpVersion;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.Otadelete;
import com.melnetia.smallDvr.utils.PhoneUtils;
import com.melnetia.smallDvr.utils.SetUtils;
import com.callerex.utillib.utils.ToastUtil;
import com.lzy.okserver.upload.UploadTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.greenrobot.eventbus.EventBus;

public class OtaDownloadActivity extends BaseActivity {

    private ProgressBar pb;
    private TextView tv;
    private LinearLayout ll;
    private String  url;
    /**
     * Local firmware file; its name depends on isXiaoFangQc, and it is both the download target
     * and the upload source.
     */
    private File destFile = null;
    private UploadTask uploadTask;
    /**
     * True when the saved "wifi_name", lower-cased, contains "xiaofangq"; it selects both the file
     * name and the upload path.
     */
    private boolean isXiaoFangQc;
    /**
     * Heartbeat timer; it is only created when the screen was not opened from settings, so it may
     * stay null.
     */
    private Timer timer;
    private String type;
    private String otaversion;

    @Override
    protected void initTitle(TitleViews views) {
        views.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        pb = (ProgressBar)findViewById(R.id.pb_progressbar);
        tv = (TextView)findViewById(R.id.tv);
        ll = (LinearLayout)findViewById(R.id.ll);

        Intent intent = getIntent();
        //获取A传递过来的数据
        url = intent.getStringExtra("otaurl2");
        type = intent.getStringExtra("type");
        otaversion = intent.getStringExtra("otaversion");
        boolean isSettingActivity = intent.getBooleanExtra("isSettingActivity", false);

        // The heartbeat first fires after 500 ms and then every 8000 ms; each tick hops to the UI
        // thread before sending the order.
        if(!isSettingActivity){
            if(timer==null){
                timer = new Timer();
            }
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppData.getInstanse().getMstarSameOrder(OtaDownloadActivity.this).orderSeed("Setting","heartbeat");
                        }
                    });

                }
            },500,8000);
        }

        isXiaoFangQc = SpUtils.getString(OtaDownloadActivity.this, "wifi_name").toLowerCase().contains("xiaofangq");


        Debug.d("onCreate","url=="+url);
        // Both storage states lead to the same choice, SD_CarDV.bin for the xiaofangq recorder and
        // FW96655A.bin otherwise, always under the external storage root.
        String mSDState = Environment.getExternalStorageState();
        if(mSDState.equals(Environment.MEDIA_MOUNTED))
        {
            if (!isXiaoFangQc){
                destFile = new File(Environment.getExternalStorageDirectory(), "FW96655A.bin");
            }else {
                destFile = new File(Environment.getExternalStorageDirectory(), "SD_CarDV.bin");
            }
        }
        else {
            if (isXiaoFangQc){
                destFile = new File(Environment.getExternalStorageDirectory(), "SD_CarDV.bin");
            }else {
                destFile = new File(Environment.getExternalStorageDirectory(), "FW96655A.bin");
            }

        }
        // A non-empty file is taken as complete because downloadApp only gives it this name after
        // the last byte is written. The bar's maximum is the file length because upload progress
        // counts bytes written.
        if(destFile.exists() && destFile.length()>0){
            tv.setText("固件正在传输，请稍后...");
            pb.setMax((int) destFile.length());

            try {
                // The live RTSP video is stopped before the transfer starts.
                if(RecorderFrag.mRtspVideo!=null){
                    RecorderFrag.mRtspVideo.stop();
                }
                /*上传需在子线程执行*/
                new Thread() {
                    @Override
                    public void run() {
                        super.run();

                        upload(destFile,type,otaversion);
                    }
                }.start();

            }catch (Exception e){
                runOnUiThread(() ->{
                        ToastUtil.getInstance(this).showToast("升级失败，请稍后再试");
                        finish();
                });
                e.printStackTrace();
            }

        }else{
            // downloadApp only starts a worker thread and returns, so the video is stopped while
            // the download is already running.
            downloadApp(destFile,otaversion);
            //关闭视频
            if(RecorderFrag.mRtspVideo!=null){
                RecorderFrag.mRtspVideo.stop();
            }

        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initViewListener() {

    }

    /**
     * Returns after finishing the screen when there is no network. Otherwise a worker thread
     * downloads in 1 KB chunks, renames the part file on success and then calls upload on that
     * same thread. Any exception deletes both files and ends the screen with a failure toast.
     */
    private void downloadApp(File destFile, String version) {

        //判断网络状态
        if(!SetUtils.checkNetwork(this)){
            ToastUtil.getInstance(this).showToast("请检查网络状态");
            finish();
            return;
        }
        //1.创建线程
        new Thread(){
            public void run() {
                // Written under another name until complete, so an interrupted download never
                // stands as the firmware that onCreate uploads without downloading.
                File partFile = new File(destFile.getPath() + ".part");
                try {

                    //2.获取文件路径 创建URL
                    URL urlCon = new URL(url);
                    //3.获取连接对象
                    HttpURLConnection conn = (HttpURLConnection) urlCon.openConnection();
                    int contentLength=conn.getContentLength();
                    pb.setMax(contentLength);
                    Debug.d("contentLength","destFile:"+destFile);
                    //输出流  文件
                    FileOutputStream fos = new FileOutputStream(partFile);
                    BufferedInputStream bis = null;
                    try {
                    //读写操作
                    bis = new BufferedInputStream(conn.getInputStream());
                    byte [] buff = new byte[1024];
                    int len = -1;
                    int total=0;
                    while ((len = bis.read(buff))!=-1){
                        //写入到文件
                        fos.write(buff, 0, len);
                        total = total + len;
                        pb.setProgress(total);

                        // This percentage is only logged, and both values are divided by 100
                        // first. Example: 512000 of 1024000 bytes gives 5120/10240 = 0.5, logged
                        // as 50.
                        int  totals= total/100;
                        int contentLengths=contentLength/100;
                        int data1=(int)(((float)totals/contentLengths)*100);
                        Debug.d("contentLength","total:"+totals+"contentLength: "+contentLengths+"data: "+data1);
                    }
                    fos.flush();
                    } finally {
                        fos.close();
                        if (bis != null) {
                            bis.close();
                        }
                        conn.disconnect();
                    }
                    // The final name appears only after a full write, which is the name that
                    // onCreate later checks.
                    partFile.renameTo(destFile);
                    Debug.d("下载的数据","destFile==="+destFile);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText("固件正在传输，请稍后...");
                        }
                    });
                    // Upload runs on this download thread, so it never blocks the UI thread.
                    upload(destFile,type,version);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both files are removed so that the next launch downloads again instead of
                    // uploading a partial image.
                    partFile.delete();
                    destFile.delete();
                    runOnUiThread(() -> {
                            ToastUtil.getInstance(OtaDownloadActivity.this).showToast("升级失败，请稍后再试");
                            finish();
                    });
                }

            };
        }.start();

    }

    /**
     * Blocking call that must run off the UI thread. The xiaofangq recorder takes the file at
     * /cgi-bin/FWupload.cgi and others at the root path. Connect and socket timeouts are 20 s. An
     * IOException leaves the response null, which is handled the same way as any status other than
     * 200.
     */
    private void upload(File destFile, String type,String version) {


        String uploadUrl = "";
        if(isXiaoFangQc){
            uploadUrl = "http://"+SpUtils.getString(this,"socket_ip")+"/cgi-bin/FWupload.cgi";
        }else {
            uploadUrl = "http://"+SpUtils.getString(this,"socket_ip")+"/";
        }

        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(
                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpPost httppost = new HttpPost(uploadUrl);
        httpclient.getParams().setParameter("http.connection.timeout",20000);
        httpclient.getParams().setParameter("http.socket.timeout",20000);

        MyMultipartEntity entity = new MyMultipartEntity();

        FileBody bin = new FileBody(destFile);
        // The multipart field name is "file".
        entity.addPart("file", bin);
        httppost.setEntity(entity);

        HttpResponse r_response = null;
        try {
            r_response = httpclient.execute(httppost);
        } catch (IOException e) {
            e.printStackTrace();
        }

        StatusLine status = r_response == null ? null : r_response.getStatusLine();
        if (status != null && status.getStatusCode() == 200) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv.setVisibility(View.GONE);
                    ll.setVisibility(View.GONE);

                    // The saved "gjname" decides how the recorder is told to upgrade. XFGJ and
                    // XFBGJ get DVR command 3013 and a dialog with "", XFQGJ gets the Mstar
                    // upgrade order and "1", and any other value gets only the dialog with "2".
                    if ("XFGJ".equals(SpUtils.getString(OtaDownloadActivity.this, "gjname")) || "XFBGJ".equals(SpUtils.getString(OtaDownloadActivity.this, "gjname"))) {

                       AppData.getInstanse().getGPDvrGeneralAlertDialog(OtaDownloadActivity.this).sendDvrCmd(3013);

                       PhoneUtils.showDia(OtaDownloadActivity.this,OtaDownloadActivity.this,"");
                    }else if ("XFQGJ".equals(SpUtils.getString(OtaDownloadActivity.this, "gjname"))){
                        new MstarUpVersion(OtaDownloadActivity.this).orderSeed();

                        PhoneUtils.showDia(OtaDownloadActivity.this,OtaDownloadActivity.this,"1");
                    }else {
                        PhoneUtils.showDia(OtaDownloadActivity.this,OtaDownloadActivity.this,"2");
                    }


                   // A type of "1" from the intent posts an OtaTypeInfo event for other
                   // subscribers.
                   if(type.equals("1")){
                       EventBus.getDefault().post(new OtaTypeInfo());
                       Debug.e("ota","EventBus广播");
                   }
                   // Clears the "gjgx" flag, records the new version as "firmware", and deletes
                   // the local image so that a later update downloads fresh.
                   SpUtils.put(OtaDownloadActivity.this,"gjgx",false);
                   SpUtils.put(OtaDownloadActivity.this,"firmware",version);

                   Otadelete.deleteSDFile(destFile);
                }
            });
        } else {
            runOnUiThread(() -> {
                    ToastUtil.getInstance(OtaDownloadActivity.this).showToast("升级失败，请稍后再试");
                    finish();
            });
        }



        // Shutdown runs after either outcome has been posted to the UI thread.
        httpclient.getConnectionManager().shutdown();
    }





    //自定义类MyMultipartEntity
    private class MyMultipartEntity extends MultipartEntity {
        int transferred;

        @Override
        public void writeTo(OutputStream outStream) throws IOException {
            super.writeTo(new MyOutput(outStream));
        }

        class MyOutput extends FilterOutputStream {

            MyOutput(OutputStream out) throws FileNotFoundException {
                super(out);
            }

            @Override
            public void write(byte[] buffer, int offset, int length)
                    throws IOException {
                out.write(buffer, offset, length);

                try {
                    // Each forwarded chunk is followed by a 20 ms pause, which slows the transfer.
                    // If the pause is interrupted, that chunk's count and progress update are
                    // skipped.
                    Thread.sleep(20);
                    transferred += length;
                    Debug.d("write",(transferred/1024)+"KB"+",   "+(transferred/1024/1024)+"MB");
                    pb.setProgress(transferred);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Back does nothing here; the screen ends only through the code paths that call finish.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the heartbeat once the screen is gone.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
