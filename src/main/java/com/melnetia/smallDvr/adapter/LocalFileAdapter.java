/*
 * Shows local recordings as a list that mixes title rows and file rows, picking the row kind from
 * each FileInfoBean's type, where 1 is a title and any other value a file. File rows load a
 * thumbnail by swapping "MOV" for "png" in the file path. A tap opens either a photo pager or a
 * full-screen video player, chosen by the isVideo value given at construction. Both viewers
 * receive lists built only from type-0 entries, so getPosition turns an adapter position into an
 * index within that filtered list. A long press opens the management screen at the pressed
 * position.
 */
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

import com.bumptech.glide.Glide;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.live.LiveVpPhotoActivity;
import com.melnetia.smallDvr.activity.recorder.LocalFileManageActivity;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.frag.LocalFileFragment;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.melnetia.smallDvr.utils.video.FullScreenActivity;

import java.util.ArrayList;
import java.util.List;

public class LocalFileAdapter extends RecyclerView.Adapter<LocalFileAdapter.PhotoHolder> {
    /**
     * The constructor replaces this with the caller's list, so changes the caller makes to that
     * list show up after a notify call.
     */
    public List<FileInfoBean> datas = new ArrayList<>();
    private Context mContext;
    /**
     * Zero makes file rows show the play icon and play full screen on tap; any other value hides
     * the icon and opens the photo pager.
     */
    private int isVideo;

    public LocalFileAdapter(Context context, List<FileInfoBean> datas, int isVideo) {
        this.datas = datas;
        this.mContext = context;
        this.isVideo = isVideo;
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoHolder holder = null;
        // Matches getItemViewType, which returns the bean's type as is: 1 gets the title layout,
        // every other value the file layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item_title, null, false);
            holder = new PhotoHolder(view, 1);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.local_recycler_item, null, false);
            holder = new PhotoHolder(view, 0);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        if (holder.type == 1) {
            holder.titleTV.setText(datas.get(position).getTime());
        } else {
            // String.replace swaps every occurrence, so "/dcim/a.MOV" gives "/dcim/a.png"; a path
            // without "MOV" is loaded unchanged.
            String thumPath = datas.get(position).getfPath().replace("MOV", "png");
            GlideUtils.getNoCachecompleteImage(mContext,thumPath,holder.imgView);
            holder.file_timehour.setText(datas.get(position).getTimeHour());
            // Visibility is set in both branches because a recycled holder keeps whatever the
            // previous bind left.
            if (isVideo != 0) {
                holder.file_play.setVisibility(View.GONE);
            } else {
                holder.file_play.setVisibility(View.VISIBLE);
            }
            // The lists are rebuilt from the current datas on each tap, not at bind time.
            holder.imgView.setOnClickListener(v -> {
                if (isVideo != 0) {
                    Intent intent = new Intent(mContext, LiveVpPhotoActivity.class);
                    intent.putStringArrayListExtra("mlist", getImageList());
                    intent.putExtra("pos", getPosition(position));
                    intent.putExtra("file", "file");
                    mContext.startActivity(intent);
                } else {
                    FullScreenActivity.skipFullScreen(mContext, getVideoPathList(), getVideoNameList(), getPosition(position));
                }
            });
            holder.imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LocalFileManageActivity.startSkip(mContext, LocalFileFragment.TYPE, position);
                    return true;
                }
            });
        }
    }

    /**
     * Returns the index of the last entry in the type-0 path list equal to this row's path, or 0
     * if none matches. With datas [title, a, b, title, c], position 4 (path c) gives 2, since
     * title rows are skipped.
     */
    private int getPosition(int position) {
        ArrayList<String> mlist = getImageList();
        String path = datas.get(position).getfPath();
        int pos = 0;
        for (int i = 0; i < mlist.size(); i++) {
            if (path.equals(mlist.get(i))) {
                pos = i;
            }
        }
        return pos;
    }

    private ArrayList<String> getImageList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == 0) {
                list.add(datas.get(i).getfPath());
            }
        }
        return list;
    }

    private ArrayList<String> getVideoPathList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == 0) {
                list.add("file://" + datas.get(i).getfPath());
            }
        }
        return list;
    }

    private ArrayList<String> getVideoNameList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == 0) {
                list.add(datas.get(i).getName());
            }
        }
        return list;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return datas.get(position).type;
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        ImageView imgView;
        int type;
        FrameLayout fl_file;

        ImageView file_play;

        TextView file_timehour;

        public PhotoHolder(View itemView) {
            super(itemView);
        }

        /**
         * Only the views in the chosen layout are looked up; fields for the other layout stay
         * null, so binding must branch on type the same way.
         */
        public PhotoHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            if (type == 1) {
                titleTV = (TextView) itemView.findViewById(R.id.photo_title);
            } else {
                fl_file = itemView.findViewById(R.id.fl_file);
                imgView = (ImageView) itemView.findViewById(R.id.image_view);
                file_play = itemView.findViewById(R.id.file_play);
                file_timehour = itemView.findViewById(R.id.file_timehour);
            }

        }
    }

    private static void displayImg(String path, ImageView imageView) {
        Glide.with(imageView.getContext()).load(path).into(imageView);
    }
}
