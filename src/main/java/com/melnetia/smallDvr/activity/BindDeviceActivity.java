/*
 * Lists the devices bound to the logged-in user in a ListView, loaded by a plain OkHttp POST and
 * rendered by BindDeviceAdapter. initView builds a custom title bar whose right icon opens
 * AddEquipmentDialog, then initData gets the HTTP client, registers on the RxBus topic
 * "addEquipment", wraps beanList in the adapter and loads once. A true event on that topic reloads
 * the list, and onDestroy unregisters the same observable.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.melnetia.smallDvr.adapter.BindDeviceAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.BindDeviceBean;
import com.melnetia.smallDvr.dialog.AddEquipmentDialog;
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

public class BindDeviceActivity extends BaseActivity {

    private ListView listView;
    /**
     * Shared with the adapter; it is refilled in place on the UI thread and never reassigned after
     * initData.
     */
    private List<BindDeviceBean> beanList;
    private BindDeviceAdapter adapter;
    private OkHttpClient mHttpClient;
    private LinearLayout list_bg;
    private Observable<Boolean> addEquipment;
    public static final String BIND_RESULT_ID = "bind_result_id";
    public static final String BIND_RESULT_NUMB = "bind_result_numb";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
    }


    @Override
    protected void initTitle(TitleViews views) {
    }

    @Override
    protected void initView() {
        CommonTitleBar.addRightTitle(this, "绑定设备", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }, R.drawable.xf_tianjia, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AddEquipmentDialog(BindDeviceActivity.this).show();
                    }
                }
        );

        listView = findViewById(R.id.bind_listView);
        list_bg = findViewById(R.id.bind_list_bg);
        initData();
    }

    @Override
    protected void initViewListener() {

    }


    private void initData() {
        // The client has to exist before getData runs a few lines below.
        mHttpClient = ClientBuilder.getClient();
        // Kept in a field because onDestroy must pass this same instance to unregister.
        addEquipment = RxBus.getRxBus().register("addEquipment");
        beanList = new ArrayList<>();
        adapter = new BindDeviceAdapter(this, beanList);
        listView.setAdapter(adapter);
        getData();

        // Subscribing after the first getData means the list loads even if no event ever arrives.
        addEquipment.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Only true reloads the list; false events are ignored.
                if (aBoolean) {
                    getData();
                }
            }
        });
    }

    private void getData() {
        // Stored login info must exist here, since getUserId is called on it without a check.
        RequestBody body = new FormBody.Builder()
                .add("userid", BaseApplication.getInstance().getLoginInfo().getUserId())
                .build();
        Request request = new Request.Builder()
                .url("https://www.carservice.example/car/SvipMyDevices/bindDevicesList")
                .post(body)
                .build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            // A failed request is ignored; the previous list and background remain as they were.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String jsonStr = response.body().string();
                // Parsing runs on OkHttp's background thread; the list is replaced on the UI
                // thread, so a null body leaves it empty.
                final List<BindDeviceBean> list = new ArrayList<>();
                if (jsonStr != null) {
                    list.addAll(BindDeviceBean.getList(jsonStr));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling keeps the list reference the adapter holds valid.
                        beanList.clear();
                        beanList.addAll(list);
                        UpdateAdapter();
                    }
                });
            }
        });
    }

    /**
     * list_bg shows the empty state when no devices are bound and is hidden otherwise, then the
     * list is redrawn.
     */
    private void UpdateAdapter() {
        if (beanList.size() == 0) {
            list_bg.setVisibility(View.VISIBLE);
        } else {
            list_bg.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from initData with the same observable instance.
        RxBus.getRxBus().unregister("addEquipment", addEquipment);
    }
}
