/*
 * Lists the user's cars with a radio image that shows each car's bind status. A tap marks the car
 * locally and sends a form POST with the user id, the device id and the car id through the shared
 * OkHttp client. The context passed in must be a BindCarActivity, because the click handler and
 * the reply handler cast it to read the device id, run on its UI thread and finish it. A confirmed
 * bind posts two RxBus events before the screen closes.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.http.app.ClientBuilder;
import com.melnetia.smallDvr.activity.BindCarActivity;
import com.melnetia.smallDvr.bean.MineCarBean;
import com.melnetia.smallDvr.utils.RxBus;
import com.callerex.utillib.utils.ToastUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of the user's cars. Tapping a row posts a bind of that car to the current device, then
 * closes the screen on a successful reply.
 */
public class BindCarAdapter extends RecyclerView.Adapter<BindCarAdapter.MyHolder> {


    private List<MineCarBean> beanList;
    /**
     * Taken from ClientBuilder, so requests share that client.
     */
    private final OkHttpClient mHttpClient;
    private Context context;

    public BindCarAdapter(Context context, List<MineCarBean> beanList) {
        this.context = context;
        this.beanList = beanList;

        mHttpClient = ClientBuilder.getClient();
    }


    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.bind_car_item, parent, false));
    }


    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        final MineCarBean bean = beanList.get(position);
        // Status "0", empty or null shows the empty radio, and any other value shows it ticked.
        // "1" and "2" both show ticked.
        if ("0".equals(bean.getBind_status()) || TextUtils.isEmpty(bean.getBind_status())) {
            holder.select_img.setImageResource(R.drawable.xx_radio);
        } else {
            holder.select_img.setImageResource(R.drawable.xx_radio_td);
        }
        holder.car_info.setText(bean.getBrand() + bean.getModel());
        holder.car_brand.setText(bean.getCarnum());
        holder.ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "0" flips to "1" before the request, so a row with a null status looks
                // unchanged after a tap even though the request still goes out. The local flag is
                // not reset if the request fails.
                if ("0".equals(bean.getBind_status())) {
                    bean.setBind_status("1");
                    notifyItemChanged(position);
                }
                // The device id comes from the hosting BindCarActivity, and the cast throws for
                // any other context.
                bindCar(((BindCarActivity) context).getDevicesid(), bean.getCarid());
            }
        });
    }

    private void bindCar(String devicesId, String carId) {
        FormBody.Builder builder = new FormBody.Builder();
        // Requires a login record to be present, since its user id goes into the form.
        builder.add("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        builder.add("devicesid", devicesId);
        builder.add("carid", carId);
        FormBody formBody = builder.build();
        String url = "https://www.carbind.example/car/SvipMyCar/bindDevice";
        Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = mHttpClient.newCall(request);
        // The reply is handled on an OkHttp thread, not the main thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A refused bind comes back as HTTP 200 with status "0", so only status "1"
                    // counts as bound.
                    if (!response.isSuccessful()
                            || !"1".equals(new JSONObject(response.body().string()).optString("status"))) {
                        return;
                    }
                    // Both events carry true so their subscribers can react to the new binding.
                    RxBus.getRxBus().post("addEquipment", true);
                    RxBus.getRxBus().post("bindCarObservable", true);
                    ((BindCarActivity) context).runOnUiThread(() -> { // a toast needs the UI thread (OkHttp's has no looper)
                        ToastUtil.getInstance(context).showToast(R.string.bindcar);
                        ((BindCarActivity) context).finish();
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including early returns and JSON errors, so the response
                    // is always released.
                    response.close();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        public ImageView select_img;
        public RelativeLayout ll_select;
        public TextView car_info;
        public TextView car_brand;

        public MyHolder(View itemView) {
            super(itemView);
            select_img = (ImageView) itemView.findViewById(R.id.select_img);
            car_info = (TextView) itemView.findViewById(R.id.car_info);
            car_brand = (TextView) itemView.findViewById(R.id.car_brand);
            ll_select = (RelativeLayout) itemView.findViewById(R.id.ll_select);
        }
    }
}
