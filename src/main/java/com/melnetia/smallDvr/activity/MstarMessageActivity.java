/*
 * Shows a message hub with five categories (notices, comments, @-mentions, follows, likes), each
 * row carrying an unread-count badge. The activity registers with EventBus on creation. initView
 * fetches the counts through getDate, and initVisible turns them into badges. Tapping a row hides
 * its badge locally and opens that category's screen. A ChangReadNews event, including a sticky
 * one posted earlier, makes the screen fetch the counts again. When the screen was launched with a
 * non-empty "jpush" extra, as skipActivity allows, leaving it by back or by the title button also
 * starts MainActivity.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.MainActivity;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.ChangReadNews;
import com.melnetia.smallDvr.bean.MessageNumberBean;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新消息
 */

public class MstarMessageActivity extends BaseActivity {

    private ZhiBoApi mZhiBoApi;
    /**
     * Each badge mTvN belongs to the row mRN with the same number, in the order given here.
     */
    private RelativeLayout mR1, mR2, mR3, mR4, mR5;//消息实例  评论 @我的 关注  赞
    private TextView mTv1, mTv2, mTv3, mTv4, mTv5;
    /**
     * The value is also forwarded to MessageActivity, and it decides whether leaving the screen
     * starts MainActivity.
     */
    private String jpush;//是否有值得判断是否是极光推送过来的

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // The activity is registered here and unregistered in onDestroy, so events stop once it is
        // destroyed. Because the subscriber is sticky, a ChangReadNews posted before registration
        // is delivered right when register runs.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText("消息");
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titleViews.mBaseTitle.setTextSize(18);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the count request and the badge updates it leads to start from
     * the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ChangReadNews changReadNews) {
        getDate();
    }

    @Override
    protected void initView() {
        // This is read once here, before any click handler uses it. A null or empty value means an
        // ordinary launch.
        jpush = getIntent().getStringExtra("jpush");
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        mR1 = findViewById(R.id.mR1);
        mR2 = findViewById(R.id.mR2);
        mR3 = findViewById(R.id.mR3);
        mR4 = findViewById(R.id.mR4);
        mR5 = findViewById(R.id.mR5);
        mTv1 = findViewById(R.id.mTv1);
        mTv2 = findViewById(R.id.mTv2);
        mTv3 = findViewById(R.id.mTv3);
        mTv4 = findViewById(R.id.mTv4);
        mTv5 = findViewById(R.id.mTv5);
        getDate();
    }

    @Override
    protected void initViewListener() {
        mR1.setOnClickListener(this);
        mR2.setOnClickListener(this);
        mR3.setOnClickListener(this);
        mR4.setOnClickListener(this);
        mR5.setOnClickListener(this);
        // Replaces the base title's back action so that push launches go to MainActivity before
        // this screen finishes.
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(jpush)) {
                    startActivity(new Intent(MstarMessageActivity.this, MainActivity.class));
                }
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.mR1://消息
                // The badge is hidden at once without a server call. The real count is only read
                // again when getDate runs, for example on a ChangReadNews event.
                if (mTv1.getVisibility() == View.VISIBLE) {
                    mTv1.setVisibility(View.GONE);
                }
                Intent intent = new Intent(this, MessageActivity.class);
                // Of the five category screens, only the notice screen receives the push flag.
                intent.putExtra("jpush", jpush);
                startActivity(intent);
                break;
            case R.id.mR2://评论
                if (mTv2.getVisibility() == View.VISIBLE) {
                    mTv2.setVisibility(View.GONE);
                }
                startActivity(new Intent(this, CommentActivity.class));
                break;
            case R.id.mR3://@我
                if (mTv3.getVisibility() == View.VISIBLE) {
                    mTv3.setVisibility(View.GONE);
                }
                startActivity(new Intent(this, AtMeActivity.class));
                break;
            case R.id.mR4://关注
                if (mTv4.getVisibility() == View.VISIBLE) {
                    mTv4.setVisibility(View.GONE);
                }
                startActivity(new Intent(this, GuanZhuActivity.class));
                break;
            case R.id.mR5://赞
                if (mTv5.getVisibility() == View.VISIBLE) {
                    mTv5.setVisibility(View.GONE);
                }
                startActivity(new Intent(this, LikeActivity.class));
                break;
            default:
                break;
        }
    }

    //获取消息数量
    private void getDate() {
        HashMap<String, String> map = new HashMap<>();
        // Without a login the request is still sent, with an empty user id.
        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            map.put("userid", "");
        }

        mZhiBoApi.getMessageNumber(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, true) {
            @Override
            public void onSuccess(XfDvrHttpBean object) {
                Log.e("MstarMessageActivity", "数据:" + object.getJsonStr());
                // Each count arrives as a string and is parsed with Integer.parseInt before
                // display. onFail does nothing, so on a failed request the badges keep their
                // earlier state.
                MessageNumberBean.DataBean data = new Gson().fromJson(object.getJsonStr(), MessageNumberBean.class).getData();
                initVisible(Integer.parseInt(data.getNotice()), Integer.parseInt(data.getComment()),
                        Integer.parseInt(data.getCall_me()), Integer.parseInt(data.getFollow()),
                        Integer.parseInt(data.getLike()));
            }

            @Override
            public void onFail(XfDvrHttpBean objectBaseEntity) {

            }
        });
    }

    /**
     * The same rule applies to all five badges. Zero hides the badge, 1 to 99 shows the number,
     * and anything above 99 shows "99+". For example, 7 shows "7" and 150 shows "99+". A negative
     * value is not zero, so it is shown as a number.
     */
    private void initVisible(int notice, int comment, int call_me, int follow, int like) {
        if (notice == 0) {
            mTv1.setVisibility(View.GONE);
        } else {
            mTv1.setVisibility(View.VISIBLE);
            if (notice > 99) {
                mTv1.setText("99+");
            } else {
                mTv1.setText(notice + "");
            }
        }
        if (comment == 0) {
            mTv2.setVisibility(View.GONE);
        } else {
            mTv2.setVisibility(View.VISIBLE);
            if (comment > 99) {
                mTv2.setText("99+");
            } else {
                mTv2.setText(comment + "");
            }
        }
        if (call_me == 0) {
            mTv3.setVisibility(View.GONE);
        } else {
            mTv3.setVisibility(View.VISIBLE);
            if (call_me > 99) {
                mTv3.setText("99+");
            } else {
                mTv3.setText(call_me + "");
            }
        }
        if (follow == 0) {
            mTv4.setVisibility(View.GONE);
        } else {
            mTv4.setVisibility(View.VISIBLE);
            if (follow > 99) {
                mTv4.setText("99+");
            } else {
                mTv4.setText(follow + "");
            }
        }
        if (like == 0) {
            mTv5.setVisibility(View.GONE);
        } else {
            mTv5.setVisibility(View.VISIBLE);
            if (like > 99) {
                mTv5.setText("99+");
            } else {
                mTv5.setText(like + "");
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows this start from a context that is not an Activity, such as a
     * handler for a push message.
     */
    public static void skipActivity(Context context, String jpush) {
        Intent intent = new Intent(context, MstarMessageActivity.class);
        intent.putExtra("jpush", jpush);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the screen, and MainActivity is started after it
        // only for push launches.
        super.onBackPressed();
        if (!TextUtils.isEmpty(jpush)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
