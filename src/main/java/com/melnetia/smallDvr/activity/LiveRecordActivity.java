/*
 * Shows a paged list of the logged-in user's live records, fetched with ZhiBoApi.getLiveRecord and
 * drawn by LiveRecordAdapter inside a SmartRefreshLayout. initView binds the views and calls
 * initData, which resolves the user id, builds the list and adapter, and requests the first page.
 * Pull-to-refresh starts again from page 1, while load-more asks for the current page and advances
 * the counter. Every response goes through loadData's callback, which fills the shared list, turns
 * load-more on or off, and ends the matching animation before switching between the list and the
 * empty view.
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

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.LiveRecordAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveRecordActivity extends BaseActivity {
    private ZhiBoApi zhiBoApi;
    private RecyclerView recyclerView;
    private List<LiveBean> listBean;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noDataView;
    private LiveRecordAdapter mAdapter;
    private String userId = "";
    /**
     * Next page number to request. It points one past the page last requested, or back at a
     * load-more page that failed, so the first load asks for page 1 and leaves 2.
     */
    private int page = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.guankan));
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        noDataView = (LinearLayout) findViewById(R.id.noDataView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initData();
    }

    @Override
    protected void initViewListener() {
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Type 1 marks a load-more. The post-increment sends the current page and moves
                // the counter to the next one; if the request fails, onFail puts it back.
                loadData(1, page++, false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The counter is reset first so a refresh always asks for page 1 and leaves it at
                // 2. A failed refresh (type 0) does not restore it.
                page = 1;
                loadData(0, page++, false);
            }
        });
    }

    /**
     * Type 0 ends the refresh animation and any other value ends load-more; both paths then update
     * the empty view and the adapter.
     */
    public void notifiRefreshAndLoad(int type) {
        if (type == 0) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadmore();
        }
        notifyAdapter();
    }

    private void notifyAdapter() {
        // An empty list, such as a refresh that clears the list and gets zero items back, shows
        // the empty view instead of the list.
        if (listBean.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);

        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void initData() {
        zhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        if (LoginUtils.hasLoginInfo()) {
            userId = BaseApplication.getInstance().getLoginInfo().getUserId();
        } else {
            // Without login info userId stays empty, and the first request below is still sent
            // with it.
            LoginUtils.jumpToLogin(this);
        }
        // The adapter holds this same list instance, so the callbacks change it in place and only
        // call notifyDataSetChanged.
        listBean = new ArrayList<>();
        mAdapter = new LiveRecordAdapter(this, listBean);
        recyclerView.setAdapter(mAdapter);
        loadData(0, page++, false);
    }

    /**
     * This parameter shadows the page field. The callbacks capture the page that was actually
     * requested, not the counter's later value.
     */
    private void loadData(final int type, final int page, boolean showLoading) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("page", String.valueOf(page));
        params.put("v", "2");
        zhiBoApi.getLiveRecord(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, showLoading) {
            @Override
            public void onSuccess(XfDvrHttpBean bean) {
                // Page 1 replaces the list and every other page appends to it.
                if (page == 1) {
                    listBean.clear();
                }
                List<LiveBean> liveListBeen = LiveBean.getLiveList(bean.getJsonStr());
                // A short page is treated as the last one. For example, 3 items turns load-more
                // off, while 5 or more keeps it on.
                boolean enableLoadmore = liveListBeen.size() < 5 ? false : true;
                refreshLayout.setEnableLoadmore(enableLoadmore);
                listBean.addAll(liveListBeen);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean bean) {
                // Only a failed load-more rolls the counter back, so the next load-more asks for
                // the same page again. For example, the counter is 4 after requesting page 3, and
                // a failure sets it back to 3.
                if (type != 0) {
                    LiveRecordActivity.this.page = page;
                }
                notifiRefreshAndLoad(type);
            }
        });
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LiveRecordActivity.class);
        context.startActivity(intent);
    }
}
