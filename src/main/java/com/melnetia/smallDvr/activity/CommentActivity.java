/*
 * Shows the signed-in user's comments as a paged list with pull-to-refresh, load-more, single-row
 * delete and delete-all. loadData posts the user id and a page number to getComment, merges the
 * parsed rows into mList, which CommentAdapter displays, and switches between the list and an
 * empty placeholder. The page field holds the next page to request: every call site passes page++,
 * so the current value is sent and the field advances. Deletions go through a DeleteDialog
 * confirmation and then getDele, which reloads from page 1 if the request fails.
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
import com.melnetia.smallDvr.adapter.CommentAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentActivity extends BaseActivity {
    private RecyclerView comm_recy;
    private LinearLayout not_layout;
    /**
     * Backing list given to CommentAdapter; page 1 results replace its contents and later pages
     * append to it.
     */
    private List<CommInfo.DataBean> mList = new ArrayList<>();
    private CommentAdapter adapter;
    private ZhiBoApi mZhiBoApi;
    private SmartRefreshLayout commfreshLayout;
    /**
     * Next page to fetch; starts at 1 and is advanced by each page++ call site.
     */
    private int page = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.comment));
        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titleViews.mBaseTitle.setTextSize(18);
        // The delete-all button stays hidden until loadData receives at least one comment.
        titleViews.mBaseTitleRight.setText("全部删除");
        titleViews.mBaseTitleRight.setVisibility(View.GONE);
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleViews.mBaseTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" with empty ids makes this a delete-all request; the callback ignores
                // the dialog's own arguments and calls getDele with fixed values.
                DeleteDialog deleteDialog = new DeleteDialog(CommentActivity.this,"1","","确认删除");
                deleteDialog.show();
                deleteDialog.setdialogListener(new DeleteDialog.setListener() {
                    @Override
                    public void queding(String type, String ids) {
                        getDele("","1");
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        comm_recy = findViewById(R.id.comm_recy);
        not_layout = findViewById(R.id.not_layout);
        commfreshLayout = findViewById(R.id.commfreshLayout);
        comm_recy.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        adapter = new CommentAdapter(this,mList, mZhiBoApi);
        comm_recy.setAdapter(adapter);
        // Per-row delete: the adapter reports the row position and comment id, and on confirmation
        // the callback's type and ids are passed straight to getDele.
        adapter.setDeleteListener(new CommentAdapter.DeleteListener() {
            @Override
            public void deleta(int pos,String type, String id) {
                DeleteDialog deleteDialog = new DeleteDialog(CommentActivity.this,"0",id,"确认删除");
                deleteDialog.show();
                deleteDialog.setdialogListener(new DeleteDialog.setListener() {
                    @Override
                    public void queding(String type, String ids) {
                        getDele(ids,type);
                        // The row is removed locally right away, before getDele's response
                        // arrives; the empty check below reads mList, the list given to the
                        // adapter.
                        adapter.delateItem(pos);
                        if(mList.size()==0){
                            titleViews.mBaseTitleRight.setVisibility(View.GONE);
                            not_layout.setVisibility(View.VISIBLE);
                            commfreshLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // First load shows the loading indicator and sends page 1, leaving page at 2.
        loadData(0, page++, true);
    }

    /**
     * Status is always "0" here. With type "1" (delete all), a successful reply clears mList and
     * switches to the placeholder; a single-row delete does no list work on success because the
     * row was already removed.
     */
    private void getDele(String ids,String type) {
        HashMap<String,String> map = new HashMap<>();
        map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("ids", ids);
        map.put("type", type);
        map.put("status", "0");
        mZhiBoApi.getDele(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
                Gson gson = new Gson();
                GzFansInfo dataBean = gson.fromJson(xfDvrHttpBean.getJsonStr(), GzFansInfo.class);
                // String.valueOf accepts whatever type getStatus returns, so a status of 1 or "1"
                // both count as success.
                if(String.valueOf(dataBean.getStatus()).equals("1")){
                    Toast.makeText(CommentActivity.this,"已删除",Toast.LENGTH_SHORT).show();
                    if(type.equals("1")) {
                        mList.clear();
                        titleViews.mBaseTitleRight.setVisibility(View.GONE);
                        if (adapter != null) {
                            not_layout.setVisibility(View.VISIBLE);
                            commfreshLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                ToastUtil.getInstance(CommentActivity.this).showToast(xfDvrHttpBean.getInfo());
                // On failure the list is rebuilt from page 1 without the loading indicator, so
                // locally removed rows come back from the server; page is 2 after the call.
                page = 1;
                loadData(0, page++, false);
            }
        });
    }

    @Override
    protected void initViewListener() {
        // Pull-to-refresh resets to page 1; type 0 tells notifiRefreshAndLoad to end the refresh
        // animation.
        commfreshLayout.setOnRefreshListener(layout -> {
            page = 1;
            loadData(0, page++, false);


        });

        // Load-more sends the current page and advances it; type 1 ends the load-more animation.
        commfreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(1, page++, false));

    }

    /**
     * type picks which animation to stop (0 refresh, otherwise load-more), and page is the value
     * to send, captured by the callback. A login is required: without one the login screen opens
     * and no request is made.
     */
    public void loadData(final int type, final int page, final boolean isShowLoading) {
        HashMap<String,String> mHashMap=new HashMap<>();
        if(!LoginJudge.hasLogined()){
            JumpUtil.callLoginUi(this);
            return;
        }
        // userid is sent empty when the user counts as logged in but no login info is stored.
        if(LoginUtils.hasLoginInfo()) {
            mHashMap.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        }else{
            mHashMap.put("userid", "");
        }
        mHashMap.put("page", ""+page);

        mZhiBoApi.getComment(mHashMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, isShowLoading) {

            @Override
            public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
                Gson gson = new Gson();
                CommInfo dataBean = gson.fromJson(xfDvrHttpBean.getJsonStr(), CommInfo.class);

                List<CommInfo.DataBean> data = dataBean.getData();
                // Page 1 replaces the list, so a refresh discards stale rows instead of appending
                // to them.
                if(page == 1){
                    mList.clear();
                }
                if(data.size() >0){
                    titleViews.mBaseTitleRight.setVisibility(View.VISIBLE);
                }else{
                    titleViews.mBaseTitleRight.setVisibility(View.GONE);
                }
                // A page with fewer than 5 rows is treated as the last one and load-more is
                // disabled; 5 or more rows re-enable it.
                if(data.size() < 5){
                    commfreshLayout.setEnableLoadMore(false);
                }else{
                    commfreshLayout.setEnableLoadMore(true);
                }
                mList.addAll(data);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                ToastUtil.getInstance(CommentActivity.this).showToast(xfDvrHttpBean.getInfo());
                // Setting the field back to the failed page makes the next load-more retry it:
                // with page at 3 after a failed request for 2, it returns to 2. A failed refresh
                // leaves page as the refresh set it.
                if (type != 0) {
                    CommentActivity.this.page = page;
                }
                notifiRefreshAndLoad(type);
            }
        });
    }

    /**
     * Stops the pull animation that matches type, then updates the views.
     */
    public void notifiRefreshAndLoad(int type) {
        if (type == 0) {
            commfreshLayout.finishRefresh();
        } else {
            commfreshLayout.finishLoadmore();
        }
        notifyAdapter();
    }
    /**
     * A non-empty list shows the list and hides the placeholder; an empty list shows the
     * placeholder.
     */
    private void notifyAdapter() {
        if(mList!=null && mList.size()>0) {
            not_layout.setVisibility(View.GONE);
            commfreshLayout.setVisibility(View.VISIBLE);
        } else {
            not_layout.setVisibility(View.VISIBLE);
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
