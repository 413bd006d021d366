/*
 * Shows the logged-in user's vehicles in a list that ends with an add-car footer, and keeps that
 * list in step with the server. initView wraps the shared beanList in the adapter and calls
 * getData, which clears and refills that same list in place and then notifies the adapter. The
 * footer opens AddCarActivity with request code 1001, and an OK result reloads the list. A 1003
 * result carries a device id, which bind sends with the adapter's car id, and the list reloads
 * once binding succeeds.
 */
package com.melnetia.smallDvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.MineCarAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.MineCarBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.MineCarRequest;
import com.melnetia.smallDvr.http.network.Request;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MineCarActivity 我的车辆
 */

public class MineCarActivity extends BaseActivity {
    private ListView listView;
    private MineCarAdapter adapter;
    /**
     * The adapter holds this same instance, so getData clears and refills it rather than replacing
     * it, and the adapter sees the new rows.
     */
    private List<MineCarBean> beanList;
    private View addView;
    private ImageView add_car;
    private MineCarRequest mineCarRequest;
    private TextView tv_header_title;
    private ImageView ib_back;
    /**
     * Starts empty and is set from the 1003 result extras just before bind() reads it.
     */
    private String deviceid="";
    private String deviceNumb="";
    private Request request;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_car);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.mycar));
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        // The footer is inflated without a parent and attached before setAdapter, which ListView
        // requires on older platform versions.
        addView = LayoutInflater.from(this).inflate(R.layout.mine_car_footer,null);
        listView = (ListView) findViewById(R.id.car_listview);
        add_car = (ImageView) addView.findViewById(R.id.add_car);
        listView.addFooterView(addView);

        mineCarRequest = XfDvrHttp.create(MineCarRequest.class);
        request = XfDvrHttp.create(Request.class);
        beanList = new ArrayList<>();
        adapter = new MineCarAdapter(this, beanList);
        listView.setAdapter(adapter);

        // The first load runs after the adapter is attached, so the callback's notify reaches the
        // visible list.
        getData();


    }

    @Override
    protected void initViewListener() {
        add_car.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

                StatService.onEvent(MineCarActivity.this,
                        "addmyvehicle", "我的车辆添加", 1);

                Intent intent = new Intent();
                intent.setClass(MineCarActivity.this,AddCarActivity.class);
                intent.putExtra("formId", "1");
                // onActivityResult matches request code 1001 and reloads the list after a car is
                // added.
                startActivityForResult(intent, 1001);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so the list is refreshed or a device bound only when the
        // child screen reports RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 1001:
                    getData();
                    break;
                case 1003:
                    // The device id and number come from the extras of the 1003 result, and bind
                    // sends the id from this field.
                    deviceid = data.getStringExtra("bind_result_id");
                    deviceNumb = data.getStringExtra("bind_result_numb");
                    bind();
                    break;
            }

        }
    }

    public void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        mineCarRequest.myCar(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean object) {

                // The list is cleared before the null check, so a response without JSON leaves the
                // list empty while the stored "Brand" keeps its previous value.
                beanList.clear();
                if (object.getJsonStr() != null) {
                    beanList.addAll(MineCarBean.getList(object.getJsonStr()));
                    // The first car's brand is persisted under "Brand". An empty list stores "",
                    // so no earlier brand remains after the last car is gone.
                    if (beanList.size()>=1){

                        SpUtils.put(MineCarActivity.this, "Brand", beanList.get(0).getBrand());
                    }else if (beanList.size()==0){

                        SpUtils.put(MineCarActivity.this, "Brand", "");
                    }
                }
                UpdateAdapter();
            }

            @Override
            public void onFail(XfDvrHttpBean objectBaseEntity) {
                // On failure the rows on screen stay as they were and only the server's message is
                // shown.
                ToastUtil.getInstance(MineCarActivity.this).showToast(objectBaseEntity.getInfo());
            }
        });

    }

    private void bind(){
        Map<String,String> map=new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("devicesid",deviceid);
        // One request carries the user id, the device from the 1003 result and the car id the
        // adapter reports.
        map.put("carid",adapter.getCarId());

        request.bindEquipment(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean object) {
                ToastUtil.getInstance(MineCarActivity.this).showToast(object.getInfo());
                // The list reloads so it reflects the new binding.
                getData();
            }
            @Override
            public void onFail(XfDvrHttpBean objectBaseEntity) {
                ToastUtil.getInstance(MineCarActivity.this).showToast(objectBaseEntity.getInfo());
            }
        });
    }

    private void UpdateAdapter(){
        adapter.notifyDataSetChanged();

    }
}
