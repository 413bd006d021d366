/*
 * Feeds a GridView with one ImageView per PhotoBean, setting each cell's picture from the bean's
 * drawable resource id. The list is given at construction and must not be null, because getCount
 * calls size on it with no check.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.PhotoBean;

import java.util.List;

/**
 * One page of the emoji panel: a grid cell per emoji drawable (the last cell is the delete key).
 */
public class ImgGvAdapter extends BaseAdapter {
    private Context context;
    private List<PhotoBean> list;

    public ImgGvAdapter(Context context, List<PhotoBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img_gv, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.img_gv_iv);
        // A recycled cell gets the resource for its new position on every bind, so it never keeps
        // an old picture.
        imageView.setImageResource(list.get(position).getImg());
        return convertView;
    }
}
