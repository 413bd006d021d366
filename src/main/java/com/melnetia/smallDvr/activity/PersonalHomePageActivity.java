/*
 * Shows one user's profile page as a RecyclerView of LiveBean items, fetched page by page from
 * getPersonalContent and switched between two lists by isLike ("0" or "1"). On a first page two
 * empty placeholder beans go ahead of the server items so the adapter can draw the header in
 * positions 0 and 1. Scrolling past position 0 reveals a compact bar with the user's name. When
 * scrolling stops on Wi-Fi with the auto-play setting on, the first fully visible video starts.
 * The fields page, isLike and mData are shared by the scroll listener, the tab clicks, the adapter
 * callbacks and the network callback.
 */
package com.melnetia.smallDvr.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.PersonalHomeAdapter;
import com.melnetia.smallDvr.base.BaseActivity;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.bean.Login;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc:  个人主页
 */
public class PersonalHomePageActivity extends BaseActivity {
    private static final String TAG = PersonalHomePageActivity.class.getSimpleName();

    /**
     * The same list object is given to the adapter in initView; loadData clears and appends to it
     * in place and then calls notifyDataSetChanged, so it must not be replaced with a new list.
     */
    private List<LiveBean> mData = new ArrayList<>();//Model数据
    private PersonalHomeAdapter adapter;
    private ZhiBoApi mZhiBoApi;
    private ImageView dis_iv;
    private TextView dis_tv;
    private RecyclerView comment_recycle;
    private SmartRefreshLayout refreshLayout;  //刷新控件
    /**
     * Number of the next page to request; every call site passes page++, so the field moves on
     * before the response arrives (after a refresh it is reset to 1, page 1 is requested, and the
     * field becomes 2).
     */
    private int page = 1;

    private boolean isAutoPlayVideo;
    /**
     * Sent as the "type" request parameter; the tab clicks and adapter callbacks set it to "0" or
     * "1" before reloading from page 1.
     */
    public String isLike = "0";//默认刚进来是动态
    private TextView personal_home_iv1,personal_home_iv2;
    private RelativeLayout personal_home_rl1,personal_home_rl2;
    private RelativeLayout person_back;
    /**
     * Holder reported by the adapter's callbacks and passed back to setnotfy1/setnotfy2; it stays
     * null until one of those callbacks has fired.
     */
    private PersonalHomeAdapter.MyHolder1 myHolder1;
    /**
     * Set in onScrolled as the number of visible positions, first to last inclusive; autoPlayVideo
     * checks that many child views.
     */
    private int visibleCount;//屏幕上能见到的视频个数
    /**
     * First visible position recorded by onScrolled; when it has not changed the listener returns
     * early, so visibleCount is only refreshed when the first visible item changes.
     */
    private int firstVisible;
    private int totalCount;
    private LinearLayout personal_home_ll;
    private TextView personal_home_name;

    /**
     * Read from the "uid" extra that skipToPersonHome puts in the Intent; sent as the "uid"
     * request parameter and given to the adapter.
     */
    private String uid;

