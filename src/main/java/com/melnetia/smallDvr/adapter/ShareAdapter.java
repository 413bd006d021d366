/*
 * Shows a grid of tags in which at most one can be selected. The selected state is held in each
 * ZhiBoTagBean's checked flag and drawn through setSelected on the label. A click updates the
 * flags across the whole list, reports the chosen tag's id, or "" when none is chosen, to an
 * optional listener, and then redraws.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.ZhiBoTagBean;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ZhiBoTagBean> beanList;
    boolean type = true;

    public interface setIdListener {
        void setid(String id);
    }

    setIdListener listener;

    public ShareAdapter(Context context, ArrayList<ZhiBoTagBean> beanList) {
        this.context = context;

        this.beanList = beanList;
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The item is read before the recycle check so that the click listener below can capture
        // it.
        final ZhiBoTagBean bean = beanList.get(i);
        final Holder holder;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.share_itm, null);
            holder.tv_gv = (TextView) view.findViewById(R.id.tv_gv);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.tv_gv.setText(bean.getName());
        // The selected state is set on every bind in both branches, so a recycled label never
        // keeps another tag's highlight.
        if (bean.isChecked()) {
            holder.tv_gv.setSelected(true);
        } else {
            holder.tv_gv.setSelected(false);
        }

        holder.tv_gv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a tag that is already checked clears every flag and reports "". For
                // example, with tag B checked among A, B and C, tapping B leaves none checked.
                if (bean.isChecked()) {
                    for (int j = 0; j < beanList.size(); j++) {
                        beanList.get(j).setChecked(false);
                    }
                    beanList.get(i).setChecked(false);
                    if (listener != null) {
                        listener.setid("");
                    }
                } else {
                    // Tapping an unchecked tag clears all flags first, so only this tag ends up
                    // checked. For example, with B checked, tapping C leaves only C checked and
                    // reports C's id.
                    for (int j = 0; j < beanList.size(); j++) {
                        beanList.get(j).setChecked(false);
                    }
                    beanList.get(i).setChecked(true);
                    String id = beanList.get(i).getId();
                    if (listener != null) {
                        listener.setid(id);
                    }
                }
                // A full refresh is needed because the tap may have changed the flags of rows
                // other than the one tapped.
                notifyDataSetChanged();
            }
        });
        return view;
    }
    public void setListener(setIdListener listener) {
        this.listener = listener;
    }
    class Holder{
        TextView tv_gv;
    }

}
