/*
 * Locks one DVR video by asking the recorder to move it into its read-only folder, then makes the
 * same move in the app's lists. The constructor shows a loading indicator, takes the selected row
 * from the adapter, clears its selection and sends request 8012 with that file's path. An OK reply
 * is handed to a ParseReceviceDataGeneralParam built on mSelfHandler. When onProcDvrResult gets
 * tag 8012 with result "0", the row leaves the adapter list, time headers with no files left are
 * dropped, and the file is added under its time header in the read-only list held by AppData; any
 * other result shows a toast.
 */
package com.melnetia.smallDvr.dialog;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetia.smallDvr.activity.recorder.DvrFileManageActivity;
import com.melnetia.smallDvr.adapter.DvrManageFileAdapter;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.http.app.Debug;
import com.melnetia.smallDvr.http.dvr.IHttpDataRecevice;
import com.melnetia.smallDvr.order.GPDvrAlertDialog;
import com.melnetia.smallDvr.parse.ParseReceviceDataGeneralParam;
import com.melnetia.smallDvr.socket.AppData;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

import java.util.List;

//DVR 文件加锁提示框
public class LockedDvrFileDialog extends GPDvrAlertDialog {

    private static final String TAG = LockedDvrFileDialog.class.getSimpleName();
    private ImageView spaceshipImage;
    private TextView text;

    private int current;
    private Activity activity;
    private FileInfoBean selectFile;
    private DvrManageFileAdapter mDvrManageFileAdapter;
    /**
     * Live list from the adapter, changed in place; type 1 rows are time headers and type 0 rows
     * are files.
     */
    private List<FileInfoBean> adapterData;
    private DialogLoading loading;
    /**
     * Header text built by isRoTimeExist and reused by setDvrFileList when it creates a new
     * header, so it holds a value only after that check has run.
     */
    private String subTime;

    public LockedDvrFileDialog(Context context, final DvrManageFileAdapter mDvrManageFileAdapter) {
        super(context);
        this.activity = (Activity) context;
        this.mDvrManageFileAdapter = mDvrManageFileAdapter;
        loading = new DialogLoading(context,"视频加锁中");
        loading.show();
        adapterData  = mDvrManageFileAdapter.getAdapterData();
        // The constructor uses this result directly, so at least one row must be selected; the
        // flag is cleared before any reply, so the row stays unselected even if the lock fails.
        selectFile = getSelectFile();
        selectFile.setSelected(false);
        startDeleteDvrFile();
    }


    private void startDeleteDvrFile() {
        mParseReceviceData = new ParseReceviceDataGeneralParam(mSelfHandler);
        // The same code 8012 is the tag onProcDvrResult checks for; the path sent is the file's
        // path before setDvrFileList rewrites it.
        httpRequest(8012, selectFile.getfPath());
        Debug.e(TAG,current+"path=" + selectFile.getfPath());
    }


    /**
     * Scans the whole list and keeps the last selected row, returning null when none is selected.
     */
    private FileInfoBean getSelectFile() {
        FileInfoBean file = null;
        for (int i = 0; i < adapterData.size(); i++) {
            FileInfoBean fileInfoBean = adapterData.get(i);
            if(fileInfoBean.isSelected){
                file = fileInfoBean;
            }
        }
        return file;
    }

