/*
 * Lists the accounts followed by the user in the "uid" extra, with pull-to-refresh and load-more
 * paging. loadData posts the viewer's id, the target uid and a page number to getFollow, merges
 * the parsed rows into mList, which MyFollowAdapter displays, and switches between the list and an
 * empty placeholder. The page field is the next page to fetch; call sites pass page++, so the
 * current value is sent and the field advances. skipActivity starts the screen with the uid.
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
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.MyFollowAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.FollowInfo;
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

public class FollowActivity extends BaseActivity {
    private RecyclerView recy;
    private LinearLayout not_layout;
    private String uid;
    private ZhiBoApi mZhiBoApi;
    private SmartRefreshLayout recyfreshLayout;
    private int page = 1;
    /**
     * List given to MyFollowAdapter; page 1 results replace its contents and later pages append to
     * it.
     */
    private List<FollowInfo.DataBean> mList = new ArrayList<>();
    private MyFollowAdapter adapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
    }

    @Override
    protected void initTitle(BaseActivity.TitleViews titleViews) {
        titleViews.mBaseTitle.setText(getResources().getString(R.string.follow));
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
        // uid comes from skipActivity and is sent with each request.
        uid = getIntent().getStringExtra("uid");
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        recy = findViewById(R.id.recy);
        not_layout = findViewById(R.id.not_layout);
        recyfreshLayout = findViewById(R.id.recyfreshLayout);
        recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        adapter = new MyFollowAdapter(this,mList);
        recy.setAdapter(adapter);

        // First load shows the loading indicator and requests page 1; page is 2 afterwards.
        loadData(0, page++, true);
    }

    public static void skipActivity(Context context, String uid) {
        Intent intent = new Intent(context,FollowActivity.class);
        intent.putExtra("uid",uid);
        context.startActivity(intent);
    }

    @Override
    protected void initViewListener() {
        // Refresh resets to page 1; type 0 selects the refresh animation to stop.
        recyfreshLayout.setOnRefreshListener(layout -> {
            page = 1;
            loadData(0, page++, false);


        });

        // Load-more requests the current page and advances the field; type 1 selects the load-more
        // animation.
        recyfreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(1, page++, false));

    }

    /**
     * The page parameter is captured for the callback and differs from the field once the field
     * has advanced. userid is "0" when no login info is stored.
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


        mZhiBoApi.getFollow(mHashMap).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, isShowLoading) {

            @Override
            public void onSuccess(XfDvrHttpBean xfDvrHttpBean) {
                Log.e("MyFollowActivity","关注界面:"+xfDvrHttpBean.getJsonStr());
                Gson gson = new Gson();
                FollowInfo dataBean = gson.fromJson(xfDvrHttpBean.getJsonStr(), FollowInfo.class);

                List<FollowInfo.DataBean> data = dataBean.getData();
                // Page 1 replaces the list, so a refresh drops rows from earlier pages.
                if(page == 1){
                    mList.clear();
                }
                // A page shorter than 5 rows is taken as the last one; load-more stays off until a
                // page of at least 5 rows arrives.
                if(data.size() < 5){
                    recyfreshLayout.setEnableLoadMore(false);
                }else{
                    recyfreshLayout.setEnableLoadMore(true);
                }
                mList.addAll(data);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean xfDvrHttpBean) {
                // A failed load-more decrements the field to undo its page++, so the next attempt
                // asks for the same page again: sending 2 leaves page at 3, and it then goes back
                // to 2. A failed refresh leaves the field alone.
                if (type == 1) {
                    FollowActivity.this.page--;
                }
                ToastUtil.getInstance(FollowActivity.this).showToast(xfDvrHttpBean.getInfo());
                notifiRefreshAndLoad(type);
            }
        });
    }

    /**
     * Stops the matching animation, then updates list visibility and the adapter.
     */
    public void notifiRefreshAndLoad(int type) {
        if (type == 0) {
            recyfreshLayout.finishRefresh();
        } else {
            recyfreshLayout.finishLoadmore();
        }
        notifyAdapter();
    }
    /**
     * When rows are present the list shows and the placeholder hides; an empty list shows the
     * placeholder.
     */
    private void notifyAdapter() {
        if(mList!=null && mList.size()>0) {
            not_layout.setVisibility(View.GONE);
            recyfreshLayout.setVisibility(View.VISIBLE);
        } else {
            not_layout.setVisibility(View.VISIBLE);
        }
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
