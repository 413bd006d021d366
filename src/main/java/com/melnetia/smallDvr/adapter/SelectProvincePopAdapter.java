/*
 * Fills a RecyclerView grid of short province labels held in a map keyed by position. Each label,
 * when clicked, reports its position through ListenerCall. The owner reads the chosen value from
 * its own copy of the map.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetia.smallDvr.R;

import java.util.Map;

public class SelectProvincePopAdapter extends RecyclerView.Adapter<SelectProvincePopAdapter.ViewHolder> {
    private Context context;
    /**
     * Keys are looked up by adapter position, so they must run from 0 to size()-1. A missing key
     * binds null text.
     */
    private Map<Integer,String> datas;
    ListenerCall listenerCall;

    public SelectProvincePopAdapter(Context context, Map<Integer, String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops any layout params set on the item's root in XML.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.select_province_pop_item,null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.province_short.setText(datas.get(position));
        holder.province_short.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListenerCall must have been called before any label is clicked, since the
                // call here has no null check.
                listenerCall.select(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
    public void setListenerCall(ListenerCall listenerCall){
        this.listenerCall=listenerCall;
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView province_short;
        public View rootView;
        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.province_short = (TextView) rootView.findViewById(R.id.province_short);
        }
    }
    public interface ListenerCall{
        void select(int position);
    }
}