    @Override
    public void onMsgHttpReceiver(IHttpDataRecevice.ResponseObj responseObj) {
        // Replies other than OK end the lock as a failure.
        if (responseObj.getMsgType() == IHttpDataRecevice.ReceiveMsgType.OK) {
            String val = responseObj.getJsonStr();
            // Parsing goes through the parser created in startDeleteDvrFile, which was given
            // mSelfHandler.
            mParseReceviceData.parseData(mContext, val);
        } else {
            // Replies come on the request thread; the dialog and toast are handled on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.dismiss();
                    ToastUtil.getInstance(mContext).showToast("移动时出了意外，请稍后再试");
                }
            });
        }
    }


    @Override
    public void showDialog() {

    }

    @Override
    public void initWidget() {

    }

    @Override
    public void onProcDvrResult(int tag, String str, String info) {

        // Results with any other tag are ignored.
        if (tag == 8012) {
            // Only "0" counts as success; every other value ends with the same toast as a failed
            // reply.
            if("0".equals(str)){
                mDvrManageFileAdapter.setSelectCount(0);
                // Order matters: removeThis matches the row by its old path, so it must run before
                // setDvrFileList rewrites it, and before delTimeList so a header whose only file
                // was this one is seen as empty.
                removeThis(); //移除视频文件
                delTimeList(); //判断移除时间分隔条
                // setDvrFileList also stores the trimmed adapterData as the video list in AppData,
                // so it must follow both removals.
                setDvrFileList();//赋值ro文件列表
                mDvrManageFileAdapter.notifyDataSetChanged();
                // The activity is refreshed only when the dialog was created from
                // DvrFileManageActivity; the adapter has been notified either way.
                if(mContext instanceof DvrFileManageActivity){
                    ((DvrFileManageActivity)mContext).notifyView(adapterData);
                }
                loading.dismiss();
            }else{//移动错误
                loading.dismiss();
                ToastUtil.getInstance(mContext).showToast("移动时出了意外，请稍后再试");
            }

        }
    }


    /**
     * 添加当前到ro文件列表中
     */
    private void setDvrFileList() {

        //MOVIE   MOVIE\RO
        String newPath = selectFile.getfPath().replace("MOVIE","MOVIE\\RO");
        selectFile.setfPath(newPath);
        AppData.getInstanse().getSearchDvrFile().setmDvrVideoFileList(adapterData);//赋值video文件
        List<FileInfoBean> fileInfoBeans = AppData.getInstanse().getSearchDvrFile().getmDvrRoVideoFileList();
        // isRoTimeExist also fills subTime, which the else branch uses for the new header.
        if(isRoTimeExist(fileInfoBeans)){ //存在时间
            for (int i = 0; i < fileInfoBeans.size(); i++) {
                FileInfoBean fileInfoBean = fileInfoBeans.get(i);
                if (fileInfoBean.getType() == 1) {
                    //2018_04_10_10_09_38.mp4
                    String targetTime = selectFile.getName().substring(0, 9); //time格式
                    StringBuilder builder = new StringBuilder(targetTime);
                    builder.insert(7, "_");
                    String time = builder.toString();
                    if (fileInfoBean.getName().equals(time)) {
                        // The file is inserted right after each header whose name equals that
                        // text; the inserted row is type 0, so the loop passes over it.
                        fileInfoBeans.add(i + 1,selectFile);
                    }
                }
            }
        }else { //添加时间
            FileInfoBean time = new FileInfoBean();
            time.setTime(subTime);
            time.setType(1);
            time.setName(subTime);
            // With no matching header, a new one named and timed by subTime goes to the top of the
            // read-only list, with the file directly below it.
            fileInfoBeans.add(0,time);
            fileInfoBeans.add(1,selectFile);
        }
        //赋值ro文件顺序列表
        AppData.getInstanse().getSearchDvrFile().setmDvrRoVideoFileList(fileInfoBeans);
    }

    /**
     * ro 下是否存在 这个时间
     * @param fileInfoBeans
     */
    private boolean isRoTimeExist(List<FileInfoBean> fileInfoBeans) {
        //2018_04_10_10_09_38.mp4
        subTime = selectFile.getName().substring(0, 9); //time格式
        StringBuilder builder = new StringBuilder(subTime);
        builder.insert(7, "_");
        subTime = builder.toString();
        for (int i = 0; i < fileInfoBeans.size(); i++) {
            FileInfoBean fileInfoBean = fileInfoBeans.get(i);
            if (fileInfoBean.getType() == 1) { //时间存在
                if(fileInfoBean.getTime().toLowerCase().contains(subTime)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first file row (type 0) with the selected path; headers are left untouched.
     */
    private void removeThis() {
        for (int i = 0; i < adapterData.size(); i++) {
            FileInfoBean file = adapterData.get(i);
            if (file.getType() == 0 && file.getfPath().equals(selectFile.getfPath())) {
                adapterData.remove(i);
                break ;
            }
        }

    }

    @Override
    public void onTimerOut() {
    }


    /**
     * 判断是否移除时间分隔条
     */
    private void delTimeList() {
        // Each time header is passed to setTimeRemove with its current index.
        for (int i = 0; i < adapterData.size(); i++) {
            FileInfoBean fileInfoBean = adapterData.get(i);
            if (fileInfoBean.getType() == 1) {
                setTimeRemove(i);
            }
        }
    }


    private void setTimeRemove(int position) {
        //2017_01_10_10_43_04_F.MP4
        String videoTime = adapterData.get(position).getTime().substring(0, 7) + adapterData.get(position).getTime().substring(8);
        for (int i = 0; i <adapterData.size(); i++) {
            if (adapterData.get(i).getType() == 0 ) {
                // Any file row whose name contains that text keeps the header; the header is
                // removed only when none does.
                if (adapterData.get(i).getName().contains(videoTime))
                    return;
            }
        }
        adapterData.remove(position);

    }
}
