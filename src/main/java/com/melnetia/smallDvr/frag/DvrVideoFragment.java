/*
 * Lists DVR videos from the shared SearchDvrFile in a four-column grid and fetches missing
 * thumbnails one at a time in the background. initData picks up the list, and initListener hands
 * that same object to DvrFileAdapter and calls loadDvrThumb, which queues a download for each
 * uncached entry. A finished download redraws its row on the UI thread. onResume refills the list
 * in place after a deletion, and onDestroyView stops the executor.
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
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.HttpDownloadDvrThumbnail;
import com.melnetia.smallDvr.socket.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DvrVideoFragment extends BaseFrag {


    private final static String TAG = DvrVideoFragment.class.getSimpleName();
    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_video;
    }

    /**
     * initView's empty list is only a placeholder until initData assigns the shared video list,
     * which the adapter then holds.
     */
    public List<FileInfoBean> mPhotoFileList ;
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

        mPhotoFileList = AppData.getInstanse().getSearchDvrFile().getmDvrVideoFileList();
        // Shows the empty-state view only when there are no videos.
        rl_empty.setVisibility(mPhotoFileList.size() > 0? View.GONE : View.VISIBLE);


    }

    @Override
    protected void initListener() {
        // Depends on initData having set mPhotoFileList, because the adapter keeps that list
        // object.
        dvrFileAdapter = new DvrFileAdapter(context,mPhotoFileList,0);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 fill the row's 4 columns; others take 1, so up to four sit
                // side by side.
                return dvrFileAdapter.getItemViewType(position) == 1 ? 4: 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(dvrFileAdapter);

        loadDvrThumb();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.e(TAG,"onResume");
        // Only the tab named by DvrFileActivity.TYPE reloads, and it resets the shared flag so the
        // reload happens once.
        if(DvrManageFileAdapter.isDeleteFile
                && dvrFileAdapter != null
                && DvrFileActivity.TYPE.equals("dvr_video")) {
            DvrManageFileAdapter.isDeleteFile = false;
            // clear and addAll keep the same list object that the adapter was given.
            // Copied first: the field may be the shared list itself, which clear() would empty.
            List<FileInfoBean> fresh = new ArrayList<>(AppData.getInstanse().getSearchDvrFile().getmDvrVideoFileList());
            mPhotoFileList.clear();
            mPhotoFileList.addAll(fresh);
            rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
            dvrFileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        Debug.e(TAG,"onVisible");

    }


    @Override
    protected void onInvisible() {
        super.onInvisible();
    }


    private ExecutorService cachedThreadPool;
    public void loadDvrThumb() {
        // Made on first use and dropped in onDestroyView so a new view gets a fresh one; its
        // single thread runs the downloads one after another.
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newFixedThreadPool(1);
        }
        for (int i = 0; i < mPhotoFileList.size(); i++) {
            if (mPhotoFileList.get(i).getType() == 0) {
                // The cache file checked is TEMP_FOLDER_PATH + last path segment + ".png", as
                // HttpDownloadDvrThumbnail saves it. Only type 0 entries are considered.
                String filePath = mPhotoFileList.get(i).getfPath();
                // Takes the text after the last backslash, or the whole path when there is none,
                // since -1 + 1 is 0: A\B\x.mp4 becomes x.mp4.png.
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
                Debug.e("指令video","4001");
                // Skips the redraw when the fragment has been detached and getActivity is null.
                final Activity activity = getActivity();
                if (isThumbnail && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread as adapter updates need; position is the
                            // index from when the task was queued.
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
            // Interrupts the running download and discards the queue before the field is cleared.
            cachedThreadPool.shutdownNow();
            cachedThreadPool.shutdown();
            cachedThreadPool = null;
        }
    }


}
