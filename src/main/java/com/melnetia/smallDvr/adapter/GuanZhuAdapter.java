/*
 * Lists "someone followed you" notifications in rows that slide sideways to expose a delete
 * button. On attach, the adapter installs an ItemSlideHelper on the RecyclerView and serves its
 * callbacks with the row slide width, the holder for a child view and the child under a touch
 * point. Each row shows a fixed title, the follower's nickname, the avatar and the add time
 * formatted by TimeHelper. A delete tap hands the current position and the record id to a
 * DeleteListener, and delateItem performs the actual removal afterwards.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.GuanZhuInfo;
import com.melnetia.smallDvr.bean.MessageZhiboInfo;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.ItemSlideHelper;
import com.melnetia.smallDvr.utils.TimeHelper;

import java.util.List;

/**
 * Description：关注
 */
public class GuanZhuAdapter extends RecyclerView.Adapter<GuanZhuAdapter.ViewHolder>
        implements ItemSlideHelper.Callback {
    private Context context;
    /**
     * Shared with the caller by reference; delateItem removes from this same list.
     */
    private List<GuanZhuInfo.DataBean> beanList;
    private MessageZhiboInfo info;
    /**
     * Assigned on attach; the two lookup callbacks below fail if they are called before that.
     */
    private RecyclerView mRecyclerView;
    DeleteListener deleteListener;
    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public GuanZhuAdapter(Context context, List<GuanZhuInfo.DataBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.guanzhu_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A failed or missing photo shows the placeholder drawable instead.
        Glide.with(context).load(beanList.get(position).getPhoto()).error(R.drawable.icon_addpic_unfocused).into(holder.guanzhu_img);
        // The title is the same for every row; only the avatar, nickname and time come from the
        // data.
        holder.guanzhu_title.setText("有人关注你啦");
        holder.guanzhu_content.setText(beanList.get(position).getNickname());
        holder.guanzhu_time.setText(TimeHelper.getStandardDate(beanList.get(position).getAdd_time()));

        holder.guanzhu_tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the live layout position so that a tap after earlier removals still finds
                // the right entry.
                int addr = holder.getLayoutPosition();
                GuanZhuInfo.DataBean dataBean = beanList.get(addr);
                if (deleteListener != null){
                    // Passes the notification's id, not a user id. The parameter name in
                    // DeleteListener is misleading here.
                    deleteListener.deleta(holder.getLayoutPosition(),dataBean.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // Only a LinearLayout row with exactly two children can slide, by the layout width
        // declared on its second child. A match_parent or wrap_content width yields a negative
        // constant. Other rows report 0.
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup viewGroup = (ViewGroup) holder.itemView;
            if (viewGroup.getChildCount() == 2) {
                return viewGroup.getChildAt(1).getLayoutParams().width;
            }
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        return mRecyclerView.findChildViewUnder(x, y);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView guanzhu_img;
        public TextView guanzhu_title;
        public TextView guanzhu_content, guanzhu_time;

        public LinearLayout guanzhu_tv_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            guanzhu_img = (CircleImageView) itemView.findViewById(R.id.guanzhu_img);
            guanzhu_title = (TextView) itemView.findViewById(R.id.guanzhu_title);

            guanzhu_content = (TextView) itemView.findViewById(R.id.guanzhu_content);
            guanzhu_time = (TextView) itemView.findViewById(R.id.guanzhu_time);


            guanzhu_tv_delete = (LinearLayout) itemView.findViewById(R.id.guanzhu_tv_delete);


        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // The helper gets this adapter as its callback, which is why the adapter keeps the
        // RecyclerView reference.
        mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(context, this));
    }

    public void delateItem(int position) {
        // Mutates the shared list first, so getItemCount already matches when RecyclerView
        // processes the removal.
        beanList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean canSlide() {
        return true;
    }
    public interface DeleteListener {
        public void deleta(int addr,String userid);
    }
}
