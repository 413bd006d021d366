/*
 * Shows the recorder's video files in a four-column grid grouped under date headers, pages through
 * the device's file list and fetches thumbnails in the background. getData asks MstarSearchDvFile
 * for files. On pull-to-refresh it starts at zero, and on load-more it starts after the files
 * already loaded. The reply is moved to the UI thread, merged with any kept files, and regrouped
 * by sortList into header items (type 1), each followed by its file items (type 0). loadDvrThumb
 * then queues a download on one worker thread for each file without a cached PNG, and each
 * finished download refreshes its cell. mList is handed to the adapter and is only cleared and
 * refilled, never reassigned.
 */
package com.melnetia.smallDvr.frag;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.MstarFileAdapter;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.http.dvr.HttpMstarThumbnail;
import com.melnetia.smallDvr.order.mstar.MstarSearchDvFile;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MstarVideoFragment extends  BaseFrag{

    private Context mContext;
    private static final String TAG = "MstarVideoFragment";

    /**
     * Flattened display list: each date header (type 1) is followed by its files (type 0). This
     * same list object is passed to the adapter's constructor.
     */
    private List<FileInfoBean> mList = new ArrayList<>();
    /**
     * Scratch list used while merging a reply. It holds the kept files plus the new ones before
     * sortList regroups them.
     */
    private List<FileInfoBean> fileList = new ArrayList<>();
    private RecyclerView mstar_recycle;
    private MstarFileAdapter mAdapter;
    private RelativeLayout rl_empty;
    private SmartRefreshLayout file_refreshLayout;
    /**
     * Created lazily on the first getData and reused after that. Each getData call replaces its
     * callback before sending the search.
     */
    private MstarSearchDvFile mstarSearchDvFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_mstar_file;
    }

    @Override
    protected void initView() {
        file_refreshLayout = viewHolder.getView(R.id.file_refreshLayout);
        mstar_recycle = viewHolder.getView(R.id.mstar_recycle);
        rl_empty = viewHolder.getView(R.id.rl_empty);
        // The empty view starts visible. In this class only notifyNoVideo can hide it, based on
        // the size of mList.
        rl_empty.setVisibility(View.VISIBLE);

        mAdapter = new MstarFileAdapter(mContext, mList,"dvr_video", this);
        // With four spans per row, a file cell takes one span, so four files share a row. A header
        // takes all four spans, so each date starts a new row.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                //类型为1的是日期标题
                try {
                    if (mAdapter.getItemViewType(position) == 1) {
                        return 4;// 日期标题占用一整行
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                return 1;// 普通item占用一个小格
            }
        });
        mstar_recycle.setLayoutManager(manager);
        mstar_recycle.setAdapter(mAdapter);



    }

    @Override
    protected void initData() {
        // The first load is a load-more from offset zero, since mList is still empty and there is
        // nothing to keep.
        getData(false);

    }

    @Override
    protected void initListener() {
        // Pull-to-refresh restarts from the first file and replaces the list. Load-more continues
        // after the files already held.
        file_refreshLayout.setOnRefreshListener(refreshLayout -> getData(true)
        );
        file_refreshLayout.setOnLoadMoreListener(refreshLayout -> getData(false));

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        Log.e(TAG,"onVisible");
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }


    /**
     * Counts headers as well as files, so the view hides as soon as mList holds any item at all.
     */
    public void notifyNoVideo(){
        rl_empty.setVisibility(mList.size()==0?View.VISIBLE:View.GONE);
    }

    private void getData(final boolean isRefresh){
        if(mstarSearchDvFile==null) {
            mstarSearchDvFile = new MstarSearchDvFile(context);
        }
        // Counts only file items (type 0), not headers, so the offset matches the device's file
        // index. For example, two headers and five files give offset 5 for the next page.
        int totalImgsix = 0;
        for (int i = 0; i < mList.size(); i++) {
            if(mList.get(i).getType()==0){
                totalImgsix++;
            }
        }
        mstarSearchDvFile.setMstarFile(new MstarSearchDvFile.MstarFileData() {
            @Override
            public void isSuccess(List<FileInfoBean> mfileList) {
                // Replies come on the request thread; the views are handled on the UI thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> isSuccess(mfileList));
                    }
                    return;
                }

                // On an empty reply, a refresh clears everything and a load-more keeps what is
                // shown. In both cases the spinner stops, and the empty view appears if nothing
                // remains.
                if(mfileList.size()==0){
                    if(isRefresh){
                        file_refreshLayout.finishRefresh();
                        mList.clear();
                        mAdapter.notifyThisAdapter();
                    }else{
                        file_refreshLayout.finishLoadmore();
                    }
                    if(mList.size()==0)
                        rl_empty.setVisibility(View.VISIBLE);
                    return;
                }
                // Old headers are dropped and only files are kept (none on a refresh), because
                // sortList rebuilds every header from the merged files. For example, a load-more
                // with three held files and two new ones regroups all five.
                fileList.clear();
                for (int i = 0; i < mList.size(); i++) {
                    FileInfoBean fileInfoBean = mList.get(i);
                    if(!isRefresh && fileInfoBean.getType()==0){
                        fileList.add(fileInfoBean);
                    }
                }
                mList.clear();
                fileList.addAll(mfileList);
                mList.addAll(sortList(fileList));
                Log.e(TAG,"mList.sise = "+mList.size());
                if(isRefresh){
                    file_refreshLayout.finishRefresh();
                }else {
                    file_refreshLayout.finishLoadmore();
                }
                mAdapter.notifyThisAdapter();
                // Passes the whole merged list; loadDvrThumb itself skips headers and files whose
                // thumbnail is already cached.
                loadDvrThumb(mList);
            }

            @Override
            public void isFaile() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(this::isFaile);
                    }
                    return;
                }
                if(isRefresh){
                    file_refreshLayout.finishRefresh();
                }else{
                    file_refreshLayout.finishLoadmore();
                }
            }
        });
        // Sent after setMstarFile, which the reply handler needs.
        // A refresh searches from the start and replaces loaded files.
        mstarSearchDvFile.searchMstarFileOrder(isRefresh ? 0 : totalImgsix,true);
    }

    public MstarFileAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Single worker thread, so thumbnails download one at a time in list order. It is created
     * lazily and dropped in onDestroyView.
     */
    private ExecutorService cachedThreadPool;
    private void loadDvrThumb(List<FileInfoBean> photoFileOrder){
        if(cachedThreadPool==null) {
            cachedThreadPool = Executors.newFixedThreadPool(1);
        }
        for (int i = 0; i < photoFileOrder.size(); i++) {
            FileInfoBean mFileInfoBean = photoFileOrder.get(i);

            // A file is queued only when TEMP_FOLDER_PATH plus its name plus ".png" does not exist
            // yet.
            if (mFileInfoBean.getType() == 0) {
                if(!FileHelper.isExistFile(FileHelper.TEMP_FOLDER_PATH+photoFileOrder.get(i).getName()+".png")){
                    final int position = i;
                 startDownload(position,mFileInfoBean);
                }
            }
        }

    }

    /**
     * Runs the download on the worker thread. On success it posts notifyItemChanged for the
     * position recorded when the task was queued, and does nothing if the fragment has lost its
     * activity.
     */
    private void startDownload(final int position,FileInfoBean mFileInfoBean){
            cachedThreadPool.submit(new Runnable() {

                @Override
                public void run() {
                    if(HttpMstarThumbnail.downloadThumbnail(mFileInfoBean)){
                       Activity activity = getActivity();
                       if (activity == null) {
                           return;
                       }
                       activity.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               mAdapter.notifyItemChanged(position);
                           }
                       });

                    }
                }
            });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops queued and running downloads when the view goes away and clears the field, so a
        // later loadDvrThumb builds a new executor.
        if(cachedThreadPool!=null&&!cachedThreadPool.isShutdown()){
            cachedThreadPool.shutdownNow();
            cachedThreadPool.shutdown();
            cachedThreadPool = null;
        }

    }



    /**
     * 排列整理文件列表  按日期排，后面的为先
     */
    private List<FileInfoBean> sortList(List<FileInfoBean> list) {
        // This local mList shadows the field: the method builds and returns a new list and leaves
        // the field alone.
        List<FileInfoBean> mList = new ArrayList<>();
        Map<String, List<FileInfoBean>> map = new HashMap<>();
        String date;
        for (int i = 0, size = list.size(); i < size; i++) {
            // The group key is the first nine characters of the name with "_" inserted after the
            // seventh, so "abcdefghiXYZ" gives "abcdefg_hi". Names shorter than nine characters
            // make substring throw.
            date = list.get(i).getName().substring(0,9);
            date = new StringBuilder(date).insert(7, "_").toString();
            List<FileInfoBean> l = null;
            if (map.containsKey(date)) {
                l = map.get(date);
                l.add(list.get(i));
            } else {
                l = new ArrayList<>();
                l.add(list.get(i));
                map.put(date, l);
            }
        }

        List<Map.Entry<String, List<FileInfoBean>>> infoIds = new ArrayList<>(map.entrySet());


        // Keys sort in descending string order, so the greatest key's group comes first.
        Collections.sort(infoIds, (o1, o2) -> o2.getKey().compareTo(o1.getKey()));

        for (int i = 0; i < infoIds.size(); i++) {
            List<FileInfoBean> arys = infoIds.get(i).getValue();

            // Within a group, files are sorted by name in descending order, the same direction as
            // the groups.
            Collections.sort(arys, (lhs, rhs) -> rhs.getName().compareTo(lhs.getName()));
        }
        for (int i = 0, size = infoIds.size(); i < size; i++) {
            // Synthetic header item: type 1 makes it span a full row, and both its time and name
            // carry the group key.
            FileInfoBean info = new FileInfoBean();
            info.setTime(infoIds.get(i).getKey());
            info.setType(1);
            info.setName(infoIds.get(i).getKey());
            mList.add(info);
            mList.addAll(infoIds.get(i).getValue());
        }
        return mList;
    }
}
