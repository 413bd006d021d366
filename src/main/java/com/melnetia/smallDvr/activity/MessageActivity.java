/*
 * Lists the user's messages page by page, with pull-to-refresh, load-more, per-row delete and a
 * delete-all action. initView wires the refresh gestures, posts a sticky "not read" event and
 * calls initData, which creates beanList and the adapter and loads the first page. The field page
 * is sent with each request and advanced only when a request succeeds. notifyAdapter keeps the
 * list, the empty view and the delete-all text in step with whether beanList has items. An
 * optional "jpush" extra from jpushStartActivity is passed through to the adapter.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.MessageAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.ChangReadNews;
import com.melnetia.smallDvr.bean.MsgBean;
import com.melnetia.smallDvr.http.Request;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.utils.JumpUtil;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.callerex.utillib.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息列表页
 */

public class MessageActivity extends BaseActivity {
    private RecyclerView msg_recycle;
    private LinearLayout noDataView,mess_back;
    private MessageAdapter adapter;
    /**
     * Created in initData and shared with the adapter. The refresh handler checks it for null
     * because it does not exist until initData runs.
     */
    private List<MsgBean> beanList;
    /**
     * Page number sent with the next request; loadData raises it only on success, so a failed load
     * resends the same page.
     */
    private int page = 1;
    private TipsDialog tipsDialog;
    private TextView mess_sc;
    private SmartRefreshLayout refreshLayout;

    private LinearLayout layout_right;
    private String jpush;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_activity);

    }

    @Override
    protected void initTitle(TitleViews views) {
        views.titleContainer.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        jpush = getIntent().getStringExtra("jpush");
        refreshLayout= (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Refresh clears the list and resets to page 1 before reloading, so the first page
        // replaces the old content instead of being appended to it.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            if(beanList!=null){
                beanList.clear();
                adapter.notifyDataSetChanged();
            }
            loadData(0);
            // Called on every refresh and once at startup, so the "not read" state is posted again
            // each time the list is reloaded.
            setReadNews(false);
        });
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(1));
        msg_recycle = (RecyclerView) findViewById(R.id.msg_recycle);
        noDataView = (LinearLayout) findViewById(R.id.no_data_view);
        mess_back= (LinearLayout) findViewById(R.id.mess_back);
        mess_sc= (TextView) findViewById(R.id.mess_sc);
        msg_recycle.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        setReadNews(false);
        initData();
    }

    @Override
    protected void initViewListener() {
        mess_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mess_sc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In this dialog the left button confirms the deletion; the right button only
                // closes the dialog.
                tipsDialog = new TipsDialog(MessageActivity.this, "确定删除所有消息", new TipsDialog.IOnClickListener() {
                    @Override
                    public void leftButton() {
                        // When the list is empty or not yet created, no delete request is sent.
                        if (beanList == null || beanList.size() == 0) {
                            return;
                        }
                        deleteMessage();
                    }

                    @Override
                    public void rightButton() {

                    }
                });
                tipsDialog.show();
            }
        });
    }

    /**
     * postSticky keeps the latest ChangReadNews on the EventBus, so subscribers that register
     * later still receive it.
     */
    public void setReadNews(boolean isReadNews){
        ChangReadNews changReadNews = new ChangReadNews();
        changReadNews.setReadNews(isReadNews);
        EventBus.getDefault().postSticky(changReadNews);
    }

    private void deleteMessage(){
        HashMap map=new HashMap();
        if (!LoginJudge.hasLogined()){
            JumpUtil.callLoginUi(MessageActivity.this);
            return;
        }
        // The delete-all request sends id "0" together with the user id; on status "1" the local
        // list is cleared and the delete-all text hidden.
        map.put("id","0");
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        new XfDvrHttp.Creator().create(Request.class).deleteMessage(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean httpBean) {
                try {
                    JSONObject jsonObject=new JSONObject(httpBean.getJsonStr());

                    JSONHelpUtil jsonHelpUtil=new JSONHelpUtil(jsonObject);
                    String status=jsonHelpUtil.getString("status");
                    if(status.equals("1")){
                        beanList.clear();
                        mess_sc.setVisibility(View.INVISIBLE);
                        notifyAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean dvrHttpBean) {
                ToastUtil.getInstance(MessageActivity.this).showToast(dvrHttpBean.getInfo());
            }
        });
    }


    /**
     * Must run before loadData, because the success callback appends to beanList and notifyAdapter
     * reads its size.
     */
    public void initData(){
        beanList = new ArrayList<>();
        adapter = new MessageAdapter(this,beanList,jpush);
        msg_recycle.setAdapter(adapter);
        adapter.setDeleteListener(new MessageAdapter.DeleteListener() {
            @Override
            public void deleta(int pos) {
                adapter.delateItem(pos);
            }
        });
        loadData(0);

    }

    public static void startActivity(Context context){
        Intent intent=new Intent();
        intent.setClass(context,MessageActivity.class);
        context.startActivity(intent);
    }
    public static void jpushStartActivity(Context context,String s){
        Intent intent=new Intent();
        intent.putExtra("jpush",s);
        intent.setClass(context,MessageActivity.class);
        // NEW_TASK lets a context that is not an activity start this screen, and CLEAR_TOP removes
        // any activities stacked above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * type 0 marks a refresh and type 1 a load-more; it only selects which indicator
     * notifiRefreshAndLoad finishes.
     */
    private void loadData(final int type){
        if (!LoginJudge.hasLogined()) {
            JumpUtil.callLoginUi(MessageActivity.this);
            return;
        }
        Map<String,String> map=new HashMap<>();
        map.put("type","1");
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("page",String.valueOf(page));
        new XfDvrHttp.Creator().create(Request.class).myMessage(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean dvrHttpBean) {
                // Example: the request sent page 1, so the field becomes 2 and the next load-more
                // asks for page 2.
                page++;
                notifiRefreshAndLoad(type);
                if(dvrHttpBean.getJsonStr()!=null) {
                    List<MsgBean> beans = MsgBean.getList(dvrHttpBean.getJsonStr());
                    // Fewer than 5 messages on a page is taken as the end, and load-more is turned
                    // off.
                    if (beans.size() < 5) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                    }
                    beanList.addAll(beans);
                    notifiRefreshAndLoad(type);
                }
            }

            @Override
            public void onFail(XfDvrHttpBean dvrHttpBean) {
                notifiRefreshAndLoad(type);
            }
        });
    }

    public void notifiRefreshAndLoad(int type) {
        if (type == 0) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadmore();

        }
        notifyAdapter();
    }

    /**
     * An empty list hides the delete-all text and the list and shows the no-data view; otherwise
     * the reverse. The adapter is refreshed either way.
     */
    private void notifyAdapter() {
        if (beanList.size() == 0) {
            mess_sc.setVisibility(View.INVISIBLE);
            noDataView.setVisibility(View.VISIBLE);
            msg_recycle.setVisibility(View.GONE);
        }else{
            mess_sc.setVisibility(View.VISIBLE);
            msg_recycle.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
