/*
 * Shows the signed-in user's liked items as a paged list with pull-to-refresh and load-more, and
 * lets the user delete one item or the whole list on the server. initView builds the adapter over
 * mList and requests page 1, and initViewListener wires the refresh and load-more gestures to
 * loadData. The field page always holds the next page number. Callers pass page++, so each request
 * uses the current value and the field moves one ahead. loadData fills mList, and notifyAdapter
 * then switches between the list and the empty layout. Deletions go through getDele, whose failure
 * path reloads from page 1.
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
import com.melnetia.smallDvr.adapter.LikeAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.GzFansInfo;
import com.melnetia.smallDvr.bean.LikeInfo;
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

public class LikeActivity extends BaseActivity {
    /**
     * Handed to LikeAdapter at construction, and the rows the adapter shows are built from it;
     * loadData clears it on page 1 and appends every later page.
     */
    private List<LikeInfo.DataBean> mList=new ArrayList<>();
    private ZhiBoApi mZhiBoApi;
    private RecyclerView atme_recy;
    private com.melnetia.smallDvr.adapter.LikeAdapter adapter;
    private LinearLayout not_layout;
    private SmartRefreshLayout atmefreshLayout;
    /**
     * Number of the next page to request. It starts at 1, and each page++ at a call site sends the
     * old value.
     */
    private int page=1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_atmet);

    }

    @Override
    protected void initTitle(TitleViews views) {
        views.mBaseTitle.setText("喜欢");
        views.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        views.mBaseTitle.setTextSize(18);
        views.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        views.mBaseTitleRight.setText("全部删除");
        // Stays hidden until loadData receives a non-empty page, so "delete all" is offered only
        // when there is something to delete.
        views.mBaseTitleRight.setVisibility(View.GONE);
        views.mBaseTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "1" with an empty id marks a whole-list delete; the dialog hands the type
                // and ids back to queding, which forwards them to getDele.
                DeleteDialog dialog=new DeleteDialog(LikeActivity.this,"1","","确认删除");
                dialog.show();
                dialog.setdialogListener(new DeleteDialog.setListener() {
                    @Override
                    public void queding(String type, String ids) {
                        getDele("",type);
                    }
                });
            }
        });
    }

    @Override
    protected void initView() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        atme_recy = (RecyclerView) findViewById(R.id.atme_recy);
        not_layout = (LinearLayout) findViewById(R.id.not_layout);
        atmefreshLayout= (SmartRefreshLayout) findViewById(R.id.atmefreshLayout);
        atme_recy.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        adapter=new com.melnetia.smallDvr.adapter.LikeAdapter(this,mList,mZhiBoApi);
        atme_recy.setAdapter(adapter);
        adapter.setDeleteListener(new LikeAdapter.DeleteListener() {
            @Override
            public void deleta(final int pos, String id) {
                // Type "0" with the row's id marks a single-item delete.
                DeleteDialog dialog=new DeleteDialog(LikeActivity.this,"0",id,"确认删除");
                dialog.show();
                dialog.setdialogListener(new DeleteDialog.setListener() {
                    @Override
                    public void queding(String type, String ids) {
                        // The row is removed from the view before the server answers. If that
                        // empties the list, the empty layout is shown at once instead of waiting
                        // for the response.
                        adapter.delateItem(pos);
                        getDele(ids,type);
                        if(mList.size()==0){
                            titleViews.mBaseTitleRight.setVisibility(View.GONE);
                            not_layout.setVisibility(View.VISIBLE);
                            atmefreshLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
        // First load: page is 1, so page 1 is requested and the field becomes 2 for the next
        // load-more.
        loadData(0,page++,true);
    }

    /**
     * Sends userid, ids and type to the delete endpoint; the type captured here decides what
     * happens locally on success.
     */
    private void getDele(String ids, final String type){
        HashMap<String,String> map=new HashMap<>();
        map.put("userid",BaseApplication.getInstance().getLoginInfo().getUserId());
        map.put("ids",ids);
        map.put("type",type);
        mZhiBoApi.getDeleteLike(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
            @Override
            public void onSuccess(XfDvrHttpBean httpBean) {
                GzFansInfo info=new Gson().fromJson(httpBean.getJsonStr(),GzFansInfo.class);
                // The status is compared as text, so a status value of 1 counts as success.
                if(String.valueOf(info.getStatus()).equals("1")){
                    Toast.makeText(LikeActivity.this,"已删除",Toast.LENGTH_SHORT).show();
                    // Only a whole-list delete clears mList here; a single delete has already
                    // removed its row before the request.
                    if(type.equals("1")){
                        mList.clear();
                        titleViews.mBaseTitleRight.setVisibility(View.GONE);
                        if(adapter!=null){
                            not_layout.setVisibility(View.VISIBLE);
                            atmefreshLayout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFail(XfDvrHttpBean dvrHttpBean) {
                ToastUtil.getInstance(LikeActivity.this).showToast(dvrHttpBean.getInfo());
                // After a failed delete the list is reloaded from page 1 so it matches the server
                // again, including any row removed before the request.
                page = 1;
                loadData(0, page++, false);
            }
        });
    }

    /**
     * type 0 means refresh and type 1 means load-more, which decides which indicator
     * notifiRefreshAndLoad stops. The page parameter shadows the field, so the callbacks use the
     * page that was requested.
     */
    public void loadData(final int type, final int page, final boolean isShow) {
        final HashMap map=new HashMap<>();
        // When not logged in, the login screen opens and no request or indicator update is made.
        if (!LoginJudge.hasLogined()){
            JumpUtil.callLoginUi(LikeActivity.this);
            return;
        }
        if (LoginUtils.hasLoginInfo()){
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        }else{
            map.put("userid","");
        }
        map.put("page",page+"");
        mZhiBoApi.getLike(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this,isShow) {
            @Override
            public void onSuccess(XfDvrHttpBean httpBean) {
                String str=  httpBean.getJsonStr();
                List<LikeInfo.DataBean> list = ((LikeInfo) new Gson().fromJson(str,  LikeInfo.class)).getData();
                // Page 1 replaces the list; any other page is appended.
                if(page==1){
                    mList.clear();
                }
                if(list.size()>0){
                    titleViews.mBaseTitleRight.setVisibility(View.VISIBLE);
                }else{
                    titleViews.mBaseTitleRight.setVisibility(View.GONE);
                }
                // A page with fewer than 5 items is treated as the last one. For example, 3 items
                // turns load-more off and 5 turns it back on.
                if(list.size()<5){
                    atmefreshLayout.setEnableLoadMore(false);
                }else{
                    atmefreshLayout.setEnableLoadMore(true);
                }
                mList.addAll(list);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean dvrHttpBean) {
                ToastUtil.getInstance(LikeActivity.this).showToast(dvrHttpBean.getInfo());
                // A failed load-more rewinds the field to the failed page so the next gesture
                // retries it. For example, with the field at 3, load-more requests 3 and sets the
                // field to 4; on failure the field returns to 3.
                if (type != 0) {
                    LikeActivity.this.page = page;
                }
                notifiRefreshAndLoad(type);
            }
        });
    }


    /**
     * Stops the refresh spinner for type 0 and the load-more footer otherwise, then syncs the
     * visible views with mList.
     */
    public void notifiRefreshAndLoad(int type) {
        if (type == 0) {
            atmefreshLayout.finishRefresh();
        } else {
            atmefreshLayout.finishLoadmore();

        }
        notifyAdapter();
    }



    /**
     * A non-empty mList shows the refresh layout and hides the empty layout; an empty or null list
     * does the opposite. The adapter is notified in both cases.
     */
    private void notifyAdapter() {
        if(mList!=null&&mList.size()>0){
            not_layout.setVisibility(View.GONE);
            atmefreshLayout.setVisibility(View.VISIBLE);
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }else{
            not_layout.setVisibility(View.VISIBLE);
            atmefreshLayout.setVisibility(View.GONE);
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void initViewListener() {
        atmefreshLayout.setOnRefreshListener(refreshLayout -> {
            // Refresh resets the field to 1, requests page 1, and leaves the field at 2.
            page = 1;
            loadData(0, page++, false);
        });
        // Load-more requests the current page and advances the field by one.
        atmefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(1, page++, false));

    }
}
