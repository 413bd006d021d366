/*
 * Shows a web community page in an embedded WebView, with the stored login details in the page
 * address, and connects the page's file inputs to a native photo picker. loadUrl builds the
 * address and attaches both web clients. When the page asks for an image file, onShowFileChooser
 * keeps the page's callback and opens a bottom menu. Camera and album each pass a permission check
 * before the picker activity starts. onActivityResult turns the returned paths into file URIs and
 * answers the saved callback, while cancel, a refused permission or a non-image request answers it
 * with null. Going to the page's login address opens native login, and onResume reloads the page
 * with fresh details on return.
 */
package com.melnetia.smallDvr.frag;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.dialog.BottomPopupWindow;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.MyWebView;
import com.melnetia.smallDvr.utils.Webviewutil;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.ArrayList;

public class MiuDriverActivity extends BaseActivity {

    /**
     * The web view. It must be found before loadUrl and initSelectorDialog run, since both use it.
     */
    public MyWebView club_wb;
    private Webviewutil webviewutil;
    /**
     * Logged-out defaults. loadUrl puts these five fields into the query string, so they must
     * never be null.
     */
    private String userid="0";
    private String logintoken = "0";
    private String nickname = "0"; //用户昵称
    private String mobile = "";
    private String photo = "";
    /**
     * Set when the page goes to its login address. onResume uses it to reload exactly once after
     * returning from login.
     */
    private boolean isGoLogin = false;
    private View mErrorView;
    private BottomPopupWindow mPopupWindow;

    /**
     * Activity request codes matched in onActivityResult. They are separate from the permission
     * request codes 7 and 8.
     */
    private final int CHOOSE_FROM_CAMERA = 3;//获取照相
    private final int CHOOSE_FROM_ALBUM = 1;//从相册获取
    private String url;
    /**
     * Cleared when a picker is launched and set again at the start of onActivityResult.
     */
    private boolean dismissFreeUploadMessage = true;
    /**
     * Set true by onShowFileChooser. Once it is true, onActivityResult answers the array callback
     * instead of the single-Uri one.
     */
    private boolean isAndroid5 = false;
    /**
     * Taken from the latest chooser request. gotoAlbum turns it into a picture limit of 9 or 1.
     */
    private boolean multiple = false;
    /**
     * Pending page callbacks. Each is answered once and then set to null, so a stale callback is
     * never answered twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_marve);
    }

    @Override
    protected void initTitle(TitleViews views) {
        viewHolder.setVisible(R.id.title_container, false);
    }

    @Override
    protected void initView() {
        club_wb = findViewById(R.id.club_wb);
        loadUrl();
        initSelectorDialog();
    }

    /**
     * Reads the login info again on every call, so a reload after login carries the new token and
     * profile.
     */
    private void loadUrl() {
        if (LoginUtils.hasLoginInfo()) {
            userid=BaseApplication.getInstance().getLoginInfo().getUserId();
            logintoken = BaseApplication.getInstance().getLoginInfo().getLoginToken();
            nickname = BaseApplication.getInstance().getLoginInfo().getNickName();
            mobile = BaseApplication.getInstance().getLoginInfo().getMobile();
            photo = BaseApplication.getInstance().getLoginInfo().getPhoto();
        } else {
            userid = "0";
            logintoken = "0";
            nickname = "0";
            mobile = "";
            photo = "";
        }
        // With no login info this ends in
        // "?userid=0&logintoken=0&nickname=0&mobile=&photo=&appname=XF". The values are
        // URL-encoded.
        url = "https://club.example/miumobile/community.html"+"?userid="+Uri.encode(userid)+"&logintoken="+Uri.encode(logintoken)+"&nickname="+Uri.encode(nickname)+"&mobile="+Uri.encode(mobile)+"&photo="+Uri.encode(photo)+"&appname=XF";
        Log.e("喵友俱乐部","load community page");
        // Both clients are attached after the helper's setup. WebView setters replace earlier
        // clients, so these two are the ones in effect.
        webviewutil = new Webviewutil(this,club_wb,url);
        webviewutil.getWebData();
        club_wb.setWebChromeClient(new MyWebChromeClient());
        club_wb.setWebViewClient(webClient);
    }

