/*
 * Binds the pictures of one album and keeps the user's selection. Each cell loads its picture with
 * Glide and draws its mark from the item's isSelected flag. A tap flips that flag, adds or removes
 * the image path in map, redraws the mark and reports the new selection size to the TextCallback,
 * if one is set. Flag and map must change together: the mark is drawn from the flag, while the
 * limit check and the reported count come from the map size. Scrolling pauses Glide during a
 * fling, as in the album grid.
 */
package com.melnetia.smallDvr.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.ImageGridActivity;
import com.melnetia.smallDvr.bean.ImageItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picture grid of one album. A tap toggles a picture; the picked ones are kept in map (image path
 * by path, in picking order). Picking more than ImageGridActivity.number sends message 0 to the
 * handler (the "at most N" toast).
 */
public class ImageGridAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private final Activity act;
    private final List<ImageItem> dataList;
    private final Handler mHandler;
    /**
     * Optional; without it a tap still updates the selection, only the new count is not reported.
     */
    private TextCallback textcallback = null;
    /**
     * Key and value are both the full image path. LinkedHashMap keeps insertion order, so
     * iterating gives the pictures in the order they were picked, and putting the same path twice
     * keeps a single entry.
     */
    public Map<String, String> map = new LinkedHashMap<String, String>();

    public interface TextCallback {
        void onListen(int count);
    }

    public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler) {
        this.act = act;
        this.dataList = list;
        this.mHandler = mHandler;
    }

    public void setTextCallback(TextCallback listener) {
        textcallback = listener;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.item_image_grid, null);
            holder = new Holder();
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.selected = (ImageView) convertView.findViewById(R.id.isselected);
            holder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ImageItem item = dataList.get(position);
        String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
        Glide.with(act).load(path).centerCrop().error(R.drawable.icon_addpic_unfocused).into(holder.iv);
        // Set on every bind because a recycled cell may still show the mark and frame of another
        // picture.
        showSelected(holder, item.isSelected);
        // A fresh listener on each bind makes a tap act on the item now at this position, not on
        // the one the cell showed before.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only adding is limited; unpicking always works. With number 9 and nine pictures
                // picked, a tap on a tenth sends message 0 and changes nothing, while a tap on a
                // picked one drops the count to 8.
                if (!item.isSelected && map.size() >= ImageGridActivity.number) {
                    mHandler.sendEmptyMessage(0);
                    return;
                }
                item.isSelected = !item.isSelected;
                if (item.isSelected) {
                    // The map takes imagePath even when the cell shows the thumbnail, so the
                    // picked set names the full-size files.
                    map.put(item.imagePath, item.imagePath);
                } else {
                    map.remove(item.imagePath);
                }
                showSelected(holder, item.isSelected);
                if (textcallback != null) {
                    textcallback.onListen(map.size());
                }
            }
        });
        return convertView;
    }

    private void showSelected(Holder holder, boolean selected) {
        holder.selected.setImageResource(selected ? R.drawable.pic_select_on : R.drawable.pic_select_off);
        // Background resource 0 removes the frame from unselected cells.
        holder.text.setBackgroundResource(selected ? R.drawable.pic_select_frame : 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            Glide.with(act).pauseRequests();
        } else {
            Glide.with(act).resumeRequests();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private static class Holder {
        ImageView iv;
        ImageView selected;
        TextView text;
    }
}
