/*
 * Shows the photo files found by the local search in a four-column grid and keeps that list
 * current. mPhotoFileList is created in initView, filled in initData and handed to the adapter in
 * initListener. Later refreshes clear and refill that same list object. A refresh runs on each
 * onVisible, on onResume while LocalFileFragment.TYPE is "LOCAL_PHOTO", and on any FileBean posted
 * to the default EventBus, which is delivered on the main thread. The fragment registers with the
 * bus in initView and unregisters in onDestroy.
 */
package com.melnetia.smallDvr.frag;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.LocalFileAdapter;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.bean.FileBean;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.socket.AppData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureFragment extends BaseFrag {
    private static final String TAG = "PictureFragment";
    private RecyclerView recyclerView;
    private LocalFileAdapter dvrFileAdapter;
    public List<FileInfoBean> mPhotoFileList;
    private RelativeLayout rl_empty;

    @Override
    protected void initView() {
        recyclerView = viewHolder.getView(R.id.recyclerView);
        rl_empty = viewHolder.getView(R.id.rl_empty);

        mPhotoFileList = new ArrayList<>();


      // The check stops a repeated initView from registering twice, which EventBus rejects with an
      // exception.
      if(!EventBus.getDefault().isRegistered(this)) {//加上判断
            EventBus.getDefault().register(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FileBean event) {
        // Events that arrive before initListener has built the adapter are dropped, because
        // notifyAdapter dereferences it.
        if (dvrFileAdapter!=null) notifyAdapter();
    }

    @Override
    protected void initData() {
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchPhotoFile());
        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListener() {
        dvrFileAdapter = new LocalFileAdapter(context, mPhotoFileList,1);

        GridLayoutManager layoutManger = new GridLayoutManager(context, 4);
        layoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 take all four spans and fill a whole row; every other item
                // takes one cell, so four fit per row.
                if (dvrFileAdapter.getItemViewType(position) == 1) {
                    return 4;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(dvrFileAdapter);

    }

    public void notifyAdapter() {
        // Clearing and refilling keeps the reference the fragment passed to the adapter pointing
        // at the current data; rl_empty shows only when the search returns nothing.
        mPhotoFileList.clear();
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchPhotoFile());
        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
        dvrFileAdapter.notifyDataSetChanged();

    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_picture;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        notifyAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(dvrFileAdapter!=null && LocalFileFragment.TYPE.equals("LOCAL_PHOTO")) {
            notifyAdapter();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
