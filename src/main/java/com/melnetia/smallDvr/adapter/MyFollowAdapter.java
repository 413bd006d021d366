/*
 * Lists the users being followed, showing each one's photo, nickname and signature. Tapping a
 * photo opens that user's personal home page through PersonalHomePageActivity.skipToPersonHome,
 * passing the user id of the row the holder currently shows.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.bean.FollowInfo;
import com.melnetia.smallDvr.utils.CircleImageView;

import java.util.List;

public class MyFollowAdapter extends  RecyclerView.Adapter<MyFollowAdapter.ViewHolder> {
    private Context context;
    private List<FollowInfo.DataBean> beanList;


    public MyFollowAdapter(Context context, List<FollowInfo.DataBean> beanList) {
        this.context = context;
        this.beanList = beanList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.myfollow_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Glide loads the photo URL and falls back to the default picture when the load fails.
        Glide.with(context).load(beanList.get(position).getPhoto()).error(R.drawable.icon_addpic_unfocused).into(holder.myfollw_img);

        holder.myfollw_title.setText(beanList.get(position).getNickname());
        holder.myfollw_content.setText(beanList.get(position).getSignature());
        // A new listener is attached on each bind. It reads the layout position when tapped, so a
        // recycled holder opens the user of the row it now shows rather than the one it was first
        // bound to.
        holder.myfollw_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int newPostion = holder.getLayoutPosition();
                FollowInfo.DataBean dataBean = MyFollowAdapter.this.beanList.get(newPostion);
                // Only the user id is passed on. The home page is opened using the adapter's
                // context.
                PersonalHomePageActivity.skipToPersonHome(MyFollowAdapter.this.context,dataBean.getUserid());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return beanList == null ? 0 : beanList.size();
    }


    /**
     * Caches the row's views once per inflated layout. myfollw_time is looked up here along with
     * the others.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView myfollw_img;
        public TextView myfollw_title;
        public TextView myfollw_content;
        public TextView myfollw_time;

        public ViewHolder(View itemView) {
            super(itemView);
            myfollw_img = (CircleImageView) itemView.findViewById(R.id.myfollw_img);
            myfollw_title = (TextView) itemView.findViewById(R.id.myfollw_title);
            myfollw_content = (TextView) itemView.findViewById(R.id.myfollw_content);
            myfollw_time = (TextView) itemView.findViewById(R.id
                    .myfollw_time);
        }
    }



}
