/*
 * Lists official promotional videos. Each row shows a title and a VideoView set to the item's
 * video URL. Each holder builds its own StandardVideoController once, and Glide loads the item's
 * cover image into that controller's thumbnail view. Binding only updates the URL, title and
 * cover, so recycled holders keep their clipped VideoView and controller.
 */
package com.melnetia.smallDvr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.player.VideoView;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.OfficialInfo;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.video.StandardVideoController;
import com.melnetia.smallDvr.widget.TextureVideoViewOutlineProvider;

import java.util.List;

public class OffcialAdapater extends RecyclerView.Adapter<OffcialAdapater.MyViewHoder> {

    private Context context;
    private List<OfficialInfo.DataBean> beanList;

    public OffcialAdapater(Context context, List<OfficialInfo.DataBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    @Override
    public MyViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHoder(LayoutInflater.from(context).inflate(R.layout.official_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHoder hoder, final int position) {
        // Read once per bind. The title, cover and video URL all come from this item.
        final OfficialInfo.DataBean dataBean = beanList.get(position);
        hoder.zhibo_title.setText(dataBean.getPropaganda_name());
        // The cover goes into the controller's thumbnail, so it is what the row shows before
        // playback. xf_default is shown while it loads.
        Glide.with(context)
                .load(dataBean.getImg())
                .crossFade().placeholder(R.drawable.xf_default)
                .into(hoder.imageView);
        hoder.zqvideo.setUrl(dataBean.getPropaganda_url());//设置视频地址
        // The holder's own controller is attached again on each bind, along with the new URL.
        hoder.zqvideo.setVideoController(hoder.controller);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return beanList == null ? 0 : beanList.size();
    }


    public class MyViewHoder extends RecyclerView.ViewHolder {
        public CircleImageView userPhoto;
        public TextView zhibo_title;
        private VideoView zqvideo;
        private StandardVideoController controller;
        private ImageView imageView;

        /**
         * Suppresses lint's API-level check for the corner clipping call below.
         */
        @SuppressLint("NewApi")
        public MyViewHoder(View itemView) {
            super(itemView);
            userPhoto = (CircleImageView) itemView.findViewById(R.id.userPhoto);
            zhibo_title = (TextView) itemView.findViewById(R.id.zhibo_title);
            // Looked up once per holder. The corner clipping is set up here, not on each bind.
            zqvideo = (VideoView)itemView.findViewById(R.id.video);
            //设置视频圆角
            TextureVideoViewOutlineProvider.setClipViewCornerRadius(zqvideo);
            //创建控制器
            controller = new StandardVideoController(context);
            controller.setFullscreenVisible();
            //获取封面图
            imageView = (ImageView) controller.getThumb();
        }
    }


}
