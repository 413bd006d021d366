/*
 * Shows a paged list of live rooms from the square list API, with a floating three-tab sort bar,
 * autoplay of fully visible videos on Wi-Fi, and a Wi-Fi panel shown instead of the list when no
 * request is made or none has succeeded. Every load goes through loadData, which sends the sort
 * code held in isHot with a page number and, on success, rebuilds or extends mData before
 * notifying the adapter. Call sites pass page++, so a request uses the current value and the field
 * moves on; a failed load-more rolls it back. Sort taps from the adapter's header and from the
 * floating bar both restart at page 1 and move the same indicators. Like and comment counts arrive
 * as EventBus events and are forwarded only when the event's index still names the same room.
 */
package com.melnetia.smallDvr.frag;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.LivesquareAdapter;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.bean.CommentInfo;
import com.melnetia.smallDvr.bean.IsWifiAp;
import com.melnetia.smallDvr.bean.LikeNumBean;
import com.melnetia.smallDvr.bean.LiveBean;
import com.melnetia.smallDvr.bean.WifiToApBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.NetworkUtils;
import com.melnetia.smallDvr.utils.SetUtils;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.melnetia.smallDvr.widget.TextureVideoViewOutlineProvider;
import com.callerex.utillib.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * initData and initListener both use views that initView looks up, so initView has to run first.
 */
public class ClubFragment extends BaseFrag {

    public static final String TAG = "ClubFragment";

    private RecyclerView comment_recycle;

    private LivesquareAdapter adapter;

    private ZhiBoApi mZhiBoApi;

    /**
     * The adapter is given this same list instance, so it is changed in place and never
     * reassigned. After a successful first-page load, its first two entries are one shared empty
     * LiveBean, so real rooms start at index 2.
     */
    private List<LiveBean> mData = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page number to request; loadData's failure callback compares against it to undo a
     * failed load-more.
     */
    private int page = 1;
    private ImageView dis_iv;

    private TextView dis_tv;
    private ImageView empty_iv;
    private LinearLayout dia_wifi_ll;

     /**
      * Gets like counts from onEvent(LikeNumBean); set through setNumListener and may stay null.
      */
     setListener listener;

    public interface setListener {
        void setNum(LikeNumBean bean);
    }

    public interface setCommListener {
        void setcomm(int pos ,int comm);
    }

    setCommListener commListener;

    private RelativeLayout square_suspension_rl1, square_suspension_rl2, square_suspension_rl3;
    private TextView square_suspension_iv1, square_suspension_iv2, square_suspension_iv3;
    private LinearLayout square_suspension_ll;

    /**
     * First visible adapter position last seen by onScrolled, kept only to detect when it changes.
     */
    private int firstVisible;
    /**
     * Last minus first visible position, so one less than the number of visible rows;
     * autoPlayVideo's loop bound is inclusive for this reason.
     */
    private int visibleCount;
    /**
     * Read from the auto_paly preference each time the fragment becomes visible.
     */
    private boolean isAutoPlayVideo;
    /**
     * Sort code sent as the sort parameter: "0", "1" or "2" for the first, second or third tab,
     * and the third needs login.
     */
    private String isHot = "0";


    /**
     * Header holder last reported by the adapter, handed back to its setnotfy methods so the
     * header indicator follows the floating bar; null until the adapter calls one of the setData
     * callbacks.
     */
    private LivesquareAdapter.MyHolder1 myHolder1;

