/*
 * Hosts a community web page in a Tencent WebView and supplies image files to its file inputs.
 * loadUrl builds the address from the stored login fields, or from fixed defaults when logged out.
 * It runs again when the fragment becomes visible and after the page has sent the user to log in.
 * Load errors, or a matching page title, put a custom error view in front of the WebView. A file
 * chooser request stores the page's callback and opens a bottom menu; the camera or album choice
 * passes a permission check and starts a picker through a custom intent action. onActivityResult
 * then returns the chosen file URIs through that callback.
 */
package com.melnetia.smallDvr.frag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseFrag;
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

public class MarvellousF extends BaseFrag{

    /**
     * Set true in onVisible and false in onInvisible. Because it is static, it reflects whichever
     * instance changed it last.
     */
    public static boolean isVisible = false;

    /**
     * Static and reassigned in each initView, so it points at the WebView of the most recently
     * created view.
     */
    public static MyWebView club_wb;
	private Webviewutil webviewutil;
	/**
	 * Logged-out defaults. loadUrl resets them on every call, so a logout shows up in the next
	 * address.
	 */
	private String userid  = "0";
	private String logintoken = "0";
	private String nickname = "0";
	private String mobile = "";
    private String photo = "";
	private String url;
    /**
     * Set when the page navigates to its login page; onResume uses it to reload once the user
     * comes back.
     */
    private boolean isGoLogin = false;

