package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.live.LiveVpPhotoActivity;
import com.melnetia.smallDvr.activity.recorder.DvrFileActivity;
import com.melnetia.smallDvr.activity.recorder.DvrFileManageActivity;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.melnetia.smallDvr.utils.video.FullScreenActivity;
import com.callerex.utillib.utils.ToastUtil;
import com.lzy.okgo.db.DownloadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Dvr文件列表Adapter
 */
public class DvrFileAdapter extends RecyclerView.Adapter<DvrFileAdapter.PhotoHolder> {

    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so the adapter and the caller share
     * one list, and any change to it has to be followed by a notify call.
     */
    public List<FileInfoBean> datas = new ArrayList<>();
    /**
     * 0 means video mode, where the play mark shows and taps go to the video player; any other
     * value means photo mode.
     */
    private int isVideo;
    /**
     * Read once from preferences, so this adapter does not see a later change to the stored IP.
     */
    private String socketIp;

    public DvrFileAdapter(Context context, List<FileInfoBean> datas, int isVideo) {
        this.datas = datas;
        this.mContext = context;
        this.isVideo = isVideo;
        socketIp = SpUtils.getString(context, "socket_ip");
    }

    @Override
    public PhotoHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        PhotoHolder holder = null;
        // Only type 1 gets the header layout; every other type is built as a file row.
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item_title, null, false);
            holder = new PhotoHolder(view, 1);
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.local_recycler_item, null, false);
            holder = new PhotoHolder(view, 0);
        }
        return holder;
    }
    /**
     * Maps an adapter position to an index in the URL lists, which leave out header rows. With
     * rows [header, a, b, header, c], position 4 gives index 2. Matching is by substring of the
     * file name, the last match wins, and 0 is returned when nothing matches.
     */
    private int getPosition(int pos) {
        ArrayList<String> list = getImageList();
        String name1 = datas.get(pos).getName();
        int position = 0;
        for (int i = 0; i < list.size(); i++) {
            String name2 = list.get(i);
            if (name2.contains(name1)) {
                position = i;
            }
        }
        return position;
    }
    private ArrayList<String> getImageList() {
        ArrayList<String> arrlist = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == 0) {
                String name = "http://" + socketIp + "/" + parsePath(datas.get(i).getfPath());
                arrlist.add(name);
            }
        }
        return arrlist;

    }
    /**
     * Built in the same order as getVideoNameList, so one index refers to the same file in both
     * lists.
     */
    private ArrayList<String> getVideoPathList() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == 0) {
                String str = "http://" + socketIp + "/" + parsePath(datas.get(i).getfPath());
                arrayList.add(str);
            }
        }
        return arrayList;

    }
    private ArrayList<String> getVideoNameList() {
        ArrayList<String> arrlist = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == 0) {
                arrlist.add(datas.get(i).getName());
            }
        }
        return arrlist;

    }
    /**
     * Drops everything up to and including the first backslash, then joins the remaining
     * backslash-separated parts with "/": "A:\DCIM\x.jpg" becomes "DCIM/x.jpg". With no backslash,
     * indexOf gives -1, so the whole string is kept.
     */
    private String parsePath(String str) {

        String sub = str.substring(str.indexOf("\\") + 1, str.length());

        // The regex "\\\\" matches one literal backslash.
        String[] split = sub.split("\\\\");

        String path = "";

        for (int i = 0, j = split.length; i < j; i++) {
            if (i == 0) {
                path = split[i];
            } else {
                path += "/" + split[i];
            }
        }
        return path;
    }


    @Override
    public void onBindViewHolder(final PhotoHolder holder, final int position) {

        if (holder.type == 1) {
            // A header row shows only its group's time text.
            holder.titleTV.setText(datas.get(position).getTime());
        } else {
            final FileInfoBean file = datas.get(position);

            // The thumbnail is looked up as TEMP_FOLDER_PATH + last path segment + ".png".
            String thumbnirURL = FileHelper.TEMP_FOLDER_PATH + file.getfPath().substring(file.getfPath().lastIndexOf("\\") + 1) + ".png";

            GlideUtils.getNoCachecompleteImage(mContext,thumbnirURL, holder.imgView);

            holder.file_timehour.setText(file.getTimeHour());
            if (isVideo != 0) {
                holder.file_play.setVisibility(View.GONE);
            } else {
                holder.file_play.setVisibility(View.VISIBLE);
            }
            //单击
            holder.imgView.setOnClickListener(v -> {
                // With neither connection flag set, the tap only shows a "device is powered off"
                // toast.
                if (!RecorderFrag.isConnectWifi && !RecorderFrag.isConnectAp) {
                    ToastUtil.getInstance(mContext).showToast("设备已关机");
                }else {
                    if (isVideo != 0) {
                        Intent intent = new Intent(mContext, LiveVpPhotoActivity.class);
                        intent.putStringArrayListExtra("mlist", getImageList());
                        intent.putExtra("pos", getPosition(position));
                        intent.putExtra("file", "file");
                        mContext.startActivity(intent);
                    } else {
                        // Playback is blocked with a "downloading, cannot play" toast while the
                        // download manager holds any task.
                        if (DownloadManager.getInstance().getAll().size() > 0){
                            ToastUtil.getInstance(mContext).showToast("正在下载，不能播放");
                        }else {
                            FullScreenActivity.skipFullScreen(mContext, getVideoPathList(), getVideoNameList(), getPosition(position));
                        }
                    }
                }

            });

            holder.imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Passes the adapter position, header rows included, not the index the viewers
                    // use.
                    DvrFileManageActivity.startSkip(mContext, DvrFileActivity.TYPE,position);
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry's type field picks the row kind; onCreateViewHolder treats 1 as a header.
        return datas.get(position).type ;
    }


    public class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView imgView;
        TextView titleTV;
        TextView file_timehour;
        /**
         * Fixed at construction, and it tells onBindViewHolder which views exist: a header holder
         * has only titleTV, and a file holder leaves titleTV null.
         */
        int type = 0;
        ImageView file_play;
        FrameLayout fl_file;

        /**
         * Leaves type at 0 with every view null.
         */
        public PhotoHolder(View itemView) {
            super(itemView);
        }


        public PhotoHolder(View view, int type) {
            super(view);
            this.type = type;
            if (type == 1) {
                titleTV = view.findViewById(R.id.photo_title);
            } else {
                fl_file = view.findViewById(R.id.fl_file);
                imgView = view.findViewById(R.id.image_view);
                file_play = view.findViewById(R.id.file_play);
                file_timehour = view.findViewById(R.id.file_timehour);
            }
        }
    }



}
