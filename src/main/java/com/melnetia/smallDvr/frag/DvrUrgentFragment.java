/*
 * Shows the DVR file list returned by getmDvrRoVideoFileList in a four-column grid and downloads
 * missing thumbnails on a single background thread. initData takes the shared list, and
 * initListener wraps it in a DvrFileAdapter and starts loadDvrThumb. Each finished download
 * redraws its row on the UI thread. Two static flags in DvrManageFileAdapter trigger refreshes:
 * isLockedFile in onVisible redraws the current list, and isDeleteFile in onResume refills it in
 * place. onDestroyView stops the executor.
 */
package com.melnetia.smallDvr.frag;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.recorder.DvrFileActivity;
import com.melnetia.smallDvr.adapter.DvrFileAdapter;
import com.melnetia.smallDvr.adapter.DvrManageFileAdapter;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.HttpDownloadDvrThumbnail;
import com.melnetia.smallDvr.socket.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DvrUrgentFragment extends BaseFrag {

    private final static String TAG = DvrUrgentFragment.class.getSimpleName();
    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_urgent;
    }

    /**
     * Replaced in initData by the shared list from SearchDvrFile; the adapter holds that same
     * object, so later changes must be made in place.
     */
    public List<FileInfoBean> mPhotoFileList;
    private DvrFileAdapter dvrFileAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout rl_empty;
    private boolean isFirstVisble = true;

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) viewHolder.getView(R.id.recyclerView);
        rl_empty = viewHolder.getView(R.id.rl_empty);

        mPhotoFileList = new ArrayList<FileInfoBean>();
    }

    @Override
    protected void initData() {
        mPhotoFileList = AppData.getInstanse().getSearchDvrFile().
                getmDvrRoVideoFileList();

        rl_empty.setVisibility(mPhotoFileList.size() > 0? View.GONE : View.VISIBLE);

    }

    @Override
    protected void initListener() {
        // Wraps the list mPhotoFileList holds now, so initData must run before this.
        dvrFileAdapter = new DvrFileAdapter(context,mPhotoFileList,0);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1 spans all 4 columns; any other item fills one cell.
                return dvrFileAdapter.getItemViewType(position) == 1 ? 4: 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(dvrFileAdapter);

        loadDvrThumb();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // After a lock change the list is not refetched: only the empty view and the grid are
        // redrawn from the list as it is. The flag is reset before the null check, so a change
        // seen before the adapter exists is dropped.
        if(DvrManageFileAdapter.isLockedFile) {
            DvrManageFileAdapter.isLockedFile = false;
            if(mPhotoFileList == null || dvrFileAdapter == null) return ;
            rl_empty.setVisibility(mPhotoFileList.size() > 0? View.GONE : View.VISIBLE);
            dvrFileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG,"onResume");
        // Runs once per deletion and only when DvrFileActivity.TYPE names this tab, resetting the
        // shared flag.
        if(DvrManageFileAdapter.isDeleteFile
                && dvrFileAdapter != null
                && DvrFileActivity.TYPE.equals("dvr_urgent")) {
            DvrManageFileAdapter.isDeleteFile = false;
            // The list is refilled in place so the adapter's list object is the one updated.
            // Copied first: the field may be the shared list itself, which clear() would empty.
            List<FileInfoBean> fresh = new ArrayList<>(AppData.getInstanse().getSearchDvrFile().getmDvrRoVideoFileList());
            mPhotoFileList.clear();
            mPhotoFileList.addAll(fresh);
            rl_empty.setVisibility(mPhotoFileList.size() > 0? View.GONE : View.VISIBLE);
            dvrFileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    private ExecutorService cachedThreadPool;
    public void loadDvrThumb() {
        // Lazily created and nulled in onDestroyView; with one thread, downloads finish in the
        // order they were queued.
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newFixedThreadPool(1);
        }
        for (int i = 0; i < mPhotoFileList.size(); i++) {
            // Only type 0 entries are fetched, and only when TEMP_FOLDER_PATH + last path segment
            // + ".png" (HttpDownloadDvrThumbnail's name) is absent.
            if (mPhotoFileList.get(i).getType() == 0) {
                String filePath = mPhotoFileList.get(i).getfPath();
                // If the path has no backslash, lastIndexOf returns -1 and the full path becomes
                // the name; A\B\x.mp4 gives x.mp4.png.
                String thumbnailName = FileHelper.TEMP_FOLDER_PATH + filePath.substring(filePath.lastIndexOf("\\") + 1) + ".png";
                if (!FileHelper.isExistFile(thumbnailName)) {
                    startDownload(i, filePath);
                }
            }
        }
    }

    private void startDownload(final int position, final String dvrPath) {
        cachedThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                boolean isThumbnail = HttpDownloadDvrThumbnail.downloadThumbnail(dvrPath);
                Debug.e("指令urgent","4001");
                // Null when detached, so no redraw is posted then.
                final Activity activity = getActivity();
                if (isThumbnail && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread as RecyclerView requires; position is the
                            // index captured when the task was queued.
                            dvrFileAdapter.notifyItemChanged(position);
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
            // Interrupts the current download and discards queued ones.
            cachedThreadPool.shutdownNow();
            cachedThreadPool.shutdown();
            cachedThreadPool = null;
        }
    }


}
