/*
 * Lists the files returned by searchRoFile in a four-column grid and generates any missing PNG
 * thumbnails for them. initData creates and fills mPhotoFileList before initListener hands it to
 * the adapter, and notifyAdapter later refills that same list. Each onVisible refreshes the list
 * and then starts a thumbnail thread. onResume refreshes only while LocalFileFragment.TYPE is
 * "LOCAL_URGENT". Thumbnail threads share thumbLock, so runs started by repeated visibility
 * changes execute one after another.
 */
package com.melnetia.smallDvr.frag;

import android.app.Activity;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.adapter.LocalFileAdapter;
import com.melnetia.smallDvr.base.BaseFrag;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.socket.AppData;

import java.util.ArrayList;
import java.util.List;

public class UrgentFragment extends BaseFrag {
    private RecyclerView recyclerView;
    private LocalFileAdapter dvrFileAdapter;
    public List<FileInfoBean> mPhotoFileList;
    private RelativeLayout rl_empty;
    /**
     * Each thumbnail thread holds this lock for its whole loop. A second run waits for the first
     * to finish, then finds those PNGs already on disk and skips them.
     */
    private final Object thumbLock = new Object();
    @Override
    protected void initView() {
        recyclerView = viewHolder.getView(R.id.recyclerView);
        rl_empty = (RelativeLayout) viewHolder.getView(R.id.rl_empty);
    }

    @Override
    protected void initData() {
        mPhotoFileList = new ArrayList<>();
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchRoFile());
        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListener() {
        dvrFileAdapter = new LocalFileAdapter(context, mPhotoFileList,0);

        GridLayoutManager layoutManger = new GridLayoutManager(context, 4);
        layoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type-1 items span all four columns; the others take one cell each.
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
        mPhotoFileList.clear();
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchRoFile());
        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
        dvrFileAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_urgent;
    }
    @Override
    protected void onVisible() {
        super.onVisible();
        notifyAdapter();
        // This runs after the refresh so that the snapshot it takes holds the newly searched
        // files.
        generateXiaomiThumbnail();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(dvrFileAdapter!=null && LocalFileFragment.TYPE.equals("LOCAL_URGENT")) {
            notifyAdapter();
        }
    }

    public void generateXiaomiThumbnail(){
        // The thread works on this copy, so notifyAdapter clearing and refilling the live list on
        // the UI thread cannot change what the loop iterates.
        final List<FileInfoBean> fileList = new ArrayList<>(mPhotoFileList);
        new Thread(){
            @Override
            public void run() {
                super.run();

                synchronized (thumbLock) {
                    for (int i = 0; i < fileList.size(); i++) {
                        if(fileList.get(i).getType()==0){
                            String filePath = fileList.get(i).getfPath();
                            // For "/dvr/A001.MOV" the thumbnail path is "/dvr/A001.png"; only
                            // type-0 files with no PNG yet are processed.
                            String thumbPath = filePath.replace("MOV", "png");
                            if(!FileHelper.isExistFile(thumbPath)) {
                                // MINI_KIND asks the platform for a small thumbnail, and the video
                                // is decoded on this background thread.
                                FileHelper.saveBitmap(thumbPath, ThumbnailUtils.createVideoThumbnail(filePath,
                                        MediaStore.Images.Thumbnails.MINI_KIND));
                                int finalI = i;
                                Activity activity = getActivity();
                                // Once the fragment is detached, getActivity returns null. The
                                // loop then skips only the UI refresh and goes on saving the
                                // remaining thumbnails.
                                if (activity == null) {
                                    continue;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // finalI is an index into the snapshot and is used as the
                                        // adapter position of the same file.
                                        dvrFileAdapter.notifyItemChanged(finalI);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }.start();
    }
}
