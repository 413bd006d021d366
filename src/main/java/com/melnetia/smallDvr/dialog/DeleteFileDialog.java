/*
 * Deletes the selected type-0 local files and their companion images in one synchronous pass
 * behind a non-cancelable progress dialog, then closes the dialog and calls back through
 * NotifyAdapter. show() only displays the dialog; the caller must then call startDeleteLocalFile.
 * The callback must be registered with setNotyfyAdapter before that call, or the final
 * notification throws NullPointerException.
 */
package com.melnetia.smallDvr.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.file.FileInfoBean;
import com.melnetia.smallDvr.file.SearchLocalFile;

import java.util.List;

public class DeleteFileDialog {
    private Dialog dialog;
    private Activity activity;
    private List<FileInfoBean> datas;
    private int isSelect;
    private int current;
    private ImageView spaceshipImage;
    private TextView text;

    /**
     * 下列参数分别是：
     * 1、需要删除的列表
     * 2、选择的个数
     */
    public DeleteFileDialog(Context context, List<FileInfoBean> datas, int isSelect) {
        // context must be an Activity, or the cast throws ClassCastException. isSelect is set
        // before createLoadingDialog, which uses it for the first counter text.
        activity = (Activity) context;
        this.datas = datas;
        this.isSelect = isSelect;
        dialog = createLoadingDialog(context);
    }

    /**
     * Runs on the caller's thread and neither alters datas nor clears isSelected, so refreshing
     * the list is left to the callback.
     */
    public void startDeleteLocalFile() {
        for (int i = 0; i < datas.size(); i++) {
            FileInfoBean bean = datas.get(i);
            // Only selected type-0 entries are deleted, and current counts only those entries.
            if (bean.getType() == 0 && bean.isSelected) {
                current++;
                text.setText("(" + current + "/" + isSelect + ")");       //刷新进度
                SearchLocalFile.deleteFile(bean.getfPath());
                // The companion path replaces every "MOV" in the path with "png"; for example,
                // "clip.MOV" becomes "clip.png".
                SearchLocalFile.deleteFile(bean.getfPath().replace("MOV", "png"));
            }
        }
        // The dialog is closed before the callback runs, so the callback sees the deletions
        // finished.
        dismiss();
        mNotifyAdapter.mNotify();
    }

    public void show() {
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (spaceshipImage != null) {
            spaceshipImage.clearAnimation();
        }
        if (dialog != null && !activity.isFinishing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 得到自定义的progressDialog
     *
     * @param context the context
     * @return the dialog
     */
    private Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_delete_progress, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        spaceshipImage = (ImageView) v.findViewById(R.id.img);
        text = (TextView) v.findViewById(R.id.text);
        text.setText("(1/" + isSelect + ")");
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        Dialog loadingDialog = new Dialog(context, R.style.dialog_loading);// 创建自定义样式dialog
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
        return loadingDialog;
    }

    /**
     * Called once after all deletions; it is null until setNotyfyAdapter is called.
     */
    private NotifyAdapter mNotifyAdapter;

    public interface NotifyAdapter {
        void mNotify();
    }

    public void setNotyfyAdapter(NotifyAdapter mNotifyAdapter) {
        this.mNotifyAdapter = mNotifyAdapter;
    }
}
