/*
 * Shows a recorder's files in a RecyclerView, where header rows carry a time label and file rows
 * carry a thumbnail, a time and a selection mark, and it carries out the bulk actions of the
 * hosting management screen. Tapping a thumbnail toggles the bean's isSelected flag, and
 * selectCount tracks how many rows are selected; each change is pushed to the SelectCount
 * listener. The constructor builds the confirm dialogs and, when the context is a
 * DvrFileManageActivity, registers the bottom-bar callbacks for download, lock, delete, cancel,
 * select-all and back. Downloads take the selected file rows, drop any whose name already exists
 * locally for this adapter's type, and hand the rest to the download popup. setSelect must be
 * called before any tap or bulk action, because those paths call the listener directly.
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
import com.melnetia.smallDvr.activity.recorder.DvrFileManageActivity;
import com.melnetia.smallDvr.activity.recorder.dvrdownload.DownFilePopup;
import com.melnetia.smallDvr.dialog.DeleteDvrFileDialog;
import com.melnetia.smallDvr.dialog.LockedDvrFileDialog;
import com.melnetia.smallDvr.file.FileHelper;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.file.SearchLocalFile;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.TipsDialog;
import com.melnetia.smallDvr.utils.glide.GlideUtils;
import com.callerex.utillib.utils.ToastUtil;
import com.lzy.okgo.db.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class DvrManageFileAdapter extends RecyclerView.Adapter<DvrManageFileAdapter.PhotoHolder> {
    private static final String TAG = "DvrManageFileAdapter";
    /**
     * The constructor replaces this default with the caller's list, and selection flags are
     * written into its beans, so the caller sees the same selection state.
     */
    public List<FileInfoBean> datas = new ArrayList<>();
    private PhotoHolder photoHolder;
    private Context mContext;
    private SelectCount mSelectCount;
    /**
     * Kept in step by hand with the flags in datas: each toggle or bulk action adjusts it and then
     * calls setCount.
     */
    private int selectCount;// 选中的文件数量
    private boolean isVideo;
    private DownFilePopup downFilePopup;
    private String type;
    private TipsDialog deleteDialog, lockedDialog;
    /**
     * Static, so these flags can be read without an adapter instance. A confirmed delete sets
     * isDeleteFile, a confirmed lock sets both flags, and nothing in this class clears them.
     */
    public static boolean isDeleteFile, isLockedFile;

    public DvrManageFileAdapter(Context context, List<FileInfoBean> info, boolean isVideo, String type) {
        super();
        this.datas = info;
        this.mContext = context;
        this.isVideo = isVideo;
        this.type = type;
        // initSelectCount reads datas, so it depends on the assignment above. It counts selected
        // beans of any view type.
        initDialog();
        initManageFunction();
        initSelectCount();
        if (downFilePopup == null) {
            downFilePopup = new DownFilePopup(context);
        }
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
        // A view type of 1 comes from a bean's type field via getItemViewType and gets the title
        // layout; any other value gets the file item layout.
        if (arg1 == 1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.photo_list_item_title, null, false);
            photoHolder = new PhotoHolder(view, 1);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.localmanage_recycler_item, null, false);
            photoHolder = new PhotoHolder(view, 0);
        }
        return photoHolder;
    }

    @Override
    public void onBindViewHolder(final PhotoHolder holder, int position) {
        // Header rows only show their time text and get no click handling.
        if (holder.type == 1) {//布局标题
            holder.titleTV.setText(datas.get(position).getTime());
            return;
        }
        final FileInfoBean bean = (FileInfoBean) datas.get(position);
        // The thumbnail is read from the temp folder as the last path segment plus ".png".
        String path = FileHelper.TEMP_FOLDER_PATH + bean.getfPath().substring(bean.getfPath().lastIndexOf("\\") + 1) + ".png";
        GlideUtils.getNoCachecompleteImage(mContext, path, holder.imgView);
        holder.file_timehour.setText(bean.getTimeHour());
        holder.selectImg.setImageResource(bean.isSelected ? R.drawable.xf_select_on : R.drawable.xf_select_off);
        // Both branches dim a selected thumbnail to the same alpha; the video flag only decides
        // whether the play overlay is shown.
        if (isVideo) {
            holder.filePlay.setVisibility(View.VISIBLE);
            holder.imgView.setAlpha(bean.isSelected ? 0.8f : 1f);
        } else {
            holder.filePlay.setVisibility(View.GONE);
            holder.imgView.setAlpha(bean.isSelected ? 0.8f : 1f);
        }

        // The listener adjusts selectCount by one instead of recounting, so the count stays right
        // only while every flag change goes through here or the bulk actions. For example, with 2
        // files selected, one tap on an unselected file gives 3.
        holder.imgView.setOnClickListener(v -> {
            bean.isSelected = !bean.isSelected;
            holder.selectImg.setImageResource(bean.isSelected ? R.drawable.xf_select_on : R.drawable.xf_select_off);
            holder.imgView.setAlpha(bean.isSelected ? 0.8f : 1f);
            if (bean.isSelected) {
                selectCount++;
            } else {
                selectCount--;
            }
            mSelectCount.setCount(selectCount);
        });
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type picks the layout: 1 is a header row, and 0 marks a file row
        // elsewhere in this class.
        return datas.get(position).type;
    }

    public class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleTV, file_timehour;
        ImageView imgView;
        ImageView filePlay;
        ImageView selectImg;
        int type;

        public PhotoHolder(View view) {
            super(view);
        }

        public PhotoHolder(View view, int viewtype) {
            super(view);
            // The row's own click handler is empty, so only taps on the image view change the
            // selection.
            view.setOnClickListener(this);
            type = viewtype;
            if (viewtype == 1) {
                titleTV = (TextView) view.findViewById(R.id.photo_title);
            } else {
                imgView = (ImageView) view.findViewById(R.id.image_view);
                filePlay = (ImageView) view.findViewById(R.id.file_play);
                selectImg = (ImageView) view.findViewById(R.id.select_img);
                file_timehour = (TextView) view.findViewById(R.id.file_timehour);
            }
        }

        @Override
        public void onClick(View v) {

        }
    }

    private void initDialog() {
        deleteDialog = new TipsDialog(mContext, "确定要删除这些文件吗？", new TipsDialog.IOnClickListener() {
            @Override
            public void leftButton() {
                // Only selected file rows are passed on, together with the current count, this
                // adapter and the list type.
                isDeleteFile = true;
                new DeleteDvrFileDialog(mContext, getDeleteFileData(), selectCount, DvrManageFileAdapter.this, type).show();
            }

            @Override
            public void rightButton() {

            }
        });

        lockedDialog = new TipsDialog(mContext, "确定要转成紧急文件吗？", new TipsDialog.IOnClickListener() {
            @Override
            public void leftButton() {
                // Confirming a lock sets both static flags.
                isDeleteFile = true;
                isLockedFile = true;
                new LockedDvrFileDialog(mContext, DvrManageFileAdapter.this);
            }

            @Override
            public void rightButton() {

            }
        });
    }

    private void initSelectCount() {
        // Counts beans that are already selected at construction, including any header row whose
        // flag is set.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSelected) {
                selectCount++;
            }
        }
    }

    /**
     * Lets outside code overwrite the count, and it notifies the listener at once.
     */
    public void setSelectCount(int selectcount) {
        this.selectCount = selectcount;
        mSelectCount.setCount(selectCount);
    }


    /**
     * 获取将删除的视频 / 视频文件
     */
    private List<FileInfoBean> getDeleteFileData() {
        List<FileInfoBean> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            FileInfoBean bean = datas.get(i);
            // Type 0 marks file rows, so headers are skipped even when flagged. The list is new on
            // each call, so getDownFile can remove from it without touching datas.
            if (bean.getType() == 0 && bean.isSelected) {
                list.add(bean);
            }
        }
        return list;
    }

    public List<FileInfoBean> getAdapterData() {
        return datas;
    }

    private void initManageFunction() {
        if (mContext instanceof DvrFileManageActivity) {
            ((DvrFileManageActivity) mContext).setManageFunc(new DvrFileManageActivity.ClickBottom() {
                @Override
                public void mDownload(View view) {
                    onDownload(view);
                }

                @Override
                public void mFile(View view) {
                    if (downFilePopup.isShowing()) {
                        downFilePopup.dismiss();
                    } else {
                        downFilePopup.showDown(view);
                    }
                }

                @Override
                public void mLock() {
                    // Any entry in the OkGo download manager, whatever its state, blocks locking.
                    if (DownloadManager.getInstance().getAll().size() > 0) {
                        ToastUtil.getInstance(mContext).showToast("正在下载不能加锁");
                        return;
                    }
                    if (selectCount == 0) {
                        ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                    } else {
                        // Locking needs exactly one selected file: zero and two or more each
                        // produce a different toast.
                        if (selectCount == 1) {
                            lockedDialog.show();
                        } else {
                            ToastUtil.getInstance(mContext).showToast("每次只能加锁一个文件");
                        }
                    }
                }

                @Override
                public void mDelete() {
                    if (DownloadManager.getInstance().getAll().size() > 0) {
                        ToastUtil.getInstance(mContext).showToast("正在下载不能删除");
                        return;
                    }
                    // Delete needs at least one selected file and, as checked above, no download
                    // entries.
                    if (selectCount > 0) {
                        deleteDialog.show();
                    } else {
                        ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                    }

                }

                @Override
                public void mCancle() {
                    if (selectCount == 0) {
                        ToastUtil.getInstance(mContext).showToast("您还未选择文件");
                    } else {
                        // Only selected file rows are cleared and refreshed. The count is then
                        // reset to zero rather than decremented for each row.
                        for (int i = 0; i < datas.size(); i++) {
                            if (datas.get(i).getType() == 0 && datas.get(i).isSelected) {
                                datas.get(i).isSelected = false;
                                notifyItemChanged(i);
                            }
                        }
                        selectCount = 0;
                        mSelectCount.setCount(selectCount);
                    }
                }

                @Override
                public void mSelectAll() {
                    // Only unselected file rows are counted, so a row is never counted twice.
                    // Example: with 5 files and 2 already selected, 3 rows change and the count
                    // goes from 2 to 5.
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).getType() == 0) {
                            if (!datas.get(i).isSelected) {
                                datas.get(i).isSelected = true;
                                notifyItemChanged(i);
                                ++selectCount;
                            }
                        }
                    }
                    mSelectCount.setCount(selectCount);
                }

                @Override
                public void mBack() {
                    // Works like cancel but shows no toast when nothing is selected, and it always
                    // resets the count to zero.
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
            });
        }
    }

    /**
     * 下载控制器中的功能代码
     */
    private void onDownload(View view) {
        // A nonzero count can still lead to an empty list when every selected name already exists
        // locally. In that case the popup is neither started nor shown.
        if (selectCount == 0) {
            ToastUtil.getInstance(mContext).showToast("您还未选择下载文件");
        } else {
            List<FileInfoBean> downFile = getDownFile();
            Debug.e(TAG, "downFile" + downFile.size());
            if (downFile.size() > 0) {
                downFilePopup.startDownLoad(downFile, false);
                downFilePopup.showDown(view);
            }
        }
    }

    private List<FileInfoBean> getDownFile() {
        //选择要下载的文件
        List<FileInfoBean> selectFileList = getDeleteFileData();

        //获得本地所有文件列表
        List<FileInfoBean> localFileList = getLocalList();

        //删除掉重复下载的名字
        for (int i = 0; i < localFileList.size(); i++) {
            // Only local entries of type 0 take part. Each matching selected bean is removed and j
            // is stepped back, so the bean that shifts into slot j is still checked. Example:
            // selected [a, b, c] with a local file named b leaves [a, c].
            if (localFileList.get(i).getType() == 0) {
                //本地列表中每个item的名字
                String localFileName = localFileList.get(i).getName();

                //选中的文件列表中每个item的名字
                for (int j = 0; j < selectFileList.size(); j++) {
                    //如果itme名字相同，则说明该文件已经下载过了。这里进行删除。
                    if (localFileName.equals(selectFileList.get(j).getName())) {
                        selectFileList.remove(j);
                        j--;
                    }
                }
            }
        }

        // An empty result gets the "already downloaded" toast; otherwise a toast says that
        // downloaded files are filtered out.
        if (selectFileList.size() == 0) {
            ToastUtil.getInstance(mContext).showToast("这些文件已下载过");
            selectFileList.clear();
        } else {
            ToastUtil.getInstance(mContext).showToast("若有下载过的文件，会自动过滤");
        }

        return selectFileList;
    }

    private List<FileInfoBean> getLocalList() {
        SearchLocalFile file = AppData.getInstanse().getSearchLocalFile();
        List<FileInfoBean> list = new ArrayList<>();
        // Only these three type strings search local storage. Any other type leaves the list
        // empty, so no selected file is filtered out.
        switch (type) {
            case "dvr_video":
                list.addAll(file.searchVideoFile());
                break;
            case "dvr_photo":
                list.addAll(file.searchPhotoFile());
                break;
            case "dvr_urgent":
                list.addAll(file.searchRoFile());
                break;

        }
        return list;
    }

    public void setSelect(SelectCount select) {
        this.mSelectCount = select;
    }

    public interface SelectCount {
        void setCount(int count);
    }
}
