/*
 * Lets the user pick local photos or videos from a list of title and file rows, keeping each
 * bean's isSelected flag and a running selectCount in step and reporting the count through the
 * SelectCount listener given to setSelect. The constructor registers share, delete, cancel and
 * select-all actions with the hosting LocalFileManageActivity, so those paths expect that activity
 * as the context. A list of already chosen paths, if given, is applied once on the first file-row
 * bind and replaces the count taken at construction. Sharing sends one selected video on to
 * trimming or sharing, or up to PHOTO_LIMIT photo paths back to the activity.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.recorder.LocalFileManageActivity;
import com.melnetia.smallDvr.activity.recorder.ShareVideoActivity;
import com.melnetia.smallDvr.activity.recorder.TrimActivity;
import com.melnetia.smallDvr.bean.WifiToApBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.dialog.DeleteFileDialog;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.frag.RecorderFrag;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalManageFileAdapter extends RecyclerView.Adapter<LocalManageFileAdapter.PhotoHolder> {
    /**
     * Replaced by the caller's list in the constructor; the adapter writes isSelected directly on
     * those beans.
     */
    public List<FileInfoBean> datas = new ArrayList<>();
    private Context mContext;
    private boolean isVideo;
    private static final String TAG = "LocalManageFileAdapter";
    /**
     * Paths that should start selected; null skips the one-time reset during binding.
     */
    private ArrayList<String> mPhotoList = new ArrayList<>();
    /**
     * Keeps the reset to one run per adapter instance rather than one per bind.
     */
    private boolean photoListApplied;
    /**
     * Holds whichever holder onCreateViewHolder built last; each call overwrites it.
     */
    PhotoHolder photoHolder;
    private static final int VIDEO_LIMIT = 1;
    public static final int PHOTO_LIMIT = 9;
    /**
     * Meant to equal the number of selected file rows; every path that flips isSelected either
     * adjusts it by one or recounts it.
     */
    private int selectCount;
    /**
     * Must be set through setSelect before a row click, setSelectCount or a bottom action runs,
     * since those call it directly.
     */
    private SelectCount mSelectCount;

    public LocalManageFileAdapter(Context context, List<FileInfoBean> datas, boolean isVideo, ArrayList<String> mList) {
        this.datas = datas;
        this.mContext = context;
        this.isVideo = isVideo;
        this.mPhotoList = mList;
        // Registration happens before setSelect can be called; the callbacks only read
        // mSelectCount when they fire.
        initManageFunction();
        // Counts flags already set on the beans; initPhotoCallback may later replace this count.
        initSelectCount();
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item_title, null, false);
            photoHolder = new PhotoHolder(view, 1);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.localmanage_recycler_item, null, false);
            photoHolder = new PhotoHolder(view, 0);
        }
        return photoHolder;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        if (holder.type == 1) {
            holder.titleTV.setText(datas.get(position).getTime());
        } else {
            // With mPhotoList set, the first file-row bind resets isSelected on all items from
            // mPhotoList and recounts selectCount from zero.
            if (mPhotoList != null && !photoListApplied) {
                photoListApplied = true;
                initPhotoCallback(holder.imgView);
                // The count is pushed here only if a listener is already attached.
                if (mSelectCount != null) {
                    mSelectCount.setCount(selectCount);
                }
            }
            String thumPath = datas.get(position).getfPath().replace("MOV", "png");
            GlideUtils.getNoCachecompleteImage(mContext, thumPath, holder.imgView);


            final FileInfoBean fileInfoBean = datas.get(position);
            holder.file_timehour.setText(fileInfoBean.getTimeHour());

            if (fileInfoBean.isSelected) {
                holder.selectImg.setImageResource(R.drawable.xf_select_on);

            } else {
                holder.selectImg.setImageResource(R.drawable.xf_select_off);

            }
            if (isVideo) {
                holder.filePlay.setVisibility(View.VISIBLE);
                // Selected thumbnails get 0.8 alpha and unselected ones 1, so a recycled view does
                // not keep the previous row's look.
                holder.imgView.setAlpha(fileInfoBean.isSelected ? 0.8f : 1);

            } else {
                holder.filePlay.setVisibility(View.GONE);
                holder.imgView.setAlpha(fileInfoBean.isSelected ? 0.8f : 1);

            }

            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean captured at bind time is toggled and the count moves by one in the
                    // same direction, keeping selectCount equal to the number of set flags.
                    fileInfoBean.isSelected = !fileInfoBean.isSelected;
                    if (fileInfoBean.isSelected) {
                        holder.selectImg.setImageResource(R.drawable.xf_select_on);
                    } else {
                        holder.selectImg.setImageResource(R.drawable.xf_select_off);
                    }
                    holder.imgView.setAlpha(fileInfoBean.isSelected ? 0.8f : 1);

                    if (fileInfoBean.isSelected) {
                        selectCount++;
                    } else {
                        selectCount--;
                    }
                    mSelectCount.setCount(selectCount);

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
        return datas.get(position).type;
    }

    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleTV;
        ImageView imgView;
        ImageView filePlay;
        int type;
        ImageView selectImg;
        TextView file_timehour;

        public PhotoHolder(View itemView) {
            super(itemView);
        }

        public PhotoHolder(View itemView, int type) {
            super(itemView);
            // Item clicks reach the empty onClick below; selection is handled by the image
            // listener set during binding.
            itemView.setOnClickListener(this);
            this.type = type;
            if (type == 1) {
                titleTV = (TextView) itemView.findViewById(R.id.photo_title);
            } else {
                imgView = (ImageView) itemView.findViewById(R.id.image_view);
                filePlay = itemView.findViewById(R.id.file_play);
                selectImg = itemView.findViewById(R.id.select_img);
                file_timehour = itemView.findViewById(R.id.file_timehour);

            }
        }

        @Override
        public void onClick(View view) {
        }

    }

    /**
     * Replaces the count without touching any bean flags, so the value passed should match them.
     */
    public void setSelectCount(int count) {
        this.selectCount = count;
        mSelectCount.setCount(count);
    }

    /**
     * Clears every bean's flag, then sets it and counts once for each mPhotoList entry equal to
     * the bean's path, so a path listed twice counts twice. The passed view ends with the image
     * from the last comparison, and binding then loads the thumbnail into it.
     */
    private void initPhotoCallback(ImageView imageView) {
        selectCount = 0;
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).isSelected = false;
            for (int j = 0; j < mPhotoList.size(); j++) {
                if (datas.get(i).getfPath().equals(mPhotoList.get(j))) {
                    selectCount++;
                    datas.get(i).isSelected = true;
                    imageView.setImageResource(R.drawable.xf_select_on);
                } else {
                    imageView.setImageResource(R.drawable.xf_select_off);
                }
            }
        }
    }

    private void initSelectCount() {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSelected) {
                selectCount++;
            }
        }
    }

    /**
     * 获取视频分享路径
     */
    private String getVideoPath() {
        // Returns the path of the last selected type-0 bean in list order, or null when none is
        // selected.
        String name = null;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getType() == 0) {
                if (datas.get(i).isSelected) {
                    name = datas.get(i).getfPath();
                }
            }

        }
        return name;
    }

    private String getVideoName() {
        String name = null;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getType() == 0) {
                if (datas.get(i).isSelected) {
                    name = datas.get(i).getName();
                }
            }
        }
        return name;
    }

    /**
     * 获取图片分享路径
     */
    private ArrayList<String> getPhotoPath() {
        // Collects selected file rows in list order: with a, b, c and a and c selected, the result
        // is [a, c].
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getType() == 0) {
                if (datas.get(i).isSelected) {
                    list.add(datas.get(i).getfPath());
                }
            }
        }
        return list;
    }

    private void shareFile() {
        // Relies on selectCount rather than scanning flags, so it depends on the count matching
        // them.
        if (selectCount == 0) {
            ToastUtil.getInstance(mContext).showToast("亲，请选择分享文件");
        } else {
            if (isVideo) {
                // Exactly one selected video is required; two or more show the single-video
                // message.
                if (selectCount == VIDEO_LIMIT) {
                    String videoPath = getVideoPath();
                    if (!TextUtils.isEmpty(videoPath)) {
                        getRingDuring(videoPath);
                        // The activity picks the next screen: when isTrimVideo is true the file
                        // goes straight to sharing, otherwise to trimming first.
                        if (((LocalFileManageActivity) mContext).isTrimVideo()) {
                            ShareVideoActivity.skipStart(mContext, videoPath);
                        } else {
                            TrimActivity.skipActivity(mContext, videoPath);
                        }
                    } else {
                        ToastUtil.getInstance(mContext).showToast("亲，该视频已损坏");
                    }
                } else {
                    ToastUtil.getInstance(mContext).showToast("亲，只能分享一个视频");
                }
            } else {  //分享图片
                // Up to 9 photos pass and ten or more show the limit message; zero never gets here
                // because of the first check.
                if (selectCount > PHOTO_LIMIT) {
                    ToastUtil.getInstance(mContext).showToast("亲，只能分享" + PHOTO_LIMIT + "张图片");
                } else {
                    ArrayList<String> list = getPhotoPath();
                    ((LocalFileManageActivity) mContext).startCallBackSkip(list);
                }
            }
        }
    }

    private void initManageFunction() {
        // Built once and reused; its left button starts deleting the selected files, its right
        // button does nothing more.
        TipsDialog tipsDialog = new TipsDialog(mContext, "确定要删除这些文件吗？", new TipsDialog.IOnClickListener() {
            @Override
            public void leftButton() {
                // Gets the whole list and the current count; when deletion reports back, the
                // activity reloads its data, the list redraws and the count drops to zero.
                DeleteFileDialog dialog = new DeleteFileDialog(mContext, datas, selectCount);
                dialog.show();
                dialog.setNotyfyAdapter(new DeleteFileDialog.NotifyAdapter() {
                    @Override
                    public void mNotify() {
                        if (mContext instanceof LocalFileManageActivity) {
                            ((LocalFileManageActivity) mContext).initData();
                            notifyDataSetChanged();
                            selectCount = 0;

                            mSelectCount.setCount(selectCount);
                        }
                    }
                });
                dialog.startDeleteLocalFile();
            }

            @Override
            public void rightButton() {

            }
        });
        if (mContext instanceof LocalFileManageActivity) {
            ((LocalFileManageActivity) mContext).setManageFunc(new LocalFileManageActivity.ClickBottom() {
                @Override
                public void mShare() {
                    // While this Wi-Fi flag is set no share is attempted; the saved network name
                    // decides between a plain message and a dialog.
                    if (RecorderFrag.isConnectWifi) {
                        String wifiName = SpUtils.getString(mContext, "wifi_name");
                        // An empty or missing saved name shows nothing at all.
                        if (!TextUtils.isEmpty(wifiName)) {
                            // The saved name is lower-cased first, so any capitalisation of it
                            // matches the substring.
                            if (wifiName.toLowerCase().contains("xiaofangy")) {
                                ToastUtil.getInstance(mContext).showToast("已连接记录仪，网络不可用");
                            } else {
                                new TipsDialog(mContext, new TipsDialog.IOnClickListener() {
                                    @Override
                                    public void leftButton() {

                                    }

                                    @Override
                                    public void rightButton() {
                                        // Only confirming with the right button closes the screen
                                        // and posts WifiToApBean; the left button leaves things as
                                        // they are.
                                        if (mContext instanceof LocalFileManageActivity) {
                                            ((LocalFileManageActivity) mContext).finish();
                                            EventBus.getDefault().post(new WifiToApBean());
                                        }
                                    }
                                }).show();
                            }
                        }

                    } else {
                        shareFile();
                    }
                }

                @Override
                public void mDelete() {
                    if (selectCount == 0) {
                        ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                    } else {
                        tipsDialog.show();
                    }
                }

                @Override
                public void mCancle() {
                    if (selectCount == 0) {
                        ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                        return;
                    }
                    // Only selected file rows are cleared and redrawn one by one; title rows are
                    // skipped.
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).getType() == 0) {
                            if (datas.get(i).isSelected) {
                                datas.get(i).isSelected = false;
                                notifyItemChanged(i);
                            }
                        }
                    }
                    selectCount = 0;
                    mSelectCount.setCount(selectCount);
                }

                @Override
                public void mSelectAll() {
                    // Rows already selected are not counted again, so with 2 of 5 file rows
                    // selected the count goes from 2 to 5.
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).getType() == 0) {
                            if (!datas.get(i).isSelected) {
                                datas.get(i).isSelected = true;
                                notifyItemChanged(i);
                                selectCount++;
                            }
                        }
                    }
                    mSelectCount.setCount(selectCount);
                }
            });
        }
    }

    /**
     * 回调选择的图片、视频数量
     */
    public interface SelectCount {
        void setCount(int count);
    }

    public void setSelect(SelectCount selectCount) {
        this.mSelectCount = selectCount;
    }

    /**
     * Returns the duration in whole seconds by integer division, so 12345 ms gives 12; an
     * IOException while opening or preparing gives 0. The finally block releases the player on
     * every path, including the successful return.
     */
    private int getRingDurings(String uri) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            int i = duration / 1000;
            return i;

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            mediaPlayer.release();
        }
        return 0;
    }

    /**
     * Same steps as getRingDurings but returns milliseconds, or 0 on IOException, releasing the
     * player either way.
     */
    private int getRingDuring(String uri) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            int duration = mediaPlayer.getDuration();
            return duration;
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            mediaPlayer.release();
        }
        return 0;
    }
}
