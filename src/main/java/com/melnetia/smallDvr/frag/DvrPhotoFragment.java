/*
 * Shows the DVR photo list from the shared SearchDvrFile in a four-column grid and fetches missing
 * thumbnails in the background. initData takes the list from AppData. initListener builds a
 * DvrFileAdapter on that same list object and then starts loadDvrThumb, which queues one download
 * per uncached entry on a single-thread executor. Each finished download redraws its row on the UI
 * thread. onResume refills the list in place after a deletion, and onDestroyView stops the
 * executor.
 */
package com.melnetia.smallDvr.frag;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.recorder.DvrFileActivity;
import com.melnetia.smallDvr.adapter.DvrFileAdapter;
import com.melnetia.smallDvr.adapter.DvrManageFileAdapter;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.file.SearchDvrFile;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.HttpDownloadDvrThumbnail;
import com.melnetia.smallDvr.socket.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DvrPhotoFragment extends BaseFrag {
    private static final String TAG = DvrPhotoFragment.class.getSimpleName();

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_picture;
    }

    /**
     * Placeholder list from initView; initData replaces it with the list held by SearchDvrFile,
     * and that object is the one the adapter is given.
     */
    public List<FileInfoBean> mPhotoFileList;
    private DvrFileAdapter dvrFileAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout rl_empty;
    private boolean isFirstVisble = true;
    private SearchDvrFile searchDvrFile;

    @Override
    protected void initView() {
        recyclerView = viewHolder.getView(R.id.recyclerView);
        rl_empty = viewHolder.getView(R.id.rl_empty);
        mPhotoFileList = new ArrayList<FileInfoBean>();
    }

    @Override
    protected void initData() {
        searchDvrFile = AppData.getInstanse().getSearchDvrFile();
        mPhotoFileList = searchDvrFile.getmDvrPhotoFileList();
        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListener() {
        // Needs initData to have run first, since it wraps whatever list mPhotoFileList holds at
        // this point.
        dvrFileAdapter = new DvrFileAdapter(context, mPhotoFileList, 1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A view type 1 item takes all 4 columns and gets a row to itself; every other
                // item takes 1, so four share a row.
                return dvrFileAdapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(dvrFileAdapter);
        loadDvrThumb();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.e(TAG, "onResume");
        // Refreshes once per deletion: the shared flag is reset here, and only when
        // DvrFileActivity.TYPE says the photo tab is the one being managed.
        if (DvrManageFileAdapter.isDeleteFile
                && dvrFileAdapter != null
                && DvrFileActivity.TYPE.equals("dvr_photo")) {
            DvrManageFileAdapter.isDeleteFile = false;
            // The list is refilled in place, not reassigned, so the object passed to
            // DvrFileAdapter is the one that changes.
            // Copied first: the field may be the shared list itself, which clear() would empty.
            List<FileInfoBean> fresh = new ArrayList<>(searchDvrFile.getmDvrPhotoFileList());
            mPhotoFileList.clear();
            mPhotoFileList.addAll(fresh);
            rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
            dvrFileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        Debug.e(TAG, "onVisible");
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    private ExecutorService cachedThreadPool;

    public void loadDvrThumb() {
        // Created lazily and set back to null in onDestroyView, so a rebuilt view gets a new
        // executor; one thread means downloads run one at a time in queue order.
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newFixedThreadPool(1);
        }
        for (int i = 0; i < mPhotoFileList.size(); i++) {
            // Only type 0 entries get a thumbnail. The cached file is TEMP_FOLDER_PATH + the last
            // segment of the path + ".png", the name HttpDownloadDvrThumbnail saves it under.
            if (mPhotoFileList.get(i).getType() == 0) {
                String filePath = mPhotoFileList.get(i).getfPath();
                // With no backslash, lastIndexOf gives -1 and the whole path is used; for a path
                // A\B\x.jpg the name checked ends in x.jpg.png.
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
                Debug.e("指令photo", "4001");
                // getActivity is null once the fragment is detached, and in that case the redraw
                // is skipped.
                final Activity activity = getActivity();
                if (isThumbnail && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Adapter notifications must run on the main thread; position is the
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
            // Drops queued downloads and interrupts the running one.
            cachedThreadPool.shutdownNow();
            cachedThreadPool.shutdown();
            cachedThreadPool = null;
        }
    }

}
