/*
 * Binds a list of fan users to rows showing an avatar, nickname, signature and a follow-state
 * button, and lets the current user follow a fan from that button. The together value of each bean
 * picks the button's text and style: 0 means not followed, 1 means followed, and anything else
 * means mutual. Tapping the button on an unfollowed row checks login and self-follow, then calls
 * the follow endpoint through the ZhiBoApi service built in the constructor. When the reply
 * reports success, the bean is set to followed and its row is redrawn. Tapping the avatar opens
 * that user's personal home page.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.PersonalHomePageActivity;
import com.melnetia.smallDvr.bean.FansInfo;
import com.melnetia.smallDvr.bean.GzFansInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.CircleImageView;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class FansAdapater extends RecyclerView.Adapter<FansAdapater.MyViewHoder> {
    private Context context;
    /**
     * Created once per adapter and reused for every follow request.
     */
    private final ZhiBoApi mZhiBoApi;

    private List<FansInfo.DataBean> beanList;

    public FansAdapater(Context context, List<FansInfo.DataBean> beanList) {
        super();
        this.context = context;
        this.beanList = beanList;
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);

    }

    @Override
    public FansAdapater.MyViewHoder onCreateViewHolder(ViewGroup viewGroup, int i) {

        MyViewHoder myViewHoder = new MyViewHoder(LayoutInflater.from(context).inflate(R.layout.fans_list_item, viewGroup, false));
        return myViewHoder;
    }

    @Override
    public void onBindViewHolder(FansAdapater.MyViewHoder holder, int position) {
        FansInfo.DataBean dataBean = beanList.get(position);
        Glide.with(context).load(beanList.get(position).getPhoto()).error(R.drawable.icon_addpic_unfocused).into(holder.fans_img);

        holder.fans_title.setText(beanList.get(position).getNickname());
        holder.fans_content.setText(beanList.get(position).getSignature());

        // The value is compared as text through String.valueOf, so 0 and 1 are matched by their
        // string form and any other value falls to the mutual-follow style.
        if (String.valueOf(dataBean.getTogether()).equals("0")) {
            holder.fans_time.setText("未关注");
            holder.fans_time.setBackground(context.getResources().getDrawable(R.drawable.fans_bg));
            holder.fans_time.setTextColor(context.getResources().getColor(R.color.common_title_bg_color));
        } else if (String.valueOf(dataBean.getTogether()).equals("1")) {
            holder.fans_time.setText("已关注");
            holder.fans_time.setBackground(context.getResources().getDrawable(R.drawable.mastertvs_bg));
            holder.fans_time.setTextColor(context.getResources().getColor(R.color.color_cecece));
        } else {
            holder.fans_time.setText("互相关注");
            holder.fans_time.setBackground(context.getResources().getDrawable(R.drawable.mastertvs_bg));
            holder.fans_time.setTextColor(context.getResources().getColor(R.color.color_cecece));
        }

        holder.fans_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at click time rather than captured at bind
                // time, so the click acts on whatever bean the row shows now.
                int newsPosition = holder.getLayoutPosition();
                final FansInfo.DataBean newsdataBean = beanList.get(newsPosition);
                if (String.valueOf(newsdataBean.getTogether()).equals("0")) {
                    // A logged-out user is sent to login. A logged-in user cannot follow their own
                    // id, which ends with a toast before any request is made.
                    if (LoginUtils.hasLoginInfo()) {
                        //已登录
                        String userId = BaseApplication.getInstance().getLoginInfo().getUserId();
                        if (newsdataBean.getUserid().equals(userId)) {
                            ToastUtil.getInstance(context).showToast("您时刻都在关注着自己");
                            return;
                        }
                        getGzFansData(newsdataBean, newsPosition);
                    } else {
                        //未登录
                        LoginUtils.jumpToLogin(context);
                    }
                } else if (String.valueOf(newsdataBean.getTogether()).equals("1")) {
                    ToastUtil.getInstance(context).showToast("您已关注");
                } else {
                    ToastUtil.getInstance(context).showToast("已互相关注");
                }
            }
        });

        holder.fans_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int newsPosition = holder.getLayoutPosition();
                final FansInfo.DataBean newsdataBean = beanList.get(newsPosition);
                PersonalHomePageActivity.skipToPersonHome(context, newsdataBean.getUserid());
            }
        });

    }

    /**
     * 关注用户接口
     */
    private void getGzFansData(final FansInfo.DataBean newsdataBean, final int newsPosition) {
        // userid is added only when login info exists. The click path checks login before calling,
        // so it is normally present.
        HashMap<String, String> datas = new HashMap<>();
        if (LoginUtils.hasLoginInfo()) {
            datas.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        }
        datas.put("follower_id", newsdataBean.getUserid());
        datas.put("type", "0");

        mZhiBoApi.getGzFans(datas).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean o) {
                Log.e("onSuccess", "=" + o.getJsonStr());
                GzFansInfo newsHot = new Gson().fromJson(o.getJsonStr(), GzFansInfo.class);
                // Only status 1 counts as success. It sets together to 1 so the redrawn row shows
                // the followed style. The server's info text is toasted in both cases.
                if (String.valueOf(newsHot.getStatus()).equals("1")) {
                    newsdataBean.setTogether(1);
                    notifyItemChanged(newsPosition);
                    ToastUtil.getInstance(context).showToast(newsHot.getInfo());
                } else {
                    ToastUtil.getInstance(context).showToast(newsHot.getInfo());
                }


            }

            @Override
            public void onFail(XfDvrHttpBean o) {

            }
        });


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return beanList == null ? 0 : beanList.size();
    }

    public class MyViewHoder extends RecyclerView.ViewHolder {
        public TextView fans_time;
        public TextView fans_content;
        public TextView fans_title;
        public CircleImageView fans_img;

        public MyViewHoder(View view) {
            super(view);
            fans_img = (CircleImageView) view.findViewById(R.id.fans_img);
            fans_title = (TextView) view.findViewById(R.id.fans_title);
            fans_content = (TextView) view.findViewById(R.id.fans_content);
            fans_time = (TextView) view.findViewById(R.id.fans_time);
        }
    }
}
