/*
 * Shows a device's urgent recording files as a grid of dated title rows and thumbnail rows, with a
 * selection mode driven by the hosting MstarFileActivity. Tapping a thumbnail either toggles its
 * selection or opens every video in full screen, with the list built from the socket IP and each
 * file path. The constructor registers the bottom-bar callbacks for download, file popup, delete,
 * cancel, select all and back, and these share the selectCount field with the item click handlers.
 * Every count change is pushed to the SelectCount listener, so setSelect must be called before any
 * selection happens.
 */
package com.melnetia.smallDvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.recorder.MstarFileActivity;
import com.melnetia.smallDvr.activity.recorder.dvrdownload.DownFilePopup;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.dialog.DeleteMstarUrgentDialog;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.file.SearchLocalFile;
import com.melnetia.smallDvr.frag.MstarUrgentFragment;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.melnetia.smallDvr.utils.video.FullScreenActivity;
import com.callerex.utillib.utils.ToastUtil;
import com.lzy.okgo.db.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class MstarFileUrgentAdapter extends RecyclerView.Adapter<MstarFileUrgentAdapter.PhotoHolder> {
    private static final String TAG = MstarFileUrgentAdapter.class.getSimpleName();
    /**
     * Backing list that mixes title rows (type 1) and file rows (type 0). Selection is stored on
     * each bean, so it lasts across rebinds.
     */
    public List<FileInfoBean> datas = new ArrayList<>();
    private Context mContext;
    /**
     * Read once in the constructor and used as the host of every http URL built for playback.
     */
    private String socketIp;
    /**
     * Chooses which local folder is searched when downloads are filtered: "dvr_video" or
     * "dvr_urgent". Any other value means no local files are found.
     */
    private String type;
    private TipsDialog deleteDialog;
    /**
     * Number of selected file rows. It is kept by hand in the click, long-click, select-all,
     * cancel and back handlers, not recounted from the beans.
     */
    private int selectCount;
    /**
     * Set only through setSelect. The click, long-click, cancel and select-all paths call it
     * without a null check.
     */
    private SelectCount mSelectCount;
    private MstarUrgentFragment mMstarUrgentFragment;
    private DownFilePopup downFilePopup;

    public class PhotoHolder extends RecyclerView.ViewHolder {

        TextView titleTV, file_timehour;
        ImageView imgView, filePlay, selectImg;
        /**
         * Mirrors the view type: 1 means only titleTV is bound, and anything else means only the
         * image and time views are bound.
         */
        int type;

        public PhotoHolder(View itemView) {
            super(itemView);
        }

        public PhotoHolder(View itemView, int type) {
            super(itemView);
            this.type = type;
            // Finds only the views of this row's layout, so the fields of the other kind stay
            // null.
            if (type == 1) {
                titleTV = (TextView) itemView.findViewById(R.id.photo_title);
            } else {
                imgView = (ImageView) itemView.findViewById(R.id.image_view);
                filePlay = (ImageView) itemView.findViewById(R.id.file_play);
                selectImg = (ImageView) itemView.findViewById(R.id.select_img);
                file_timehour = (TextView) itemView.findViewById(R.id.file_timehour);
            }
        }
    }

    /**
     * Reads the IP, builds the delete dialog and hooks the activity's bottom bar. The bottom bar
     * is hooked only when the context is a MstarFileActivity.
     */
    public MstarFileUrgentAdapter(Context mContext, List<FileInfoBean> datas, String type, MstarUrgentFragment mMstarUrgentFragment) {
        this.datas = datas;
        this.mContext = mContext;
        this.type = type;
        this.mMstarUrgentFragment = mMstarUrgentFragment;
        socketIp = SpUtils.getString(mContext, "socket_ip");
        initDialog();
        initMstarUrgentBottom();
        if (downFilePopup == null) {
            downFilePopup = new DownFilePopup(mContext);
        }

    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoHolder holder = null;
        // Any view type other than 1 is treated as a file row, and its holder type is forced to 0.
        if (viewType == 1) {
            View photoItemTitle = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item_title, null, false);
            holder = new PhotoHolder(photoItemTitle, viewType);
        } else {
            View photoRecyclerItem = LayoutInflater.from(mContext).inflate(R.layout.localmanage_recycler_item, null, false);
            holder = new PhotoHolder(photoRecyclerItem, 0);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        // Title rows show only the bean's time text, which is the date heading for the files that
        // follow.
        if (holder.type == 1) {
            holder.titleTV.setText(datas.get(position).getTime());
        } else {
            // The thumbnail is loaded from the temp folder under the file's name plus ".png"
            // through the no-cache Glide helper.
            String finalPath = FileHelper.TEMP_FOLDER_PATH + datas.get(position).getName() + ".png";
            GlideUtils.getNoCachecompleteImage(mContext, finalPath, holder.imgView);
            final FileInfoBean bean = datas.get(position);
            holder.file_timehour.setText(bean.getTimeHour());
            // The select icon's visibility is set only when the host is MstarFileActivity. The
            // icon is shown, on or off, only while the activity is in select mode.
            if (mContext instanceof MstarFileActivity) {
                if (((MstarFileActivity) mContext).isSelectMode) {
                    holder.selectImg.setVisibility(View.VISIBLE);
                    holder.selectImg.setImageResource(bean.isSelected ? R.drawable.xf_select_on : R.drawable.xf_select_off);
                } else {
                    holder.selectImg.setVisibility(View.GONE);
                }
            }

            // Selected items are drawn at 0.8 alpha and others at full opacity. This is reapplied
            // on every bind because holders are recycled.
            holder.imgView.setAlpha(bean.isSelected ? .8f : 1.0f);//半透明
            holder.imgView.setOnClickListener(view -> {
                if (mContext instanceof MstarFileActivity) {
                    if (((MstarFileActivity) mContext).isSelectMode) {
                        // A tap in select mode flips this bean, redraws only this holder, and
                        // moves the count by one in the matching direction.
                        bean.isSelected = !bean.isSelected;
                        holder.selectImg.setImageResource(bean.isSelected ? R.drawable.xf_select_on : R.drawable.xf_select_off);
                        holder.imgView.setAlpha(bean.isSelected ? .8f : 1.0f);//半透明
                        if (bean.isSelected) selectCount++;
                        else selectCount--;
                        mSelectCount.setCount(selectCount);
                    } else {
                        // Outside select mode, every type-0 row is passed as URL and name lists,
                        // together with this row's index within those lists rather than its
                        // adapter position.
                        FullScreenActivity.skipFullScreen(mContext, getVideoPathList(), getVideoNameList(), getPosition(position));
                    }
                }
            });

            holder.imgView.setOnLongClickListener(view -> {
                if (mContext instanceof MstarFileActivity) {
                    // A long press only does something outside select mode. It selects this bean,
                    // asks the activity to enter select mode and resets the count to exactly 1. In
                    // select mode it returns false, so the event is not consumed.
                    if (!((MstarFileActivity) mContext).isSelectMode) {
                        //长按 不是选择模式，进入选择模式
                        bean.isSelected = true;
                        ((MstarFileActivity) mContext).initLongClick(false);
                        selectCount = 1;
                        mSelectCount.setCount(selectCount);
                        return true;
                    }
                }
                return false;
            });
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the bean, so title and file rows can be mixed in any
        // order in datas.
        return datas.get(position).type;
    }


    /**
     * Only file rows (type 0) are included, so the index of each entry counts file rows and skips
     * titles.
     */
    private ArrayList<String> getVideoPathList() {
        ArrayList<String> tmpList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == 0) {
                tmpList.add("http://" + socketIp + datas.get(i).getfPath());
            }
        }
        return tmpList;
    }

    private ArrayList<String> getVideoNameList() {
        ArrayList<String> tmpList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == 0) {
                tmpList.add(datas.get(i).getName());
            }
        }
        return tmpList;
    }

    /**
     * Turns an adapter position into an index in the file-only URL list. Example: datas = [title,
     * A, B, title, C] and a tap on position 4 (C) gives URLs [A, B, C], so the result is 2. If no
     * URL contains the path, the result is 0. If several do, the last one wins.
     */
    private int getPosition(int normalPosition) {
        ArrayList<String> videoList = getImageList();
        int position = 0;
        String path = datas.get(normalPosition).getfPath();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).contains(path)) {
                position = i;
            }
        }
        return position;
    }

    /**
     * Builds the same file-row URL list as getVideoPathList, so the index found here matches the
     * list handed to the player.
     */
    private ArrayList<String> getImageList() {
        ArrayList<String> tmpList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == 0) {
                tmpList.add("http://" + socketIp + datas.get(i).getfPath());
            }
        }
        return tmpList;
    }

    /**
     * The fragment gets its chance to update its empty-list state before every row is redrawn.
     */
    public void notifyThisAdapter() {
        mMstarUrgentFragment.notifyNoVideo();
        notifyDataSetChanged();
    }

    private void initDialog() {
        // The left button opens a second dialog that receives the whole datas list and this
        // adapter. The right button only lets the dialog close.
        deleteDialog = new TipsDialog(mContext, "确定要删除这些文件吗？", new TipsDialog.IOnClickListener() {
            @Override
            public void leftButton() {
                //刪除按钮
                DeleteMstarUrgentDialog deleteDialog = new DeleteMstarUrgentDialog(mContext, datas, MstarFileUrgentAdapter.this);
                deleteDialog.show();
            }

            @Override
            public void rightButton() {

            }
        });
    }

    private void initSelectCount() {
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSelected) {
                selectCount++;
            }
        }
    }

    /**
     * Replaces the running count from outside and passes it to the listener right away.
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
        mSelectCount.setCount(selectCount);
    }

    /**
     * Receives the current selection count after each change.
     */
    public interface SelectCount {
        void setCount(int count);
    }


    /**
     * Collects the selected file rows in display order. Title rows are never included even if
     * flagged.
     */
    private List<FileInfoBean> getDeleteFileData() {
        List<FileInfoBean> fileInfoList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            FileInfoBean fileInfoBean = datas.get(i);
            if (fileInfoBean.getType() == 0 && fileInfoBean.isSelected) {
                fileInfoList.add(fileInfoBean);
            }
        }
        return fileInfoList;
    }

    private void initMstarUrgentBottom() {
        if (mContext instanceof MstarFileActivity) {
            ((MstarFileActivity) mContext).setMstarClickUrgentBotton(new MstarFileActivity.MstarClickUrgentBottom() {
                @Override
                public void mDownload(View view) {
                    onDownload(view);
                }

                @Override
                public void mFile(View clickView) {
                    // The file button toggles the download popup between shown and hidden.
                    if (downFilePopup.isShowing()) {
                        downFilePopup.dismiss();
                    } else {
                        downFilePopup.showDown(clickView);
                    }
                }

                @Override
                public void mDelete() {
                    // Deleting is refused while the download manager holds any task. Otherwise the
                    // confirm dialog opens only when at least one file is selected.
                    if (DownloadManager.getInstance().getAll().size() > 0) {
                        ToastUtil.getInstance(mContext).showToast("正在下载不能删除");
                    } else {
                        if (selectCount > 0) {
                            deleteDialog.show();
                        } else {
                            ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                        }
                    }
                }

                @Override
                public void mCancle() {
                    // Cancel does nothing but show a toast when the count is 0. Otherwise it
                    // clears every selected file row, refreshes only those rows, and resets the
                    // count.
                    if (selectCount == 0) {
                        ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                        return;
                    }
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
                    // Only rows that were not yet selected add to the count. Example: with 5 file
                    // rows of which 2 are already selected, selectCount goes from 2 to 5.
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

                @Override
                public void mBack() {
                    // Back clears the selection like cancel, but with no early return when nothing
                    // is selected. It guards the listener against null.
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).getType() == 0) {
                            if (datas.get(i).isSelected) {
                                datas.get(i).isSelected = false;
                                notifyItemChanged(i);
                            }
                        }
                    }
                    selectCount = 0;
                    if (mSelectCount != null) {
                        mSelectCount.setCount(selectCount);
                    }

                }
            });
        }
    }


    private void onDownload(View view) {
        // Returns early when nothing is selected. Otherwise the popup starts a download and opens
        // only if something is left after filtering.
        if (selectCount == 0) {
            ToastUtil.getInstance(mContext).showToast("您还未选择下载文件");
            return;
        }
        List<FileInfoBean> downFile = getDownFile();
        Debug.e(TAG, "downFile" + downFile.size());
        if (downFile.size() > 0) {
            downFilePopup.startDownLoad(downFile, true);
            downFilePopup.showDown(view);
        }
    }

    /**
     * Starts from the selected file rows and drops any whose name matches a file already stored
     * locally.
     */
    private List<FileInfoBean> getDownFile() {
        List<FileInfoBean> dataoriginal = getDeleteFileData();
        List<FileInfoBean> mLocalList = getLocalList();
        for (int i = 0; i < mLocalList.size(); i++) {
            if (mLocalList.get(i).getType() == 0) {
                String name = mLocalList.get(i).getName();
                for (int j = 0; j < dataoriginal.size(); j++) {
                    if (name.equals(dataoriginal.get(j).getName())) {
                        // Stepping j back after a removal rechecks the element that moved into
                        // slot j. Example: with names [a, a, b] and a local "a", both a's are
                        // removed and b stays.
                        dataoriginal.remove(j);
                        j--;
                    }
                }
            }
        }
        // An empty result shows an "already downloaded" toast. Any other result shows a note that
        // downloaded files were filtered, even when none were.
        if (dataoriginal.size() == 0) {
            ToastUtil.getInstance(mContext).showToast("这些文件已下载过");
            dataoriginal.clear();
        } else {
            ToastUtil.getInstance(mContext).showToast("若有下载过的文件，会自动过滤");
        }
        return dataoriginal;
    }

    /**
     * The local file list comes from the app-wide SearchLocalFile, picked by the adapter's type
     * string.
     */
    private List<FileInfoBean> getLocalList() {
        SearchLocalFile searchLocalFile = AppData.getInstanse().getSearchLocalFile();
        List<FileInfoBean> tmpList = new ArrayList<>();
        // Only the two listed types search anything. Other types return an empty list, so no
        // selected file is filtered out.
        switch (type) {
            case "dvr_video":
                tmpList.addAll(searchLocalFile.searchVideoFile());
                break;
            case "dvr_urgent":
                tmpList.addAll(searchLocalFile.searchRoFile());
                break;
        }
        return tmpList;
    }

    /**
     * Must be called before the user can select, since the selection paths report counts through
     * this listener.
     */
    public void setSelect(SelectCount SelectCount) {
        this.mSelectCount = SelectCount;
    }
}
