/*
 * Shows followed users in a RecyclerView whose rows can slide sideways to reveal a delete button.
 * When the adapter is attached, it registers an ItemSlideHelper on the RecyclerView and answers
 * that helper's callbacks: how far a row may slide, which holder a child view belongs to, and
 * which child lies under a touch point. Tapping delete only reports the row position and user id
 * to a DeleteListener. The list changes only when the owner later calls delateItem with that
 * position. Tapping the avatar opens that user's personal home page.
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
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.bean.FollowInfo;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.ItemSlideHelper;

import java.util.List;

/**
 * Description：关注
 */
public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.ViewHolder>
        implements ItemSlideHelper.Callback {
    private Context context;
    /**
     * Held by reference, not copied, so delateItem edits the caller's list and getItemCount reads
     * its current size.
     */
    private List<FollowInfo.DataBean> beanList;
    /**
     * Set in onAttachedToRecyclerView. getChildViewHolder and findTargetView dereference it, so
     * they need the adapter to be attached first.
     */
    private RecyclerView mRecyclerView;
    /**
     * Optional; while it is null, delete taps do nothing.
     */
    DeleteListener deleteListener;
    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public FollowAdapter(Context context, List<FollowInfo.DataBean> beanList) {
        this.context = context;
        this.beanList = beanList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.follow_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Glide falls back to the placeholder drawable when the photo cannot be loaded.
        Glide.with(context).load(beanList.get(position).getPhoto()).error(R.drawable.icon_addpic_unfocused).into(holder.follw_img);
        holder.follw_title.setText(beanList.get(position).getNickname());
        holder.follw_content.setText(beanList.get(position).getSignature());
        holder.follw_tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than taken from the bind position,
                // because notifyItemRemoved shifts the remaining rows without rebinding them.
                int addr = holder.getLayoutPosition();
                FollowInfo.DataBean dataBean = beanList.get(addr);
                if (deleteListener != null){
                    // This only reports the delete; the row stays until delateItem is called with
                    // this position.
                    deleteListener.deleta(holder.getLayoutPosition(),dataBean.getUserid());
                }
            }
        });
        holder.follw_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int addr = holder.getLayoutPosition();
                FollowInfo.DataBean dataBean = beanList.get(addr);
                PersonalHomePageActivity.skipToPersonHome(context,dataBean.getUserid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // The slide distance is the declared layout width of the second child, the delete area.
        // That child needs a fixed width, because LayoutParams.width holds -1 for match_parent and
        // -2 for wrap_content. Any other row shape returns 0.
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
        public CircleImageView follw_img;
        public TextView follw_title;
        public TextView follw_content, follw_time;

        public LinearLayout follw_tv_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            follw_img = (CircleImageView) itemView.findViewById(R.id.follw_img);
            follw_title = (TextView) itemView.findViewById(R.id.follw_title);

            follw_content = (TextView) itemView.findViewById(R.id.follw_content);
            follw_time = (TextView) itemView.findViewById(R.id.follw_time);
            follw_tv_delete = (LinearLayout) itemView.findViewById(R.id.follw_tv_delete);


        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Each attach adds a new helper that uses this adapter as its callback.
        mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(context, this));
    }

    public void delateItem(int position) {
        // Removing before notifying lets RecyclerView animate the row out. A position outside the
        // list throws IndexOutOfBoundsException.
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
