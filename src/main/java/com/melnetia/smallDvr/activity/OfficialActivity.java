/*
 * Shows a paged list of video entries fetched with getoffcial. When the auto_paly preference is on
 * and Wi-Fi is connected, it starts the first fully visible video after scrolling stops.
 * onScrolled records the first visible position and the visible row count, which autoPlayVideo
 * later walks. Rows that leave the window release their player, and onPause releases the shared
 * player through VideoViewManager. The page field holds the next page to request, and each
 * loadData call passes page++.
 */
package com.melnetia.smallDvr.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.OffcialAdapater;
import com.melnetia.smallDvr.bean.OfficialInfo;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.NetworkUtils;
import com.melnetia.smallDvr.widget.TextureVideoViewOutlineProvider;
import com.callerex.utillib.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfficialActivity extends Activity {

    private RecyclerView offcial_recy;
    private OffcialAdapater adapter;
    private List<OfficialInfo.DataBean> mList = new ArrayList<>();
    private LinearLayout not_layout;
    private SmartRefreshLayout offcialfreshLayout;


    /**
     * 可视的条目数量
     */
    private int visibleCount;
    /**
     * 第一个条目的索引
     */
    private int firstVisible;

    /**
     * 是否wifi 自动播放
     */
    private boolean isAutoPlayVideo;

    /**
     * Next page to request, starting at 1. After the first load in initView it is 2.
     */
    private int page = 1;
    private boolean isFirstAutoPlay;
    private ZhiBoApi mZhiBoApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offcial);
        // initView must run first, because initViewListener sets listeners on offcialfreshLayout,
        // which initView assigns.
        initView();
        initViewListener();
    }
    protected void initView() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        offcial_recy = findViewById(R.id.offcial_recy);
        not_layout = findViewById(R.id.not_layout);
        findViewById(R.id.back_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        offcialfreshLayout = (SmartRefreshLayout) findViewById(R.id.offcialfreshLayout);
        offcial_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new OffcialAdapater(this, mList);
        offcial_recy.setAdapter(adapter);
        offcial_recy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when scrolling has come to rest. The preference flag is read in
                // onResume, and Wi-Fi is checked on each stop.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAutoPlayVideo) {
                    if (NetworkUtils.isWifiConnect(OfficialActivity.this)) {
                        autoPlayVideo(recyclerView);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItem = layoutManager.findFirstVisibleItemPosition();
                Debug.e("visibleItem2 = ", visibleItem + "");
                // Count of visible rows: first 2 and last 4 give 3, so
                // autoPlayVideo checks child indices 0, 1 and 2.
                int visibleCount = layoutManager.findLastVisibleItemPosition() - visibleItem + 1;

                // If the first visible position has not changed, the stored count is kept. Since
                // firstVisible starts at 0, visibleCount stays 0 until that position moves, and
                // autoPlayVideo then checks no rows.
                if (firstVisible == visibleItem) {
                    return;
                }

                firstVisible = visibleItem;
                OfficialActivity.this.visibleCount = visibleCount;
            }
        });
        offcial_recy.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                VideoView videoView = view.findViewById(R.id.video);
                // A video in full screen keeps its player when its row is detached; any other
                // video is released.
                if (videoView != null && !videoView.isFullScreen()) {
                    videoView.release();
                }
            }
        });

        loadData(0, page++, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change to the setting made elsewhere applies when the user
        // returns.
        isAutoPlayVideo = SpUtils.getBoolean(this, "auto_paly");
    }

    /**
     * Walks child views 0 to visibleCount-1 of the RecyclerView, which are layout children and not
     * adapter positions. It starts the first video whose visible rect covers its whole height.
     * With a 300-pixel video, a rect with top 0 and bottom 300 starts it; a top of 40 means part
     * is clipped, so it is skipped.
     */
    private void autoPlayVideo(RecyclerView recyclerView) {
        for (int i = 0; i < visibleCount; i++) {
            if (recyclerView == null || recyclerView.getChildAt(i) == null) continue;
            VideoView videoView = recyclerView.getChildAt(i).findViewById(R.id.video);
            if (videoView != null) {
                Rect rect = new Rect();
                videoView.getLocalVisibleRect(rect);

                int videoHeight = videoView.getHeight();
                if (rect.top == 0 && rect.bottom == videoHeight) {
                    TextureVideoViewOutlineProvider.setClipViewCornerRadius(videoView);
                    videoView.start();
                    // Returning here stops any later row from starting a second video in the same
                    // pass.
                    return;
                }
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player held by the shared manager, so playback stops when this screen is
        // left or covered.
        VideoViewManager.instance().releaseVideoPlayer();
    }
    @Override
    public void onBackPressed() {
        // Back goes to the manager first, and the activity closes only when the manager does not
        // handle it.
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 刷新加载更多
     */
    public void loadData(final int type, final int page, final boolean isShowLoding) {
        // The page parameter shadows the field, so the callbacks see the page that was sent.
        HashMap<String, String> map = new HashMap<>();
        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            // Without login info, the user id is sent as an empty string.
            map.put("userid", "");
        }

        map.put("page", page + "");
        mZhiBoApi.getoffcial(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, isShowLoding) {
            @Override
            public void onSuccess(XfDvrHttpBean response) {
                Log.e("getoffcial", "=" + response.getJsonStr());
                OfficialInfo info = new Gson().fromJson(response.getJsonStr(), OfficialInfo.class);
                List<OfficialInfo.DataBean> data = info.getData();
                // Page 1 replaces the list, and later pages append to it.
                if (page == 1) {
                    mList.clear();
                }
                // Fewer than 5 entries marks the last page and turns load-more off; 5 or more
                // turns it back on.
                if (data.size() < 5) {
                    offcialfreshLayout.setEnableLoadMore(false);
                } else {
                    offcialfreshLayout.setEnableLoadMore(true);
                }
                mList.addAll(data);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean response) {
                ToastUtil.getInstance(OfficialActivity.this).showToast(response.getInfo());
                // Only a failed load-more puts the field back to the failed page: a load-more for
                // page 3 left 4, and this sets 3. A failed refresh leaves the field at 2, so the
                // next load-more asks for page 2.
                if (type == 1) {
                    OfficialActivity.this.page = page;
                }
                notifiRefreshAndLoad(type);
            }
        });
    }

    public void notifiRefreshAndLoad(int refereshType) {
        // Type 0 ends the refresh indicator and any other value ends load-more. The list views are
        // updated afterwards either way.
        if (refereshType == 0) {
            offcialfreshLayout.finishRefresh();
        } else {
            offcialfreshLayout.finishLoadmore();
        }
        notifyAdapter();
    }

    /**
     * 更新adapter
     */
    private void notifyAdapter() {
        // An empty list hides the refresh layout and shows not_layout. The adapter is notified in
        // both cases.
        if (mList != null && mList.size() > 0) {
            not_layout.setVisibility(View.GONE);
            offcialfreshLayout.setVisibility(View.VISIBLE);
        } else {
            not_layout.setVisibility(View.VISIBLE);
            offcialfreshLayout.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    protected void initViewListener() {

        offcialfreshLayout.setOnRefreshListener(refreshLayout -> {
            // Refresh restarts at page 1 and leaves the field at 2.
            page = 1;
            loadData(0, page++, false);
        });
        offcialfreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load-more requests the current next page and moves the field on by one.
            loadData(1, page++, false);
        });
    }
}
