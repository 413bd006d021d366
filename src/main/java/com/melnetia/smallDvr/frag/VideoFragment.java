/*
 * Lists the video files from the local search in a four-column grid and fills in missing PNG
 * thumbnails. initData creates and fills mPhotoFileList, which initListener then gives to the
 * adapter, so initData has to run first. Each onVisible refreshes the list and starts a thumbnail
 * thread on a snapshot of it. onResume refreshes only while LocalFileFragment.TYPE is
 * "LOCAL_VIDEO". Each newly written thumbnail triggers a single-item redraw posted to the UI
 * thread.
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

public class VideoFragment extends BaseFrag {

    private RecyclerView recyclerView;
    private LocalFileAdapter dvrFileAdapter;
    public List<FileInfoBean> mPhotoFileList;
    private RelativeLayout rl_empty;

    @Override
    protected void initView() {
        recyclerView = viewHolder.getView(R.id.recyclerView);
        rl_empty = viewHolder.getView(R.id.rl_empty);
    }

    @Override
    protected void initData() {
        mPhotoFileList = new ArrayList<>();
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchVideoFile());
        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initListener() {
        dvrFileAdapter = new LocalFileAdapter(context, mPhotoFileList, 0);

        GridLayoutManager layoutManger = new GridLayoutManager(context, 4);
        layoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type-1 items take the full row of four spans; the others take one cell.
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
        // Because the list object is reused, the reference passed to the adapter in initListener
        // still refers to the fresh results after this call.
        mPhotoFileList.clear();
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchVideoFile());
        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
        dvrFileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dvrFileAdapter != null && LocalFileFragment.TYPE.equals("LOCAL_VIDEO")) {
            notifyAdapter();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // onVisible dereferences the adapter without a check, so initListener must already have
        // run.
        notifyAdapter();
        generateXiaomiThumbnail();
    }

    public void generateXiaomiThumbnail() {
        // The thread iterates this copy, so refreshes of the live list on the UI thread do not
        // shift its indices mid-loop.
        final List<FileInfoBean> files = new ArrayList<>(mPhotoFileList);
        new Thread() {
            @Override
            public void run() {
                super.run();

                for (int i = 0; i < files.size(); i++) {
                    if (files.get(i).getType() == 0) {
                        String filePath = files.get(i).getfPath();
                        // For example, "/dvr/B002.MOV" gives "/dvr/B002.png"; a file whose PNG
                        // already exists is skipped.
                        String thumbPath = filePath.replace("MOV", "png");
                        if (!FileHelper.isExistFile(thumbPath)) {
                            FileHelper.saveBitmap(thumbPath, ThumbnailUtils.createVideoThumbnail(filePath,
                                    MediaStore.Images.Thumbnails.MINI_KIND));
                            // The Runnable needs an effectively final copy of the loop index.
                            int finalI = i;
                            Activity activity = getActivity();
                            if (activity == null) {
                                // When the fragment has no activity, the whole run ends here.
                                // Later files then get no thumbnail until the next onVisible
                                // starts a new thread.
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dvrFileAdapter.notifyItemChanged(finalI);
                                }
                            });
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_video;
    }
}
