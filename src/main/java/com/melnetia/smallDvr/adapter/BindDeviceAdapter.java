/*
 * Fills a list view with devices, one row each showing the serial number, with the row's selected
 * state taken from its check flag. The context must be a BindDeviceActivity, since the constructor
 * casts it. Tapping a row makes it the only checked entry, sets an OK result carrying that
 * device's id and serial number, and finishes the activity.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.BindDeviceActivity;
import com.melnetia.smallDvr.bean.BindDeviceBean;
import com.melnetia.smallDvr.utils.NoDoubleClickListener;

import java.util.List;

public class BindDeviceAdapter extends BaseAdapter {

    private List<BindDeviceBean> beanList;
    private Context context;
    private BindDeviceActivity activity;

    public BindDeviceAdapter(Context context, List<BindDeviceBean> beanList) {
        this.context = context;
        this.beanList = beanList;
        // Throws ClassCastException for any other context, so the adapter can only live in that
        // activity.
        activity = (BindDeviceActivity) context;
    }

    @Override
    public int getCount() {
        return beanList.size();
    }

    @Override
    public Object getItem(int position) {
        return beanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;

        final BindDeviceBean bean = (BindDeviceBean) getItem(position);
        // Holder lookups run only when a fresh row is inflated, and recycled rows reuse the views
        // stored in the tag.
        if (convertView == null) {

            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bind_device, null);

            holder.ll = (LinearLayout) convertView.findViewById(R.id.item_bind_ll);
            holder.name = (TextView) convertView.findViewById(R.id.item_bind_name);
            holder.id = (TextView) convertView.findViewById(R.id.item_bind_id);

            convertView.setTag(holder);

        } else {

            holder = (Holder) convertView.getTag();

        }

        // Drives the name's selected state, for example a selector, from the bean's check flag.
        holder.name.setSelected(bean.isCheck());
        holder.id.setText("设备ID：" + bean.getSerial_number());

        holder.ll.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {

                // Clears every other flag, so exactly one entry stays checked. Tapping the third
                // of five rows leaves only index 2 true.
                for (int i = 0; i < beanList.size(); i++) {

                    BindDeviceBean entity = beanList.get(i);
                    if (i == position) {
                        entity.setCheck(true);
                    } else {
                        entity.setCheck(false);
                    }
                }
                notifyDataSetChanged();

                Intent intent = new Intent();
                intent.putExtra("bind_result_id", bean.getDevices_id());
                intent.putExtra("bind_result_numb", bean.getSerial_number());
                // -1 is Activity.RESULT_OK. The caller reads the two extras under "bind_result_id"
                // and "bind_result_numb".
                activity.setResult(-1, intent);
                activity.finish();

            }
        });

        return convertView;
    }

    class Holder {
        LinearLayout ll;
        TextView name;
        TextView id;

    }

}
