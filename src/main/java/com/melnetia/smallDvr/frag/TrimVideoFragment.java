/*
 * Lists the trim files found by the local search in a four-column grid, and can build PNG
 * thumbnails for them in the background. initData creates and fills mPhotoFileList, so it must run
 * before initListener, which passes that list to the adapter. notifyAdapter refills the same list
 * on each onVisible, and on onResume only while LocalFileFragment.TYPE is "LOCAL_TRIM".
 * generateXiaomiThumbnail walks the list on a new thread, writes a PNG for each type-0 entry that
 * lacks one and posts a one-item refresh to the UI thread.
 */
package com.melnetia.smallDvr.frag;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrimVideoFragment extends BaseFrag {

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
        // The list exists only from here on, and both initListener and notifyAdapter depend on it.
        mPhotoFileList = new ArrayList<>();
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchTrimFile());
        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public void notifyAdapter() {
        mPhotoFileList.clear();
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchTrimFile());
        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
        dvrFileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        dvrFileAdapter = new LocalFileAdapter(context, mPhotoFileList,0);

        GridLayoutManager layoutManger = new GridLayoutManager(context, 4);
        layoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Type-1 items span all four columns as a full row; the others take one cell each.
                if (dvrFileAdapter.getItemViewType(position) == 1) {
                    return 4;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManger);
        recyclerView.setAdapter(dvrFileAdapter);
    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_sharetwo;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(dvrFileAdapter!=null && LocalFileFragment.TYPE.equals("LOCAL_TRIM")) {
            notifyAdapter();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // There is no null check here, so this relies on initListener having built the adapter
        // before the fragment becomes visible.
        notifyAdapter();
    }

    public void generateXiaomiThumbnail(){
        new Thread(){
            @Override
            public void run() {
                super.run();

                for (int i = 0; i < mPhotoFileList.size(); i++) {
                    // Only entries of type 0 get a thumbnail.
                    if(mPhotoFileList.get(i).getType()==0){
                        String filePath = mPhotoFileList.get(i).getfPath();
                        // String.replace swaps every "mp4", so "/dvr/clip.mp4" becomes
                        // "/dvr/clip.png". A PNG that already exists is left alone, which makes a
                        // rerun cheap.
                        String thumbPath = filePath.replace("mp4", "png");
                        if(!FileHelper.isExistFile(thumbPath)) {
                            FileHelper.saveBitmap(thumbPath, getLocalVideoThumbnail(filePath));
                            // A copy of i is needed because the anonymous Runnable can capture
                            // only an effectively final local.
                            int finalI = i;
                            // notifyItemChanged must run on the UI thread, so the redraw of that
                            // one cell is posted there.
                            getActivity().runOnUiThread(new Runnable() {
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


    /**
     * Returns a frame chosen by MediaMetadataRetriever, or null when setDataSource rejects the
     * path with IllegalArgumentException. The retriever is released in finally whether or not a
     * frame was read.
     */
    public static Bitmap getLocalVideoThumbnail(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            bitmap = retriever.getFrameAtTime();
        }
        catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
        finally {
            try {
                retriever.release();
            } catch (IOException e) { // release() declares IOException on this SDK
                e.printStackTrace();
            }
        }
        return bitmap;


    }
}
