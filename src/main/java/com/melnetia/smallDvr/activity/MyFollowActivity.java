/*
 * Shows a paged list fetched with getFollow for the logged-in user id and lets the user cancel an
 * entry through getGzFans. initView builds the list and adapter and requests page 1. The refresh
 * and load-more listeners call loadData, whose callbacks fill the shared mList and end the
 * matching refresh state through notifiRefreshAndLoad. The page field holds the next page to ask
 * for, so each caller passes page++ and a failed load puts it back. Cancelling goes through a
 * confirm dialog, removes the row at once and sends the request in getGzFansData.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.map.DeleteDialog;
import com.melnetia.smallDvr.adapter.FollowAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.FollowInfo;
import com.melnetia.smallDvr.bean.GzFansInfo;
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

public class MyFollowActivity extends BaseActivity {

    private RecyclerView recy;
    private FollowAdapter adapter;
    /**
     * Handed to the adapter when it is built. loadData clears and appends to this same list and
     * then notifies the adapter, and the delete path checks its size after the adapter removes a
     * row.
     */
    private List<FollowInfo.DataBean> mList = new ArrayList<>();
    private LinearLayout not_layout;
    private SmartRefreshLayout recyfreshLayout;

    /**
     * Next page to request, starting at 1. Callers pass page++, so after the first load the field
     * is 2 while page 1 is on screen.
     */
    private int page = 1;
    private ZhiBoApi mZhiBoApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
    }

    @Override
    protected void initTitle(TitleViews mTitleViews) {
        mTitleViews.mBaseTitle.setText(getResources().getString(R.string.follow));
        mTitleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        mTitleViews.mBaseTitle.setTextSize(18);
        // The left title area closes the screen.
        mTitleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        recy = findViewById(R.id.recy);
        not_layout = findViewById(R.id.not_layout);
        recyfreshLayout = (SmartRefreshLayout) findViewById(R.id.recyfreshLayout);


        recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new FollowAdapter(this, mList);
        recy.setAdapter(adapter);

        adapter.setDeleteListener(new FollowAdapter.DeleteListener() {
            @Override
            public void deleta(int pos, String followid) {
                // The listener gets the id back from the dialog and uses it for the request. The
                // pos from this callback is captured for the local removal.
                DeleteDialog dialog = new DeleteDialog(MyFollowActivity.this, "1", followid, "确认取消");
                dialog.show();
                dialog.setdialogListener(new DeleteDialog.setListener() {
                    @Override
                    public void queding(String type, String id) {

                        // The request is asynchronous, and the row is removed right after it
                        // starts without waiting for the server's answer.
                        getGzFansData(id);
                        adapter.delateItem(pos);
                        // notifyAdapter is not called here, so removing the last row has to switch
                        // the views here.
                        if (mList.size() == 0) {
                            not_layout.setVisibility(View.VISIBLE);
                            recyfreshLayout.setVisibility(View.GONE);
                        }


                    }
                });

            }
        });


        loadData(0, page++, true);
    }

    /**
     * Sends the current user id, the given id as follower_id and type "1" to getGzFans. A status
     * of 1 shows a toast. On failure the message is shown and page 1 is reloaded without a loading
     * indicator, so the list is rebuilt from the server after a row was already removed locally.
     */
    private void getGzFansData(String id) {

        HashMap<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("follower_id", id);
        map.put("type", "1");
        mZhiBoApi.getGzFans(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {

            @Override
            public void onSuccess(XfDvrHttpBean response) {

                GzFansInfo info = new Gson().fromJson(response.getJsonStr(), GzFansInfo.class);
                // String.valueOf makes the check work the same whether status is parsed as a
                // number or as text.
                if (String.valueOf(info.getStatus()).equals("1")) {
                    Toast.makeText(MyFollowActivity.this, "已取消关注", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
                ToastUtil.getInstance(MyFollowActivity.this).showToast(response.getInfo());
                // Setting 1 and passing page++ requests page 1 and leaves the field at 2, the same
                // as a pull-to-refresh.
                page = 1;
                loadData(0, page++, false);
            }
        });
    }

    /**
     * 刷新加载更多
     */
    public void loadData(final int type, final int page, final boolean isShowLoding) {
        // The page parameter shadows the field, so the callbacks below see the page that was sent,
        // not the value the field has moved on to.
        HashMap<String, String> map = new HashMap<>();
        // Without login info, both ids are sent as empty strings.
        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
            map.put("uid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            map.put("userid", "");
            map.put("uid", "");
        }

        map.put("page", page + "");
        mZhiBoApi.getFollow(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, isShowLoding) {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                Log.e("MyFollowActivity", "关注界面:" + response.getJsonStr());
                FollowInfo info = new Gson().fromJson(response.getJsonStr(), FollowInfo.class);
                List<FollowInfo.DataBean> data = info.getData();
                // Page 1 replaces the list (first load, refresh, or reload after a failed cancel),
                // and later pages append to it.
                if (page == 1) {
                    mList.clear();
                }
                // A page with fewer than 5 entries is taken as the last one: 3 entries turn
                // load-more off, and 5 turn it back on.
                if (data.size() < 5) {
                    recyfreshLayout.setEnableLoadMore(false);
                } else {
                    recyfreshLayout.setEnableLoadMore(true);
                }
                mList.addAll(data);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
                ToastUtil.getInstance(MyFollowActivity.this).showToast(response.getInfo());
                // Puts the field back to the page that failed, so the next load asks for it again.
                // A load-more for page 3 left the field at 4, and this sets it back to 3.
                MyFollowActivity.this.page = page;
                notifiRefreshAndLoad(type);
            }
        });
    }

    public void notifiRefreshAndLoad(int refereshType) {
        // Type 0 is a refresh and 1 a load-more. Each ends its own indicator before the list views
        // are updated.
        if (refereshType == 0) {
            recyfreshLayout.finishRefresh();
        } else {
            recyfreshLayout.finishLoadmore();
        }
        notifyAdapter();
    }

    /**
     * 更新adapter
     */
    private void notifyAdapter() {
        // An empty list shows the empty layout; the adapter is notified either way.
        if (mList != null && mList.size() > 0) {
            not_layout.setVisibility(View.GONE);
            recyfreshLayout.setVisibility(View.VISIBLE);
        } else {
            not_layout.setVisibility(View.VISIBLE);
            recyfreshLayout.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViewListener() {

        // Refresh sets page to 1 and sends page++, which requests page 1 and leaves the field at
        // 2.
        recyfreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            loadData(0, page++, false);
        });
        recyfreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load-more sends the current next page and moves the field on by one.
            loadData(1, page++, false);
        });
    }
}
