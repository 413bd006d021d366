/*
 * Shows one message passed in as a parcelable MsgBean: its title and formatted push time in text
 * views and its content in an HTML web view. initView reads the message and views, and
 * initViewListener then loads the content and attaches a progress client. The progress bar tracks
 * the page load and is hidden when progress reaches 100.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.MsgBean;
import com.melnetia.smallDvr.utils.CommonTitleBar;
import com.melnetia.smallDvr.utils.HtmlWebView;
import com.melnetia.smallDvr.utils.TimeHelper;

public class MessageDetail extends BaseActivity {
    private ProgressBar mProgressBar;
    private HtmlWebView detail_webview;
    private MsgBean msgBean;
    /**
     * Gates every progress-bar update; in this class it is set only at its declaration.
     */
    private boolean showProgress = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
    }

    @Override
    protected void initTitle(TitleViews views) {
        views.titleContainer.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        CommonTitleBar.addLeftTitle(MessageDetail.this,"系统消息");
        initData();
    }

    @Override
    protected void initViewListener() {
        // Depends on initView having run first, since detail_webview and msgBean are assigned
        // there.
        detail_webview.loadData(msgBean.content);
        detail_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                MessageDetail.this.onProgressChanged(webView, newProgress);
            }
        });
    }

    public void initData(){
        // Expects the "msgBean" parcelable put in place by startActivity; the title, time and
        // content are all read from it.
        msgBean = getIntent().getParcelableExtra("msgBean");
        detail_webview = (HtmlWebView) findViewById(R.id.detail_webview);
        mProgressBar= (ProgressBar) findViewById(R.id.loadprogressbar);

        TextView msg_title = (TextView) findViewById(R.id.msg_title);
        TextView msg_time = (TextView) findViewById(R.id.msg_time);

        msg_title.setText(msgBean.title);
        msg_time.setText(TimeHelper.times(msgBean.pushtime));
    }

    /**
     * Wraps the message in a Bundle under "msgBean", the key initData reads back.
     */
    public static void startActivity(Context context, MsgBean msgBean){
        Intent intent = new Intent();
        intent.setClass(context,MessageDetail.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("msgBean",msgBean);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Makes the bar visible again if a finished load had hidden it, then sets the new value.
     */
    private void updateloadProgress(int newProgress) {
        if (mProgressBar != null) {
            if (showProgress) {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
        }
    }

    private void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is first set to full and then hidden; any lower value only updates the
        // bar.
        if (newProgress == 100) {
            updateloadProgress(newProgress);
            // 网页加载完成
            if (mProgressBar != null) {
                if (showProgress)
                    mProgressBar.setVisibility(View.GONE);
            }
        } else {
            updateloadProgress(newProgress);
        }
    }

}