    @Override
    protected void initView() {
        comment_recycle = this.rootView.findViewById(R.id.comment_recycle);
        refreshLayout =  this.rootView.findViewById(R.id.refreshLayout);
        dia_wifi_ll=this.rootView.findViewById(R.id.dia_wifi_ll);
        dis_iv=rootView.findViewById(R.id.dis_iv);
        dis_tv=rootView.findViewById(R.id.dis_tv);

        empty_iv = rootView.findViewById(R.id.empty_iv);
        //悬浮布局  显示在顶部的点击按钮
        square_suspension_ll = rootView.findViewById(R.id.square_suspension_ll);

        square_suspension_iv1 = rootView.findViewById(R.id.square_suspension_iv1);
        square_suspension_iv2 = rootView.findViewById(R.id.square_suspension_iv2);
        square_suspension_iv3 = rootView.findViewById(R.id.square_suspension_iv3);

        square_suspension_rl1 = rootView.findViewById(R.id.square_suspension_rl1);
        square_suspension_rl2 = rootView.findViewById(R.id.square_suspension_rl2);
        square_suspension_rl3 = rootView.findViewById(R.id.square_suspension_rl3);

        // The adapter receives this fragment and the live mData list; later changes are only
        // signalled through notifyDataSetChanged.
        comment_recycle.setLayoutManager(new LinearLayoutManager(context));
        adapter = new LivesquareAdapter(context, mData, this);
        comment_recycle.setAdapter(adapter);




        // Drives the floating tab bar while scrolling and the autoplay check once scrolling stops.
        comment_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //停止状态下处理自动播放-----------------------------------------------------------
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && isAutoPlayVideo
                        && NetworkUtils.isWifiConnect(getContext())) {
                    // Runs only when idle, with autoplay on and Wi-Fi connected, so nothing starts
                    // mid-scroll or over mobile data.
                    autoPlayVideo(recyclerView);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //当前第一个可见的item位置
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                //得到当前界面可见数最后一个的item位置
                int mLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                //得到当前数相见的item总数
                int itemConut = mLastVisibleItemPosition - firstVisibleItem;

                //第一个可见的item位置大于等于1时，显示顶部点击按钮
                if (firstVisibleItem >= 1) {
                    // Shown once the row at position 0 has scrolled off; it is hidden again
                    // whenever position 0 is the first visible row.
                    if (square_suspension_ll.getVisibility() == View.GONE)
                        square_suspension_ll.setVisibility(View.VISIBLE);

                } else {
                    if (firstVisibleItem == 2 && dy < 0) {
                        if (square_suspension_ll.getVisibility() == View.VISIBLE)
                            square_suspension_ll.setVisibility(View.GONE);
                    } else {
                        if (square_suspension_ll.getVisibility() == View.VISIBLE)
                            square_suspension_ll.setVisibility(View.GONE);

                    }


                }

                // Counts are stored only when the first visible position changes; with positions 3
                // to 6 visible, firstVisible is 3 and visibleCount 3, and autoPlayVideo then
                // checks children 0 to 3.
                if (firstVisible == firstVisibleItem) {
                    return;
                }
                firstVisible = firstVisibleItem;
                visibleCount = itemConut;

            }
        });
        // 下面是 取消播放
        comment_recycle.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // A row leaving the window releases its player, unless it is in full screen.
                VideoView video = view.findViewById(R.id.zqvideo);
                if (video != null && !video.isFullScreen()) {
                    video.release();
                }
            }
        });




        initadapter(adapter);
    }

    /**
     * Starts the first attached row whose video is fully visible vertically: its local visible
     * rect must span 0 to the view's height. With a height of 400, a rect of 0 to 400 plays, while
     * 120 to 400 (top clipped) is skipped and the next child is tried. At most one video starts
     * per call.
     */
    private void autoPlayVideo(RecyclerView view) {
        // Indexes are attached child views, not adapter positions. With visibleCount from
        // onScrolled, the bound is inclusive so the last visible child is checked too.
        for (int i = 0; i <= visibleCount; i++) {
            if (view == null || view.getChildAt(i) == null) {
                continue;
            }
            VideoView videoView = view.getChildAt(i).findViewById(R.id.zqvideo);
            if (videoView == null) {
                continue;
            }
            Rect rect = new Rect();
            videoView.getLocalVisibleRect(rect);
            int videoHeight = videoView.getHeight();
            if (rect.top == 0 && rect.bottom == videoHeight) {

                TextureVideoViewOutlineProvider.setClipViewCornerRadius(videoView);
                videoView.start();
                break;
            }
        }
    }

    private void initadapter(LivesquareAdapter adapter) {
        // Each tab callback stores the holder, sets the sort code, restarts at page 1 with a
        // loading dialog and moves the floating bar's indicator to the matching tab.
        adapter.setListener(new LivesquareAdapter.setData() {
            @Override
            public void newsdt(LivesquareAdapter.MyHolder1 holder1) {
                myHolder1 = holder1;
                isHot = "0";
                page = 1;
                loadData(0, page++, true);
                clickUsu1();
            }

            @Override
            public void newshr(LivesquareAdapter.MyHolder1 holder1) {
                myHolder1 = holder1;
                isHot = "1";
                page = 1;
                loadData(0, page++, true);
                clickUsu2();
            }

            @Override
            public void newshy(LivesquareAdapter.MyHolder1 holder1) {
                myHolder1 = holder1;
                // Without login, the user is sent to log in and the current sort and list stay as
                // they are.
                if (!LoginUtils.hasLoginInfo()) {
                    LoginUtils.jumpToLogin(context);
                    return;
                }

                isHot = "2";
                page = 1;
                loadData(0, page++, true);
                clickUsu3();
            }

            @Override
            public void MyHolder1(LivesquareAdapter.MyHolder1 holder1) {
                // Called without a tab change, only to keep myHolder1 current.
                myHolder1 = holder1;
            }
        });
    }


    @Override
    protected void initData() {
        // Created here, so loadData must not run before initData.
        mZhiBoApi = XfDvrHttp.create(ZhiBoApi.class);

        // While RecorderFrag.isConnectWifi is set, no request is made: the list is hidden, and the
        // Wi-Fi panel's icon and button follow the stored wifi_name.
        if (RecorderFrag.isConnectWifi){
            refreshLayout.setVisibility(View.GONE);
            dia_wifi_ll.setVisibility(View.VISIBLE);
            dis_iv.setImageResource(R.drawable.icar_dis_wifi);
            dis_tv.setText("刷新");
            String wifiname= SpUtils.getString(getActivity(),"wifi_name");
            // A stored name containing the substring in the check hides the button; any other
            // non-empty name shows it as "切换" with the other icon, and an empty name keeps "刷新".
            if(!TextUtils.isEmpty(wifiname)){
                if (wifiname.toLowerCase().contains("xiaofangy")){
                    dis_iv.setImageResource(R.drawable.icar_dis_wifi);
                    dis_tv.setVisibility(View.GONE);
                }else {
                    dis_iv.setImageResource(R.drawable.xf_diswifi);
                    dis_tv.setVisibility(View.VISIBLE);
                    dis_tv.setText("切换");
                }
            }
        }else {
            // Without the flag, page 1 is requested only if the network check passes; otherwise
            // the panel offers "刷新", which the dis_tv click turns into a reload.
            if (SetUtils.checkNetwork(getActivity())){
                loadData(0, page++, true);
            }else {
                refreshLayout.setVisibility(View.GONE);
                dia_wifi_ll.setVisibility(View.VISIBLE);
                dis_iv.setImageResource(R.drawable.icar_dis_wifi);
                dis_tv.setText("刷新");
            }
        }


    }


    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_club;
    }


    @Override
    protected void initListener() {


        // The bar starts hidden; onScrolled shows it once the first row leaves the top.
        square_suspension_ll.setVisibility(View.GONE);


        square_suspension_rl1.setOnClickListener(this);
        square_suspension_rl2.setOnClickListener(this);
        square_suspension_rl3.setOnClickListener(this);
        dis_tv.setOnClickListener(this);
        // Pull-to-refresh restarts at page 1 without a dialog.
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 1;
            loadData(0, page++, false);
        });
        // Load-more asks for the current page and advances the field: with page at 3 it requests 3
        // and leaves 4, and a failure sets it back to 3.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadData(1, page++, false));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.square_suspension_rl1:

                isHot = "0";
                page = 1;
                loadData(0, page++, true);
                clickUsu1();
                // Also moves the header's indicator through the adapter, using the last reported
                // holder.
                adapter.setnotfy1(myHolder1);

                break;
            case R.id.square_suspension_rl2:

                isHot = "1";
                page = 1;
                loadData(0, page++, true);
                clickUsu2();
                adapter.setnotfy2(myHolder1);


                break;
            case R.id.square_suspension_rl3:

                if (!LoginUtils.hasLoginInfo()) {
                    LoginUtils.jumpToLogin(context);
                    return;
                }

                isHot = "2";
                page = 1;
                loadData(0, page++, true);
                clickUsu3();
                adapter.setnotfy3(myHolder1);
                break;


            case R.id.dis_tv:
                // With the flag set and a stored name lacking the substring, a dialog posts
                // WifiToApBean on EventBus from its right button, and the left button does
                // nothing. A name with the substring, or an empty one, does nothing. Without the
                // flag, the click reloads page 1.
                if (RecorderFrag.isConnectWifi)
                {
                    String   wifiname= SpUtils.getString(getActivity(),"wifi_name");
                    if(!TextUtils.isEmpty(wifiname)){
                        if (wifiname.toLowerCase().contains("xiaofangy")){

                        }else {
                            if (RecorderFrag.isConnectWifi) {
                                new TipsDialog(context, new TipsDialog.IOnClickListener() {
                                    @Override
                                    public void leftButton() {
                                    }
                                    @Override
                                    public void rightButton() {
                                        EventBus.getDefault().post(new WifiToApBean());
                                    }
                                }).show();
                            }

                        }
                    }

                }else {
                page = 1;
                loadData(0, page++, true);
                }



                break;
        }
    }


    public void clickUsu1() {
        square_suspension_iv1.setVisibility(View.VISIBLE);
        square_suspension_iv2.setVisibility(View.GONE);
        square_suspension_iv3.setVisibility(View.GONE);
    }

    public void clickUsu2() {
        square_suspension_iv1.setVisibility(View.GONE);
        square_suspension_iv2.setVisibility(View.VISIBLE);
        square_suspension_iv3.setVisibility(View.GONE);

    }

    public void clickUsu3() {
        square_suspension_iv1.setVisibility(View.GONE);
        square_suspension_iv2.setVisibility(View.GONE);
        square_suspension_iv3.setVisibility(View.VISIBLE);

    }

    //接收Eventbus刷新刷新列表

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LikeNumBean msg) {
        // Runs on the main thread and is forwarded only while pos still indexes a row with the
        // same room id, so stale or out-of-range indexes are dropped.
        if (listener != null && isRow(msg.getPos(), msg.getRoomId()))
            listener.setNum(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentInfo msg) {
        if (commListener != null && isRow(msg.getPos(), msg.getRoomId()))
            commListener.setcomm(msg.getPos(),msg.getComm());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IsWifiAp msg) {
        // refreshLayout is null until initView has run, so an event before that is ignored;
        // otherwise the list reloads from page 1.
        if (refreshLayout!=null) {
            page = 1;
            loadData(0, page++, true);
        }
    }

    /**
     * Whether list index pos holds the given room. Events carry the opener's index, which only
     * means a square row when the square opened the room.
     */
    private boolean isRow(int pos, String roomId) {
        // Bounds are checked before get, so with 5 rows pos 5 or -1 returns false;
        // TextUtils.equals also counts two nulls as equal.
        return pos >= 0 && pos < mData.size() && TextUtils.equals(mData.get(pos).getId(), roomId);
    }

    public void setNumListener(setListener listener) {
        this.listener = listener;
    }

    public void setcommListener(setCommListener commListener) {
        this.commListener = commListener;
    }


    @Override
    protected void onVisible() {
        // Registered on each visibility if not already registered and unregistered only in
        // onDestroy, so events keep arriving while the fragment is hidden.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Re-read here so a changed setting applies when the fragment is shown again.
        isAutoPlayVideo = SpUtils.getBoolean(context, "auto_paly");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();

        // Stops any playing video when the fragment is hidden; the null check skips this before
        // views exist.
        if (null != comment_recycle)
            VideoViewManager.instance().releaseVideoPlayer();
        Debug.e(TAG,"onInvisible");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Also released on pause, whether or not the fragment is visible.
        VideoViewManager.instance().releaseVideoPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void loadData(int type, int page, boolean showLoadDig) {
        Map<String, String> params = new HashMap<>();
        // Logged-out users send an empty userid rather than omitting the key.
        if (LoginUtils.hasLoginInfo()) {
            params.put("userid", BaseApplication.getInstance().getLoginInfo().getUserId());
        } else {
            params.put("userid", "");
        }
        // Page goes as a string, v is fixed at "2", and sort carries the current isHot.
        params.put("page", "" + page);
        params.put("v", "2");
        params.put("sort", isHot);


        // The dialog flag goes to the callback; type and page are captured by the callbacks below.
        mZhiBoApi.getZhiBoSquareList(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>(getActivity(), showLoadDig) {
            @Override
            public void onSuccess(XfDvrHttpBean dvrHttpBean) {

                // A first page replaces the list: mData is cleared and one empty LiveBean is added
                // twice ahead of the rooms, so empty_iv shows while size is 2 or less.
                if (page == 1) {
                    mData.clear();
                    LiveBean liveBean = new LiveBean();
                    mData.add(liveBean);
                    mData.add(liveBean);
                }

                List<LiveBean> list = LiveBean.getLiveList(dvrHttpBean.getJsonStr());
                // Fewer than 5 rooms is taken as the last page; 3 rooms turns load-more off, and 5
                // or more keeps it on.
                if (list.size() < 5) {
                    refreshLayout.setEnableLoadMore(false);
                } else refreshLayout.setEnableLoadMore(true);
                mData.addAll(list);
                empty_iv.setVisibility(mData.size() > 2 ? View.GONE : View.VISIBLE);
                notifiRefreshAndLoad(type);
            }

            @Override
            public void onFail(XfDvrHttpBean dvrHttpBean) {
                ToastUtil.getInstance(context).showToast(dvrHttpBean.getInfo());
                // A failed load-more undoes its caller's page++: if it used page 3 and the field
                // is still 4, the field returns to 3 and the next pull repeats page 3. A field
                // that has moved since, such as one reset by a refresh, is left alone. A failed
                // refresh keeps the old rows.
                if (type != 0 && ClubFragment.this.page == page + 1) {
                    ClubFragment.this.page = page;
                }
                notifiRefreshAndLoad(type);
                Debug.e(TAG, "直播广场数据请求失败:" + dvrHttpBean);
            }
        });
    }


    /**
     * Runs on success and failure alike, so the spinner for type 0 or the load-more footer
     * otherwise always stops.
     */
    public void notifiRefreshAndLoad(int type) {
        if (type == 0) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadmore();
        }
        notifyAdapter();
    }


    private void notifyAdapter() {
        // Any rows, including the two placeholders, replace the Wi-Fi panel with the list; with
        // none, such as after a failed first load, the panel stays as it is.
        if (mData != null && mData.size() > 0) {
            dia_wifi_ll.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

}
