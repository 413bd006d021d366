/*
 * Displays the user agreement or the privacy policy in a system WebView, picked by the "from"
 * extra: "1" gives the agreement, and any other value or missing extras give the privacy policy.
 * initTitle stores `from` and sets the matching title; initWebView, called from initView, reads
 * that field to choose the page, so initTitle has to run first. The page client shows one loading
 * dialog when a page starts and dismisses it when the page finishes or fails, and onDestroy takes
 * the WebView apart.
 */
package com.melnetia.smallDvr.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.utils.DialogLoading;

public class AgreementActivity extends BaseActivity {

    private static final String TAG = "AgreementActivity";

    private WebView webView;
    private DialogLoading dialogLoading;
    private String from;
    private String title;
    private String webUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }

    @Override
    protected void initTitle(TitleViews views) {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
        }
        // The literal comes first, so a null `from` (no extras) falls to the privacy title instead
        // of throwing.
        if ("1".equals(from)) {
            title = getResources().getString(R.string.agreement_title);
        } else {
            title = getResources().getString(R.string.privacy_title);
        }
        views.mBaseTitle.setText(title);
        views.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        views.mBaseTitleLeftContainer.setOnClickListener(v -> isFinishing());
        views.mBaseTitleLeftContainer.setOnClickListener(view -> finish());
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.webView);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport together with overview mode scales the page to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);// 设置支持缩放
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");
        if ("1".equals(from)) {
            webUrl = "https://www.vendor.example/mobile/useragreement.html";
        } else {
            webUrl = "https://www.vendor.example/mobile/privacypolicy.html";
        }
        webView.loadUrl(webUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links are loaded in this same view and reported as handled; any
                // other scheme returns false, leaving the WebView to proceed with it itself.
                if (url.matches("^(http|https)://.*")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Debug.d(TAG, "onPageStarted() ==> url: " + url);
                // A redirect fires onPageStarted again, but showDialogLoading creates nothing
                // while a dialog is up, so dialogs never stack.
                showDialogLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Debug.d(TAG, "onPageFinished() ==> url: " + url);
                dismissDialogLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Debug.e(TAG, "onReceivedError() ==> error: " + error);
                // Dismissing here keeps the dialog from staying up after a failed load; if
                // onPageFinished already closed it, dismissDialogLoading does nothing.
                dismissDialogLoading();
            }
        });
    }

    private void showDialogLoading() {
        // At most one dialog exists at a time; the field doubles as the "showing" flag.
        if (dialogLoading != null) return;
        dialogLoading = new DialogLoading(this, "加载中...", false);
        dialogLoading.show();
    }

    private void dismissDialogLoading() {
        if (dialogLoading != null) {
            // Clearing the field lets the next onPageStarted create a fresh dialog.
            dialogLoading.dismiss();
            dialogLoading = null;
        }
    }


    @Override
    protected void initViewListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // The WebView is blanked, its history cleared and it is removed from its parent before
            // destroy(), since destroy() expects a view already detached; the field is then nulled
            // so nothing touches the destroyed view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
