/*
 * Queues recorder files as OkDownload tasks and shows each stored task as a row with a name, a
 * progress bar, a percent and a delete button. startDownLoad turns each device path into an HTTP
 * URL and a local folder, then saves a task under a temporary file name. refreshInfos then reloads
 * the rows from DownloadManager and reports the count to the popup's listener. Binding a row
 * restores and starts its task; when the task finishes, the temporary file is renamed to the real
 * name, the task is removed and the list reloads.
 */
package com.melnetia.smallDvr.activity.recorder.dvrdownload;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.okgo.bean.DownLoadBean;
import com.melnetia.smallDvr.utils.okgo.download.FileDownloadListener;
import com.callerex.utillib.utils.FileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class DownLoadFileAdapter extends RecyclerView.Adapter<DownLoadFileAdapter.ViewHolder> {
    private Context context;
    /**
     * This is a snapshot of the DownloadManager records that refreshInfos replaces as a whole; row
     * positions index into it.
     */
    private List<Progress> downloadInfos;
    /**
     * setFilePath writes this as a side effect, so it holds only the folder it last returned.
     */
    private String SAVE_FILE_PATH;
    /**
     * This formats percentages with at least two fraction digits, so a fraction of 0.4567 shows as
     * about "45.67%", depending on the locale.
     */
    private NumberFormat numberFormat;
    private OnDownRefreshdListener onDownRefreshdListener;
    /**
     * startDownLoad sets this, and it decides both the URL form and which extension is swapped for
     * "temp".
     */
    private boolean isXiaoFangQc;

    public DownLoadFileAdapter(Context context) {
        this.context = context;
        downloadInfos = DownloadManager.getInstance().getAll();
        numberFormat = NumberFormat.getPercentInstance();
        numberFormat.setMinimumFractionDigits(2);

    }

    public void refreshInfos() {
        downloadInfos = DownloadManager.getInstance().getAll();
        // The listener gets a count from a second DownloadManager query, and it is told before the
        // rows are redrawn.
        if (onDownRefreshdListener != null) {
            onDownRefreshdListener.refreshPopView(getDownLoadCount());
        }
        notifyDataSetChanged();
    }

    public int getDownLoadCount() {
        return DownloadManager.getInstance().getAll().size();
    }

    /**
     * The folder is chosen by a case-insensitive substring test done in order, so a path
     * containing both "event" and "photo" goes to the RO folder.
     */
    private String setFilePath(String f_path) {
        if (f_path.toLowerCase().contains("ro") || f_path.toLowerCase().contains("event")) {
            SAVE_FILE_PATH = FileHelper.RO_FOLDER_PATH + File.separator;
        } else if (f_path.toLowerCase().contains("photo")) {
            SAVE_FILE_PATH = FileHelper.PHOTO_VIDEO_PATH + File.separator;
        } else {
            SAVE_FILE_PATH = FileHelper.VIDEO_FOLDER_PATH + File.separator;
        }
        return SAVE_FILE_PATH;
    }

    /**
     * 开始下载 指定地址
     */
    public void startDownLoad(List<FileInfoBean> fileInfos, boolean isXiaoFangQc,
                              OnDownRefreshdListener onDownRefreshdListener) {
        this.onDownRefreshdListener = onDownRefreshdListener;
        this.isXiaoFangQc = isXiaoFangQc;
        // A null or empty list queues nothing, but refreshInfos still runs, so the listener still
        // gets the current count.
        if (fileInfos != null && fileInfos.size() > 0) {
            for (int i = 0; i < fileInfos.size(); i++) {
                String f_path = fileInfos.get(i).getfPath();
                String url = getConvertDvrFilePathToHttp(f_path);
                DownLoadBean downLoadBean = new DownLoadBean();
                downLoadBean.setPath(setFilePath(f_path));
                downLoadBean.setUrl(url);
                if(isXiaoFangQc){
                   // Every "MP4" in the name becomes "temp", so "A.MP4" downloads as "A.temp"; a
                   // name without "MP4" keeps its full name.
                   String tempName = fileInfos.get(i).getName().replace("MP4", "temp");
                    downLoadBean.setTempName(tempName);
                }else{
                    String tempName = fileInfos.get(i).getName().replace("MOV", "temp");
                    downLoadBean.setTempName(tempName);
                }
                downLoadBean.setName(fileInfos.get(i).getName());
                // The URL serves as the task tag, and save() only stores the task; it starts in
                // onBindViewHolder.
                GetRequest<File> request = OkGo.get(downLoadBean.getUrl());
                OkDownload.request(downLoadBean.getUrl(), request)
                      .extra1(downLoadBean)
                      .folder(downLoadBean.getPath())
                      .fileName(downLoadBean.getTempName())
                      .save();
            }
        }
        //开始下载，刷新界面
        refreshInfos();
    }

    private String getConvertDvrFilePathToHttp(String dvr_file_path) {
        StringBuilder stringBuilder = new StringBuilder();
        dvr_file_path = dvr_file_path.substring(dvr_file_path.indexOf("\\") + 1, dvr_file_path.length());
        // Without a saved "socket_ip" the recorder's fixed Wi-Fi address is used.
        String ip = SpUtils.getString(context, "socket_ip");
        stringBuilder.append("http://");
        stringBuilder.append(TextUtils.isEmpty(ip) ? AppData.getWifiIp() : ip);
        if (!isXiaoFangQc) {
            stringBuilder.append("/");
        }
        // The regex is one literal backslash.
        String[] split = dvr_file_path.split("\\\\");
        for (int i = 0; i < split.length; i++) {
            if (i == 0) {
                stringBuilder.append(split[i]);
            } else {
                stringBuilder.append("/");
                stringBuilder.append(split[i]);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.download_pop_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        final Progress progress = downloadInfos.get(position);
        // extra1 carries the DownLoadBean that startDownLoad attached.
        final DownLoadBean downLoadBean = (DownLoadBean) progress.extra1;
        final DownloadTask restore = OkDownload.restore(progress);
        // The holder records the task it now shows; the progress callback below compares against
        // it.
        viewHolder.task = restore;
        restore.start();
        restore.register(new FileDownloadListener() {
            @Override
            public void onProgress(Progress progress) {
                super.onProgress(progress);
                // A recycled row keeps the listeners registered by earlier binds, so each one
                // checks this before drawing.
                if (viewHolder.task != restore) {
                    return; // the row now shows another task
                }
                // A 10000 scale gives hundredths of a percent, so a fraction of 0.4567 sets the
                // bar to 4567.
                viewHolder.pb_down.setMax(10000);
                viewHolder.pb_down.setProgress((int) (progress.fraction * 10000));
                viewHolder.tv_percent.setText(numberFormat.format(progress.fraction));
            }

            @Override
            public void onError(Progress progress) {
                super.onError(progress);
            }

            @Override
            public void onFinish(File file, Progress progress) {
                super.onFinish(file, progress);
                // The temporary file is renamed to the real name in the same folder. Removing the
                // record and reloading then drops the row and updates the popup's count.
                FileUtils.renameFile(downLoadBean.getPath() + downLoadBean.getTempName(), downLoadBean.getPath() + downLoadBean.getName());
                restore.remove();
                refreshInfos();
            }
        });

        viewHolder.tv_name.setText(downLoadBean.getName());

        initListener(viewHolder, restore);
    }

    private void initListener(ViewHolder viewHolder, final DownloadTask restore) {

        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting removes the task and reloads, so the popup gets the new count.
                restore.remove();
                refreshInfos();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return downloadInfos == null ? 0 : downloadInfos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_name;
        private TextView tv_percent;
        private ImageView iv_delete;
        private ProgressBar pb_down;
        private DownloadTask task;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            this.tv_percent = (TextView) itemView.findViewById(R.id.tv_percent);
            this.iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            this.pb_down = (ProgressBar) itemView.findViewById(R.id.pb_down);
        }
    }

    public interface OnDownloadListener {
        void downFinish();
    }

    /**
     * This receives the number of stored downloads after each reload.
     */
    public interface OnDownRefreshdListener {
        void refreshPopView(int count);
    }

}
