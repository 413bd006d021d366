/*
 * Lists the posts that mention the user in a paged pull-to-refresh RecyclerView, with single-row
 * and delete-all actions. loadData asks ZhiBoApi.getAtme for one page; the `page` field holds the
 * next page to ask for and every caller post-increments it, so asking for page 1 leaves it at 2.
 * The initial load and refresh pass type 0 and load-more passes 1, which decides whether
 * finishRefresh or finishLoadmore ends the gesture. mList is shared with AtMeAdapter, so each
 * change to it is followed by a notify. Deletes go through DeleteDialog and getDele, with type "0"
 * plus row ids for one item or type "1" for all.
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
import com.melnetia.smallDvr.adapter.AtMeAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.CommInfo;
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
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AtMeActivity extends BaseActivity {
    /**
     * The same list instance is handed to AtMeAdapter, so it is changed in place and never
     * reassigned.
     */
    private List<CommInfo.DataBean> mList = new ArrayList<>();
    private AtMeAdapter adapter;
    /**
     * Next page number to request, starting at 1.
     */
    private int page = 1;
    private SmartRefreshLayout atmefreshLayout;
    private RecyclerView atme_recy;
    private LinearLayout not_layout;
    private ZhiBoApi mZhiBoApi;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atmet);
    }

    @Override
    protected void initTitle(TitleViews views) {
        views.mBaseTitle.setText("@我");
        views.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        views.mBaseTitle.setTextSize(18);
        views.mBaseTitleRight.setText("全部删除");
        // Delete-all stays hidden until a load returns rows.
        views.mBaseTitleRight.setVisibility(View.GONE);
        views.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        views.mBaseTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" with empty ids asks the server to delete every mention.
                DeleteDialog deleteDialog = new DeleteDialog(AtMeActivity.this, "1", "", "确认删除");
                deleteDialog.show();
                deleteDialog.setdialogListener(new DeleteDialog.setListener() {
                    @Override
                    public void queding(String type, String ids) {
                        getDele("", type);
                    }
                });
            }
        });

    }

    @Override
    protected void initView() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        atme_recy = findViewById(R.id.atme_recy);
        not_layout = findViewById(R.id.not_layout);
        atmefreshLayout = findViewById(R.id.atmefreshLayout);
        atme_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new AtMeAdapter(this, mList, mZhiBoApi);
        atme_recy.setAdapter(adapter);

        adapter.setDeleteListener(new AtMeAdapter.DeleteListener() {
            @Override
            public void deleta(final int pos, String ids) {
                // Type "0" with the row's ids deletes a single mention.
                DeleteDialog deleteDialog = new DeleteDialog(AtMeActivity.this, "0", ids, "确认删除");
                deleteDialog.show();
                deleteDialog.setdialogListener(new DeleteDialog.setListener() {
                    @Override
                    public void queding(String type, String ids) {
                        // The row leaves the adapter before the request is sent. If the server
                        // refuses the delete, the row comes back on reload.
                        adapter.delateItem(pos);
                        getDele(ids, type);

                        // If that was the last row, the empty layout replaces the list and
                        // delete-all is hidden.
                        if (mList.size() == 0) {
                            titleViews.mBaseTitleRight.setVisibility(View.GONE);
                            not_layout.setVisibility(View.VISIBLE);
                            atmefreshLayout.setVisibility(View.GONE);
                        }

                    }
                });
            }
        });

        // The first load requests page 1 with a progress dialog and leaves `page` at 2.
        loadData(0, page++, true);
    }

    /**
     * Sends userid, ids, type and status "1"; stored login info must exist, since getUserId is
     * called on it directly.
     */
    private void getDele(String ids, final String type) {
        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        stringMap.put("ids", ids);
        stringMap.put("type", type);
        stringMap.put("status", "1");

        mZhiBoApi.getDele(stringMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean httpBean) {
                GzFansInfo gzFansInfo = new Gson().fromJson(httpBean.getJsonStr(), GzFansInfo.class);
                // Only status 1 counts as success. Any other status shows nothing; a failed
                // call shows a toast and reloads page 1.
                if (String.valueOf(gzFansInfo.getStatus()).equals("1")) {
                    Toast.makeText(AtMeActivity.this, "已删除", Toast.LENGTH_SHORT).show();
                    // For delete-all the list is cleared only after the server confirms; a single
                    // delete has already removed its row.
                    if (type.equals("1")) {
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
            public void onFail(XfDvrHttpBean httpBean) {
                ToastUtil.getInstance(AtMeActivity.this).showToast(httpBean.getInfo());
                // Reloading page 1 after a failed delete brings back any row removed up front;
                // `page` ends at 2.
                page = 1;
                loadData(0, page++, false);
            }
        });


    }

    @Override
    protected void initViewListener() {
        // Pull-to-refresh restarts at page 1.
        atmefreshLayout.setOnRefreshListener((RefreshLayout refreshLayout) -> {
            page = 1;
            loadData(0, page++, false);
        });
        // Load-more requests the current page and then advances it: after a refresh left it at 2,
        // this asks for page 2 and leaves 3.
        atmefreshLayout.setOnLoadMoreListener(refreshlayout -> loadData(1, page++, false));
    }

    /**
     * type 0 is a refresh and 1 a load-more; the `page` parameter is the page being requested and
     * hides the field of the same name, hence AtMeActivity.this.page below.
     */
    public void loadData(final int type, final int page, boolean isNeedDialog) {
        HashMap<String, String> map = new HashMap<>();
        // Without a login the login screen opens and no request is sent.
        if (!LoginJudge.hasLogined()) {
            JumpUtil.callLoginUi(this);
            return;
        }

        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            // When the login check passes but no login info is stored, an empty userid is sent.
            map.put("userid", "");
        }
        map.put("page", "" + page);
        mZhiBoApi.getAtme(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, isNeedDialog) {
            @Override
            public void onSuccess(XfDvrHttpBean httpBean) {
                CommInfo commInfo = new Gson().fromJson(httpBean.getJsonStr(), CommInfo.class);
                List<CommInfo.DataBean> dataBeans = commInfo.getData();
                // Page 1 replaces the list; later pages append to it.
                if (page == 1) {
                    mList.clear();
                }
                if (dataBeans.size() > 0) {
                    // Delete-all visibility follows the size of the page just received.
                    titleViews.mBaseTitleRight.setVisibility(View.VISIBLE);
                } else {
                    titleViews.mBaseTitleRight.setVisibility(View.GONE);
                }
                // A page of fewer than five rows is taken as the last one: 3 rows turn load-more
                // off, 5 keep it on.
                if (dataBeans.size() < 5) {
                    atmefreshLayout.setEnableLoadMore(false);
                } else {
                    atmefreshLayout.setEnableLoadMore(true);
                }
                mList.addAll(dataBeans);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean httpBean) {
                ToastUtil.getInstance(AtMeActivity.this).showToast(httpBean.getInfo());
                // A failed load-more rolls the field back to the page that failed, so the next
                // pull retries it: asking for page 3 left the field at 4, and this sets it back to
                // 3. A failed refresh keeps the advanced value.
                if (type != 0) {
                    AtMeActivity.this.page = page;
                }
                notifiRefreshAndLoad(type);
            }
        });
    }


    /**
     * 0 ends the refresh animation and any other value ends load-more; both then update the empty
     * view and the adapter.
     */
    public void notifiRefreshAndLoad(int loadCallBack) {
        if (loadCallBack == 0) {
            atmefreshLayout.finishRefresh();
        } else {
            atmefreshLayout.finishLoadmore();
        }
        notifyAdapter();
    }


    /**
     * A non-empty list hides not_layout and shows the list. An empty result shows not_layout and
     * leaves the refresh layout as it is.
     */
    private void notifyAdapter() {
        if (mList != null && mList.size() > 0) {
            not_layout.setVisibility(View.GONE);
            atmefreshLayout.setVisibility(View.VISIBLE);
        } else {
            not_layout.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