    /**
     * False until the first onResume has run, so notifyFirstItem is called only when the page
     * comes back to the foreground, not when it first opens.
     */
    private boolean isFirstResume = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_home);
        // Registered here and unregistered in onDestroy, so onEvent receives events for the whole
        // life of the activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //收到登录事件，结束页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Login login) {
        finish();
    }

    @Override
    protected void initTitle(TitleViews views) {
        viewHolder.setVisible(R.id.title_container, false);
    }

    @Override
    protected void initView() {
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);
        comment_recycle = findViewById(R.id.comment_recycle);
        refreshLayout = findViewById(R.id.refreshLayout);
        dis_iv = findViewById(R.id.dis_iv);
        person_back = findViewById(R.id.person_back);
        personal_home_ll = findViewById(R.id.personal_home_ll);
        // The compact header bar starts hidden; onScrolled shows it once the list has scrolled
        // past position 0.
        personal_home_ll.setVisibility(View.GONE);
        personal_home_iv1 = findViewById(R.id.personal_home_iv1);
        personal_home_iv2 = findViewById(R.id.personal_home_iv2);
        personal_home_rl1 = findViewById(R.id.personal_home_rl1);
        personal_home_rl2 = findViewById(R.id.personal_home_rl2);
        personal_home_name = findViewById(R.id.personal_home_name);
        //接收
        uid = getIntent().getStringExtra("uid");

        comment_recycle.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PersonalHomeAdapter(this, mData, uid);
        comment_recycle.setAdapter(adapter);



        comment_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Auto-play runs only when scrolling has come to rest, the "auto_paly" setting
                // read in onResume is true, and the device is on Wi-Fi.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAutoPlayVideo
                        && NetworkUtils.isWifiConnect(PersonalHomePageActivity.this)) {
                    autoPlayVideo(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //第一个可见位置的坐标
                LinearLayoutManager layoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // A count of visible positions, first to last inclusive: first 3 and last 5 give 3.
                int visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                int itemCount = layoutManager.getItemCount();

                //判断是否滑到顶部
                if(firstVisibleItemPosition>=1){
                    if (personal_home_ll.getVisibility()==View.GONE){
                        personal_home_ll.setVisibility(View.VISIBLE);
                        personal_home_name.setVisibility(View.VISIBLE);
                        personal_home_name.setText(adapter.getUserName());
                    }
                }else if (firstVisibleItemPosition==2&&dy<0){
                    if (personal_home_ll.getVisibility()==View.VISIBLE){
                        personal_home_ll.setVisibility(View.GONE);
                        personal_home_name.setVisibility(View.GONE);
                    }
                }else {
                    if (personal_home_ll.getVisibility()==View.VISIBLE){
                        personal_home_ll.setVisibility(View.GONE);
                        personal_home_name.setVisibility(View.GONE);
                    }
                }
                if (firstVisible == firstVisibleItemPosition) {
                    return;
                }
                firstVisible=firstVisibleItemPosition;//第一个可见位置的坐标

                visibleCount = visibleItemCount;//可见子项的数量

                totalCount=itemCount;//所有子项的数量
            }
        });
        // When a row scrolls off and is detached, its player is released so it does not keep
        // playing off screen; a player that is in full screen is left running.
        comment_recycle.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                VideoView videoView = view.findViewById(R.id.zqvideo);
                if (videoView != null && !videoView.isFullScreen()) {
                    videoView.release();
                }
            }
        });
        // First load: refresh mode, page 1 with the waiting dialog, leaving page at 2 for the next
        // load-more.
        loadData(0, page++, true);
        initadapter(adapter);
    }

    @Override
    protected void initViewListener() {
        personal_home_rl1.setOnClickListener(this);
        personal_home_rl2.setOnClickListener(this);
        person_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Pull-to-refresh restarts at page 1 without the dialog; the list is cleared and rebuilt
        // when the response arrives.
        refreshLayout.setOnRefreshListener((refreshLayout) -> {
            page = 1;
            loadData(0, page++, false);
        });
        // Load-more requests the current page number; if it fails, onFail puts the number back.
        refreshLayout.setOnLoadMoreListener((refreshLayout) -> {
            loadData(1, page++, false);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the shared player whenever the page leaves the foreground, so no video keeps
        // playing behind another screen.
        VideoViewManager.instance().releaseVideoPlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a change to the auto-play setting made on another screen
        // takes effect on return.
        isAutoPlayVideo = SpUtils.getBoolean(this, "auto_paly");
        if (isFirstResume && adapter != null) {
            adapter.notifyFirstItem();
        }
        isFirstResume = true;
    }

    @Override
    public void onBackPressed() {
        // VideoViewManager gets the back press first; the activity closes only if the manager
        // reports that it did not handle it.
        if (!VideoViewManager.instance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 加载数据
     * @param type 0：刷新 1：加载更多
     * @param page 页码
     * @param showDialog 是否显示等待框
     */
    public void loadData(int type, int page, boolean showDialog) {
        HashMap<String, String> map = new HashMap<>();
        // A visitor who is not logged in is sent an empty "userid".
        if(LoginUtils.hasLoginInfo()) {
            map.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        }else {
            map.put("userid", "");
        }
        map.put("uid",uid);
        map.put("type",isLike);//0为动态1为喜欢
        map.put("page", String.valueOf(page));
        mZhiBoApi.getPersonalContent(map).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(PersonalHomePageActivity.this,showDialog) {
            @Override
            public void onSuccess(XfDvrHttpBean model) {
                // Here page is the parameter, not the field. For page 1 the list is cleared and
                // the same empty bean is added twice as the two header placeholders.
                if(page == 1){
                    mData.clear();
                    LiveBean bean = new LiveBean();//添加两个空的，给头布局占位
                    mData.add(bean);
                    mData.add(bean);
                }
                List<LiveBean> tempList = LiveBean.getLiveList(model.getJsonStr());
                // Fewer than 5 items marks the last page: a reply with 3 items turns load-more
                // off, and a reply with 5 or more turns it back on.
                if(tempList.size()<5){
                    refreshLayout.setEnableLoadMore(false);
                }else {
                    refreshLayout.setEnableLoadMore(true);
                }
                mData.addAll(tempList);
                // More than 2 entries means at least one real item besides the placeholders; with
                // only the placeholders, the empty-state image dis_iv is shown.
                if(mData.size()>2){//因为空布局占了前两个
                    dis_iv.setVisibility(View.GONE);
                }else {
                    dis_iv.setVisibility(View.VISIBLE);
                }
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean error) {
                ToastUtil.getInstance(PersonalHomePageActivity.this).showToast(error.getInfo());
                // A failed load-more puts the field back to the page that failed, so the next pull
                // retries it: requesting page 3 left the field at 4, and this sets it back to 3. A
                // failed refresh does not restore anything.
                if (type == 1) {
                    PersonalHomePageActivity.this.page = page;
                }
                notifiRefreshAndLoad(type);
                Debug.e(TAG,"个人主页获取数据失败:"+error);
            }
        });
    }
    /**
     * 刷新或加载完成后刷新布局
     * @param type 0：下啦刷新 1：上拉加载
     */
    public void notifiRefreshAndLoad(int type) {
        // Called on both success and failure, so the refresh or load-more indicator always stops;
        // type 0 ends the refresh, any other type ends the load-more.
        if (type==0){
            refreshLayout.finishRefresh();
        }else{
            refreshLayout.finishLoadmore();
        }
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each tab sets the list type, reloads from page 1 with the dialog, moves the indicator,
        // and passes the saved holder back to the adapter; the holder is null if no adapter
        // callback has fired yet.
        switch (view.getId()){
            //动态
            case R.id.personal_home_rl1:
                isLike="0";
                page=1;
                loadData(0,page++,true);
                clickUsu1();
                adapter.setnotfy1(myHolder1);
                break;
            //喜欢
            case R.id.personal_home_rl2:
                isLike="1";
                page=1;
                loadData(0,page++,true);
                clickUsu2();
                adapter.setnotfy2(myHolder1);
                break;
            default:
                break;
        }
    }

    private void initadapter(PersonalHomeAdapter adapter) {
        // The adapter's own tab callbacks save the holder and do the same reload as onClick, but
        // do not call setnotfy1 or setnotfy2.
        adapter.setListener(new PersonalHomeAdapter.setData() {
            @Override
            public void newsdt(PersonalHomeAdapter.MyHolder1 myHolder) {
                myHolder1 = myHolder;

                isLike="0";
                page=1;
                loadData(0,page++,true);
                clickUsu1();
            }

            @Override
            public void newshr(PersonalHomeAdapter.MyHolder1 myHolder) {
                myHolder1 = myHolder;

                isLike="1";
                page=1;
                loadData(0,page++,true);
                clickUsu2();
            }

            @Override
            public void MyHolder1(PersonalHomeAdapter.MyHolder1 myHolder) {
                myHolder1 = myHolder;
            }
        });
    }
    public void clickUsu1(){
        personal_home_iv1.setVisibility(View.VISIBLE);
        personal_home_iv2.setVisibility(View.GONE);

    }
    public void clickUsu2(){
        personal_home_iv1.setVisibility(View.GONE);
        personal_home_iv2.setVisibility(View.VISIBLE);
    }

    /**
     * Starts this page for the given user id; the id is read back in initView.
     */
    public static void skipToPersonHome(Context context, String uid){
        Intent intent = new Intent(context, PersonalHomePageActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    /**
     * Walks the first visibleCount attached child views; these are child indexes, not adapter
     * positions. It starts the first video whose local visible rectangle covers its full height,
     * for example a 400-pixel player whose rectangle runs from top 0 to bottom 400. A player
     * clipped to top 50 is skipped.
     */
    private void autoPlayVideo(RecyclerView mRecycleView) {
        for (int i = 0; i < visibleCount; i++) {//visibleCount表示能同时见到的视频的个数
            if (mRecycleView != null && mRecycleView.getChildAt(i) != null) {
                VideoView videoView = mRecycleView.getChildAt(i).findViewById(R.id.zqvideo);
                if (videoView != null) {
                    Rect r = new Rect();
                    videoView.getLocalVisibleRect(r);   //r是视图的可见区域
                    int videoplayerHeight = videoView.getHeight();//高
                    //视频完全可见时播放
                    if (r.top==0 &&r.bottom==videoplayerHeight) {
                        // The corner clipping is applied to the player just before it starts.
                        TextureVideoViewOutlineProvider.setClipViewCornerRadius(videoView);
                        videoView.start();
                        return;//只播放第一个完全可见的视频
                    }
                }
            }
        }
    }
}
