/*
 * Lists songs with pull-to-refresh and paged load-more, optionally filtered by a category id and a
 * song name from the intent. loadData requests one page and flags songs already present locally as
 * downloaded. Page 1 replaces mList and later pages are appended to it; mList is shared with the
 * adapter. notifiRefreshAndLoad then ends the matching refresh or load-more animation and switches
 * between the list and the empty view. The page field holds the next page to request and is
 * advanced by the post-increment at each call site. Pausing or destroying the screen tells the
 * adapter to close its music.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.MusicAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.MusicInfo;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.VoiceUtils;
import com.callerex.utillib.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 音乐界面
 */

public class MusicActivity extends BaseActivity {
    private ZhiBoApi mZhiBoApi;
    /**
     * Optional: when null or empty it is left out of the request. song_name is treated the same
     * way.
     */
    private String style_id;//音乐分类id
    private String song_name;//音乐名称
    private String titlename;//标题名称
    /**
     * The next page to request. Each request post-increments it, and a failed load-more rolls it
     * back.
     */
    private int page = 1;//页数

    private RecyclerView music_recy;//音乐列表
    private LinearLayout music_not;//没有音乐
    private SmartRefreshLayout music_freshLayout;

    private MusicAdapter adapter;
    /**
     * The adapter holds this same instance, and it is changed in place: cleared for page 1 and
     * appended to otherwise.
     */
    private List<MusicInfo.DataBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
    }

    @Override
    protected void initTitle(TitleViews titleViews) {

        titleViews.mBaseTitle.setTextColor(getResources().getColor(R.color.color_252525));
        titleViews.mBaseTitle.setTextSize(18);
        titleViews.mBaseTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        style_id = getIntent().getStringExtra("style_id");
        song_name = getIntent().getStringExtra("song_name");
        titlename = getIntent().getStringExtra("titlename");
        titleViews.mBaseTitle.setText(titlename);
        music_freshLayout = findViewById(R.id.music_freshLayout);
        music_recy = findViewById(R.id.music_recy);
        music_not = findViewById(R.id.music_not);

        music_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MusicAdapter(this, mList);
        music_recy.setAdapter(adapter);
        // The post-increment sends page 1 and leaves the field at 2, so the first load-more asks
        // for page 2.
        loadData(0, page++, true);
    }

    //获取数据
    private void loadData(int type, int page, boolean showProgress) {
        HashMap<String, String> map = new HashMap<>();
        if (LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            map.put("userid", "");
        }
        if (!TextUtils.isEmpty(style_id)) {
            map.put("style_id", style_id);
        }
        if (!TextUtils.isEmpty(song_name)) {
            map.put("song_name", song_name);
        }

        map.put("page", page + "");
        mZhiBoApi.getMusic(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(this, showProgress) {
            @Override
            public void onSuccess(XfDvrHttpBean object) {
                Log.e("MusicActivity", "音乐界面:" + object.getJsonStr());
                List<MusicInfo.DataBean> data = new Gson().fromJson(object.getJsonStr(), MusicInfo.class).getData();
                // Each song whose name VoiceUtils finds locally is marked as downloaded before it
                // reaches the list.
                for (int i = 0; i < data.size(); i++) {
                    if (VoiceUtils.isExits(data.get(i).getSong_name())) {
                        data.get(i).setDownload(true);
                    }
                }
                // Page 1 replaces the list, so a refresh does not duplicate rows.
                if (page == 1) {
                    mList.clear();
                }
                // A page with fewer than 5 songs counts as the last one and turns load-more off.
                // For example, 3 results disable it and 5 keep it on.
                if (data.size() < 5) {
                    music_freshLayout.setEnableLoadMore(false);
                } else {
                    music_freshLayout.setEnableLoadMore(true);
                }
                mList.addAll(data);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean objectBaseEntity) {
                ToastUtil.getInstance(MusicActivity.this).showToast(objectBaseEntity.getInfo());
                // A failed load-more sets the field back to the page that failed. For example,
                // requesting 3 leaves the field at 4, this sets it to 3, and the next load-more
                // retries page 3. A failed refresh needs no rollback because a refresh always
                // restarts at 1.
                if (type == 1) {
                    MusicActivity.this.page = page;
                }
                notifiRefreshAndLoad(type);
            }
        });
    }

    /**
     * Called after every response, success or failure, so the refresh or load-more animation
     * always ends.
     */
    public void notifiRefreshAndLoad(int type) {
        if (type == 0) {
            music_freshLayout.finishRefresh();
        } else {
            music_freshLayout.finishLoadmore();
        }
        notifyAdapter();
    }

    //刷新适配器
    private void notifyAdapter() {
        // An empty list shows the music_not view and hides the refresh layout in place of the
        // list.
        if (mList != null && mList.size() > 0) {
            music_not.setVisibility(View.GONE);
            music_freshLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            music_not.setVisibility(View.VISIBLE);
            music_freshLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViewListener() {
        music_freshLayout.setOnRefreshListener(refreshlayout -> {
            // Resetting to 1 and then post-incrementing sends page 1 and leaves the field at 2.
            page = 1;
            loadData(0, page++, false);
        });
        music_freshLayout.setOnLoadMoreListener(refreshlayout -> loadData(1, page++, false));
    }

    public static void skipActivity(Context context, String style_id, String song_name,String titlename) {
        Intent intent = new Intent(context, MusicActivity.class);
        intent.putExtra("style_id", style_id);
        intent.putExtra("song_name", song_name);
        intent.putExtra("titlename", titlename);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            // The adapter closes its music whenever the screen leaves the foreground, and
            // onDestroy does the same again.
            adapter.closeMusic();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.closeMusic();
        }
    }
}
