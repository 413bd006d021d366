/*
 * Shows the logged-in user's followed list in a paged, pull-to-refresh RecyclerView and lets the
 * user delete single entries or the whole list. initView builds the API client and adapter and
 * loads page 1, and initViewListener wires refresh to reload from page 1 and load-more to fetch
 * the next page. The page field holds the next page to ask for, so each request passes page++ and
 * moves it on by one. The callbacks of loadData and getDele change the shared mList, then switch
 * between the empty-state layout and the refresh layout and show or hide the title's delete-all
 * button.
 */
package com.melnetia.smallDvr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.map.DeleteDialog;
import com.melnetia.smallDvr.adapter.GuanZhuAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.GuanZhuInfo;
import com.melnetia.smallDvr.bean.GzFansInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginJudge;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.JumpUtil;
import com.callerex.utillib.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuanZhuActivity extends BaseActivity {

    private RecyclerView atme_recy;
    private SmartRefreshLayout atmefreshLayout;
    /**
     * Backing list shared with GuanZhuAdapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference throughout.
     */
    private List<GuanZhuInfo.DataBean> mList = new ArrayList<>();
    private ZhiBoApi mZhiBoApi;
    private GuanZhuAdapter adapter;
    private LinearLayout not_layout;
    /**
     * Next page number to request; it starts at 1 and is post-incremented on each request, so
     * after the first load it holds 2.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atmet);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {
        titleViews.mBaseTitle.setText("关注");
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titleViews.mBaseTitle.setTextSize(18);
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The delete-all button stays hidden until a load returns at least one entry.
        titleViews.mBaseTitleRight
                .setText("全部删除");
        titleViews.mBaseTitleRight.setVisibility(View.GONE);
        titleViews.mBaseTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" with empty ids is the delete-all case; in getDele's success branch,
                // only type "1" clears the whole list.
                DeleteDialog dialog = new DeleteDialog(GuanZhuActivity.this, "1","","确定删除");
                dialog.show();
                dialog.setdialogListener(new DeleteDialog.setListener() {
                    @Override
                    public void queding(String type,String ids) {
                        // getDele takes (ids, type), so this sends empty ids and the type the
                        // dialog hands back.
                        getDele("",type);
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        atme_recy =(RecyclerView) findViewById(R.id.atme_recy);
        not_layout =(LinearLayout) findViewById(R.id.not_layout);
        atmefreshLayout = (SmartRefreshLayout) findViewById(R.id.atmefreshLayout);
        atme_recy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new GuanZhuAdapter(this, mList);
        atme_recy.setAdapter(adapter);
        adapter.setDeleteListener(new GuanZhuAdapter.DeleteListener() {
            @Override
            public void deleta(int pos,String id) {
                // Type "0" with the row's id is the single-entry case.
                DeleteDialog dialog = new DeleteDialog(GuanZhuActivity.this, "0",id,"确定删除");
                dialog.show();
                dialog.setdialogListener(new DeleteDialog.setListener() {
                    @Override
                    public void queding(String ids,String type) {
                        // The row leaves the adapter before the request is sent. If the server
                        // refuses the delete, the row comes back on reload.
                        adapter.delateItem(pos);
                        getDele(type,ids);
                        // Deleting the last row switches to the empty state and hides delete-all
                        // at once, without waiting for the server's answer.
                        if(mList.size()==0){
                            titleViews.mBaseTitleRight.setVisibility(View.GONE);
                            not_layout.setVisibility(View.VISIBLE);
                            atmefreshLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // This first load passes page 1 and leaves page at 2, so the first load-more asks for page
        // 2; only this call passes true for isNoDia.
        loadData(0, page++, true);
    }

    /**
     * Posts the delete with the user id, ids and type. A status of 1 counts as success, and only
     * type "1" then empties the list and shows the empty state, since a single delete has already
     * removed its row. On failure it shows the server's info text and reloads from page 1, so the
     * list matches the server again.
     */
    private void getDele(String ids,final String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("ids",ids);
        map.put("type",type);
        mZhiBoApi.getDeleteGz(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean day) {
                GzFansInfo deleteDvrInfo = new Gson().fromJson(day.getJsonStr(), GzFansInfo.class);
                // Status is compared as text through String.valueOf, so a number 1 and a string
                // "1" both match.
                if(String.valueOf(deleteDvrInfo.getStatus()).equals("1")){
                    Toast.makeText(GuanZhuActivity.this,"已删除",Toast.LENGTH_SHORT).show();
                    if(type.equals("1")){
                        mList.clear();
                        titleViews.mBaseTitleRight.setVisibility(View.GONE);
                        if (adapter != null) {
                            not_layout.setVisibility(View.VISIBLE);
                            atmefreshLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFail(XfDvrHttpBean day) {
                ToastUtil.getInstance(GuanZhuActivity.this).showToast(day.getInfo());
                // Setting 1 and passing page++ requests page 1 and leaves page at 2, as a
                // pull-to-refresh would.
                page = 1;
                loadData(0, page++, false);
            }
        });
    }

    /**
     * type 0 ends a refresh and any other value ends a load-more. Page 1 replaces the list, later
     * pages append to it. When not logged in, this opens the login screen, finishes the refresh or
     * load-more indicator and returns.
     */
    public void loadData(final int type, final int page, boolean isNoDia) {//获取数据
        HashMap<String, String> map = new HashMap<>();

        if (!LoginJudge.hasLogined()) {
            JumpUtil.callLoginUi(this);
            if (type == 0) atmefreshLayout.finishRefresh();
            else atmefreshLayout.finishLoadmore();
            return;
        }
        // With no stored login info the request still goes out, with an empty userid.
        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            map.put("userid", "");
        }
        map.put("page", page + "");
        mZhiBoApi.getGz(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, isNoDia) {
            @Override
            public void onSuccess(XfDvrHttpBean day) {
                List<GuanZhuInfo.DataBean> xfDvrInfo = new Gson().fromJson(day.getJsonStr(), GuanZhuInfo.class).getData();
                // Page 1 clears first so a refresh replaces the list; later pages append to it.
                if (page == 1) {
                    mList.clear();
                }
                if (xfDvrInfo.size() > 0) {
                    titleViews.mBaseTitleRight.setVisibility(View.VISIBLE);
                } else {
                    titleViews.mBaseTitleRight.setVisibility(View.GONE);
                }
                // A page with fewer than 5 items is taken as the last one and turns load-more off;
                // for example, 3 items disable it and 5 keep it on, and a later empty page then
                // turns it off.
                if (xfDvrInfo.size() < 5) {
                    atmefreshLayout.setEnableLoadMore(false);
                } else {
                    atmefreshLayout.setEnableLoadMore(true);
                }
                mList.addAll(xfDvrInfo);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean day) {
                ToastUtil.getInstance(GuanZhuActivity.this).showToast(day.getInfo());
                // Only a failed load-more moves page back to the page it asked for; for example, a
                // request for page 3 had left page at 4, and this sets it to 3. A failed refresh
                // leaves page at 2.
                if (type != 0) GuanZhuActivity.this.page = page;
                notifiRefreshAndLoad(type);
            }
        });

    }

    /**
     * Both the success and the failure paths call this, so the indicator that type started is
     * always stopped before the list redraws.
     */
    public void notifiRefreshAndLoad(int Type) {//刷新和加载
        if (Type == 0)
            atmefreshLayout.finishRefresh();
        else
            atmefreshLayout.finishLoadmore();
        notifyAdapter();
    }

    private void notifyAdapter() {//刷新数据
        // When the list is empty, this shows not_layout and hides the refresh layout.
        if (mList != null && mList.size() > 0) {
            not_layout.setVisibility(View.GONE);
            atmefreshLayout.setVisibility(View.VISIBLE);
        } else {
            not_layout.setVisibility(View.VISIBLE);
            atmefreshLayout.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViewListener() {
        // Refresh always starts again from page 1 and leaves page at 2.
        atmefreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            loadData(0, page++, false);
        });
        atmefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // page advances here and is set back if this request fails, so a retry asks for the same page.
            loadData(1, page++, false);
        });
    }
}