    @SuppressLint("HandlerLeak")
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        club_wb = rootView.findViewById(R.id.club_wb);
        loadUrl();
        initSelectorDialog();
    }

	private void loadUrl() {
		// The login fields are read fresh on every call, so a reload after login picks up the new
		// user.
		if(LoginUtils.hasLoginInfo()) {
			userid = BaseApplication.getInstance().getLoginInfo().getUserId();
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
		// Each value goes through Uri.encode so reserved characters cannot split the query; for
		// example, a nickname of "a&b" is sent as "a%26b".
		url = "http://dashcam.example/miumobile/community.html?userid="+Uri.encode(userid)+"&logintoken="+Uri.encode(logintoken)+"&nickname="+Uri.encode(nickname)+"&mobile="+Uri.encode(mobile)+"&photo="+Uri.encode(photo)+"&appname="+"XF";
		Log.e("喵友俱乐部","load community page, userid = "+userid);
		// A new Webviewutil is built on every call, and both clients are set again after it loads.
		webviewutil = new Webviewutil(getActivity(), club_wb, url);
		webviewutil.getWebData();
		club_wb.setWebChromeClient(new MyWebChromeClient());
		club_wb.setWebViewClient(webClient);
	}
    WebViewClient webClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Navigation is not blocked: the super result is returned unchanged, and the native
            // login screen opens on top.
            if(url != null && url.contains("miumobile/login.html")){
                isGoLogin = true;
                LoginUtils.jumpToLogin( context);
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any reported load error swaps the error view in front of the page.
            showErrorPage();
        }
    };

    /**
     * Inflated once by initErrorPage and reused on later errors.
     */
    View mErrorView;
    boolean mIsErrorPage;

    protected void showErrorPage() {
        // 显示错误界面
        club_wb.loadUrl("file:///android_asset/test.html");
        // This cast requires the WebView's parent to be a LinearLayout.
        LinearLayout webParentView = (LinearLayout) club_wb.getParent();

        initErrorPage();// 初始化自定义错误页面
        // Trims the parent down to its last child, so error views do not stack when the WebView is
        // the last child. A parent of [club_wb] skips the loop and becomes [error, club_wb]. On a
        // second error, [error, club_wb] drops index 0 and the error view is added back, so the
        // parent never holds more than one.
        while (webParentView.getChildCount() > 1) {
            webParentView.removeViewAt(0);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webParentView.addView(mErrorView, 0, lp);
        mIsErrorPage = true;
    }

    protected void initErrorPage() { // 自定义错误页
        // The first call inflates the view and wires up retry. Later calls only make it visible
        // again, since retry hides it.
        if (mErrorView == null) {
            mErrorView = View.inflate(context, R.layout.activity_error, null);
            RelativeLayout layout = (RelativeLayout) mErrorView.findViewById(R.id.online_error_btn_retry);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry reloads the last address built by loadUrl, not the asset page.
                    club_wb.loadUrl(url);
                    mErrorView.setVisibility(View.GONE);
                }
            });
            // 错误页面点击屏蔽，防止用户点到下面去
            mErrorView.setOnClickListener(null);
        } else {
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    //拍照
    private void checkCarmerPermission(){
        // Request code 8 is the one onRequestPermissionsResult maps back to gotoCamer. If the
        // permission is already granted, the camera starts at once.
        if (ContextCompat.checkSelfPermission(MarvellousF.this.context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            MarvellousF.this.requestPermissions(
                    new String[]{Manifest.permission.CAMERA}, 8);
        }else{
            gotoCamer();
        }
    }

    private void checkSDCardPermission(){
        // Both storage permissions must be held. If either is missing, both are requested under
        // code 7, which leads back to gotoAlbum.
        if (ContextCompat.checkSelfPermission(MarvellousF.this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(MarvellousF.this.context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            MarvellousF.this.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},7);
        }else{
            gotoAlbum();
        }
    }

    private void gotoCamer(){
        Intent intent=new Intent();
        String saveAvatarName = "dashcam";
        // The picker is started by a custom action string, so an installed activity must handle
        // that action. Its result returns to onActivityResult under CHOOSE_FROM_CAMERA.
        intent.setAction("xf_client_photo");//事件名
        intent.putExtra("getphoto.key", 0);//参数类型键值对,//0为单选模式,
        intent.putExtra("getphoto.type", 1);//1代表图片
        intent.putExtra("photo.name", saveAvatarName);//存储文件名
        MarvellousF.this.startActivityForResult(intent, CHOOSE_FROM_CAMERA);
        // Cleared while a picker is open and set back to true when onActivityResult runs.
        dismissFreeUploadMessage = false;
    }
    private boolean multiple = false;
    private void gotoAlbum(){
        Intent intent=new Intent();
        intent.setAction("xf_client_photo");
        intent.putExtra("getphoto.key", 1);//以1为键值对
        // multiple comes from the page's chooser mode: a multi-file input allows up to 9 pictures,
        // and any other input allows 1.
        if(multiple) {
            intent.putExtra("pictrue_number", 9);
        }else{
            intent.putExtra("pictrue_number", 1);
        }
        dismissFreeUploadMessage = false;
        MarvellousF.this.startActivityForResult(intent,CHOOSE_FROM_ALBUM );
    }

    private BottomPopupWindow mPopupWindow;
    private void initSelectorDialog() {
        // Items appear in the order added. Each picker choice dismisses the menu after starting
        // its permission check.
        mPopupWindow = new BottomPopupWindow(context, 0, club_wb);
        mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_camera),
                (v) -> {
                    checkCarmerPermission();
                    mPopupWindow.dismiss();
                }, false);
        mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_album),
                (v) -> {
                    checkSDCardPermission();
                    mPopupWindow.dismiss();
                }, false);
        mPopupWindow.addItem(getResources().getString(R.string.personal_info_choose_cancle),
                (View v)->{
                    mPopupWindow.dismiss();
                    // Cancel answers the pending callback with null, so the page is not left
                    // waiting on a chooser that will never return.
                    cancelUploadMessage();
                },
                true);
    }

    /*************************webview拍照上传的代码*************************/

    //webview处理文件上传
    class MyWebChromeClient extends com.tencent.smtt.sdk.WebChromeClient {
        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {//5.0
            // The callback is kept until a result, a cancel or a denied permission answers it.
            // isAndroid5 routes every answer to this array form.
            mUploadMessageForAndroid5 = uploadMsg;
            isAndroid5 = true;
            // Mode 1 means multiple selection, which gotoAlbum turns into a 9-picture limit.
            multiple = fileChooserParams.getMode() == 1;
            // Only inputs whose first accept type starts with image/ get the menu; any other input
            // is answered with null at once. Returning true tells the WebView that the app handles
            // the chooser.
            if (fileChooserParams.getAcceptTypes()[0] != null && fileChooserParams.getAcceptTypes()[0].startsWith("image/")) {
                mPopupWindow.show();
            } else {
                cancelUploadMessage();
            }
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            // 这里写入你自定义的window alert
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                            .setTitle("提示")
                            .setMessage(message)
                            .setPositiveButton("确定", (dialog, which) -> {

                            })
                            .show();

                }
            });
            result.confirm();
            return true;

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(title)) {
                // A title containing this phrase is treated like a load error and shows the error
                // page.
                if (title.toLowerCase().contains("网页无法打开")) {
                    MarvellousF.this.showErrorPage();
                }
            }


        }


    }

    /**
     * Request codes matched in onActivityResult.
     */
    private final int CHOOSE_FROM_CAMERA = 3;
    private final int CHOOSE_FROM_ALBUM = 1;

    private boolean dismissFreeUploadMessage = true;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private boolean isAndroid5 = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dismissFreeUploadMessage = true;
        switch(requestCode){
            case CHOOSE_FROM_CAMERA:
                // When there is no data, as after a cancelled pick, the callback is answered with
                // null.
                if(data != null) {
                    String path = data.getStringExtra("getphoto.pathkey");
                    // The camera returns one path under getphoto.pathkey. It is sent as a
                    // one-element array in the array form, or as a single URI in the older form.
                    File cameraFile = new File(path);
                    if(isAndroid5){
                        mUploadMessageForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(cameraFile)});
                        mUploadMessageForAndroid5 = null;
                    }else{
                        mUploadMessage.onReceiveValue(Uri.fromFile(cameraFile));
                        mUploadMessage = null;
                    }
                }
                else{
                    if(isAndroid5){
                        mUploadMessageForAndroid5.onReceiveValue(null);
                        mUploadMessageForAndroid5 = null;
                    }else {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
                break;

            case CHOOSE_FROM_ALBUM:
                if(data != null) {
                    // The album returns a list under the same key. The older single-URI form
                    // receives only the first path.
                    ArrayList<String> pathList = data.getStringArrayListExtra("getphoto.pathkey");
                    if(isAndroid5){
                        mUploadMessageForAndroid5.onReceiveValue(pastePaths(pathList));
                        mUploadMessageForAndroid5 = null;
                    } else {
                        File cameraFile = new File(pathList.get(0));
                        mUploadMessage.onReceiveValue(Uri.fromFile(cameraFile));
                        mUploadMessage = null;
                    }

                }else {
                    if(isAndroid5){
                        mUploadMessageForAndroid5.onReceiveValue(null);
                        mUploadMessageForAndroid5 = null;
                    } else {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
                break;

        }
    }

    /**
     * A null list gives an empty array; a list of "/a.jpg" and "/b.jpg" gives two file URIs in the
     * same order.
     */
    private Uri[] pastePaths(ArrayList<String> list){
        Uri[] uris = {};

        if(list != null){
            uris = new Uri[list.size()];
            for(int i=0;i<list.size();i++){
                File file = new File(list.get(i));
                uris[i] = Uri.fromFile(file);
            }
        }
        return uris;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 8 and 7 are the camera and storage requests made above. Any other code is ignored
        // here.
        if (requestCode != 8 && requestCode != 7) {
            return;
        }
        // An empty result, as when the request is interrupted, counts as denied. With results
        // [GRANTED, DENIED], granted ends false and the upload is cancelled.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            cancelUploadMessage();
        } else if (requestCode == 8) {
            gotoCamer();
        } else {
            gotoAlbum();
        }
    }

    private void cancelUploadMessage() {
        // The null checks make this do nothing when the callback has already been answered, so
        // this method answers a callback at most once.
        if (isAndroid5) {
            if (mUploadMessageForAndroid5 != null) {
                mUploadMessageForAndroid5.onReceiveValue(null);
                mUploadMessageForAndroid5 = null;
            }
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        isVisible = true;
        // club_wb is null until initView runs. After that, each return to visibility rebuilds the
        // address and reloads, picking up login changes.
        if (club_wb != null){
            loadUrl();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isGoLogin && club_wb != null){

                isGoLogin = false;
                // Drops the back history so going back does not return to pages loaded before
                // login, then reloads with the new credentials.
                club_wb.clearHistory();
                loadUrl();
        }
    }

    @Override
    protected void onInvisible() {
	    super.onInvisible();
	    isVisible = false;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_marve;
    }

}
