/*
 * Lists the fans of the user whose id arrives in the "uid" extra, with pull-to-refresh and
 * load-more paging. loadData posts the viewer's id, the target uid and a page number to getFans,
 * merges the parsed rows into mList, which FansAdapater shows, and switches between the list and
 * an empty placeholder. The page field holds the next page to request; each call site passes
 * page++, so the current value is sent and the field advances. skipActivity starts the screen and
 * puts the uid into the intent.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.FansAdapater;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.FansInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.callerex.utillib.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FansActivity extends BaseActivity implements View.OnClickListener{
    private RecyclerView fans_recy;
    private LinearLayout not_layout;
    private ImageView dis_iv;
    private FansAdapater adapter;
    private String uid;
    private ZhiBoApi mZhiBoApi;
    private SmartRefreshLayout fansfreshLayout;
    private int page = 1;
    /**
     * List given to FansAdapater; page 1 replaces its contents and later pages append to it.
     */
    private List<FansInfo.DataBean> mList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.fans));
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titleViews.mBaseTitle.setTextSize(18);
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        // The uid extra set by skipActivity; it is sent with every request.
        uid = getIntent().getStringExtra("uid");
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        fans_recy = findViewById(R.id.fans_recy);
        not_layout = findViewById(R.id.not_layout);
        dis_iv = findViewById(R.id.dis_iv);
        // Replaces the placeholder image with the fans-specific empty picture.
        dis_iv.setImageDrawable(getResources().getDrawable(R.drawable.notfans));
        fansfreshLayout = findViewById(R.id.fansfreshLayout);
        fans_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        adapter = new FansAdapater(this,mList);
        fans_recy.setAdapter(adapter);

        // Initial load shows the loading indicator and requests page 1; page becomes 2.
        loadData(0, page++, true);
    }

    public static void skipActivity(Context context, String uid) {
        Intent intent = new Intent(context,FansActivity.class);
        intent.putExtra("uid",uid);
        context.startActivity(intent);
    }

    @Override
    protected void initViewListener() {
        // Refresh restarts at page 1; type 0 marks it as a refresh for notifiRefreshAndLoad.
        fansfreshLayout.setOnRefreshListener(layout -> {
            page = 1;
            loadData(0, page++, false);


        });

        // Load-more sends the current page and then advances the field; type 1 marks it as
        // load-more.
        fansfreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(1, page++, false));

    }

    /**
     * The page parameter is the value sent and is captured by the callback; it is separate from
     * the field of the same name. userid falls back to "0" when no login info is stored, and
     * unlike CommentActivity no login is required.
     */
    public void loadData(final int type, final int page, final boolean isShowLoading) {
        HashMap<String,String> mHashMap=new HashMap<>();
        if(LoginUtils.hasLoginInfo()) {
            mHashMap.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        }else{
            mHashMap.put("userid", "0");
        }
        mHashMap.put("uid", uid);
        mHashMap.put("page", ""+page);


        mZhiBoApi.getFans(mHashMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, isShowLoading) {

            @Override
            public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
                Log.e("MyFollowActivity","关注界面:"+xfDvrHttpBean.getJsonStr());
                Gson gson = new Gson();
                FansInfo dataBean = gson.fromJson(xfDvrHttpBean.getJsonStr(), FansInfo.class);

                List<FansInfo.DataBean> data = dataBean.getData();
                // A refresh result replaces the list instead of appending to it.
                if(page == 1){
                    mList.clear();
                }
                // Fewer than 5 rows means there is no further page, so load-more stays off until a
                // page of at least 5 rows comes back.
                if(data.size() < 5){
                    fansfreshLayout.setEnableLoadMore(false);
                }else{
                    fansfreshLayout.setEnableLoadMore(true);
                }
                mList.addAll(data);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                ToastUtil.getInstance(FansActivity.this).showToast(xfDvrHttpBean.getInfo());
                // Only a failed load-more sets the field back to the failed page so that it is
                // retried: failing on page 2 leaves page at 2 rather than 3.
                if (type == 1) {
                    FansActivity.this.page = page;
                }
                notifiRefreshAndLoad(type);
            }
        });
    }

    /**
     * Ends the refresh animation for type 0 and the load-more animation otherwise, then updates
     * the views.
     */
    public void notifiRefreshAndLoad(int type) {
        if (type == 0) {
            fansfreshLayout.finishRefresh();
        } else {
            fansfreshLayout.finishLoadmore();
        }
        notifyAdapter();
    }
    /**
     * Shows the list when mList has rows, otherwise the placeholder.
     */
    private void notifyAdapter() {
        if(mList!=null && mList.size()>0) {
            not_layout.setVisibility(View.GONE);
            fansfreshLayout.setVisibility(View.VISIBLE);
        } else {
            not_layout.setVisibility(View.VISIBLE);
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
