/*
 * Lists files found by MstarSearchDvFile in a four-column grid, grouped under date header rows,
 * with pull-to-refresh and load-more. getData counts the file rows already loaded and uses that
 * count as the search offset for load-more, or 0 for a refresh. The reply handler moves to the UI
 * thread, merges the results, and rebuilds the row list with sortList. loadDvrThumb then queues
 * missing thumbnails on a single worker thread, and each row is redrawn when its download
 * succeeds.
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
import com.melnetia.smallDvr.adapter.MstarFileUrgentAdapter;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.http.dvr.HttpMstarThumbnail;
import com.melnetia.smallDvr.order.mstar.MstarSearchDvFile;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MstarUrgentFragment extends BaseFrag {

    private static final String TAG = MstarUrgentFragment.class.getSimpleName() ;
    /**
     * Set in onAttach and used to build the adapter and the grid manager.
     */
    private Context mContext;
    private MstarFileUrgentAdapter mAdapter;
    /**
     * Rows for the adapter: type 1 is a date header and type 0 is a file.
     */
    private List<FileInfoBean> mList = new ArrayList<>();
    /**
     * Scratch list used while merging kept rows with a new reply.
     */
    private List<FileInfoBean> fileList = new ArrayList<>();
    private SmartRefreshLayout file_refreshLayout;
    private MstarSearchDvFile mstarSearchDvFile;
    /**
     * A one-thread pool made on first use, despite the name. onDestroyView shuts it down and
     * clears it.
     */
    private ExecutorService cachedThreadPool;
    private RelativeLayout rl_empty;
    private RecyclerView mstar_recycle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    protected void initView() {
        file_refreshLayout = viewHolder.getView(R.id.file_refreshLayout);
        mstar_recycle = viewHolder.getView(R.id.mstar_recycle);
        rl_empty = viewHolder.getView(R.id.rl_empty);
        // The empty view stays visible until a reply brings files.
        rl_empty.setVisibility(View.VISIBLE);
        mAdapter = new MstarFileUrgentAdapter(mContext, mList, "dvr_urgent",this);

        final GridLayoutManager mgr = new GridLayoutManager(mContext, 4);

        // 日期标题占满一整行
        mgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                try {
                    // Header rows (type 1) span all 4 columns and file cells take 1. For example,
                    // a header with 5 files lays out as one header row, a row of 4 and a row of 1.
                    // Any exception falls back to a span of 1.
                    int spanSize = mAdapter.getItemViewType(position) == 1 ? 4 : 1;
                    return spanSize;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 1;
            }
        });
        mstar_recycle.setLayoutManager(mgr);
        mstar_recycle.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // The first load is a refresh, so it searches from offset 0.
        getData(true);
    }

    @Override
    protected void initListener() {
        // Pull-to-refresh starts over from offset 0.
        file_refreshLayout.setOnRefreshListener(refreshLayout -> {
            //初始化数据
            getData(true);
        });
        //加载更多
        file_refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load-more asks for files after the ones already shown.
            getData(false);

        });

    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_mstar_file;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        Log.e(TAG, "onVisible");
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();

    }

    public void notifyNoVideo() {
        // Headers count toward the size, but sortList only adds a header when its group has files.
        rl_empty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
    }


    private void getData(boolean isRefresh) {
        if (mstarSearchDvFile == null)
            mstarSearchDvFile = new MstarSearchDvFile(context);

        // Counts file rows only, so headers do not shift the offset. For example, 2 headers and 20
        // files give an offset of 20.
        int flag = 0;
        for(int j=0;j<mList.size();j++){
            if(mList.get(j).getType() == 0){
                flag ++ ;
            }
        }
        // The listener is replaced on each call, so a reply is handled with the isRefresh value of
        // the latest request.
        mstarSearchDvFile.setMstarFile(new MstarSearchDvFile.MstarFileData() {
            @Override
            public void isSuccess(List<FileInfoBean> fileInfoBeans) {
                // Replies come on the request thread; the views are handled on the UI thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Activity activity = getActivity();
                    if (activity != null)
                        activity.runOnUiThread(() -> isSuccess(fileInfoBeans));
                    return;
                }
                // An empty result stops the spinner (a refresh also clears the list), and it shows
                // the empty view if nothing has been loaded yet.
                if (fileInfoBeans.size() == 0) {
                    if (isRefresh) {
                        file_refreshLayout.finishRefresh();
                        mList.clear();
                        mAdapter.notifyThisAdapter();
                    }else{
                        file_refreshLayout.finishLoadmore();
                    }
                    if(mList.size() == 0)
                        rl_empty.setVisibility(View.VISIBLE);
                    return;
                }
                // On load-more, old file rows are kept and old headers dropped, so sortList rebuilds
                // every header. A refresh replaces the old rows.
                fileList.clear();
                for (int i = 0; i < mList.size(); i++) {
                    if (!isRefresh && mList.get(i).getType() == 0) {
                        fileList.add(mList.get(i));
                    }
                }
                mList.clear();
                // New results go after the kept rows. sortList orders everything again, so the
                // order of appending does not matter.
                fileList.addAll(fileInfoBeans);
                mList.addAll(sortList(fileList));
                Log.e(TAG,"mList.sise = "+mList.size());
                //加载完成
                if (isRefresh) {
                    file_refreshLayout.finishRefresh();
                } else {
                    file_refreshLayout.finishLoadmore();
                }
                mAdapter.notifyThisAdapter();
                // Runs after the adapter is notified, so rows exist before any thumbnail refreshes
                // them.
                loadDvrThumb(mList);

            }

            @Override
            public void isFaile() {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Activity activity = getActivity();
                    if (activity != null)
                        activity.runOnUiThread(this::isFaile);
                    return;
                }
                // A failure only stops the spinner and leaves the loaded rows as they are.
                if (isRefresh)
                    file_refreshLayout.finishRefresh();
                else {
                    file_refreshLayout.finishLoadmore();
                }
            }
        });
        // Sent after setMstarFile, which the reply handler needs.
        // A refresh searches from the start and replaces loaded files. Load-more merges new results
        // into the existing ones.
        mstarSearchDvFile.searchMstarFileOrder(isRefresh ? 0 : flag,false);
    }

    public MstarFileUrgentAdapter getAdapter(){
        return mAdapter;
    }

    /**
     * Skips header rows and files whose PNG is already in the temp folder.
     */
    private void loadDvrThumb(List<FileInfoBean> list) {
        if (cachedThreadPool == null) {
            // With one thread, downloads run one at a time in the order they were submitted.
            cachedThreadPool = Executors.newFixedThreadPool(1);
        }
        for (int i = 0; i < list.size(); i++) {

            if(list.get(i).getType() == 0){
                String filename = FileHelper.TEMP_FOLDER_PATH + list.get(i).getName() + ".png";
                Log.e("mstar", "file=" + list.get(i).getfPath());
                if (!FileHelper.isExistFile(filename)) {
                    startDownload(i, list.get(i));
                }
            }
        }

    }

    private void startDownload(int position, FileInfoBean mFileInfoBean) {
        cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread. A failed download leaves the row unchanged.
                boolean isSuccess = HttpMstarThumbnail.downloadThumbnail(mFileInfoBean);
                Activity activity = getActivity();
                if (isSuccess && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Looks up the item's current position, as the list may have been re-sorted.
                            int current = mList.indexOf(mFileInfoBean);
                            if (current >= 0)
                                mAdapter.notifyItemChanged(current);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cachedThreadPool != null && !cachedThreadPool.isShutdown()) {
            // shutdownNow interrupts a download in progress. Clearing the field makes the next
            // loadDvrThumb create a new pool.
            cachedThreadPool.shutdownNow();
            cachedThreadPool.shutdown();
            cachedThreadPool = null;
        }
    }

    /**
     * Groups files by a key built from the first nine characters of the name, with "_" inserted at
     * index 7. For example, "abcdefghi..." gets the key "abcdefg_hi". A name shorter than nine
     * characters makes substring throw.
     */
    private List<FileInfoBean> sortList(List<FileInfoBean> fileList) {
        List<FileInfoBean> list = new ArrayList<>();
        //通过HashMap进行分类保存
        Map<String, List<FileInfoBean>> map =new HashMap<String, List<FileInfoBean>>();
        for (int i = 0,len = fileList.size(); i < len; i++) {
            String date = fileList.get(i).getName().substring(0,9);
            StringBuilder sb = new StringBuilder(date);
            sb.insert(7,"_");

            String dateStr = sb.toString();
            if (map.containsKey(dateStr)) {
                map.get(dateStr).add(fileList.get(i));//如果该键已经存在,直接添加进来
            } else {
                ArrayList<FileInfoBean> tempList = new ArrayList<FileInfoBean>();//否则,新建一个list来保存
                tempList.add(fileList.get(i));
                map.put(dateStr, tempList);
            }
        }

        List<Map.Entry<String, List<FileInfoBean>>> lastList = new ArrayList<Map.Entry<String, List<FileInfoBean>>>(map.entrySet());
        //然后通过比较器来实现排序
        Collections.sort(lastList, new Comparator<Map.Entry<String,List<FileInfoBean>>>() {
            //降序排序
            public int compare(Map.Entry<String, List<FileInfoBean>> o1, Map.Entry<String, List<FileInfoBean>> o2) {
                // Keys are compared as strings, so groups sort in descending character order.
                return o2.getKey().compareTo(o1.getKey());
            }
        });

        for(int k = 0;k< lastList.size();k++){

            Collections.sort(lastList.get(k).getValue(), new Comparator<FileInfoBean>() {
                @Override
                public int compare(FileInfoBean o1, FileInfoBean o2) {

                    // Inside each group, files sort by name in descending order.
                    return  o2.getName().compareTo(o1.getName());
                }
            });

        }

        // 每个分组前插入一条日期标题
        for(int j = 0;j< lastList.size();j++){
            // Each header row stores the group key as both its time and its name, with type 1 so
            // the grid gives it a full row.
            FileInfoBean fileInfoBean  = new FileInfoBean();
            fileInfoBean.setTime(lastList.get(j).getKey());
            fileInfoBean.setType(1);
            fileInfoBean.setName(lastList.get(j).getKey());
            list.add(fileInfoBean);
            list.addAll(lastList.get(j).getValue());
        }
        return list;
    }
}
