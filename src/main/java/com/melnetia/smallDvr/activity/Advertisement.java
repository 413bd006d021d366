/*
 * Shows a web page whose address arrives in the "href" intent extra, inside a Tencent X5 WebView
 * with the base title bar hidden. Every onResume rebuilds the URL, adding the user id when login
 * info exists, loads it through Webviewutil and installs a client that sends login-binding links
 * to the in-app login screen. The back key steps through the page history before it leaves the
 * activity.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.Webviewutil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class Advertisement extends BaseActivity {

    private WebView adver_wb;
    private String href;

    @Override
    protected void initTitle(TitleViews views) {
        views.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adver);

    }

    @Override
    protected void initView() {
        // Read once when the view is built; each onResume reuses this value.
        href = getIntent().getStringExtra("href");

        adver_wb = findViewById(R.id.adver_wb);

    }

    @Override
    protected void initViewListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        String url = href;
        if (LoginUtils.hasLoginInfo()) {
            String userId = BaseApplication.getInstance().getLoginInfo().getUserId();
            // Example: href "page.html" with user id 42 becomes "page.html?userid=42".
            url = href + "?userid=" + userId;
        }
        new Webviewutil(this, adver_wb, url).getWebData();
        adver_wb.setWebViewClient(webClient);
    }

    // 网页请求登录绑定时转到应用内登录
    WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading a URL that contains sdp/login/binding
            // and opens the native login instead; other URLs get the default handling.
            if (url != null && url.contains("sdp/login/binding")) {
                LoginUtils.jumpToLogin(Advertisement.this);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    };


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first pops the web history; only when none is left does the key close the
            // activity.
            if (adver_wb.canGoBack()) {
                adver_wb.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


}
