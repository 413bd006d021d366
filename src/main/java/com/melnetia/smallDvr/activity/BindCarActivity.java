/*
 * Shows the cars bound to the logged-in user, fetched by a plain OkHttp POST and drawn by
 * BindCarAdapter in a RecyclerView. initView builds a custom title bar whose right icon opens
 * AddCarActivity, then initData registers on the RxBus topic "bindCarObservable", creates the
 * adapter around beanList and loads once. A true event on that topic triggers another load, and
 * onDestroy unregisters the same observable. The "devicesid" extra is kept for the public getter.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.melnetia.smallDvr.adapter.BindCarAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.MineCarBean;
import com.melnetia.smallDvr.utils.CommonTitleBar;
import com.melnetia.smallDvr.utils.RxBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Action1;

public class BindCarActivity extends BaseActivity {


    private RecyclerView recyclerView;
    /**
     * Handed to the adapter, so each load replaces its contents in place rather than reassigning
     * the field.
     */
    private List<MineCarBean> beanList;
    private String devicesid;
    private Observable<Boolean> bindCarObservable;
    private OkHttpClient mHttpClient;
    private LinearLayout car_list_bg;
    private BindCarAdapter adapter;

    /**
     * Returns the "devicesid" intent extra; it is null before initData reads it or when the extra
     * is absent.
     */
    public String getDevicesid() {
        return devicesid;
    }

    @Override
    protected void initTitle(TitleViews views) {
        //换成自定义通用标题栏
        views.titleContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_car_activity);
    }

    @Override
    protected void initView() {
        mHttpClient = ClientBuilder.getClient();
        CommonTitleBar.addRightTitle(this, "绑定车辆", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        }, R.drawable.xx_top_ico_tianjia, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddCarActivity.startActivity(BindCarActivity.this, "0");
            }
        });
        recyclerView = findViewById(R.id.bind_recycle);
        car_list_bg = findViewById(R.id.car_list_bg);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        initData();
    }

    private void initData() {
        // Kept in a field because onDestroy must pass this same instance to unregister.
        bindCarObservable = RxBus.getRxBus().register("bindCarObservable");
        devicesid = getIntent().getStringExtra("devicesid");
        beanList = new ArrayList<>();
        adapter = new BindCarAdapter(this, beanList);
        recyclerView.setAdapter(adapter);
        getData();

        bindCarObservable.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Only true reloads the list; false events are ignored.
                if (aBoolean) {
                    getData();
                }
            }
        });
    }

    @Override
    protected void initViewListener() {

    }


    public void getData() {
        // Stored login info must exist here, since getUserId is called on it directly.
        RequestBody body = new FormBody.Builder()
                .add("userid", BaseApplication.getInstance().getLoginInfo().getUserId())
                .build();
        Request request = new Request.Builder()
                .url("https://www.carservice.example/car/SvipMyCar/myCar")
                .post(body)
                .build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            // A network failure does nothing: the list and the empty background keep their last
            // state.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // This runs on OkHttp's background thread. beanList is changed and the view
                // updated on the UI thread.
                final String jsonStr = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared list is touched only here, on the UI thread, after the body
                        // has been read.
                        if (jsonStr != null) {
                            beanList.clear();
                            beanList.addAll(MineCarBean.getList(jsonStr));
                        }
                        UpdateAdapter();
                    }
                });
            }
        });
    }

    /**
     * Shows car_list_bg when there are no cars and hides it otherwise, then redraws the list.
     */
    private void UpdateAdapter() {
        if (beanList.size() == 0) {
            car_list_bg.setVisibility(View.VISIBLE);
        } else {
            car_list_bg.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the registration made in initData, passing the same observable instance.
        RxBus.getRxBus().unregister("bindCarObservable", bindCarObservable);
    }
}
