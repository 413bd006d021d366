/*
 * Shows a full-screen popup menu with the day, weekday and month/year, a weather line, and three
 * action icons. The icons slide up with a rebound on entry and slide back down before the popup
 * closes. The constructor splits the current time string into text parts and starts the weather
 * request. init must run next to size the window, and showMoreWindow then inflates, fills and
 * animates the layout. Icon taps lead to the local file screen, the ZhiBoPrepare screen, a toast
 * or a dialog, depending on the connection flags held by RecorderFrag.
 */
package com.melnetia.smallDvr.popUtils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.MainActivity;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.live.ZhiBoPrepare;
import com.melnetia.smallDvr.activity.recorder.LocalFileManageActivity;
import com.melnetia.smallDvr.bean.WeatherInfo;
import com.melnetia.smallDvr.bean.WifiToApBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.http.app.OkHttpManager;
import com.melnetia.smallDvr.utils.TimeHelper;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.callerex.utillib.utils.ToastUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class MoreWindow extends PopupWindow implements View.OnClickListener {

    private MainActivity mContext;
    private int mWidth;
    private int mHeight;
    private int statusBarHeight;
    private TextView numer;
    private TextView week;
    private TextView Years;
    private TextView weather;
    /**
     * Year, month and day parts cut from the current time string; all three stay empty when that
     * string is shorter than ten characters.
     */
    private String substring = "";
    private String substring1 = "";
    private String substring2 = "";
    private String week1 = "";
    private String TAG = MoreWindow.class.getSimpleName();
    /**
     * Created on the constructing thread's looper; it runs the staggered animation steps and the
     * delayed dismiss.
     */
    private Handler mHandler = new Handler();
    private String url = "http://wthrcdn.etouch.cn/weather_mini";
    /**
     * Shown when Wi-Fi is connected but the stored Wi-Fi name lacks the substring checked below.
     * Its right button switches the activity to fragment 1 and posts a WifiToApBean event.
     */
    private final TipsDialog tipsDialog;

    public MoreWindow(MainActivity mContext) {
        this.mContext = mContext;
        String current2Time = TimeHelper.getCurrent2Time();
        if (!TextUtils.isEmpty(current2Time)) {
            week1 = TimeHelper.getWeek(current2Time);
        }
        // Slices fixed positions 0–4, 5–7 and 8–10, so the time string must hold year, month and
        // day at those offsets with one separator character between each.
        if (!TextUtils.isEmpty(current2Time) && current2Time.length() >= 10) {
            substring = current2Time.substring(0, 4);
            substring1 = current2Time.substring(5, 7);
            substring2 = current2Time.substring(8, 10);
        }
        // The weather request is sent only when the application has a city; with none, the weather
        // line is never filled from here.
        if (!TextUtils.isEmpty(BaseApplication.getInstance().getCity())) {
            OkHttpManager.getInstance().getPaires(url + "?city=" + BaseApplication.getInstance().getCity(), new Callback() {
                // Request failures are ignored, leaving the weather line unchanged.
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on OkHttp's callback thread, and only parsing and the view
                    // update move to the UI thread, since Android views may be touched only there.
                    final String string = response.body().string();
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WeatherInfo weatherInfo = new Gson().fromJson(string, WeatherInfo.class);
                            // A response without a data block is ignored, and only the first
                            // forecast entry is shown.
                            if (weatherInfo.getData() == null) {
                                return;
                            }
                            final List<WeatherInfo.DataBean.ForecastBean> forecastBeans = weatherInfo.getData().getForecast();
                            if (forecastBeans.size() > 0) {
                                String city = weatherInfo.getData().getCity();
                                String type = forecastBeans.get(0).getType();
                                String high = forecastBeans.get(0).getHigh();
                                String low = forecastBeans.get(0).getLow();
                                // Keeps the text after the first 温 in each bound; if that
                                // character is absent, indexOf gives −1 and the whole string is
                                // kept.
                                String lowTemp = low.substring(low.indexOf("温") + 1, low.length());
                                String highTemp = high.substring(high.indexOf("温") + 1, high.length());
                                weather.setText(city + " " + type + " " + lowTemp + "~" + highTemp);
                                Log.d("onResponse", "onResponse=" + substring + substring1 + substring2);
                            }
                        }
                    });
                }
            });
        }
        tipsDialog = new TipsDialog(mContext, new TipsDialog.IOnClickListener() {
            @Override
            public void rightButton() {
                mContext.showCurrentFragment(1);
                EventBus.getDefault().post(new WifiToApBean());
            }

            @Override
            public void leftButton() {
            }
        });
    }

    /**
     * Must run before showMoreWindow. It records the status bar height as the top of the visible
     * display frame and sizes the popup to the full display in pixels.
     */
    public void init() {
        Rect rect = new Rect();
        Window window = mContext.getWindow();
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = mContext.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        setWidth(mWidth);
        setHeight(mHeight);
    }

    public void showMoreWindow(View parent) {
        // A fresh layout is inflated on every call, so view references and click listeners are
        // rebound each time the popup opens.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.pop_more_window, null);
        setContentView(view);
        final RelativeLayout layout = view;
        numer = (TextView) layout.findViewById(R.id.numer);
        week = (TextView) layout.findViewById(R.id.week);
        Years = (TextView) layout.findViewById(R.id.Years);
        weather = (TextView) layout.findViewById(R.id.weather);
        week.setText(week1);
        numer.setText(substring2);
        Years.setText(substring1 + "/" + substring);
        ImageView img_close = (ImageView) layout.findViewById(R.id.img_close);
        // The close icon starts the exit animation rather than dismissing at once. The isShowing
        // check stops it from replaying after the popup is gone.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    closeAnimation(layout);
                }
            }
        });
        showAnimation(layout);
        setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));
        setOutsideTouchable(true);
        setFocusable(true);
        // Anchored to the bottom and offset by the status bar height measured in init; if init was
        // skipped, that offset stays 0.
        showAtLocation(parent, Gravity.BOTTOM, 0, statusBarHeight);
    }

    /***
     * 进入动画
     */
    private void showAnimation(ViewGroup layout) {
        // Each child except the close icon gets this class as its click listener and is hidden.
        // After index×50 ms it reappears and slides up from 600 px below its place, so the child
        // at index 3 starts at 150 ms. Indices count the close icon too, which leaves a gap in the
        // stagger.
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            if (child.getId() == R.id.img_close) {
                continue;
            }
            child.setOnClickListener(this);
            child.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    // The rebound evaluator drives the value slightly past 0 before it settles, so
                    // each icon bounces above its resting place. The evaluator's own duration only
                    // has to be nonzero, since it cancels out in calculate.
                    ValueAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
                    animator.setDuration(500);
                    KickBackAnimator kickBackAnimator = new KickBackAnimator();
                    kickBackAnimator.setDuration(500);
                    animator.setEvaluator(kickBackAnimator);
                    animator.start();
                }
            }, i * 50);
        }
    }

    /***
     * 消失动画
     */
    private void closeAnimation(ViewGroup layout) {
        // Reverses the stagger in 30 ms steps. With five children, the child at index 0 starts
        // after 120 ms and the last starts at once, each sliding 600 px down over 500 ms.
        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            if (child.getId() == R.id.img_close) {
                continue;
            }
            child.setOnClickListener(this);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    child.setVisibility(View.VISIBLE);
                    ValueAnimator animator = ObjectAnimator.ofFloat(child, "translationY", 0, 600);

                    animator.setDuration(500);
                    KickBackAnimator kickBackAnimator = new KickBackAnimator();
                    kickBackAnimator.setDuration(500);
                    animator.setEvaluator(kickBackAnimator);
                    animator.start();
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            child.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                }
            }, (layout.getChildCount() - i - 1) * 30);
            // The popup itself closes on a timer set when the loop reaches iv1, after (childCount
            // − i)·30 + 80 ms. With five children and iv1 at index 1, that is 200 ms.
            if (child.getId() == R.id.iv1) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, (layout.getChildCount() - i) * 30 + 50 + 30);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the three icon ids act; taps on any other child that received this listener during
        // the animations do nothing.
        switch (v.getId()) {
            case R.id.iv1:
                sharePhoto("LOCAL_SHARE");
                break;
            case R.id.iv2:
                shareNowVideo();
                break;
            case R.id.iv3:
                sharePhoto("LOCAL_PHOTOS");
                break;
        }
    }

    private void sharePhoto(String st) {
        // With Wi-Fi connected, no screen opens. A stored name containing the checked substring
        // (compared in lower case) gets a toast, and any other name gets the dialog. Without
        // Wi-Fi, LocalFileManageActivity starts with st passed on.
        if (RecorderFrag.isConnectWifi) {
            String wifiName = SpUtils.getString(mContext, "wifi_name");
            if (wifiName.toLowerCase().contains("xiaofangy")) {
                ToastUtil.getInstance(mContext).showToast("已连接设备，网络不可用");
            } else {
                tipsDialog.show();
            }
        } else {
            LocalFileManageActivity.startSkip(mContext,st);
        }
    }

    private void shareNowVideo() {
        if (RecorderFrag.isConnectWifi) {
            String wifiName = SpUtils.getString(mContext, "wifi_name");
            if (wifiName.toLowerCase().contains("xiaofangy")) {
                ToastUtil.getInstance(mContext).showToast("该设备暂不支持直播");
            } else {
                tipsDialog.show();
            }
        } else if (!RecorderFrag.isConnectAp) {
            ToastUtil.getInstance(mContext).showToast("未连接设备");
        } else {
            String st = SpUtils.getString(mContext, "wifi_name");
            Intent intent1 = new Intent(mContext, ZhiBoPrepare.class);
            intent1.putExtra("isXiaoFangQc", st);
            mContext.startActivity(intent1);
            dismiss();
        }
    }
}
