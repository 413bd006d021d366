/*
 * Shared base for the navigation screens: it turns AMap navigation icon types into command codes
 * sent with sendDvrCmd, and provides the confirm-to-stop dialog. initData fills mHashMap and uses
 * the stored Wi-Fi name to choose whether stopping goes through GPDvrWifiNavigationDialog or
 * MstarNavigation. startNavi looks up an icon type and sends the mapped code. showDialog's stop
 * action ends guidance and finishes the activity at once, then two seconds later sends the stop
 * command and tears down the navi and map objects. mAMapNaviView, aMap and mAMapNavi are not
 * assigned here and must be set before that stop action runs.
 */
package com.melnetia.smallDvr.activity.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviInfo;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.order.mstar.MstarNavigation;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class NavigationBaseActivity extends BaseActivity {

    protected AMapNaviView mAMapNaviView;
    protected TextureMapView mapView;
    protected AMap aMap;
    protected String TAG = getClass().getSimpleName();
    protected AMapNavi mAMapNavi;
    private Handler handler;
    private AlertDialog mdialog;
    protected Button nowConnt;
    protected myCountDown countDown;
    protected boolean isXiaoFangQc;
    protected String wifiName;
    /**
     * Maps navigation icon types to command codes. It is filled in initData, so startNavi must not
     * run before onCreate.
     */
    protected HashMap<Integer, Integer> mHashMap;

    /**
     * Alpha 0 makes the stroke fully transparent; the fill uses alpha 30 of 255.
     */
    protected static final int STROKE_COLOR = Color.argb(0, 228, 234, 240);
    protected static final int FILL_COLOR = Color.argb(30, 66, 135, 255);
    /**
     * Static, so its value is shared by all instances of every subclass.
     */
    protected static int mCode = -1;
    protected boolean ISNVI;
    protected String distance1;
    /**
     * Passed as the second sendDvrCmd argument only for icon type 99; other mapped types send 1.
     */
    protected int oldMillion = 0;
    protected MstarNavigation mStarOrder;
    /**
     * Created during field initialisation on the thread constructing the activity, so runnables
     * posted to it run on that thread's looper.
     */
    protected MyHandler mMyHandler = new MyHandler(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // runnableUi is posted to this handler, not to mMyHandler.
        handler = new Handler();
    }

    public void initData() {
        mHashMap = new HashMap<>();
        mHashMap.put(17, 6004);
        mHashMap.put(16, 6007);
        mHashMap.put(14, 6006);
        mHashMap.put(13, 6002);
        mHashMap.put(12, 6005);
        mHashMap.put(11, 6003);
        mHashMap.put(9, 6008);
        mHashMap.put(8, 6001);
        mHashMap.put(7, 6014);
        mHashMap.put(6, 6013);
        mHashMap.put(5, 6012);
        mHashMap.put(4, 6011);
        mHashMap.put(3, 6010);
        mHashMap.put(2, 6009);
        mHashMap.put(99, 6016);
        mHashMap.put(100, 6017);
        mHashMap.put(104, 6018);
        mHashMap.put(103, 6019);
        mHashMap.put(101, 6020);
        mHashMap.put(103, 6021);
        // The command sender must exist before startNavi or the stop action uses it.
        navigationDialog = new GPDvrWifiNavigationDialog(this);
        wifiName = SpUtils.getString(this, "wifi_name");
        // A name containing xiaofangq, in any letter case, switches the stop action to
        // MstarNavigation instead of sendDvrCmd(6001, 0).
        isXiaoFangQc = wifiName.toLowerCase().contains("xiaofangq");
    }

    public boolean flag = true;
    /**
     * Final teardown, posted to handler after the stop command: it clears the map cache and
     * overlays, then stops and destroys navigation and the navi view.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            aMap.removecache();
            aMap.clear();
            mAMapNavi.stopNavi();
            mAMapNavi.destroy();
            mAMapNaviView.onDestroy();
        }
    };
    protected GPDvrWifiNavigationDialog navigationDialog;

    protected void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.navi_itme, null);
        builder.setView(view);
        // Back presses cannot dismiss the dialog, so one of the two buttons must be used.
        builder.setCancelable(false);
        mdialog = builder.show();
        TextView stopNavi = (TextView) view.findViewById(R.id.navi_tv1);
        TextView cancelNavi = (TextView) view.findViewById(R.id.navi_tv2);
        //结束导航
        stopNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The worker thread schedules the stop command 2 seconds later on mMyHandler.
                // Meanwhile it stops speech, clears queued words, stores goback as false and
                // cancels the shared navigation timer. The click itself finishes the activity at
                // once, so the delayed work runs after finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mMyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isXiaoFangQc) {
                                    navigationDialog.sendDvrCmd(6001, 0);
                                } else {
                                    if (mStarOrder == null)
                                        mStarOrder = new MstarNavigation(NavigationBaseActivity.this);
                                    mStarOrder.orderSeed();
                                }

                                // Teardown is posted only after the stop command has been issued.
                                handler.post(runnableUi);
                            }
                        }, 2000);
                        USCTTSPlayer.uscttsPlayer.stopSpeaking();
                        USCTTSPlayer.uscttsPlayer.wordList.clear();
                        SpUtils.put(NavigationBaseActivity.this, "goback", false);
                        if (GdNavigationActivity.navigationTimer != null) {
                            GdNavigationActivity.navigationTimer.cancel();
                            GdNavigationActivity.navigationTimer = null;
                        }
                    }
                }).start();

                mAMapNavi.stopNavi(); // guidance ends at the user's stop, so no hint reaches the cam after the exit
                mdialog.dismiss();
                finish();
            }
        });
        //取消结束导航
        cancelNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mdialog.dismiss();
            }
        });
    }


    /**
     * 发送指令
     *
     * @param info
     */
    protected void startNavi(NaviInfo info) {
        startNavi(info.getIconType());
    }

    protected void startNavi(int iconType) {
        Debug.e(TAG, iconType + "图标类型指令");
        // Unmapped icon types send nothing. For example, type 8 sends 6001 with 1, type 99 sends
        // 6016 with oldMillion, and type 100 maps to 6017, which the check below logs and drops.
        Integer integer = mHashMap.get(iconType);
        if (integer != null) {
            if (iconType == 99) {
                navigationDialog.sendDvrCmd(integer, oldMillion);
            } else {
                if (integer == 6017 || integer == 6018 || integer == 6019 || integer == 6020 || integer == 6021) {
                    Debug.e("指令", "integer = " + integer);
                    return;
                }
                navigationDialog.sendDvrCmd(integer, 1);
            }
        }
    }

    protected abstract void stopNavi();

    protected abstract void removeSendMessage();


    public class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    /**
     * Both callbacks are empty, so a running countdown has no effect on its own.
     */
    public class myCountDown extends CountDownTimer {

        public myCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }
    }

}
