/*
 * Binds chat messages to rows: circular avatar, name, time, and text with inline expressions. When
 * a message has a target name, the name line becomes a reply label that says "me" if the target id
 * matches the logged-in user. Tapping the avatar on another user's message posts that message on
 * RxBus under "ic_user_message". Messages whose sender name equals the name given to the
 * constructor get no avatar action.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.ChatBean;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.melnetia.smallDvr.utils.ExpressionUtil;
import com.melnetia.smallDvr.utils.RxBus;
import com.melnetia.smallDvr.utils.glide.GlideUtils;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyHolder> {

    private Context context;
    private List<ChatBean> chatBeanList;
    private String content;
    /**
     * Compared with each message's sender name to decide whether the message is the user's own.
     */
    private String name;

    public ChatAdapter(Context context, List<ChatBean> chatBeans, String name) {
        this.context = context;
        this.chatBeanList = chatBeans;
        this.name = name;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.zhi_bo_chat_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, int position) {
        final ChatBean chatBean = chatBeanList.get(position);
        GlideUtils.getCircularImage(context, chatBean.getPhoto(), holder.photo, R.drawable.xf_default, R.drawable.xf_default);
        // Set on every bind, then overwritten for replies, so recycled rows never keep an old
        // reply label.
        holder.name.setText(chatBean.getName());
        holder.time.setText(chatBean.getTime());
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(chatBean.getToName())) {
            // hasLoginInfo is checked first, so getLoginInfo is only reached once a login exists.
            // getTo must be non-null whenever a target name is present. If the target id is "42"
            // and the user id is "42", sender X shows "X 回复: 我".
            if (LoginUtils.hasLoginInfo() && (chatBean.getTo().equals(BaseApplication.getInstance().getLoginInfo().getUserId()))) {
                holder.name.setText(chatBean.getName() + " 回复: 我");
            } else {
                holder.name.setText(chatBean.getName() + " 回复: " + chatBean.getToName());
            }
        } else {
            this.content = "";
        }
        SpannableString spannableString = ExpressionUtil.getSpannableString(chatBean.getContent(), context, 10);
        holder.content.setText(spannableString);
        // The user's own messages clear the avatar's click listener and return, so tapping your
        // own avatar posts nothing.
        if (name.equals(chatBean.getName())) {
            holder.photo.setOnClickListener(null);
            return;
        }
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscribers receive the full message bean, not just the sender.
                RxBus.getRxBus().post("ic_user_message", chatBean);
            }
        });

    }

    @Override
    public int getItemCount() {
        return chatBeanList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        CircleImageView photo;
        TextView name, time, content;

        public MyHolder(View itemView) {
            super(itemView);
            photo = (CircleImageView) itemView.findViewById(R.id.photo);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
        }
    }
}
