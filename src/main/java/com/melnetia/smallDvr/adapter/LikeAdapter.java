/*
 * Lists "liked" notifications in slide-to-delete RecyclerView rows and opens the related live room
 * when a row is tapped. On attach, the adapter installs an ItemSlideHelper and answers its
 * callbacks with the slide width, the holder lookup and the child under a touch point. A delete
 * tap reports the position and record id to a DeleteListener and leaves removal to delateItem. A
 * row tap sends a live-details request through the supplied ZhiBoApi. On success, the adapter
 * starts ZhiBoPlayVideoActivity with the parsed room info and the room id.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.bean.LikeInfo;
import com.melnetia.smallDvr.bean.MessageZhiboInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.ItemSlideHelper;
import com.melnetia.smallDvr.utils.TimeHelper;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.ViewHolder>
        implements ItemSlideHelper.Callback {
    private Context context;
    /**
     * The caller's list by reference; removals made by delateItem change it for the caller too.
     */
    private List<LikeInfo.DataBean> beanList;
    private RecyclerView mRecyclerView;
    /**
     * Overwritten by each successful live-details request and then passed in that request's
     * Intent. It is not used anywhere else.
     */
    private MessageZhiboInfo info;
    DeleteListener deleteListener;
    /**
     * Supplied by the caller and used only to request live details when a row is tapped.
     */
    private ZhiBoApi mZhiBoApi;

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public LikeAdapter(Context context, List<LikeInfo.DataBean> beanList, ZhiBoApi zhiBoApi) {
        this.context = context;
        this.beanList = beanList;
        mZhiBoApi = zhiBoApi;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.atme_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Glide.with(context).load(beanList.get(position).getPhoto()).error(R.drawable.icon_addpic_unfocused).into(holder.atme_img);
        // Loads two images per row: the user's avatar and the item's own picture. Each falls back
        // to the same placeholder.
        Glide.with(context).load(beanList.get(position).getImage()).error(R.drawable.icon_addpic_unfocused).into(holder.atme_iv);
        holder.atme_title.setText(beanList.get(position).getNickname());
        holder.atme_time.setText(TimeHelper.getStandardDate(beanList.get(position).getAdd_time()));

        holder.atme_tagtitle.setText(beanList.get(position).getTitle());
        // These two views belong to the shared row layout and are always hidden for likes.
        holder.atmeinfo.setVisibility(View.GONE);
        holder.atme_pl.setVisibility(View.GONE);
        holder.atme_content.setText(beanList.get(position).getMessage());

        // TextUtils.isEmpty covers both null and "". Because holders are recycled, the else branch
        // must make the tag visible again after an earlier row hid it.
        if (TextUtils.isEmpty(beanList.get(position).getTag_name())) {
            holder.atme_tagname.setVisibility(View.GONE);
        } else {
            holder.atme_tagname.setText(beanList.get(position).getTag_name());
            holder.atme_tagname.setVisibility(View.VISIBLE);
        }

        holder.atme_tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout position at click time stays correct after removals, which shift rows
                // without rebinding them.
                int addr = holder.getLayoutPosition();
                LikeInfo.DataBean dataBean = beanList.get(addr);
                if (deleteListener != null) {
                    // Passes the like record's id; the row is removed only when delateItem is
                    // called.
                    deleteListener.deleta(holder.getLayoutPosition(), dataBean.getId());
                }
            }
        });
        holder.atme_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int addr = holder.getLayoutPosition();
                LikeInfo.DataBean dataBean = beanList.get(addr);
                // Opens the room linked to this like, using the room id as the request id.
                Zhibo(dataBean.getRoom_id());
            }
        });
    }

    /**
     * Sends the room id as "id" with page "0". The response handling runs later, inside the
     * callback.
     */
    private void Zhibo(String ext) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", ext);
        map.put("page", "0");
        mZhiBoApi.getLiveDetails(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(context, true) {
            @Override
            public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
                List<MessageZhiboInfo> messageZhiboInfos = MessageZhiboInfo.getZhiBoInfos(xfDvrHttpBean.getJsonStr());
                // An empty parse result means there is no room to open, so the server's info text
                // is shown and navigation stops.
                if (messageZhiboInfos.isEmpty()) {
                    ToastUtil.getInstance(context).showToast(xfDvrHttpBean.getInfo());
                    return;
                }
                // If the response holds several entries, the loop leaves the last one in info, and
                // only that one is sent.
                for (MessageZhiboInfo zhiBoDetailsInfo : messageZhiboInfos) {
                    info = zhiBoDetailsInfo;
                }
                Intent intent = new Intent(context, ZhiBoPlayVideoActivity.class);
                intent.putExtra("zhiBoInfo", info);
                // The room id travels alongside the parsed info under the "ext" key.
                intent.putExtra("ext", ext);
                // The activity is started from the adapter's context.
                context.startActivity(intent);
            }

            @Override
            public void onFail(XfDvrHttpBean data) {
                // A failed request only shows the server's message; no screen opens.
                ToastUtil.getInstance(context).showToast(data.getInfo());
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // The slide width is the declared layout width of the row's second child. The row must be
        // a LinearLayout with exactly two children, otherwise 0 is returned and the row cannot
        // slide. A match_parent or wrap_content width gives -1 or -2.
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
        // Uses mRecyclerView, which is set only in onAttachedToRecyclerView.
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        return mRecyclerView.findChildViewUnder(x, y);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView atmeinfo, atme_pl;
        public CircleImageView atme_img;
        public TextView atme_title;
        public TextView atme_content, atme_time, atme_tagname, atme_tagtitle;
        public ImageView atme_iv;
        public LinearLayout atme_tv_delete;
        public RelativeLayout atme_rl;

        public ViewHolder(View itemView) {
            super(itemView);
            atmeinfo = (TextView) itemView.findViewById(R.id.atmeinfo);
            atme_img = (CircleImageView) itemView.findViewById(R.id.atme_img);
            atme_title = (TextView) itemView.findViewById(R.id.atme_title);

            atme_content = (TextView) itemView.findViewById(R.id.atme_content);
            atme_time = (TextView) itemView.findViewById(R.id.atme_time);
            atme_iv = (ImageView) itemView.findViewById(R.id.atme_iv);
            atme_tagname = (TextView) itemView.findViewById(R.id.atme_tagname);
            atme_tagtitle = (TextView) itemView.findViewById(R.id.atme_tagtitle);
            atme_rl = (RelativeLayout) itemView.findViewById(R.id.atme_rl);
            atme_tv_delete = (LinearLayout) itemView.findViewById(R.id.atme_tv_delete);
            atme_pl = (TextView) itemView.findViewById(R.id.atme_pl);

        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // Each attach registers another helper that uses this adapter as its callback.
        mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(context, this));
    }

    public void delateItem(int position) {
        // Removes the item and then notifies at the same position. An index outside the list
        // throws before any notification is sent.
        beanList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean canSlide() {
        return true;
    }

    public interface DeleteListener {
        public void deleta(int addr, String userid);
    }
}
