/*
 * Binds a list of AddressResultBean to rows of a two-text layout: the name goes into the first
 * text, the address into the second. The list is fixed at construction; a null list shows no rows.
 * No view holder is kept, so both texts are looked up again on each bind.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.AddressResultBean;

import java.util.List;

/**
 * Places found by the keyword search: name over city and district.
 */
public class MyListViewAdapter extends BaseAdapter {
    private Context context;
    private List<AddressResultBean> list;

    public MyListViewAdapter(Context context, List<AddressResultBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address_search, parent, false);
        }
        // Both texts are set on every bind, overwriting what a recycled row showed.
        AddressResultBean bean = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_address_name)).setText(bean.getName());
        ((TextView) convertView.findViewById(R.id.item_address_detail)).setText(bean.getAddress());
        return convertView;
    }
}
