/*
 * Lists the trimmed local files returned by searchTrimFile in a four-column grid, with an
 * empty-state layout when there are none, and builds missing PNG thumbnails for video entries on a
 * background thread. mPhotoFileList is created in initData and handed to the adapter in
 * initListener, so initData has to run first. After that the list is refilled in place rather than
 * replaced. Each time the page becomes visible it reloads the list, then starts thumbnail
 * generation, and notifies each row whose thumbnail was just written.
 */
package com.melnetia.smallDvr.frag;

import android.app.Activity;
import android.graphics.Bitmap;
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

import io.vov.vitamio.ThumbnailUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareTwoFragment extends BaseFrag {

    private RecyclerView recyclerView;
    private LocalFileAdapter dvrFileAdapter;
    /**
     * The one list instance held by the adapter, refilled by notifyAdapter but never replaced
     * after initData.
     */
    public List<FileInfoBean> mPhotoFileList;

    private RelativeLayout rl_empty; //空数据

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) viewHolder.getView(R.id.recyclerView);
        rl_empty = (RelativeLayout) viewHolder.getView(R.id.rl_empty);
    }

    @Override
    protected void initData() {

        // Must be set before initListener runs, or the adapter would be built over a null list.
        mPhotoFileList = new ArrayList<>();
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchTrimFile());

        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears and refills the same list so the adapter's reference stays valid; it needs
     * dvrFileAdapter, so it may only run after initListener.
     */
    public void notifyAdapter() {

        mPhotoFileList.clear();
        mPhotoFileList.addAll(AppData.getInstanse().getSearchLocalFile().searchTrimFile());

        rl_empty.setVisibility(mPhotoFileList.size() > 0 ? View.GONE : View.VISIBLE);

        dvrFileAdapter.notifyDataSetChanged();

    }

    @Override
    protected void initListener() {
        dvrFileAdapter = new LocalFileAdapter(context, mPhotoFileList, 0);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        // Every item other than type 1 takes 1 of the 4 spans, so ordinary files sit four to a
        // row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 类型为1的条目占满一整行
                return dvrFileAdapter.getItemViewType(position) == 1 ? 4 : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(dvrFileAdapter);

    }

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_sharetwo;
    }

    /**
     * 刷新适配器
     */
    @Override
    public void onResume() {
        super.onResume();

        // The null check skips refreshing before initListener has built the adapter; even then, a
        // refresh happens only when LocalFragment.TYPE equals "LOCAL_TRIM".
        if (null != dvrFileAdapter) {

            if (LocalFragment.TYPE.equals("LOCAL_TRIM")) {
                notifyAdapter();
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The list is refreshed first so that thumbnail generation works from the latest files.
        notifyAdapter();
        generateXiaomiThumbnail();
    }

    //生成适合小米的视频缩略图
    public void generateXiaomiThumbnail() {

        // A snapshot copy lets the worker thread loop over a stable list while the UI thread
        // clears and refills mPhotoFileList.
        final List<FileInfoBean> fileList = new ArrayList<>(mPhotoFileList);
        new Thread() {

            @Override
            public void run() {
                super.run();
                for (int i = 0; i < fileList.size(); i++) {

                    // Only entries of type 0 get a thumbnail.
                    if (fileList.get(i).getType() == 0) {

                        String dvrPath = fileList.get(i).getfPath();
                        // The thumbnail path comes from the file path with "MOV" replaced by
                        // "png", so "/dvr/a.MOV" becomes "/dvr/a.png".
                        String localPath = dvrPath.replace("MOV", "png");
                        // An existing PNG skips the decode, so each thumbnail is built at most
                        // once across visits.
                        if (!FileHelper.isExistFile(localPath)) {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(context, dvrPath,
                                    MediaStore.Images.Thumbnails.MINI_KIND);
                            FileHelper.saveBitmap(localPath, bitmap);

                            final int finalI = i;
                            Activity activity = getActivity();
                            // Once the fragment is detached, getActivity returns null; the
                            // thumbnail is still saved, but no UI update is posted and the loop
                            // goes on.
                            if (activity == null) {
                                continue;
                            }
                            // Adapter notifications have to run on the UI thread, so the row
                            // refresh is posted there.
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

}
