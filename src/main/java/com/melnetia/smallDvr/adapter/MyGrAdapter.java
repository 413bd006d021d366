/*
 * Shows a grid of image URLs. Each image's height depends on the row count and the number of
 * images: a single image in a one-row grid is 186dp tall, and every other image is 80dp. Glide
 * center-crops each image and rounds its corners, with a larger radius when there is only one
 * image. Taps are passed to an optional OnItemClickListener along with the image's layout
 * position.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.utils.GlideRoundTransform;
import com.callerex.utillib.utils.DensityUtil;

import java.util.List;

/**
 * 图片网格列表的适配器
 */
public class MyGrAdapter extends RecyclerView.Adapter<MyGrAdapter.MyViewHolder> {
    //展示的子类对象
    private List<String> liveBeans;
    private Context context;
    /**
     * Grid shape given by the caller. Both are used as divisors in the constructor, so neither may
     * be 0.
     */
    private int row, column;
    private int width, height;
    private int heights;

    public MyGrAdapter(Context context, List<String> liveBeans, int row, int column) {
        super();
        this.context = context;
        this.liveBeans = liveBeans;
        this.row = row;
        this.column = column;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width minus a 20dp margin, split by column (and by row on the next line). For
        // example, a 1080px screen at density 3 gives (1080 - 60) / 3 = 340 px for three columns.
        width = (wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(context, 20)) / column;
        height = (wm.getDefaultDisplay().getWidth() - DensityUtil.dip2px(context, 20)) / row;
    }


    @Override
    public int getItemCount() {
        // liveBeans must not be null; unlike the other adapters, there is no null check here.
        return liveBeans.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        String url = liveBeans.get(position);

        // Only row == 1 with exactly one image gets 186dp. Every other combination, including two
        // images, gets 80dp.
        if (row == 1) {
            if (liveBeans.size() == 1) {
                heights = DensityUtil.dip2px(context, 186);
            } else if (liveBeans.size() == 2) {
                heights = DensityUtil.dip2px(context, 80);
            } else {
                heights = DensityUtil.dip2px(context, 80);
            }
        } else if (row == 2) {
            heights = DensityUtil.dip2px(context, 80);
        } else {
            heights = DensityUtil.dip2px(context, 80);
        }
        // Reuses the params from inflating into parent and overwrites only the height, so the
        // width from the layout is kept.
        ViewGroup.LayoutParams layoutParams = holder.gv_img.getLayoutParams();
        layoutParams.height = heights;
        holder.gv_img.setLayoutParams(layoutParams);
        GlideRoundTransform roundTransform;
        // A lone image gets radius 20 and multiple images get 10, applied after CenterCrop in the
        // transform chain below.
        if (liveBeans.size() == 1) {
            roundTransform = new GlideRoundTransform(context, 20);
        } else {
            roundTransform = new GlideRoundTransform(context, 10);
        }

        // DiskCacheStrategy.SOURCE stores the original downloaded data in Glide's disk cache.
        // xf_default is shown both while loading and on failure.
        Glide.with(context).load(url)
                .error(R.drawable.xf_default)
                .placeholder(R.drawable.xf_default)
                .transform(new BitmapTransformation[]{new CenterCrop(context), roundTransform})
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade().into(holder.gv_img);
        setUpItemEvent(holder);
    }

    private void setUpItemEvent(final MyViewHolder holder) {
        // The listener must be set before rows are bound. Rows bound while it is null get no click
        // handler until they are bound again.
        if (onItemClickListener != null) {
            holder.gv_img.setOnClickListener((View v) -> {
                // Position read at tap time, so recycled holders report the image they currently
                // show.
                int layoutPosition = holder.getLayoutPosition();
                onItemClickListener.setOnItemClickListener(holder.gv_img, layoutPosition);
            });
        }
    }

    private OnItemClickListener onItemClickListener;

    /**
     * The callback receives the tapped ImageView and its position in liveBeans.
     */
    public interface OnItemClickListener {
        void setOnItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView gv_img;

        public MyViewHolder(View view) {
            super(view);
            gv_img = (ImageView) view.findViewById(R.id.gv_img);
        }
    }
}