    /**
     * A field initializer runs when the activity is constructed, so this client already exists
     * when loadUrl attaches it.
     */
    WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String s) {
            // Matches on a substring of the address. It still returns the default result, so the
            // web view's own handling of the navigation goes on.
            if (s != null && s.contains("miumobile/login.html")) {
                isGoLogin = true;
                LoginUtils.jumpToLogin(MiuDriverActivity.this);
            }
            return super.shouldOverrideUrlLoading(view, s);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            showErrorPage();
        }
    };

    class MyWebChromeClient extends WebChromeClient {
        // For Android  >= 5.0
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The web view waits on this callback. It is answered by the picker result, by cancel,
            // by a refused permission, or at once for non-image types.
            mUploadMessageForAndroid5 = filePathCallback;
            isAndroid5 = true;
            // 1: multiple selection mode
            if(fileChooserParams.getMode()==1){
                multiple = true;
            }else{
                multiple = false;
            }
            if(fileChooserParams.getAcceptTypes()[0]!=null&&fileChooserParams.getAcceptTypes()[0].startsWith("image/")){
                mPopupWindow.show();
            }else{
                answerFileChooserEmpty();
            }

            // Returning true tells the web view that the chooser is handled here and the callback
            // will be called.
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            // The alert is shown natively, and result.confirm() below runs right away, so page
            // script is not blocked until OK is tapped.
            MiuDriverActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new android.app.AlertDialog.Builder(MiuDriverActivity.this)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            });
            result.confirm();
            return true;

        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            // Some failures arrive only as an error title ("网页无法打开", page cannot be opened) rather
            // than through onReceivedError.
            if(!TextUtils.isEmpty(s)){
                if(s.toLowerCase().contains("网页无法打开")){
                    showErrorPage();
                    return;
                }
            }
        }


    }

    /**
     * 加载错误显示页面
     */
    protected void showErrorPage() {
        // The page is first replaced with a local asset. The error view is then put in front of
        // the web view in the same parent.
        club_wb.loadUrl("file:///android_asset/test.html");
        LinearLayout webParentView = (LinearLayout) club_wb.getParent();
        initErrorPage();// 初始化自定义页面
        // Keeps only the last child, which is the web view. For example, after an earlier error
        // the parent holds [error, web]; the loop removes the error view and re-adds it at index
        // 0, so it is never duplicated.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, ll);
    }

    /**
     * 当加载网页失败的时候加载的页面
     */
    protected void initErrorPage() {
        // Inflated once. Retry reloads the saved url and hides the view, and later errors only
        // make it visible again.
        if (mErrorView == null) {
            mErrorView = View.inflate(this, R.layout.activity_error, null);
            RelativeLayout errorButton = mErrorView
                    .findViewById(R.id.online_error_btn_retry);
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    club_wb.loadUrl(url);
                    mErrorView.setVisibility(View.GONE);
                }
            });
            mErrorView.setOnClickListener(null);
        } else {
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViewListener() {

    }

    private void checkCarmerPermission() {
        // The camera opens at once when the permission is already held. Otherwise the request goes
        // out with code 8.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    8);
        } else {
            gotoCamer();
        }
    }

    private void checkSDCardPermission() {
        // Both storage permissions are needed. If either is missing, both are requested together
        // under code 7.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    7);
        } else {
            gotoAlbum();
        }
    }

    /**
     * Starts an implicit intent with the custom photo action. It asks for a camera shot, which
     * comes back under CHOOSE_FROM_CAMERA as one path string.
     */
    private void gotoCamer() {
        Intent intent = new Intent();
        intent.setAction("xf_client_photo");
        intent.putExtra("getphoto.key", 0);
        intent.putExtra("getphoto.type", 1);
        intent.putExtra("photo.name", "clubphoto");
        startActivityForResult(intent, CHOOSE_FROM_CAMERA);
        dismissFreeUploadMessage = false;
    }

    /**
     * Album mode (key 1). The result comes back as a path list under CHOOSE_FROM_ALBUM.
     */
    private void gotoAlbum() {
        Intent intent = new Intent();
        intent.setAction("xf_client_photo");//intentFilter 中的Action
        intent.putExtra("getphoto.key", 1);
        // 多选时最多9张
        if (multiple) {
            intent.putExtra("pictrue_number", 9);
        } else {
            intent.putExtra("pictrue_number", 1);
        }
        dismissFreeUploadMessage = false;
        startActivityForResult(intent, CHOOSE_FROM_ALBUM);
    }

    /**
     * Camera and album dismiss the menu after starting their permission check. Cancel answers
     * null, so the page is never left waiting on its file input.
     */
    private void initSelectorDialog() {
        mPopupWindow = new BottomPopupWindow(this, 0,club_wb);
        mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_camera), view -> {
            checkCarmerPermission();
            mPopupWindow.dismiss();
        }, false);
        mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_album), view -> {
            checkSDCardPermission();
            mPopupWindow.dismiss();
        }, false);
        mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_cancle), view -> {
            mPopupWindow.dismiss();
            answerFileChooserEmpty();
        }, true);
    }

    /**
     * Answers whichever callback is pending with null and clears it, so a second call does
     * nothing.
     */
    private void answerFileChooserEmpty() {
        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores request codes other than the camera (8) and storage (7) requests made above.
        if (requestCode != 7 && requestCode != 8) {
            return;
        }
        // An empty result array counts as refused. For example, storage results [GRANTED, DENIED]
        // leave granted false, so the page gets null.
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            answerFileChooserEmpty();
        } else if (requestCode == 8) {
            gotoCamer();
        } else {
            gotoAlbum();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dismissFreeUploadMessage = true;
        // Request codes other than the two picker codes leave the pending callbacks untouched.
        switch (requestCode) {
            case CHOOSE_FROM_ALBUM:
                if(data!=null) {
                    if(isAndroid5){
                        // The album returns a path list. pastePaths maps it to an array in the
                        // same order.
                        ArrayList<String> paths = data.getStringArrayListExtra("getphoto.pathkey");
                        Uri result[] = pastePaths(paths);
                        mUploadMessageForAndroid5.onReceiveValue(result);
                        mUploadMessageForAndroid5 = null;
                    }else{
                        ArrayList<String> pathList = data.getStringArrayListExtra("getphoto.pathkey");
                        // The single-Uri callback can take one file, so only the first selected
                        // path is used.
                        String path = pathList.get(0);
                        File file = new File(path);
                        Uri uri1 = Uri.fromFile(file);
                        mUploadMessage.onReceiveValue(uri1);
                        mUploadMessage = null;
                    }

                }else{
                    // No result data means nothing was picked, so the waiting callback gets null.
                    if(isAndroid5){
                        mUploadMessageForAndroid5.onReceiveValue(null);
                        mUploadMessageForAndroid5 = null;
                    }else{
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
                break;
            case CHOOSE_FROM_CAMERA:
                //相机返回的是这个不是数组
                if(data!=null) {
                    // The camera returns a single path string, which is wrapped in a one-element
                    // array for the array callback.
                    String path = data.getStringExtra("getphoto.pathkey");
                    File file = new File(path);
                    if(isAndroid5){
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(file)});
                        mUploadMessageForAndroid5 = null;
                    }else{
                        mUploadMessage.onReceiveValue(Uri.fromFile(file));
                        mUploadMessage = null;
                    }

                }else{
                    if(isAndroid5){
                        mUploadMessageForAndroid5.onReceiveValue(null);
                        mUploadMessageForAndroid5 = null;
                    }else{
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
                break;
        }
    }

    /**
     * A null list gives an empty array rather than null. For example, two paths become two file
     * URIs in the same order.
     */
    private Uri[] pastePaths(ArrayList<String> paths) {
        Uri result[] = new Uri[0];
        if (paths != null) {
            result = new Uri[paths.size()];
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                Uri uri = Uri.fromFile(file);
                result[i] = uri;
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after a login round trip. Clearing history first keeps Back from returning to
        // the page's login screen.
        if (isGoLogin && club_wb != null) {
            isGoLogin = false;
            club_wb.clearHistory();
            loadUrl();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first. The default Back handling runs only when the web
        // view has no page to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && club_wb.canGoBack()) {
            club_wb.goBack(); // goBack()表示返回WebView的上一页面
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static boolean isVisible ;
}
