/*
 * Feeds a ListView with one row per NavSearchBean, inflating a one-text layout and filling it with
 * the destination. The list comes through setData after construction, so until then the adapter
 * holds an empty list and shows no rows.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.NavSearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's earlier navigation searches, one destination per row.
 */
public class HistoryListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount returns 0 before setData is ever called.
     */
    private List<NavSearchBean> data = new ArrayList<>();

    public HistoryListViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference; null shows no rows.
     */
    public void setData(List<NavSearchBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks getItem or getView for a
        // position.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_search, parent, false);
        }
        // The row may be a recycled one that showed another search, so the text is set on every
        // call, not only after inflating.
        TextView name = (TextView) convertView.findViewById(R.id.item_history_name);
        name.setText(data.get(position).getDestination());
        return convertView;
    }
}
