/*
 * Binds comment rows (avatar, nickname, content, formatted time, optional tag, title and image)
 * into a RecyclerView. Each row can slide horizontally through ItemSlideHelper, with this adapter
 * as its callback. The delete button only reports the row to a DeleteListener, and the row leaves
 * the list only through delateItem. Tapping the avatar opens that user's home page, while tapping
 * the row area or the info text fetches the room's live details and opens the player. The slide
 * callbacks use the RecyclerView captured in onAttachedToRecyclerView, so they work only after the
 * adapter is attached.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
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
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.bean.CommInfo;
import com.melnetia.smallDvr.bean.MessageZhiboInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.ExpressionUtil;
import com.melnetia.smallDvr.utils.ItemSlideHelper;
import com.melnetia.smallDvr.utils.TimeHelper;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> implements ItemSlideHelper.Callback {
    private Context context;
    private List<CommInfo.DataBean> beanList;
    /**
     * Optional; while it is null, tapping delete does nothing.
     */
    DeleteListener deleteListener;
    /**
     * Result of the latest successful Zhibo request, overwritten each time and shared by all rows.
     */
    private MessageZhiboInfo info;
    /**
     * Set in onAttachedToRecyclerView and null until then.
     */
    private RecyclerView mRecyclerView;
    private ZhiBoApi mZhiBoApi;

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }


    public  interface  DeleteListener{
        void  deleta(int position, String user_id, String id);
    }

    public  CommentAdapter(Context context,List<CommInfo.DataBean> beanList,ZhiBoApi mZhiBoApi) {
        this.context = context;
        this.beanList = beanList;
        this.mZhiBoApi=mZhiBoApi;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(
                R.layout.comment_list_item, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        Glide.with(context).load(beanList.get(position).getPhoto())
                .error(R.drawable.icon_addpic_unfocused).into(holder.comm_img);
        Glide.with(context).load(beanList.get(position).getImage())
                .error(R.drawable.icon_addpic_unfocused).into(holder.comm_iv);
        holder.comm_title.setText(beanList.get(position).getNickname());
        SpannableString msp = ExpressionUtil.getSpannableString(beanList.get(position).getContent(), context,8);
        holder.comm_content.setText(msp);
        String standardDate = TimeHelper.getStandardDate(beanList.get(position).getAdd_time());
        holder.comm_time.setText(standardDate);
        // A null or empty tag hides the tag view. Otherwise it is made visible again, which
        // matters for a recycled holder whose tag was hidden by an earlier bind.
        if (TextUtils.isEmpty(beanList.get(position).getTag_name())){
            holder.comm_tagname.setVisibility(View.GONE);
        }else {
            holder.comm_tagname.setVisibility(View.VISIBLE);
            holder.comm_tagname.setText(beanList.get(position).getTag_name());

        }
        holder.comm_tagtitle.setText(beanList.get(position).getTitle());
        holder.comm_tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so the tap
                // still maps to the right entry after earlier rows were removed with delateItem.
                int layoutPosition = holder.getLayoutPosition();
                CommInfo.DataBean dataBean = beanList.get(layoutPosition);
                if (deleteListener!=null){
                    // The listener gets the layout position, which is the beanList index that
                    // delateItem expects, since each entry is one row.
                    deleteListener.deleta(holder.getLayoutPosition(),dataBean.getUser_id(),dataBean.getId());
                }
            }
        });
        holder.comm_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int layoutPosition = holder.getLayoutPosition();
                CommInfo.DataBean dataBean = beanList.get(layoutPosition);
                PersonalHomePageActivity.skipToPersonHome(context,dataBean.getUser_id());
            }
        });
        holder.comm_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int layoutPosition = holder.getLayoutPosition();
                CommInfo.DataBean dataBean = beanList.get(layoutPosition);
                // The row area and the info text both lead to the same live room.
                Zhibo(dataBean.getRoom_id());
            }
        });
        holder.comminfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int layoutPosition = holder.getLayoutPosition();
                CommInfo.DataBean dataBean = beanList.get(layoutPosition);
                Zhibo(dataBean.getRoom_id());
            }
        });

    }

    /**
     * Loads live details for a room id, always requesting page "0", then opens the player. When
     * several entries come back, the last one is used. An empty result shows the server's info text
     * and opens no player.
     */
    private void Zhibo(final String ext) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", ext);
        params.put("page", "0");
        mZhiBoApi.getLiveDetails(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(context, true) {

            @Override
            public void onSuccess(XfDvrHttpBean response) {
                List<MessageZhiboInfo> zhiBoInfos = MessageZhiboInfo.getZhiBoInfos(response.getJsonStr());
                if (zhiBoInfos.isEmpty()) {
                    ToastUtil.getInstance(context).showToast(response.getInfo());
                    return;
                }
                for (MessageZhiboInfo info1 : zhiBoInfos) {
                    info = info1;
                }

                Intent intent = new Intent(context, ZhiBoPlayVideoActivity.class);
                intent.putExtra("zhiBoInfo", info);
                intent.putExtra("ext", ext);
                context.startActivity(intent);
            }
            @Override
            public void onFail(XfDvrHttpBean response) {
                ToastUtil.getInstance(context).showToast(response.getInfo());
            }
        });
    }


    @Override
    public int getItemCount() {
        return beanList.size();
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // The slide range is the layout-params width of the item's second child, so that child
        // needs a fixed width; MATCH_PARENT or WRAP_CONTENT come back as negative constants. Any
        // root that is not a LinearLayout with exactly two children gives 0 and cannot slide.
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup vg = (ViewGroup) holder.itemView;
            if (vg.getChildCount() == 2) {
                return vg.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        // Uses mRecyclerView, so it is valid only after onAttachedToRecyclerView.
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
        // Each attach adds a new ItemSlideHelper touch listener bound to this adapter.
        this.mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(context, this));
    }

    @Override
    public View findTargetView(float x, float y) {

        // Hit-tests children in the RecyclerView's coordinates and returns null when no child is
        // under the point.
        return mRecyclerView.findChildViewUnder(x, y);
    }

    public void delateItem(int pos) {
        // Removes by index and notifies only that removal, so the other rows shift rather than all
        // being rebound. pos must lie in 0..size-1, or remove throws IndexOutOfBoundsException.
        beanList.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public boolean canSlide() {
        // Every row may slide; how far it slides is limited by getHorizontalRange.
        return true;
    }

    /**
     * Looks up the row's views once per inflated item, so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView comm_img;
        public TextView comm_title;
        public TextView comm_content;
        public TextView comm_time;
        public LinearLayout comm_tv_delete;
        public TextView comminfo;
        public TextView comm_tagname;
        public TextView comm_tagtitle;
        public ImageView comm_iv;
        public RelativeLayout comm_rl;

        public ViewHolder(View itemView) {
            super(itemView);
            comm_img = itemView.findViewById(R.id.comm_img);
            comm_title = itemView.findViewById(R.id.comm_title);
            comm_content = itemView.findViewById(R.id.comm_content);
            comm_time = itemView.findViewById(R.id.comm_time);
            comm_tv_delete = itemView.findViewById(R.id.comm_tv_delete);
            comminfo = itemView.findViewById(R.id.comminfo);
            comm_iv = itemView.findViewById(R.id.comm_iv);
            comm_tagname = itemView.findViewById(R.id.comm_tagname);
            comm_tagtitle = itemView.findViewById(R.id.comm_tagtitle);
            comm_rl = itemView.findViewById(R.id.comm_rl);
        }
    }
}
