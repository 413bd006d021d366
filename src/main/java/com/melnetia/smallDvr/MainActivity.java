/*
 * Hosts the app's four bottom tabs (square, recorder, local files, user) and a share button, and
 * starts background tasks. onCreate builds the FragmentController, registers a broadcast receiver
 * and starts auto login. initView asks the server for an app update, may fetch a firmware file,
 * registers with EventBus and installs speech callbacks, and initViewListener selects the recorder
 * tab. Tab changes go through showCurrentFragment, which keeps mCurrentFragment and the selected
 * state of the views list in step. Network replies reach the UI through mhandler, and link scenes
 * open a live video screen.
 */
package com.melnetia.smallDvr;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.dueeeke.videoplayer.player.VideoViewManager;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.activity.map.GdNavigationActivity;
import com.melnetia.smallDvr.activity.map.USCTTSPlayer;
import com.melnetia.smallDvr.activity.recorder.FullScreenRecorderActivity;
import com.melnetia.smallDvr.base.ActivityStackManager;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.base.FragmentController;
import com.melnetia.smallDvr.bean.AnimationFullPaiBean;
import com.melnetia.smallDvr.bean.AnimationPaiBean;
import com.melnetia.smallDvr.bean.DataInfo;
import com.melnetia.smallDvr.bean.GdNvi;
import com.melnetia.smallDvr.bean.IsJinYinBean;
import com.melnetia.smallDvr.bean.MessageZhiboInfo;
import com.melnetia.smallDvr.bean.OtaInfo;
import com.melnetia.smallDvr.bean.SquareBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.frag.ClubFragment;
import com.melnetia.smallDvr.frag.LocalFileFragment;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.frag.UserFrag;
import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.StringCallback;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.SettingAPI;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.AutoLoginUtil;
import com.melnetia.smallDvr.popUtils.MoreWindow;
import com.melnetia.smallDvr.utils.PhoneUtils;
import com.melnetia.smallDvr.utils.SetUtils;
import com.melnetia.smallDvr.utils.yuyin.SpeechUtils;
import com.callerex.utillib.utils.ToastUtil;
import com.lzy.okgo.db.DownloadManager;
import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SceneRestorable so that onReturnSceneData receives link scenes; BaseActivity supplies
 * viewHolder and the title and view hooks overridden below.
 */
public class MainActivity extends BaseActivity implements SceneRestorable {

    /**
     * Tags under which initFragmentController registers each fragment; showFragmentByCheckedId
     * maps tab indexes 0 to 3 onto them.
     */
    public static final String TAG_SQUARE = "TAG_SQUARE";
    public static final String TAG_RECORDER = "TAG_RECORDER";
    public static final String TAG_USER = "TAG_USER";
    public static final String TAG_FILE = "TAG_FILE";

    /**
     * True between onResume and onPause; the speech callback uses it to decide whether this screen
     * or the top screen handles a photo command.
     */
    private boolean isVisible;
    private FragmentController fragmentController;
    /**
     * Tab views in index order square, recorder, file, user, matching mCurrentFragment and
     * showFragmentByCheckedId; the share tab is not in this list.
     */
    private List<View> views;
    private MyOfflineFilter offlineFilter;
    /**
     * Index of the selected tab; it starts at 0, so the first showCurrentFragment(1) unselects the
     * square view and selects the recorder view.
     */
    private int mCurrentFragment;

    private SettingAPI settingAPI;

    /**
     * Message codes for mhandler: RequestNetwork sends APPGENGXIN with a DataBean and
     * NOT_APPGENGXIN with none, matching cases 0 and 1.
     */
    protected static final int APPGENGXIN = 0;
    protected static final int NOT_APPGENGXIN = 1;
    protected static final int NOT_GUJIAN = 2;
    protected static final int NEED_GUJIAN = 3;

