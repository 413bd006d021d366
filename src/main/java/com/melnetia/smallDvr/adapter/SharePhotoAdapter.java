/*
 * Shows up to nine chosen photo paths in a RecyclerView, plus a trailing "add" tile marked by the
 * ADD_PHOTO string while there is room. Tapping the add tile hands the list back to
 * SharePhotoActivity to pick more photos. Tapping a photo removes it and, when the list was full,
 * restores the add tile. After every tap, unless blocked because the files are already uploaded,
 * the current list is reported through ClickNumber. The context must be a SharePhotoActivity for
 * these tap paths to work.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.recorder.SharePhotoActivity;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.util.ArrayList;

public class SharePhotoAdapter extends RecyclerView.Adapter<SharePhotoAdapter.PhotoHolder> {
    /**
     * This is the caller's own list, which this adapter both reads and changes.
     */
    public ArrayList<String> datas = new ArrayList<>();
    private Context mContext;
    /**
     * Sentinel entry marking the add tile. Any path equal to this string is drawn as the add tile.
     */
    public final static String ADD_PHOTO = "PHOTO";
    private ClickNumber mClickNumber;

    public SharePhotoAdapter(Context context, ArrayList<String> data) {
        this.datas = data;
        this.mContext = context;
        // Nine photos is the maximum, so the add tile is appended to the caller's list only when
        // fewer are present. For example, 3 paths become 4 entries, while 9 paths get no tile.
        if (data.size() < 9) {
            data.add(ADD_PHOTO);
        }
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.share_photo_recycler_item, null, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        final String path = datas.get(position);
        // The add tile shows a fixed drawable and hides the cancel icon, while real paths load
        // through GlideUtils without caching.
        if (path.equals(ADD_PHOTO)) {
            holder.shareImageView.setImageResource(R.drawable.share_img_add);
            holder.share_image_cancle.setVisibility(View.GONE);
        } else {
            GlideUtils.getNoCachecompleteImage(mContext, path, holder.shareImageView);
        }

        holder.shareImageView.setOnClickListener(view -> {
            // Once SharePhotoActivity reports that files are uploaded, taps only show a toast and
            // return, so the list stays unchanged and ClickNumber is not called.
            if (mContext instanceof SharePhotoActivity) {
                if (((SharePhotoActivity) mContext).isUploadFile) {
                    ToastUtil.getInstance(mContext).showToast("已经上传过，请直接分享");
                    return;
                }
            }
            if (path.equals(ADD_PHOTO)) {
                ((SharePhotoActivity) mContext).skipCallbackStart(datas);
            } else {

                // A full list of nine real photos has no add tile. The tile is appended before the
                // removal, so the list becomes 8 photos plus the tile. For example, tapping
                // position 3 of 9 photos leaves 9 entries, the last one being ADD_PHOTO. Otherwise
                // the entry is simply removed, and the tile stays last.
                if (datas.size() == 9 && !datas.get(8).equals(ADD_PHOTO)) {
                    datas.add(ADD_PHOTO);
                    datas.remove(position);
                } else {
                    datas.remove(position);
                }
                // A size of 1 after a removal, for example one photo plus the tile before the tap,
                // sends the list to skipCallbackStart instead of redrawing.
                if (datas.size() == 1) {
                    ((SharePhotoActivity) mContext).skipCallbackStart(datas);
                } else {
                    notifyDataSetChanged();
                }
            }

            // getSelectNumber must have been called before any tap that gets this far, because the
            // callback is used without a null check.
            mClickNumber.getNumber(datas);
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    public class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView shareImageView;
        FrameLayout shareImgFl;
        ImageView share_image_cancle;

        public PhotoHolder(View itemView) {
            super(itemView);
            shareImgFl = (FrameLayout) itemView.findViewById(R.id.share_img_fl);
            shareImageView = (ImageView) itemView.findViewById(R.id.share_image_view);
            share_image_cancle = (ImageView) itemView.findViewById(R.id.share_image_cancle);

        }
    }

    public void getSelectNumber(ClickNumber clickNumber) {
        this.mClickNumber = clickNumber;
    }

    public interface ClickNumber {
        void getNumber(ArrayList<String> total);
    }
}
