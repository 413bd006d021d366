/*
 * Opens a web page in a custom WebView with the user's id, login token and an app name appended to
 * its URL. Navigation to a share page is intercepted: the JSON in its "share" query value is
 * decoded and shown in a share popup instead of being loaded. The back key steps back through the
 * WebView's history before it leaves the screen.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.share.ZhiBoSharePopWindows;
import com.melnetia.smallDvr.utils.MyWebView;
import com.melnetia.smallDvr.utils.Webviewutil;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MessWebActivity extends BaseActivity {
    private MyWebView messweb;
    /**
     * URL read from the "href" extra, then extended with userid, logintoken and appname=XF.
     */
    private String href;
    private LinearLayout mes_ll;
    private String title;
    private String desc;
    private String pic;
    private String url1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messweb_activity);
    }

    @Override
    protected void initTitle(TitleViews views) {
        views.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        String userid = BaseApplication.getInstance().getLoginInfo().getUserId();
        String token = BaseApplication.getInstance().getLoginInfo().getLoginToken();
        href = getIntent().getStringExtra("href");
        // The separator depends on whether a query already exists. For example, "a.html?x=1"
        // becomes "a.html?x=1&userid=…" and "a.html" becomes "a.html?userid=…".
        if(href.contains("?")){
            href=href+"&userid="+userid+"&logintoken="+token+ "&appname=" + "XF";
        }else {
            href=href+"?userid="+userid+"&logintoken="+token+ "&appname=" + "XF";
        }
        Debug.d("href===","href"+getIntent().getStringExtra("href"));
        messweb=(MyWebView)findViewById(R.id.messweb);
        mes_ll= (LinearLayout) findViewById(R.id.mes_ll);
        new Webviewutil(this,messweb,href).getWebData();
        messweb.setWebViewClient(webClient);
    }

    @Override
    protected void initViewListener() {

    }


    /**
     * Assigned when the activity is constructed, so it already exists when initView installs it
     * after Webviewutil has set up the page.
     */
    WebViewClient webClient=new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            if(s!=null&&s.contains("web/xiaofang/share.html")){
                // Adding 7, the length of "?share=", moves the index past that marker, so the
                // substring is just the encoded JSON value.
                int index = s.indexOf("?share=")+7;
                String substring = s.substring(index, s.length());
                try {
                    String decode = URLDecoder.decode(substring);
                    JSONObject jsonObject=new JSONObject(decode);
                    title = jsonObject.getString("title");
                    desc = jsonObject.getString("desc");
                    pic = jsonObject.getString("pic");
                    url1= jsonObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing throws partway, any of title, desc, pic and url1 not yet read keeps
                // its value from an earlier share.
                ZhiBoSharePopWindows popup=new ZhiBoSharePopWindows(MessWebActivity.this,title,desc,url1,pic,"");
                popup.showPopupWindow(mes_ll);
                // Returning true keeps the WebView from loading the share URL itself.
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, s);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && messweb.canGoBack()) {
            messweb.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
