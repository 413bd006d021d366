/*
 * Binds a list of mention entries to rows: avatar, image, nickname, formatted time, title, text
 * with inline expressions, and a tag that shows only when one is set. Attaching the adapter to a
 * RecyclerView installs ItemSlideHelper, which slides each row to reveal a delete area using the
 * callback methods here. A tap on that area reports the row's position and entry id to the
 * DeleteListener. The caller can then call delateItem, which removes the entry from the shared
 * list. Tapping the info text or the image container fetches live details for the entry's room and
 * opens the player.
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

public class AtMeAdapter extends RecyclerView.Adapter<AtMeAdapter.ViewHolder> implements ItemSlideHelper.Callback {
    /**
     * The caller's list object is held directly, and delateItem removes entries from it.
     */
    private List<CommInfo.DataBean> beanList;
    private Context context;
    /**
     * Set only by Zhibo, so it holds the last entry parsed by the most recent successful fetch.
     */
    private MessageZhiboInfo info;
    private ZhiBoApi mZhiBoApi;
   /**
    * May stay null, in which case taps on the delete area do nothing.
    */
   DeleteListener deleteListener;
   public void setDeleteListener(DeleteListener deleteListener){
       this.deleteListener=deleteListener;
   }
    public AtMeAdapter(Context context, List<CommInfo.DataBean> beanList, ZhiBoApi mZhiBoApi) {
        this.context = context;
        this.beanList = beanList;
        this.mZhiBoApi = mZhiBoApi;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.atme_list_item,viewGroup, false));
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {

            // Each load falls back to the same placeholder drawable if it fails.
            Glide.with(context).load(beanList.get(i).getPhoto()).error(R.drawable.icon_addpic_unfocused).into(holder.atme_img);
            Glide.with(context).load(beanList.get(i).getImage()).error(R.drawable.icon_addpic_unfocused).into(holder.atme_iv);

            holder.atme_title.setText(beanList.get(i).getNickname());
            holder.atme_time.setText(TimeHelper.getStandardDate(beanList.get(i).getAdd_time()));
            holder.atme_tagtitle.setText(beanList.get(i).getTitle());

            SpannableString spannableString = ExpressionUtil.getSpannableString(beanList.get(i).getContent(), context, 8);
            holder.atme_content.setText(spannableString);

            // Visibility is set on both branches because recycled holders keep the state from
            // their previous row.
            if (TextUtils.isEmpty(beanList.get(i).getTag_name())) {
                holder.atme_tagname.setVisibility(View.GONE);
            } else {
                holder.atme_tagname.setVisibility(View.VISIBLE);
                holder.atme_tagname.setText(beanList.get(i).getTag_name());
            }

            holder.atme_tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than taken from the bound index i,
                    // so after removals a row reports where it sits now.
                    int position=holder.getLayoutPosition();
                    final CommInfo.DataBean mDataBean = beanList.get(position);
                    if (deleteListener!=null){
                        deleteListener.deleta(holder.getLayoutPosition(),mDataBean.getId());
                    }

                }
            });


        // The info text and the image container both open the same room.
        holder.atmeinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=holder.getLayoutPosition();
                final CommInfo.DataBean mDataBean = beanList.get(position);
                Zhibo(mDataBean.getRoom_id());

            }
        });
        holder.atme_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position=holder.getLayoutPosition();
                final CommInfo.DataBean mDataBean = beanList.get(position);
                Zhibo(mDataBean.getRoom_id());
            }
        });

    }

    /**
     * Fetches live details for the room id with page "0", then opens the player. When several
     * entries are parsed, the last one wins. If none are parsed, the server's info text is shown
     * and no player opens.
     */
    private void Zhibo(final String ext) {
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", ext);
        hashMap.put("page", "0");
        // When at least one entry is parsed, the room id is also passed to the player under "ext".
        mZhiBoApi.getLiveDetails(hashMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>
                (context, true) {
            @Override
            public void onSuccess(XfDvrHttpBean data) {
                List<MessageZhiboInfo> messageZhiboInfos = MessageZhiboInfo.getZhiBoInfos(data.getJsonStr());
                if (messageZhiboInfos.isEmpty()) {
                    ToastUtil.getInstance(context).showToast(data.getInfo());
                    return;
                }
                for (MessageZhiboInfo messageZhiboInfo : messageZhiboInfos) {
                    info = messageZhiboInfo;
                }

                Intent mIntent = new Intent(context, ZhiBoPlayVideoActivity.class);
                mIntent.putExtra("zhiBoInfo", info);
                mIntent.putExtra("ext", ext);
                context.startActivity(mIntent);
            }
            @Override
            public void onFail(XfDvrHttpBean result) {
                ToastUtil.getInstance(context).showToast(result.getInfo());
            }
        });
    }

    @Override
    public int getItemCount() {
        return beanList.size();
    }


    /**
     * Lets a row slide as far as the declared layout width of the second child of a two-child
     * LinearLayout root. For a delete area declared 200 px wide, the row slides up to 200 px. Any
     * other row shape returns 0.
     */
    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup itemRoot = (ViewGroup) holder.itemView;
            if (itemRoot.getChildCount() == 2) {
                View deleteView = itemRoot.getChildAt(1);
                return deleteView.getLayoutParams().width;
            }
        }
        return 0;
    }

    /**
     * Relies on mRecyclerView, which is only set once onAttachedToRecyclerView has run.
     */
    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        return mRecyclerView.findChildViewUnder(x, y);
    }

    /**
     * Null until the adapter is attached to a RecyclerView.
     */
    private RecyclerView mRecyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.mRecyclerView = recyclerView;
        // Installs one more helper on each attach, so attaching to another RecyclerView adds a
        // helper there as well.
        this.mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(context, this));
    }

    /**
     * The position must be in range for the shared list, or remove throws. notifyItemRemoved lets
     * the rows that follow move up without rebinding every row.
     */
    public void delateItem(int position){
        beanList.remove(position);
        notifyItemRemoved(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView atme_title;
        public TextView atme_time;
        public TextView atme_tagtitle;

        public TextView atme_tagname;
        public TextView atme_content;
        public CircleImageView atme_img;
        public ImageView atme_iv;
        public RelativeLayout atme_rl;
        public TextView atmeinfo;
        /**
         * The area that ItemSlideHelper reveals when the row slides.
         */
        public LinearLayout atme_tv_delete;

        public ViewHolder(View itemView) {
            super(itemView);
            atmeinfo=(TextView)itemView.findViewById(R.id.atmeinfo);
            atme_img=(CircleImageView)itemView.findViewById(R.id.atme_img);
            atme_title=(TextView)itemView.findViewById(R.id.atme_title);
            atme_content=(TextView)itemView.findViewById(R.id.atme_content);
            atme_time=(TextView)itemView.findViewById(R.id.atme_time);
            atme_iv=(ImageView)itemView.findViewById(R.id.atme_iv);
            atme_tagname=(TextView) itemView.findViewById(R.id.atme_tagname);
            atme_tagtitle=(TextView)itemView.findViewById(R.id.atme_tagtitle);
            atme_rl=(RelativeLayout)itemView.findViewById(R.id.atme_rl);
            atme_tv_delete=(LinearLayout)itemView.findViewById(R.id.atme_tv_delete);
        }
    }

    @Override
    public boolean canSlide() {
        // Every row may slide, so getHorizontalRange alone decides how far.
        return true;
    }

    /**
     * Receives the row position and the entry id when the delete area is tapped.
     */
    public interface DeleteListener {
     void deleta(int position,String id);
 }


}
