/*
 * Shows the stored DVR file downloads in a full-width popup anchored at the bottom of the window.
 * It inflates a layout, attaches a DownLoadFileAdapter to a FileRecyclerView, and shows either the
 * list or a "no file" text depending on a download count. startDownLoad passes files to the
 * adapter with a callback, so the list-or-text choice is made again each time the adapter reloads.
 */
package com.melnetia.smallDvr.activity.recorder.dvrdownload;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.file.FileInfoBean;

import java.util.List;

public class DownFilePopup extends PopupWindow {
    private View view;
    private Context context;
    private DownLoadFileAdapter downLoadFileAdapter;
    private FileRecyclerView rv_download;
    private TextView tv_nofile;

    public DownFilePopup(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        // The layout is inflated with no parent, so the popup's size comes from the setWidth and
        // setHeight calls below.
        view = LayoutInflater.from(context).inflate(R.layout.download_pop, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        rv_download = (FileRecyclerView) view.findViewById(R.id.rv_download);
        rv_download.setLayoutManager(new WrapContentLinearLayoutManager(context));
        rv_download.closeAnimator();
        tv_nofile = (TextView) view.findViewById(R.id.tv_nofile);
        downLoadFileAdapter = new DownLoadFileAdapter(context);
        rv_download.setAdapter(downLoadFileAdapter);
        setContentView(view);
        setFocusable(true);
        // The first choice between list and text uses the records already in DownloadManager, so
        // tasks left from earlier show on first open.
        refresh(downLoadFileAdapter.getDownLoadCount());

    }

    /**
     * A positive count shows the list; zero or a negative count shows only the "no file" text.
     */
    public void refresh(int count) {
        if (count > 0) {
            rv_download.setVisibility(View.VISIBLE);
            tv_nofile.setVisibility(View.GONE);
        } else {
            rv_download.setVisibility(View.GONE);
            tv_nofile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This only rebinds the rows; it leaves the list-or-text visibility unchanged.
     */
    public void refresh() {
        if(downLoadFileAdapter != null){
            downLoadFileAdapter.notifyDataSetChanged();
        }
    }

    public void startDownLoad(List<FileInfoBean> fileInfos, boolean isXiaoFangQc) {
        // The adapter calls back with its fresh count after each reload, which keeps the
        // visibility in step with the queue.
        downLoadFileAdapter.startDownLoad(fileInfos, isXiaoFangQc,new DownLoadFileAdapter.OnDownRefreshdListener() {
            @Override
            public void refreshPopView(int count) {
                refresh(count);
            }
        });
    }

    public void showDown(View view) {
        // The rows are rebound before the popup opens at the bottom of the window that holds the
        // given view.
        refresh();
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
