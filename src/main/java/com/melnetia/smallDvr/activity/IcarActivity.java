/*
 * Uploads a file, whose path arrives in the "file" intent extra, to the device address stored
 * under "socket_ip" and shows byte progress while it goes. initView starts a background thread
 * that runs upload. MyMultipartEntity wraps the output stream in MyOutput, so each written chunk
 * adds to a shared counter that is posted to the progress bar on the UI thread. On HTTP 200 it
 * deletes the local file, resets the stored "gjgx", "firmware" and "gjname" values and shows a
 * dialog; any other result shows a toast and closes the screen.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.utils.Otadelete;
import com.melnetia.smallDvr.utils.PhoneUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class IcarActivity extends BaseActivity {
    private ProgressBar pb_icar;
    private TextView tv_icar;
    private LinearLayout ll_icar;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icar);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
titleViews.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        pb_icar=(ProgressBar)findViewById(R.id.pb_icar);
        tv_icar=(TextView)findViewById(R.id.tv_icar);
        ll_icar = (LinearLayout) findViewById(R.id.ll_icar);
        // The "file" extra must be present: new File throws NullPointerException on a null path.
        String file= getIntent().getStringExtra("file");
        File icar = new File(file);
        // The upload runs on its own thread because Android does not allow network calls on the
        // main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                upload(icar);
            }
        }).start();
    }
    private void upload(final File icar){
        // The maximum is the file length in bytes; transferred also counts the multipart headers
        // and boundaries, so it ends slightly above this, and ProgressBar clamps the value to its
        // maximum.
        pb_icar.setMax((int) icar.length());
        String ip = SpUtils.getString(this, "socket_ip");
        // Posts to the root path of that address over plain HTTP.
        String hp = "http://" + ip + "/";
        HttpClient httpclient = new DefaultHttpClient();
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        final HttpPost httppost = new HttpPost(hp);
        // Connection timeout of 2000 ms.
        httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2000);
        HttpResponse response=null;

        MyMultipartEntity multiPartEntity = new MyMultipartEntity();
        // The file is sent in the form field "userfile".
        multiPartEntity.addPart("userfile", new FileBody(icar));
        httppost.setEntity(multiPartEntity);
        try {
            // An IOException leaves response null: the upload failed.
            response = httpclient.execute(httppost);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only status 200 counts as success.
        if(response!=null && response.getStatusLine().getStatusCode()==200){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_icar.setVisibility(View.GONE);
                    ll_icar.setVisibility(View.GONE);

                    if (icar.exists()) {
                        Otadelete.deleteSDFile(icar);
                    }

                    // After a successful upload, the three stored values are reset to false and
                    // empty strings.
                    SpUtils.put(IcarActivity.this, "gjgx", false);
                    SpUtils.put(IcarActivity.this, "firmware", "");
                    SpUtils.put(IcarActivity.this, "gjname", "");

                    PhoneUtils.showDia(IcarActivity.this,IcarActivity.this,"2");

                }
            });
        } else {
            // The file stays, for the next offer.
            runOnUiThread(() -> {
                ToastUtil.getInstance(IcarActivity.this).showToast("升级失败，请稍后再试");
                finish();
            });
        }

        // Runs after both branches, so the client's connections are released whatever the outcome.
        httpclient.getConnectionManager().shutdown();
    }
    private class MyMultipartEntity extends MultipartEntity {

        /**
         * Running byte count; it is written on the upload thread and read by the runnables posted
         * to the UI thread.
         */
        public int transferred;

        public MyMultipartEntity() {
            super();
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // Wrapping the stream here makes counting happen while the body is actually written.
            super.writeTo(new MyOutput(out));
        }

        // Counts written bytes and reports them to the progress bar
        class MyOutput extends FilterOutputStream {

            MyOutput(OutputStream out) throws FileNotFoundException {
                super(out);
            }

            @Override
            public void write(byte[] buffer, int offset, int length)
                    throws IOException {
                // Passes the whole chunk straight to the wrapped stream instead of
                // FilterOutputStream's default byte-by-byte loop, then counts its length.
                out.write(buffer, offset, length);
                transferred += length;
                // One UI post per chunk, each showing whatever the counter holds when it runs.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        pb_icar.setProgress(transferred);
                    }
                });
            }

        }
    }
    @Override
    protected void initViewListener() {

    }
}
