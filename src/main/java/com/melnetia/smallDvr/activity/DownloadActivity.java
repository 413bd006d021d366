/*
 * Downloads an APK from the "url" extra into a file named after the URL's last path segment, then
 * launches the system package installer on it. onCreate picks external storage when it is mounted
 * and the app's internal files directory otherwise. downloadApp streams the response on a
 * background thread while driving the progress bar. On success the "appgx" preference is set to
 * false and the activity finishes after starting the installer; on any exception a toast is shown
 * and the activity finishes.
 */
package com.melnetia.smallDvr.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.callerex.utillib.utils.FileUtils;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.melnetia.smallDvr.utils.SetUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadActivity extends Activity {
    private ProgressBar pb;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        pb = (ProgressBar) findViewById(R.id.pb_progressbar);

        String url = getIntent().getStringExtra("url");
        Debug.d("onCreate","url=="+url);
        File destFile = null;
        // External storage is used only when it is mounted; otherwise the file goes to
        // getFilesDir().
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            destFile = new File(Environment.getExternalStorageDirectory(), getFileName(url));
        }else{
            destFile = new File(getFilesDir(),getFileName(url));
        }
        downloadApp(url,destFile);


    }


    /**
     * Returns at once with a toast when SetUtils reports no network, leaving the activity open.
     * The path goes through ClientBuilder.rewrite before the connection is opened.
     */
    private void downloadApp(final String path, final File destFile) {
        if (!SetUtils.checkNetwork(this)) {
            ToastUtil.getInstance(DownloadActivity.this).showToast("请检查网络状态");
            return;
        }
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection conn = null;
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                try {
                    URL url = new URL(ClientBuilder.rewrite(path));
                    conn = (HttpURLConnection) url.openConnection();
                    // getContentLength returns the Content-Length header, or -1 when the server
                    // omits it; it becomes the progress bar's maximum so that setProgress can take
                    // raw byte counts.
                    int contentLength = conn.getContentLength();
                    pb.setMax(contentLength);

                    Debug.d("contentLength","destFile:"+destFile);
                    fos = new FileOutputStream(destFile);

                    bis = new BufferedInputStream(conn.getInputStream());
                    // Copies in 1024-byte chunks; total is the running byte count.
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    int total = 0;
                    while((len = bis.read(buffer))!=-1){
                        fos.write(buffer,0,len);
                        total+=len;


                        pb.setProgress(total);
                        // The percentage is computed in hundreds of bytes and used only in the
                        // log: a total of 51200 out of 102400 gives 512 / 1024 * 100 = 50.
                        final int contentLengtha = contentLength/100;
                        final int data = (int) ((float) (total/100) / contentLengtha * 100);
                        Debug.d("contentLength","total:"+total/100+"contentLength: "+contentLengtha+"data: "+data);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                    // Streams are flushed and closed before installing, so the installer opens a
                    // fully written file.
                    fos.flush();
                    FileUtils.closeQuietly(bis);
                    FileUtils.closeQuietly(fos);

                    // Clears the "appgx" flag in SpUtils once the file is fully written.
                    SpUtils.put(DownloadActivity.this, "appgx", false);

                    //安装软件
                    installApk(destFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getInstance(DownloadActivity.this).showToast("请检查网络状态");
                            finish();
                        }
                    });

                } finally {
                    FileUtils.closeQuietly(bis);
                    FileUtils.closeQuietly(fos);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Opens the file with ACTION_VIEW and the APK MIME type so the package installer handles it,
     * then closes this screen.
     */
    private void installApk(File destFile) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setDataAndType(Uri.fromFile(destFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
        finish();

    }


    /**
     * Returns the text after the last '/', so "a/b/app.apk" gives "app.apk"; with no '/',
     * lastIndexOf is -1 and the whole string is returned.
     */
    public static String getFileName(String pathandname) {
        //从路径中获取
        int start = pathandname.lastIndexOf("/");
        String fileName = pathandname.substring(start + 1);

        return fileName;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
