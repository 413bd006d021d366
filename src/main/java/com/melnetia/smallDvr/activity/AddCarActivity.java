/*
 * Collects a new car's details and submits them to the server. The car type and bound device come
 * back from CarSelectList and BindDeviceActivity through onActivityResult under request codes 1001
 * and 1002, the province prefix comes from a SelectProvincePop, and plate number and mileage come
 * from text fields. The confirm button checks the three typed fields, then addDevice builds the
 * request map from all of these; on success an RxBus event is posted and the activity finishes
 * with RESULT_OK.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.SelectCarInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.MineCarRequest;
import com.melnetia.smallDvr.popw.SelectProvincePop;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;
import com.melnetia.smallDvr.utils.RxBus;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class AddCarActivity extends BaseActivity {
    private MineCarRequest request;
    private TextView tv_car_type_sel;
    private TextView car_name, car_xinghao, area, add_car_sure;
    private EditText car_numb_edt, car_mileage_edt;
    private RelativeLayout car_type_rl, car_bind_rl, rl_area;
    private LinearLayout tv_car_type_content_ll;
    /**
     * Filled from onActivityResult; they start empty, so a car submitted without choosing a type
     * sends empty ids.
     */
    private String brandid = "";
    private String modelid = "";
    private String detailid = "";
    private String brand = "";
    private String model = "";
    private String detail = "";
    /**
     * deviceid is sent only when a device was bound; deviceNumb is only displayed.
     */
    private String deviceid = "";
    private String deviceNumb = "";
    private SelectProvincePop Propop;
    private TextView tv_car_bind_id, tv_car_bind_sel;
    private String formId;

    private ImageView ib_back;
    private TextView tv_header_title;

    /**
     * Static launcher that passes formId as an extra, read back in initView.
     */
    public static void startActivity(Context mContext, String formId) {
        Intent intent = new Intent();
        intent.setClass(mContext, AddCarActivity.class);
        intent.putExtra("formId", formId);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_car);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.addmycar));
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

        tv_car_type_sel = findViewById(R.id.tv_car_type_sel);
        car_name = findViewById(R.id.car_name);
        car_xinghao = findViewById(R.id.car_xinghao);
        area = findViewById(R.id.area);
        add_car_sure = findViewById(R.id.add_car_sure);
        tv_car_type_content_ll = findViewById(R.id.tv_car_type_content_ll);
        car_type_rl = findViewById(R.id.car_type_rl);
        car_bind_rl = findViewById(R.id.car_bind_rl);
        rl_area = findViewById(R.id.rl_area);
        car_numb_edt = findViewById(R.id.car_numb_edt);
        car_mileage_edt = findViewById(R.id.car_mileage_edt);
        tv_car_bind_id = findViewById(R.id.tv_car_bind_id);
        tv_car_bind_sel = findViewById(R.id.tv_car_bind_sel);
        request = XfDvrHttp.create(MineCarRequest.class);
        formId = getIntent().getStringExtra("formId");

    }

    @Override
    protected void initViewListener() {
        car_type_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Request code 1001 routes the returned car type to the first case of
                // onActivityResult.
                Intent intent = new Intent();
                intent.setClass(AddCarActivity.this, CarSelectList.class);
                startActivityForResult(intent, 1001); //带结果返回
            }
        });
        car_bind_rl.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Request code 1002 routes the bound device to the second case of
                // onActivityResult.
                Intent intent = new Intent();
                intent.setClass(AddCarActivity.this, BindDeviceActivity.class);
                startActivityForResult(intent, 1002); //带结果返回
            }
        });
        rl_area.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                //调用弹窗
                Propop = new SelectProvincePop(AddCarActivity.this);
                Propop.Show(findViewById(R.id.add_car));
                // The chosen province abbreviation replaces area's text and becomes the prefix of
                // carnum in addDevice.
                Propop.setCall(new SelectProvincePop.ProvinceCall() {
                    @Override
                    public void province(String key) {
                        area.setText(key);
                    }
                });
            }
        });
        add_car_sure.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Checks run in order and stop at the first empty field: province, plate, mileage;
                // car type and device are not checked, so the request can go out without them.
                if (TextUtils.isEmpty(area.getText().toString())) {
                    ToastUtil.getInstance(AddCarActivity.this).showToast("省简称不能为空");
                } else if (TextUtils.isEmpty(car_numb_edt.getText().toString())) {
                    ToastUtil.getInstance(AddCarActivity.this).showToast("车牌号不能为空");
                } else if (TextUtils.isEmpty(car_mileage_edt.getText().toString())) {
                    ToastUtil.getInstance(AddCarActivity.this).showToast("里程数不能为空");
                } else {
                    addDevice();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, leaving earlier selections in place.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    SelectCarInfo newFriendInfo = (SelectCarInfo) data.getSerializableExtra("result_key");
                    // With no SelectCarInfo returned, the prompt is shown again but the stored
                    // names and ids keep their previous values.
                    if (newFriendInfo != null) {
                        brand = newFriendInfo.getBrandName();
                        model = newFriendInfo.getModelName();
                        detail = newFriendInfo.getDetailName();
                        brandid = newFriendInfo.getBrandId();
                        modelid = newFriendInfo.getModelId();
                        detailid = newFriendInfo.getDetailId();
                        tv_car_type_content_ll.setVisibility(View.VISIBLE);
                        tv_car_type_sel.setVisibility(View.GONE);
                        car_name.setText(brand + " " + model);
                        car_xinghao.setText(detail);
                        // Choosing a car type or a device turns the confirm button black with
                        // white text; nothing here turns it back.
                        add_car_sure.setBackgroundResource(R.color.color_000000);
                        add_car_sure.setTextColor(Color.WHITE);
                    } else {
                        tv_car_type_content_ll.setVisibility(View.GONE);
                        tv_car_type_sel.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1002:
                    add_car_sure.setBackgroundResource(R.color.color_000000);
                    add_car_sure.setTextColor(Color.WHITE);
                    // The id goes into the request; the number only appears in the label.
                    deviceid = data.getStringExtra("bind_result_id");
                    deviceNumb = data.getStringExtra("bind_result_numb");
                    tv_car_bind_sel.setVisibility(View.GONE);
                    tv_car_bind_id.setVisibility(View.VISIBLE);
                    tv_car_bind_id.setText("设备ID：" + deviceNumb);
                    break;
            }
        }
    }

    private void addDevice() {
        Map hashMap = new HashMap();
        hashMap.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        // carnum joins the province abbreviation and plate text, so A and 12345 give A12345;
        // mileage gets a km suffix, so 8000 is sent as 8000km.
        hashMap.put("carnum", area.getText().toString() + car_numb_edt.getText().toString());
        hashMap.put("brandid", brandid);
        hashMap.put("modelid", modelid);
        hashMap.put("detailid", detailid);
        hashMap.put("mileage", car_mileage_edt.getText().toString() + "km");
        if (!TextUtils.isEmpty(deviceid))
            hashMap.put("deviceid", deviceid);
        request.addCar(hashMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {

            @Override
            public void onSuccess(XfDvrHttpBean data) {
                // Posts true under the key bindCarObservable so subscribers to that key can react
                // to the new car, then hands RESULT_OK back to the caller.
                RxBus.getRxBus().post("bindCarObservable", true);
                ToastUtil.getInstance(AddCarActivity.this).showToast(data.getInfo());
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFail(XfDvrHttpBean data) {
                // On failure the screen stays open with the entered data, so the user can submit
                // again.
                ToastUtil.getInstance(AddCarActivity.this).showToast(data.getInfo());
            }
        });
    }
}
