/*
 * Shows the recorder's file list in a RecyclerView, where one shared list mixes date header rows
 * (type 1) and file rows (type 0). A tap on a file row either toggles its selection or opens
 * full-screen playback of every file row, using HTTP URLs built from the saved socket IP and each
 * file's path. Selection lives in each FileInfoBean's isSelected flag and in a running
 * selectCount, which is pushed to the SelectCount callback. The bottom-bar callbacks registered on
 * the hosting activity (download, file popup, lock, delete, cancel, select all, back) read or
 * reset that count. Downloads drop selected files whose names already appear in the local search
 * results. setSelect must be called before any selection happens, because most paths call
 * mSelectCount without a null check.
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
import com.melnetia.smallDvr.dialog.DeleteMstarDialog;
import com.melnetia.smallDvr.dialog.LockedMstarDialog;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.file.SearchLocalFile;
import com.melnetia.smallDvr.frag.MstarVideoFragment;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.melnetia.smallDvr.utils.video.FullScreenActivity;
import com.callerex.utillib.utils.ToastUtil;
import com.lzy.okgo.db.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class MstarFileAdapter extends RecyclerView.Adapter<MstarFileAdapter.PhotoHolder>
{
    /**
     * The constructor replaces this with the caller's list. That same instance is handed, together
     * with this adapter, to the delete and lock dialogs.
     */
    public List<FileInfoBean> datas       = new ArrayList<>();
    private        Context     mContext;
    private        String      socketIp;
    private        DownFilePopup downFilePopup;
    private        TipsDialog    deleteDialog;  //  调用删除按钮时弹出
    private        TipsDialog    lockedDialog;
    /**
     * Running count of selected file rows. Click handlers and bottom-bar actions adjust it by
     * steps rather than recounting the list, so it stays correct only while every change to
     * isSelected goes through them.
     */
    private        int           selectCount;
    /**
     * Chooses which local search getLocalList runs. Any other value leaves the local list empty,
     * so no download is filtered out.
     */
    private        String        type;  //dvr_video&&dvr_urgent
    private MstarVideoFragment mMstarVideoFragment;
    private SelectCount mSelectCount;
    private final static String TAG = MstarFileAdapter.class.getSimpleName();

    public MstarFileAdapter(Context mContext, List<FileInfoBean> datas,String type,
                            MstarVideoFragment mMstarVideoFragment)
    {
        this.datas = datas;
        this.mContext = mContext;
        this.type = type;
        this.mMstarVideoFragment = mMstarVideoFragment;
        // Preferences are read with the constructor's Context, so the socket IP is fixed for this
        // adapter's lifetime.
        socketIp = SpUtils.getString(mContext, "socket_ip");
        // The dialogs are built before the bottom-bar callbacks that show them are registered.
        initDialog();
        initMstarVideoBottom();
        // On a fresh instance this check always passes. The popup exists before any bottom-bar
        // callback can run, because those fire only on later user input.
        if (downFilePopup == null)
            downFilePopup = new DownFilePopup(mContext);
    }


    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        PhotoHolder holder = null;
        // viewType comes from getItemViewType, which is the bean's type. Only 1 gets the header
        // layout; any other value is inflated as a file row.
        if (viewType == 1) //显示日期  显示内容
        {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item_title, null, false);
            holder = new PhotoHolder(convertView, 1);
        } else
        {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.localmanage_recycler_item, null, false);
            holder = new PhotoHolder(convertView, 0);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position)
    {
        // holder.type was fixed when the holder was created for this view type, so it matches the
        // row's bean type.
        if (holder.type == 1)
        {
            holder.titleTV.setText(datas.get(position).getTime());
        } else
        {

            final FileInfoBean file = datas.get(position);
            // The thumbnail path is the temp folder plus the file name plus ".png". For example, a
            // name "a.mp4" looks for "a.mp4.png" there.
            String fileImageUrl = FileHelper.TEMP_FOLDER_PATH + file.getName() + ".png";

            GlideUtils.getNoCachecompleteImage(mContext, fileImageUrl, holder.imgView);

            holder.file_timehour.setText(file.getTimeHour());
            // Holders are recycled, so both branches set the badge's visibility. If the host is
            // not a MstarFileActivity, the badge keeps whatever state it was inflated or last
            // bound with.
            if (mContext instanceof MstarFileActivity)
            {
                if (((MstarFileActivity) mContext).isSelectMode)
                {
                    holder.selectImg.setVisibility(View.VISIBLE);
                    holder.selectImg.setImageResource(file.isSelected ? R.drawable.xf_select_on : R.drawable.xf_select_off);
                } else
                {
                    holder.selectImg.setVisibility(View.GONE);
                }
            }
            // Selection is shown by dimming the thumbnail to 0.8 alpha, as well as by the badge.
            holder.imgView.setAlpha(file.isSelected ? 0.8f : 1f);       //是否选中设置透明度

            /**
             *
             *短单击监听
             */
            holder.imgView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mContext instanceof MstarFileActivity)
                    {
                        if (((MstarFileActivity) mContext).isSelectMode)
                        {
                            // Toggling changes the count by exactly one, so the displayed count
                            // stays right only if selectCount already matched the flags.
                            file.isSelected = !file.isSelected;
                            holder.selectImg.setImageResource(file.isSelected ? R.drawable.xf_select_on : R.drawable.xf_select_off);
                            holder.imgView.setAlpha(file.isSelected ? 0.8f : 1f);
                            if (file.isSelected)
                            {
                                selectCount++;
                            } else
                            {
                                selectCount--;
                            }
                            mSelectCount.setCount(selectCount);
                        } else
                        {


                            //   Mstar 点击进入全屏预览
                            FullScreenActivity.skipFullScreen(mContext, getVideoPathList(), getVideoNameList(), getPosition(position));

                        }
                    }
                }
            });

            /**
             * 长按监听
             */
            holder.imgView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v)
                {
                    if (mContext instanceof MstarFileActivity)
                    {
                        if (!((MstarFileActivity) mContext).isSelectMode)
                        {
                            // A long press outside select mode selects only this file and switches
                            // the activity into select mode. It sets the count to 1 and ignores
                            // any flags left from before.
                            file.isSelected = true;
                            ((MstarFileActivity) mContext).initLongClick(true);

                            selectCount = 1;
                            mSelectCount.setCount(selectCount);
                            // Returning true consumes the gesture, so no tap toggle follows. In
                            // select mode it returns false, and under Android's rules the release
                            // is then handled as an ordinary tap.
                            return true;
                        }
                        return false;
                    }
                    return false;
                }
            });
        }

    }


    @Override
    public int getItemCount()
    {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The bean's type is used directly as the view type, so it must agree with the checks in
        // onCreateViewHolder and onBindViewHolder.
        return datas.get(position).type;
    }

    /**
     * Mstar
     * 产生视频url集合
     */
    private ArrayList<String> getVideoPathList()
    {
        // Only file rows are taken, in list order, so index i here matches index i in
        // getVideoNameList.
        ArrayList<String> videoList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++)
        {
            if (datas.get(i).type == 0)
            {
                videoList.add("http://" + socketIp + datas.get(i).getfPath());
            }
        }
        return videoList;
    }

    /**
     * Mstar
     * 产生视频名集合
     */
    private ArrayList<String> getVideoNameList()
    {
        ArrayList<String> videoList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++)
        {
            if (datas.get(i).type == 0)
            {
                videoList.add(datas.get(i).getName());
            }
        }
        return videoList;
    }

    /**
     * Mstar
     * 在视频集合定位视频位置
     * @param position
     * @return
     */
    private int getPosition(int position)
    {
        ArrayList<String> arrayList = getImageList();
        String videoUrl = datas.get(position).getfPath();
        int j = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).contains(videoUrl))
                j = i;
        }
        return j;
    }

    /**
     * Builds the same URL list as getVideoPathList.
     */
    private ArrayList<String> getImageList()
    {
        ArrayList<String> videoList = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++)
        {
            if (datas.get(i).type == 0)
            {
                videoList.add("http://" + socketIp + datas.get(i).getfPath());
            }
        }
        return videoList;
    }

    /**
     * Caches the child views for one row type. The fields for the other type stay null.
     */
    public class PhotoHolder extends RecyclerView.ViewHolder
    {
        TextView titleTV;
        ImageView imgView;
        ImageView selectImg;    //是否选中
        TextView file_timehour;
        int      type;
        ImageView filePlay;

        public PhotoHolder(View itemView)
        {
            super(itemView);
        }

        public PhotoHolder(View itemView, int type)
        {
            super(itemView);
            this.type = type;
            // Lookups depend on the type, so a header holder never touches the file-row views.
            if (type == 1)
            {
                titleTV = (TextView) itemView.findViewById(R.id.photo_title);
            } else
            {
                imgView = (ImageView) itemView.findViewById(R.id.image_view);
                filePlay = (ImageView) itemView.findViewById(R.id.file_play);
                selectImg = (ImageView) itemView.findViewById(R.id.select_img);
                file_timehour = (TextView) itemView.findViewById(R.id.file_timehour);
            }
        }
    }


    /**
     *                Mstar 刷新View
     *  当文件较多时使用消耗较大
     */
    public void notifyThisAdapter()
    {
        // The fragment is told first, then every row is rebound. mMstarVideoFragment must be
        // non-null for this to work.
        mMstarVideoFragment.notifyNoVideo();
        notifyDataSetChanged();

    }

    private void initDialog()
    {
        // Confirming opens DeleteMstarDialog with the whole list and this adapter, not just the
        // selected entries. The other button does nothing here.
        deleteDialog = new TipsDialog(mContext, "确定要删除这些文件吗？", new TipsDialog.IOnClickListener()
        {
            @Override
            public void leftButton()
            {
                new DeleteMstarDialog(mContext, datas,MstarFileAdapter.this)
                        .show();
            }

            @Override
            public void rightButton()
            {

            }
        });

        // Same pattern as the delete dialog, but confirming opens LockedMstarDialog.
        lockedDialog = new TipsDialog(mContext, "确定要转成紧急文件吗？", new TipsDialog.IOnClickListener()
        {
            @Override
            public void leftButton()
            {
                new LockedMstarDialog(mContext, datas,MstarFileAdapter.this)
                        .show();
            }

            @Override
            public void rightButton()
            {

            }
        });
    }

    /**
     * Adds to the current selectCount rather than resetting it, and counts header rows that are
     * flagged too.
     */
    private void initSelectCount()
    {
        for (int i = 0; i < datas.size(); i++)
        {
            if (datas.get(i).isSelected)
            {
                ++selectCount;
            }
        }
    }

    /**
     * Lets outside code overwrite the count and pushes the new value to the callback straight
     * away.
     */
    public void setSelectCount(int selectCount)
    {
        this.selectCount = selectCount;
        mSelectCount.setCount(this.selectCount);
    }

    /**
     * Collects selected file rows in list order and skips header rows even when they are flagged.
     * getDownFile also starts from this list.
     */
    private List<FileInfoBean> getDeleteFileData()
    {
        List<FileInfoBean> selectDeleteData = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++)
        {
            FileInfoBean info = datas.get(i);
            if (info.getType() == 0&& info.isSelected)
            {
                selectDeleteData.add(info);
            }
        }
        return selectDeleteData;
    }


    /**
    *                 mstar
     *  常规视频设置底部监听事件
    */
    private void initMstarVideoBottom()
    {
        // The callbacks are registered only when the host is a MstarFileActivity. Otherwise the
        // bottom-bar actions never reach this adapter.
        if (mContext instanceof MstarFileActivity)
        {
            ((MstarFileActivity) mContext).setMstarClickVideoBotton(new MstarFileActivity.MstarClickVideoBottom()
            {
                @Override
                public void mDownload(View view)
                {
                    onDownload(view);
                }

                @Override
                public void mFile(View view)
                {
                    // The file button toggles the download popup: it hides it if shown and shows
                    // it anchored to the button otherwise.
                    if (downFilePopup.isShowing())
                    {
                        downFilePopup.dismiss();
                    } else
                    {
                        downFilePopup.showDown(view);
                    }

                }

                @Override
                public void mLock() {
                    // Locking is refused while the download manager reports any task, then refused
                    // again when nothing is selected.
                    if (DownloadManager.getInstance().getAll().size() > 0)
                    {
                        ToastUtil.getInstance(mContext).showToast("正在下载不能加锁");
                    } else if (selectCount == 0)
                    {
                        ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                    } else
                    {
                        lockedDialog.show();
                    }

                }

                @Override
                public void mDelete() {
                    // Deletion is refused while any download task exists. Otherwise it asks for
                    // confirmation only when at least one file is selected.
                    if (DownloadManager.getInstance().getAll().size() > 0)
                    {
                        ToastUtil.getInstance(mContext).showToast("正在下载不能删除");
                    } else if (selectCount > 0)
                    {
                        deleteDialog.show();
                    } else
                    {
                        ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                    }

                }

                @Override
                public void mCancle() {
                    // With nothing selected it only shows a toast. Otherwise it clears the flags
                    // on file rows, refreshes just the rows that changed, and resets the count.
                    if (selectCount == 0)
                    {
                        ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                        return;
                    } else
                    {
                        for (int i = 0; i < datas.size(); i++)
                        {
                            if (datas.get(i).getType() == 0)
                            {
                                if (datas.get(i).isSelected)
                                {
                                    datas.get(i).isSelected = false;
                                    notifyItemChanged(i);
                                }
                            }
                        }
                        selectCount = 0;
                        if (mSelectCount != null)
                        {
                            mSelectCount.setCount(selectCount);
                        }
                    }
                }

                @Override
                public void mSelectAll() {
                    // Only rows not already selected are flagged and counted, so the count grows
                    // by the number newly selected. Rows selected before must already be included
                    // in selectCount.
                    for (int i = 0; i < datas.size(); i++)
                    {
                        if (datas.get(i).getType() == 0)
                        {
                            if (!datas.get(i).isSelected)
                            {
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
                    // Does the same as cancel but has no empty-selection check, so it always
                    // resets the count and notifies the callback.
                    for (int i = 0; i < datas.size(); i++)
                    {
                        if (datas.get(i).getType() == 0)
                        {
                            if (datas.get(i).isSelected)
                            {
                                datas.get(i).isSelected = false;
                                notifyItemChanged(i);
                            }
                        }
                    }
                    selectCount = 0;
                    mSelectCount.setCount(selectCount);
                }
            });
        }
    }

    /**
     *                mstar
     * 下载选中的文件
     * @param view
     */
    private void onDownload(View view)
    {

        // selectCount is checked before the list is scanned, so a stale non-zero count can still
        // lead to an empty download list.
        if (selectCount == 0)
        {
            ToastUtil.getInstance(mContext).showToast("您还未选择下载文件");
            return;
        }
        //下载文件
        List<FileInfoBean> data = getDownFile();
        Debug.e(TAG, "downFile" + data.size());
        if (data.size() > 0)
        {
            // Starts the download and then shows the popup so its progress is visible. When
            // everything was filtered out, nothing starts and the popup stays closed.
            downFilePopup.startDownLoad(data, true);
            downFilePopup.showDown(view);
        }

    }

        /**
    *    mstar
     * 设置要下载的文件
    */
    private List<FileInfoBean> getDownFile()
    {
        // Starts from the selected file rows and removes any whose name equals a local file's
        // name.
        List<FileInfoBean> data = getDeleteFileData();

        List<FileInfoBean> localList = getLocalList();
        for (int i = 0; i < localList.size(); i++)
        {
            if (localList.get(i).getType() == 0)
            {
                String name = localList.get(i).getName();
                for (int j = 0; j < data.size(); j++)
                {
                    if (name.equals(data.get(j).getName()))
                    {
                        // Stepping j back after a removal keeps the element that shifted into slot
                        // j from being skipped. For example, with data [a, b, b] and local file b:
                        // removing at j=1 gives [a, b], j returns to 1, and the second b is
                        // removed too.
                        data.remove(j);
                        j--;
                    }
                }
            }
        }
        if (data.size() == 0)
        {
            ToastUtil.getInstance(mContext).showToast("这些文件已下载过");
            data.clear();
        } else
        {
            // This notice appears whenever something is left to download, even when nothing was
            // filtered out.
            ToastUtil.getInstance(mContext).showToast("若有下载过的文件，会自动过滤");
        }
        return data;
    }

        /**
    *   mstar
     * 读取系统目录下的文件
    */
    private List<FileInfoBean> getLocalList()
    {
        SearchLocalFile localFile = AppData.getInstanse().getSearchLocalFile();
        List<FileInfoBean> data = new ArrayList<>();
        // A switch on a String throws a NullPointerException when type is null, so the constructor
        // must be given a non-null type.
        switch (type)
        {
            case "dvr_video":
                data.addAll(localFile.searchVideoFile());
                break;
            case "dvr_urgent":
                data.addAll(localFile.searchRoFile());
                break;
        }
        return data;
    }

    /**
     * Receives the new selection count after each change made through this adapter.
     */
    public interface SelectCount
    {
        void setCount(int count);
    }

    public void setSelect(SelectCount selectCount)
    {
        mSelectCount = selectCount;
    }
}
