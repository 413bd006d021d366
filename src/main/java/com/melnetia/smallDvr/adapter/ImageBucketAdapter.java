/*
 * Fills the album grid from a list of ImageBucket. Each cell keeps its three views in a Holder,
 * shows the album's count and name, and loads the album's first picture with Glide, using the
 * thumbnail path when one exists. The same object listens to the grid's scrolling: Glide requests
 * for this activity pause during a fling and resume on any other scroll state. After release() the
 * list is null and getCount reports zero cells.
 */
package com.melnetia.smallDvr.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.ImageBucket;
import com.melnetia.smallDvr.bean.ImageItem;

import java.util.List;

/**
 * Album grid of PhotoAlbumActivity: first picture, name and picture count of each album. Image
 * loading pauses while the grid flings.
 */
public class ImageBucketAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    private final Activity act;
    /**
     * Not final because release sets it to null; getCount then returns 0.
     */
    private List<ImageBucket> dataList;

    public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
        this.act = act;
        this.dataList = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new cell is inflated and its views looked up once; a recycled cell takes its Holder
        // back from the view tag, so no findViewById runs on rebind.
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.item_image_bucket, null);
            holder = new Holder();
            holder.iv = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageBucket item = dataList.get(position);
        // Joining with "" turns the int into text; passing the int itself to setText would be
        // taken as a string resource id.
        holder.count.setText("" + item.count);
        holder.name.setText(item.bucketName);
        if (item.imageList != null && item.imageList.size() > 0) {
            ImageItem first = item.imageList.get(0);
            // The thumbnail is preferred when the scan found one; otherwise the full image is
            // loaded and center-cropped into the cell.
            String path = first.thumbnailPath != null ? first.thumbnailPath : first.imagePath;
            Glide.with(act).load(path).centerCrop().error(R.drawable.icon_addpic_unfocused).into(holder.iv);
        } else {
            holder.iv.setImageResource(R.drawable.icon_addpic_unfocused);
        }
        return convertView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling pauses loading; touch scrolling and idle both resume it, so cells bound
        // during a fling get their pictures once it ends.
        if (scrollState == SCROLL_STATE_FLING) {
            Glide.with(act).pauseRequests();
        } else {
            Glide.with(act).resumeRequests();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** Drops the albums; called when the screen is destroyed. */
    public void release() {
        dataList = null;
    }

    private static class Holder {
        ImageView iv;
        TextView name;
        TextView count;
    }
}
