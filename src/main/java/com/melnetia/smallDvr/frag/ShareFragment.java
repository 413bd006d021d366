/*
 * Fetches a list of live records from the server and shows it in a RecyclerView, or an empty-state
 * view when the list is empty. The root view is inflated once and kept, so initView and initData,
 * which builds the API client, reads the user id and requests the first page, run only on first
 * creation. The request callback replaces or appends to the list shared with the adapter and turns
 * load-more on or off. notifiRefreshAndLoad then stops the matching refresh animation and swaps
 * the list and empty views.
 */
package com.melnetia.smallDvr.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.LiveRecordAdapter;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareFragment extends Fragment {
    private RecyclerView recyclerView;
    private LiveRecordAdapter mAdapter;
    /**
     * Shared with mAdapter and changed in place, so the adapter sees every clear and addAll
     * without being given a new list.
     */
    private List<LiveBean> listBean;
    private ZhiBoApi zhiBoApi;
    /**
     * Stays empty when there is no login info and is then sent as an empty "userid" value.
     */
    private String userId = "";
    /**
     * Next page to request; initData post-increments it, so the first request asks for page 1 and
     * the field becomes 2.
     */
    private int page = 1;

    private SmartRefreshLayout refreshLayout;
    private LinearLayout noDataView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view still belongs to its old container, and Android refuses to attach a view
        // that already has a parent, so it is detached before being returned again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_live_list, container, false);
            initView();
        }
        return rootView;
    }


    /**
     * Runs only once per rootView, and calls initData last because initData needs recyclerView to
     * exist.
     */
    protected void initView() {
        noDataView = (LinearLayout) rootView.findViewById(R.id.noDataView);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        initData();
    }

    protected void initData() {
        zhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        if (LoginUtils.hasLoginInfo()) {
            userId = BaseApplication.getInstance().getLoginInfo().getUserId();

        }
        listBean = new ArrayList<>();
        mAdapter = new LiveRecordAdapter(getActivity(), listBean);
        recyclerView.setAdapter(mAdapter);

        // Type 0 marks a refresh, so the callback later ends the refresh animation rather than
        // load-more.
        loadData(0, page++, true);
    }


    /**
     * The page parameter shadows the field; type only chooses which refresh animation
     * notifiRefreshAndLoad finishes.
     */
    private void loadData(final int type, final int page, boolean showLoading) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("page", String.valueOf(page));
        params.put("v", "2");
        zhiBoApi.getLiveList(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(getActivity(), showLoading) {
            @Override
            public void onSuccess(XfDvrHttpBean bean) {
                // Page 1 replaces the list contents, and any other page appends to them.
                if (page == 1) {
                    listBean.clear();
                }
                List<LiveBean> liveListBeen = LiveBean.getLiveList(bean.getJsonStr());
                // A short page is treated as the last one: 3 items disables load-more, while 5 or
                // more keep it on.
                boolean enableLoadMore = liveListBeen.size() < 5 ? false : true;//假如一页5个数据
                refreshLayout.setEnableLoadmore(enableLoadMore);
                ShareFragment.this.listBean.addAll(liveListBeen);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean bean) {

                // On failure the list is left as it was, but the animation is still stopped and
                // the empty view is shown if nothing was loaded before.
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

    private void notifyAdapter() {
        // When the list is empty the RecyclerView is hidden, and the adapter is notified only in
        // the non-empty branch.
        if (listBean.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
