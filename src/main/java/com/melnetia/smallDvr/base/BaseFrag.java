/*
 * Base fragment whose content build is driven by setUserVisibleHint through a Handler. mInitState
 * moves from no-load through loading to complete. The onVisible and onInvisible hooks fire only
 * once the state is complete. A first load that arrives while no activity is attached, or while
 * the view is being recreated, is parked in mFirstLoadPending and replayed in onActivityCreated.
 * It also adds and removes a no-data layout inside its own root view and forwards loading calls to
 * a host BaseActivity.
 */
package com.melnetia.smallDvr.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melnetia.smallDvr.R;
import com.callerex.utillib.utils.ClickUtil;
import com.callerex.utillib.view.NoDataView;
import com.callerex.utillib.view.ViewHolder;

/**
 * Lazy-loading fragment. initView, initData and initListener run when the fragment first becomes
 * visible through setUserVisibleHint, and again for a new view once the view is recreated, not in
 * onCreateView.
 */
public abstract class BaseFrag extends Fragment implements View.OnClickListener {
    protected View rootView;
    protected ViewHolder viewHolder;
    protected Context context;
    private OnClickListener mNoDataButtonOnClickListener;
    /**
     * Values stored in mInitState: 0 means content is not built, 1 while onFirstVisibleLoad runs,
     * 2 after it has finished.
     */
    public static final byte STATE_NO_LOAD = 0;
    public static final byte STATE_LOAD_ING = 1;
    public static final byte STATE_LOAD_COMPLETE = 2;
    protected byte mInitState = STATE_NO_LOAD;
    /**
     * Set when a first load could not run or must run again for a new view; onActivityCreated
     * consumes it.
     */
    private boolean mFirstLoadPending;

    private final int HANDLER_VISIABLE = 1;
    private final int HANDLER_ON_VISIABLE = 2;
    private final int HANDLER_FIRST_LOAD = 3;