    /**
     * Last live item chosen by Zhibo, kept as a field so the anonymous callback can assign it.
     */
    private MessageZhiboInfo info;
    /**
     * Pending 30-minute navigation reminder, kept so that onResume can replace it and onDestroy
     * can cancel it.
     */
    private Runnable gdNviRunnable;
    private void showUpdateDialogs(DataInfo.DataBean bean) {
        PhoneUtils.showDialog(MainActivity.this, bean, false);
    }

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // obj must be a DataInfo.DataBean, as RequestNetwork sets it.
                    DataInfo.DataBean obj = (DataInfo.DataBean) msg.obj;
                    showUpdateDialogs(obj);
                    break;
                case 1:
                    Debug.d("NOT_NEWS_UPDATE", "最新版本");
                    break;

                // Sent by MyOfflineFilter when the zhanghao broadcast arrives.
                case 274:
                    PhoneUtils.showfinal(MainActivity.this, MainActivity.this);
                    break;
                default:
                    break;
            }
        }

        ;
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is built before the layout so that every later tab switch finds it
        // non-null.
        initFragmentController();
        setContentView(R.layout.activity_main);
        BaseApplication.getInstance().iswatch = true;
        offlineFilter = new MyOfflineFilter();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zhanghao");
        intentFilter.addAction("logout");
        // The receiver stays registered until onDestroy unregisters it.
        registerReceiver(offlineFilter, intentFilter);
        // Clears the download manager's records at start; onDestroy clears them again.
        DownloadManager.getInstance().clear();
        AutoLoginUtil.LoginHttp(this);
        USCTTSPlayer.getInstance(this).init();
    }

    /**
     * Asks the server for the firmware package that matches the stored version and name, then
     * downloads it into destFile; without a network it does nothing.
     */
    private void  mUpdate(String  version,String appname, final File destFile) {
        if (SetUtils.checkNetwork(MainActivity.this)) {
           Map<String, String> params = new HashMap<>();
            params.put("version", version);
            params.put("appname", appname);
            XfDvrHttp.create(SettingAPI.class).getOtaData(params).enqueue(new StringCallback<String>() {
                @Override
                public void onSuccess(String jsonStr) {

                    try {
                        JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(jsonStr));
                        int status = Integer.parseInt(jsonHelpUtil.getString("status"));
                        // Status 1 and -2 are handled alike: both read url, version and intro from
                        // data and download the url. Any other status, and onFail, leave destFile
                        // untouched.
                        switch (status) {
                            case 1:
                                JSONObject dataobject = jsonHelpUtil.getJSONObject("data");
                                OtaInfo.DataBean bean = new  OtaInfo.DataBean();
                              bean.setUrl(dataobject.getString("url"));
                             Log.d("message", "message:" + dataobject.getString("url"));
                             bean.setVersion(dataobject.getString("version"));
                           Log.d("message", "message:" + dataobject.getString("version"));
                          bean.setIntro(dataobject.getString("intro"));
                        downloadApp(bean.getUrl(),destFile);
                                break;
                            case -2:
                                JSONObject dataobject1 = jsonHelpUtil.getJSONObject("data");
                              OtaInfo.DataBean bean1 = new  OtaInfo.DataBean();
                                bean1.setUrl(dataobject1.getString("url"));
                               Log.d("message", "message:" + dataobject1.getString("url"));
                               bean1.setVersion(dataobject1.getString("version"));
                               Log.d("message", "message:" + dataobject1.getString("version"));
                               bean1.setIntro(dataobject1.getString("intro"));
                               downloadApp(bean1.getUrl(),destFile);
                                break;
                            default:
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(String jsonStr) {

                }
            });

          }

    }

    /**
     * Copies the body at the url into destFile on a new thread so the main thread isn't blocked;
     * no result is reported back.
     */
    private void downloadApp(String path,File destFile) {
        final String strPath=path;
        final File icarFile=destFile;
        new Thread(){
            @Override
            public void run() {
                HttpURLConnection conn = null;
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                try {
                    // The address goes through ClientBuilder.rewrite before the connection is
                    // opened.
                    URL u = new URL(ClientBuilder.rewrite(strPath));
                    conn = (HttpURLConnection) u.openConnection();
                    int contentLength = conn.getContentLength();
                    Log.d("contentLength", "destFile:"+destFile);
                    fos = new FileOutputStream(icarFile);
                    bis = new BufferedInputStream(conn.getInputStream());

                    byte[] buff = new byte[1024];
                    int len;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    while((len = bis.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is removed on any failure, so initView's existence
                    // check finds no file and tries again on a later start.
                    icarFile.delete();
                } finally {
                    // Each close has its own try, so a failing close doesn't skip the others or
                    // the disconnect.
                    try { if (fos != null) fos.close(); } catch (Exception ignored) { }
                    try { if (bis != null) bis.close(); } catch (Exception ignored) { }
                    if (conn != null) conn.disconnect();
                }
            }
        }.start();
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        // Hides the shared title bar for this screen.
        viewHolder.setVisible(R.id.title_container, false);
    }

    @Override
    protected void initView() {

        views = new ArrayList<>();
        views.add(viewHolder.getView(R.id.tab_square));
        views.add(viewHolder.getView(R.id.tab_recorder));
        views.add(viewHolder.getView(R.id.tab_file));
        views.add(viewHolder.getView(R.id.tab_user));

        // Starts the app update check; its reply arrives later through mhandler.
        RequestNetwork();
       String firmware = SpUtils.getString(this, "firmware");
        String  gjname = SpUtils.getString(this, "gjname");
        // Target path for the firmware; the download is attempted only while this file is absent.
        String path=FileHelper.SMALLDVR_PATH + "FW96655A.bin";
         final File file=new File(path);
         if (!file.exists()){
             // mUpdate runs only when firmware or gjname is stored, gjname equals XFYGJ and a
             // network is available.
             if (!TextUtils.isEmpty(firmware)||!TextUtils.isEmpty(gjname)) {
            if (gjname.equals("XFYGJ")) {
              if (SetUtils.checkNetwork(this)){
                 mUpdate(firmware, gjname, file);
                    }
                 }
             }
         }


        // Guards against a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SpeechUtils.getInstance().setSpeech(new SpeechUtils.SpeechResult() {
            @Override
            public void isPz() {
                // Photo command: while this screen is visible it posts AnimationPaiBean. Otherwise
                // a full-screen recorder on top gets AnimationFullPaiBean, and any other top
                // screen takes the snapshot itself, but only while a Wi-Fi or AP connection
                // exists.
                if (isVisible) {
                    EventBus.getDefault().post(new AnimationPaiBean());
                } else {
                    if (ActivityStackManager.getInstance().getTop() instanceof FullScreenRecorderActivity) {
                        EventBus.getDefault().post(new AnimationFullPaiBean());
                        return;
                    }
                    if (RecorderFrag.isConnectWifi || RecorderFrag.isConnectAp) {
                        snapshotThreePic(ActivityStackManager.getInstance().getTop());
                    }
                }
            }

            @Override
            public void isJy() {
                // The isJy command is passed on only while a device connection exists; without one
                // it is dropped.
                if (RecorderFrag.isConnectWifi || RecorderFrag.isConnectAp) {
                    EventBus.getDefault().post(new IsJinYinBean());
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that photo commands go to the top screen while this one is hidden.
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(offlineFilter);
        // Cancels a pending navigation reminder so that it can't post after the activity is gone.
        if (gdNviRunnable != null) mhandler.removeCallbacks(gdNviRunnable);
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance().clear();
        // Removes the iswifi flag so that it doesn't carry over into the next launch.
        SpUtils.remove(MainActivity.this, "iswifi");
        SpeechUtils.getInstance().releaseSpeech();
    }

    /**
     * Sticky, so a SquareBean posted before registration is still delivered when initView
     * registers; it switches to the square tab.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(SquareBean squareBean) {
        showCurrentFragment(0);
    }

    private void RequestNetwork() {
        if (SetUtils.checkNetwork(this)) {
            HashMap<String, String> params = new HashMap<>();
            // The request is sent with an empty parameter map.
            XfDvrHttp.create(SettingAPI.class).getData(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this,false) {
                @Override
                public void onSuccess( XfDvrHttpBean jsonStr) {
                    try {
                        JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(jsonStr.getJsonStr()));
                        // The parsed url and version are handed to mhandler with code APPGENGXIN,
                        // so the update dialog is shown on the main thread.
                        Message msg = mhandler.obtainMessage();
                        msg.what = APPGENGXIN;
                        JSONObject dataobject = jsonHelpUtil.getJSONObject("data");
                        JSONHelpUtil dataUtil = new JSONHelpUtil(dataobject);
                        DataInfo.DataBean bean = new DataInfo.DataBean();
                        bean.setUrl(dataUtil.getString("url"));
                        Log.d("message", "message:" + dataUtil.getString("url"));
                        bean.setVersion(dataUtil.getString("version"));
                        Log.d("message", "message:" + dataUtil.getString("version"));
                        msg.obj = bean;
                        mhandler.sendMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(XfDvrHttpBean jsonStr) {
                    // Only status "0" is passed on; it leads to case 1, which only logs.
                    String status = jsonStr.getStatus();
                    if ("0".equals(status)) {
                        Log.d("status", "status==" + status);
                        mhandler.sendEmptyMessage(NOT_APPGENGXIN);
                    }
                }
            });

        }
    }

    @Override
    protected void initViewListener() {

        viewHolder.setOnClickListener(R.id.tab_square, this);
        viewHolder.setOnClickListener(R.id.tab_recorder, this);
        viewHolder.setOnClickListener(R.id.tab_share, this);
        viewHolder.setOnClickListener(R.id.tab_file, this);
        viewHolder.setOnClickListener(R.id.tab_user, this);
        // Selects the recorder tab first; since mCurrentFragment begins at 0, the check in
        // showCurrentFragment lets the switch happen.
        showCurrentFragment(1);
    }

    private void initFragmentController() {
        fragmentController = new FragmentController(this);
        // All four fragments share one container; only the recorder entry is added with true.
        fragmentController.add(false, TAG_SQUARE, R.id.fl_main_content, new ClubFragment());
        fragmentController.add(true, TAG_RECORDER, R.id.fl_main_content, new RecorderFrag());
        fragmentController.add(false, TAG_FILE, R.id.fl_main_content, new LocalFileFragment());
        fragmentController.add(false, TAG_USER, R.id.fl_main_content, new UserFrag());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_square:
                showCurrentFragment(0);
                break;
            case R.id.tab_recorder:
                showCurrentFragment(1);
                break;
            case R.id.tab_share:
                // The share tab switches no fragment and leaves mCurrentFragment unchanged; it
                // opens a popup anchored to the tapped view.
                MoreWindow moreWindow = new MoreWindow(this);
                moreWindow.init();
                moreWindow.showMoreWindow(v);
                break;
            case R.id.tab_file:
                showCurrentFragment(2);
                break;
            case R.id.tab_user:
                showCurrentFragment(3);
                break;
            default:
                showCurrentFragment(1);
                break;
        }
    }

    /**
     * Does nothing when the index is already current, so repeated taps don't switch again. For
     * example, from tab 1, showCurrentFragment(2) unselects views[1], selects views[2], shows
     * TAG_FILE and stores 2. The index must be 0 to 3, the size of views.
     */
    public void showCurrentFragment(int showPosition) {
        if (mCurrentFragment != showPosition) {
            views.get(mCurrentFragment).setSelected(false);
            views.get(showPosition).setSelected(true);
            showFragmentByCheckedId(showPosition);
            mCurrentFragment = showPosition;
        }
    }

    /**
     * Indexes outside 0 to 3 match no case and change nothing.
     */
    private void showFragmentByCheckedId(int id) {
        switch (id) {
            case 0:
                fragmentController.changeMainFragments(TAG_SQUARE);
                break;
            case 1:
                fragmentController.changeMainFragments(TAG_RECORDER);
                break;
            case 2:
                fragmentController.changeMainFragments(TAG_FILE);
                break;
            case 3:
                fragmentController.changeMainFragments(TAG_USER);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Shows the current tab again on each resume, bypassing the unchanged-index check in
        // showCurrentFragment.
        showFragmentByCheckedId(mCurrentFragment);

        // When goback is set and there is no AP connection, speech output is stopped and cleared
        // and navigation is marked active. One GdNvi event is then scheduled 1000*60*30 =
        // 1,800,000 ms (30 minutes) later, and it posts only if isnvi is still true at that time.
        if (SpUtils.getBoolean(MainActivity.this, "goback")) {
            if (!RecorderFrag.isConnectAp) {
                USCTTSPlayer.uscttsPlayer.stopSpeaking();
                USCTTSPlayer.uscttsPlayer.wordList.clear();
                GdNavigationActivity.isnvi = true;
                // Removing the earlier runnable first keeps at most one reminder pending across
                // repeated resumes.
                if (gdNviRunnable != null) mhandler.removeCallbacks(gdNviRunnable);
                mhandler.postDelayed(gdNviRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (GdNavigationActivity.isnvi) {
                            EventBus.getDefault().post(new GdNvi());
                        }
                    }
                }, 1000 * 60 * 30);
            }
        }
    }

    /**
     * Registered in onCreate for the zhanghao and logout actions.
     */
    private class MyOfflineFilter extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("zhanghao".equals(intent.getAction())) {
                // Through mhandler, code 274 runs PhoneUtils.showfinal.
                mhandler.sendEmptyMessage(274);
            } else if ("logout".equals(intent.getAction())) {
                showFragmentByCheckedId(mCurrentFragment); // the me tab shows the signed-out state
            }
        }
    }

    private boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Gives the video player the first chance to consume Back.
            if (VideoViewManager.instance().onBackPressed()) {

                return true;
            }
            // Two-press exit: the first Back shows a toast and is consumed. A second press before
            // the 2000 ms timer resets isExit falls through to super.
            if (!isExit) {
                isExit = true;
                ToastUtil.getInstance(this).showToast("再按一次退出");
                // When the timer fires it resets the first-press state and, unless sbmac is stored
                // as "0", calls getbreak, whether or not the activity has already closed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                        if (!SpUtils.getString(MainActivity.this,"sbmac").equals("0")){
                          getbreak();
                        }
                    }
                }, 2000);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReturnSceneData(Scene scene) {
        //获取Scene中的自定义参数
        String ext0 = scene.params.get("key1") == null ? null : scene.params.get("key1").toString();
        //获取Scene中的path参数
        String ext=scene.path;
        // Both the key1 parameter and the scene path must be non-empty; the path is used as the
        // live id.
        if (!TextUtils.isEmpty(ext0)&&!TextUtils.isEmpty(ext)){
            Zhibo(ext);
        }
       Log.d("onReturnSceneData","scene00000000"+ext+ext0);
    }


    /**
     * Looks up a live session by id with page "0" and opens the player with the result.
     */
    private void Zhibo(final String ext) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", ext);
        params.put("page","0");
        ZhiBoApi zhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        zhiBoApi.getLiveDetails(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean jsonStr) {
                List<MessageZhiboInfo> infos = MessageZhiboInfo.getZhiBoInfos(jsonStr.getJsonStr());
                if (infos.isEmpty()) {
                    return;
                }
                // The loop leaves info holding the last item in the list; earlier items are
                // overwritten.
                for (MessageZhiboInfo info1 : infos) {
                    info = info1;
                }
                Intent intent = new Intent(MainActivity.this, ZhiBoPlayVideoActivity.class);
                // Passes the chosen item and the original id to the player screen.
                intent.putExtra("zhiBoInfo", info);
                intent.putExtra("ext", ext);
                startActivity(intent);

            }

            @Override
            public void onFail(XfDvrHttpBean jsonStr) {
                // The server's info text is shown as a toast when the lookup fails.
                ToastUtil.getInstance(MainActivity.this).showToast(jsonStr.getInfo());
            }
        });
    }
    /**
     * Sends the stored report id to the server when online; on success report is reset to "0", and
     * failures are ignored.
     */
    public void getbreak() {
        if (SetUtils.checkNetwork(this)) {
            String  sbId = SpUtils.getString(MainActivity.this, "report");
            Map<String,String> map=new HashMap<String,String>();
            map.put("id", sbId);
            ZhiBoApi zhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
            zhiBoApi.getXfConnect(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
                @Override
                public void onSuccess(XfDvrHttpBean jsonStr) {
                    SpUtils.put(MainActivity.this, "report", "0");
                }

                @Override
                public void onFail(XfDvrHttpBean jsonStr) {

                }
            });
        }
    }

}
