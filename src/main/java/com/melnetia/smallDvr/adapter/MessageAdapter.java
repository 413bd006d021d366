/*
 * Shows a list of messages in a RecyclerView, where each row can be slid sideways to reveal a
 * delete button and tapped to open the message. Tapping a row, or binding row 0 while a push
 * marker is set, opens a live stream when the message has ext, a web page when it has href, and
 * the message detail screen otherwise. The live case first fetches the stream details from the
 * server. Deleting checks login, posts to the server and, on success, passes the row position to
 * the registered DeleteListener. The adapter is also the ItemSlideHelper callback, and its slide
 * lookups use the RecyclerView saved when the adapter is attached.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.MessWebActivity;
import com.melnetia.smallDvr.activity.MessageDetail;
import com.melnetia.smallDvr.activity.live.ZhiBoPlayVideoActivity;
import com.melnetia.smallDvr.bean.MessageZhiboInfo;
import com.melnetia.smallDvr.bean.MsgBean;
import com.melnetia.smallDvr.http.Request;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.utils.ItemSlideHelper;
import com.melnetia.smallDvr.utils.JumpUtil;
import com.melnetia.smallDvr.utils.TimeHelper;
import com.callerex.utillib.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> implements ItemSlideHelper.Callback{
    private Context context;
    private List<MsgBean> beanList;
    /**
     * Holds the entry taken from the latest successful live-detail reply, and is what the player
     * screen receives.
     */
    private MessageZhiboInfo info;
    /**
     * Non-empty while a push-opened message is waiting to be shown, and cleared once row 0 has
     * been opened so that later rebinds of that row do not open it again.
     */
    private String jpush;

    /**
     * Set only in onAttachedToRecyclerView, so getChildViewHolder and findTargetView can be used
     * only after the adapter is attached.
     */
    private RecyclerView mRecyclerView;

    /**
     * Created once per adapter and reused for every live-detail request.
     */
    private final ZhiBoApi mZhiBoApi;
    //接口
    DeleteListener deleteListener;

    //接口传参set方法
    public void setDeleteListener(DeleteListener deleteListener){
        this.deleteListener=deleteListener;
    }

    public MessageAdapter(Context context, List<MsgBean> beanList,String jpush) {
        this.context = context;

        this.beanList = beanList;
        this.jpush = jpush;
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MsgBean msgBean = beanList.get(position);
        // TextUtils.isEmpty treats both null and an empty intro as empty, so such rows hide the
        // content line entirely.
        if (TextUtils.isEmpty(msgBean.intro)){
            holder.content.setVisibility(View.GONE);
        }else {
            holder.content.setVisibility(View.VISIBLE);
        }
        // Only row 0 is checked, so the push-opened message is expected to be first in the list.
        // The target is picked in the same ext, then href, then detail order as a row tap.
        if (!TextUtils.isEmpty(jpush)&&position==0){
                if (!TextUtils.isEmpty(msgBean.ext)){
                    Zhibo(msgBean.ext);
                    // Cleared as soon as the request is queued, before any reply, so a rebind
                    // while the request runs does not send a second one.
                    jpush="";
                }else if (!TextUtils.isEmpty(msgBean.href)){
                    Intent intent=new Intent(context, MessWebActivity.class);
                    intent.putExtra("href",msgBean.href);
                    context.startActivity(intent);
                    jpush="";
                }else {
                    MessageDetail.startActivity(context,msgBean);
                    jpush="";
                }

        }
        holder.msg_title.setText(msgBean.title);
        holder.content.setText(msgBean.intro);
        holder.msg_time.setText(TimeHelper.times(msgBean.pushtime));

        //删除
        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time instead of being captured at bind, so it
                // still matches the row after earlier rows were removed.
                deleteMessage(msgBean.id, holder.getAdapterPosition());
            }
        });

        // Listeners are set again on every bind because holders are recycled, so each click acts
        // on the bean bound most recently.
        holder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(msgBean.ext)){
                    Zhibo(msgBean.ext);
                }else if (!TextUtils.isEmpty(msgBean.href)){
                    Intent intent=new Intent(context, MessWebActivity.class);
                    intent.putExtra("href",msgBean.href);
                    context.startActivity(intent);
                }else {
                    MessageDetail.startActivity(context,msgBean);
                }
            }
        });
    }

    private void Zhibo(final String ext) {
        // The server takes the live id from ext and asks for page 0.
        HashMap<String,String> map=new HashMap<>();
        map.put("id",ext);
        map.put("page", "0");
        mZhiBoApi.getLiveDetails(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(context,true) {
            @Override
            public void onSuccess(XfDvrHttpBean bean) {
                //进入到直播详情列表中来
                String jsonStr = bean.getJsonStr();
                List<MessageZhiboInfo> list = MessageZhiboInfo.getZhiBoInfos(jsonStr);
                // Only the last entry is kept. If the list is empty, the player is not opened.
                if (list.isEmpty()) {
                    return;
                }
                for (MessageZhiboInfo info : list) {
                    MessageAdapter.this.info=info;
                }
                Intent intent = new Intent(context, ZhiBoPlayVideoActivity.class);
                intent.putExtra("zhiBoInfo", info);
                // ext is sent along with the parsed info so the player screen also has the live
                // id.
                intent.putExtra("ext", ext);
                context.startActivity(intent);
            }

            @Override
            public void onFail(XfDvrHttpBean bean) {
                // On failure the server's info text is shown as a toast and no screen is opened.
                ToastUtil.getInstance(context).showToast(bean.getInfo());
            }
        });
    }

    private void deleteMessage(String id, final int pos) {
        HashMap<String, String> map = new HashMap<>();
        // When the user is not logged in, the login screen opens and no request is sent.
        if (!LoginJudge.hasLogined()) {
            JumpUtil.callLoginUi(context);
            return;
        }
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        // An empty id is left out of the request instead of being sent as an empty value.
        if (!TextUtils.isEmpty(id)) {
            map.put("id", id);
        }
        new XfDvrHttp.Creator().create(Request.class).deleteMessage(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean bean) {
                // Row removal is left to the listener, and delateItem is the adapter's method for
                // removing a row by position. setDeleteListener must have been called before a
                // delete can succeed.
                deleteListener.deleta(pos);
            }
            @Override
            public void onFail(XfDvrHttpBean bean) {
                ToastUtil.getInstance(context).showToast(bean.getInfo());
            }
        });
    }


    @Override
    public int getItemCount() {
        return beanList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView msg_title;
        public TextView content;
        public TextView msg_time;
        public LinearLayout tv_delete;
        public LinearLayout ll_item;

        public ViewHolder(View itemView) {
            super(itemView);
            msg_title = (TextView) itemView.findViewById(R.id.msg_title);
            content = (TextView) itemView.findViewById(R.id.content);
            msg_time = (TextView) itemView.findViewById(R.id.msg_time);
            tv_delete = (LinearLayout) itemView.findViewById(R.id.tv_delete);
            ll_item= (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }

    /**
     * Item 可滑动范围
     */
    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        // The slide range is the declared width of the row's second child, and only a LinearLayout
        // row with exactly two children gets one. For example, such a row whose second child is
        // 160 px wide gets 160, and every other row gets 0.
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup itemView = (ViewGroup) holder.itemView;
            if (itemView.getChildCount() == 2) {
                return itemView.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    /**
     * 根据 View 获取 ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        return mRecyclerView.getChildViewHolder(childView);
    }

    /**
     * 根据坐标获取 RecyclerView 的 item view
     */
    @Override
    public View findTargetView(float x, float y) {
        return mRecyclerView.findChildViewUnder(x, y);
    }

    /**
     * 是否能滑动
     */
    @Override
    public boolean canSlide() {
        // Every row may slide, and getHorizontalRange decides how far.
        return true;
    }

    /**
     * 当view被删除时调用
     */
    public void delateItem(int pos) {
        // The list reference comes from the constructor, so the caller's list loses the entry too.
        // notifyItemRemoved then updates just that one row.
        beanList.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // A new ItemSlideHelper is added on each attach, with this adapter as its callback.
        mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(context, this));
    }


    public interface DeleteListener{
        void deleta(int pos);
    }
}