    /**
     * Messages are queued instead of run inline, so visibility changes reported before the view
     * exists are handled on a later pass. The activity checks skip the hooks if the fragment has
     * been detached in the meantime.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_VISIABLE:
                    if (getActivity() != null) {
                        onVisible();
                    }
                    break;
                case HANDLER_ON_VISIABLE:
                    if (getActivity() != null) {
                        onInvisible();
                    }
                    break;

                case HANDLER_FIRST_LOAD:
                    // If two first-load messages were queued, only the first finds STATE_NO_LOAD;
                    // the second does nothing.
                    if (mInitState == STATE_NO_LOAD) {
                        mInitState = STATE_LOAD_ING;
                        // When detached, loading is skipped and the state returns to no-load,
                        // so it is retried once the activity is created.
                        if (getActivity() != null) {
                            onFirstVisibleLoad();
                        } else {
                            mInitState = STATE_NO_LOAD;
                            mFirstLoadPending = true;
                            break;
                        }
                        mInitState = STATE_LOAD_COMPLETE;
                        // Queued after the load, so onVisible always follows onFirstVisibleLoad.
                        mHandler.sendEmptyMessage(HANDLER_VISIABLE);
                    }
                    break;
            }
            return false;
        }
    });


    protected abstract void initView();

    protected abstract void initListener();

    protected abstract int getLayoutResouceId();

    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // A new view has unbound widgets, so a fragment that had finished loading is reset to load
        // again once its activity is created.
        if (mInitState == STATE_LOAD_COMPLETE) {
            mInitState = STATE_NO_LOAD;
            mFirstLoadPending = true;
        }
        rootView = inflater.inflate(getLayoutResouceId(), container, false);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewHolder and the popup are rebuilt for every new view; both need getView and
        // getActivity to be non-null.
        viewHolder = new ViewHolder(getView(), getActivity());
        mLoadingWindow = new PopupWindow();
        setLoadingWindow();
        // Replays the parked load only if the fragment is marked visible right now. Otherwise the
        // state is still no-load, so the next setUserVisibleHint(true) starts it. The flag is
        // cleared either way.
        if (mFirstLoadPending && getUserVisibleHint()) {
            mHandler.sendEmptyMessage(HANDLER_FIRST_LOAD);
        }
        mFirstLoadPending = false;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isNotFastDoubleClick()) {
            onFastClick(v);
        }
    }


    protected void onFastClick(View v) {

    }

    //两个ViewGroup
    private ViewGroup noDataView;
    private ViewGroup loadingView;

    public void showNoData() {
        //填充页面空的view
        ViewGroup rootView = (ViewGroup) getView();
        // The inflated no-data layout is reused unless it is attached to another parent, such as
        // an earlier view of this fragment; then a fresh one is inflated.
        if (noDataView == null || (noDataView.getParent() != null && noDataView.getParent() != rootView)) {
            noDataView = (ViewGroup) View.inflate(getActivity(), R.layout.ly_nodata, null);
        }
        // The parent check stops repeated calls from adding it twice, and the button listener is
        // set only when it is added.
        if (rootView != null && noDataView != null && noDataView.getParent() == null) {
            rootView.addView(noDataView);
            //设置
            if (mNoDataButtonOnClickListener != null) {
                NoDataView viewById = (NoDataView) noDataView.findViewById(R.id.no_data_view);
                viewById.setNoDataButtonOnClickListener(mNoDataButtonOnClickListener);
            }
        }
    }

    public void dismissNoData() {
        ViewGroup rootView = (ViewGroup) getView();
        if (rootView != null && noDataView != null && noDataView.getParent() != null) {
            rootView.removeView(noDataView);
        }

    }

    public void showNoDataView(View view) {
        ViewGroup rootView = (ViewGroup) getView();
        // Same guard for a caller's view: it is added only when it has no parent.
        if (rootView != null && view != null && view.getParent() == null) {
            rootView.addView(view);
        }
    }


    public void dismissNoDataView(View view) {
        ViewGroup rootView = (ViewGroup) getView();
        if (rootView != null && view != null && view.getParent() != null) {
            rootView.removeView(view);
        }
    }


    //提供了 文本提示
    public void showLoading() {
        // The loading UI lives in the activity. When there is no host or it is not a BaseActivity,
        // the instanceof check fails and nothing happens.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.showLoading();
        }
    }

    public void showLoading(String text) {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.showLoading(text);
        }
    }

    public void dismissLoading() {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.dismissLoading();
        }
    }


    /**
     * Builds a full-size, non-focusable popup around ly_loading with a fully transparent
     * background.
     */
    private void setLoadingWindow() {
        loadingView = (ViewGroup) View.inflate(getActivity(), R.layout.ly_loading, null);
        mLoadingWindow.setContentView(loadingView);
        mLoadingWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mLoadingWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        mLoadingWindow.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mLoadingWindow.setBackgroundDrawable(dw);
    }


    private PopupWindow mLoadingWindow;

    protected void onFirstVisibleLoad() {
        initView();
        initData();
        initListener();
    }


    public void setNoDataButtonOnClickListener(OnClickListener onClickListener) {
        mNoDataButtonOnClickListener = onClickListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When visible, fires onVisible if content is built, starts the first load if not, and
        // queues nothing while loading. When hidden, fires onInvisible if built, or else drops a
        // queued first load so it does not run off screen.
        if (isVisibleToUser) {
            if (mInitState == STATE_LOAD_COMPLETE) {
                mHandler.sendEmptyMessage(HANDLER_VISIABLE);
            } else if (mInitState == STATE_NO_LOAD) {
                mHandler.sendEmptyMessage(HANDLER_FIRST_LOAD);
            }
        } else {
            if (mInitState == STATE_LOAD_COMPLETE) {
                mHandler.sendEmptyMessage(HANDLER_ON_VISIABLE);
            } else {
                mHandler.removeMessages(HANDLER_FIRST_LOAD);
            }
        }
    }


    /**
     * Runs only after the first load has completed and while an activity is attached.
     */
    protected void onVisible() {
    }

    protected void onInvisible() {
    }

}
