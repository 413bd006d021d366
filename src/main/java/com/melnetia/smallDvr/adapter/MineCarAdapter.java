/*
 * Fills a ListView with the user's cars, showing each car's image, name, plate and device serial,
 * and lets some rows be deleted on the server. The constructor casts its context to
 * MineCarActivity, so the adapter works only inside that screen. After a successful delete it asks
 * the activity to reload its data through getData and then refreshes the list. Rows reuse their
 * views through a Holder stored as each view's tag.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.MineCarActivity;
import com.melnetia.smallDvr.bean.MineCarBean;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.MineCarRequest;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineCarAdapter extends BaseAdapter {

    private Context context;
    private List<MineCarBean> beanList;
    private MineCarRequest mineCarRequest;
    private MineCarActivity activity;
    private String carId = "";

    public MineCarAdapter(Context context, List<MineCarBean> beanList) {
        this.context = context;
        this.beanList = beanList;
        // Any Context other than a MineCarActivity throws ClassCastException at this cast.
        activity = (MineCarActivity) context;
        // One request object is built here and shared by every row's delete request.
        mineCarRequest = XfDvrHttp.create(MineCarRequest.class);
    }

    public String getCarId() {
        return carId;
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int i) {
        return beanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not stay stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final MineCarBean bean = beanList.get(i);
        final Holder holder;
        // A null view means there is no recycled row, so the layout is inflated and its views are
        // looked up once and kept in a Holder. A recycled view gets that Holder back from its tag.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.car_listview_item, null);
            holder.item_car_ll = view.findViewById(R.id.item_car_ll);
            holder.item_car_img = view.findViewById(R.id.item_car_img);
            holder.item_car_delete = view.findViewById(R.id.item_car_delete);
            holder.item_car_title = view.findViewById(R.id.item_car_title);
            holder.item_car_paiZhao = view.findViewById(R.id.item_car_paiZhao);
            holder.item_car_banBen = view.findViewById(R.id.item_car_banBen);
            holder.item_car_id = view.findViewById(R.id.item_car_id);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // The same placeholder is used while the image loads and when it fails.
        GlideUtils.getcompleteImage(context,bean.getImage(),holder.item_car_img, R.drawable.smdd_place_120, R.drawable.smdd_place_120);
        // Brand and model are joined with no space, and detail follows after one space. For
        // example, brand A, model B and detail C show as "AB C".
        holder.item_car_title.setText(bean.getBrand() + bean.getModel() + " " + bean.getDetail());
        holder.item_car_paiZhao.setText(bean.getCarnum());
        holder.item_car_id.setText("设备ID：" + bean.getSerial_number());
        // The delete button shows only when mid is exactly "0". A null mid also hides it, since
        // "0".equals(null) is false.
        if (!"0".equals(bean.getMid())) {
            holder.item_car_delete.setVisibility(View.GONE);
        } else {
            holder.item_car_delete.setVisibility(View.VISIBLE);
        }
        if (!"0".equals(bean.getBind_status())) {
            TextUtils.isEmpty(bean.getBind_status());
        }
        // The listener is replaced on each bind, so it deletes the car whose bean is now shown in
        // this recycled row.
        holder.item_car_delete.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // Records an analytics event through StatService before the delete request is
                // sent.
                StatService.onEvent(context,"myvehicleisdeleted", "我的车辆删除", 1);
                delete(bean.getCarid());
            }
        });
        return view;
    }

    //解除设备绑定
    private void jieBind(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("devices_id", id);
        mineCarRequest.outDevice(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean bean) {
                ToastUtil.getInstance(context).showToast(bean.getInfo());

                activity.getData();
                notifyDataSetChanged();
            }

            @Override
            public void onFail(XfDvrHttpBean bean) {
                ToastUtil.getInstance(context).showToast(bean.getInfo());
            }
        });
    }

    /**
     * Sends only the car id. On success the server message is toasted, the activity reloads its
     * data and the list is redrawn. On failure only the server message is shown.
     */
    private void delete(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("carid", id);
        mineCarRequest.deleteCar(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean bean) {
                ToastUtil.getInstance(context).showToast(bean.getInfo());

                activity.getData();
                notifyDataSetChanged();
            }

            @Override
            public void onFail(XfDvrHttpBean bean) {
                ToastUtil.getInstance(context).showToast(bean.getInfo());
            }
        });

    }

    /**
     * Caches a row's views so recycled rows skip repeated findViewById calls.
     */
    class Holder {
        LinearLayout item_car_ll;
        ImageView item_car_img, item_car_delete;
        TextView item_car_title, item_car_paiZhao, item_car_banBen, item_car_id;
    }
}
