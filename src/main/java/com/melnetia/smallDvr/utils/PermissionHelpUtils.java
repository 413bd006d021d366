/*
 * Shows a prompt naming the missing permission. One button opens this app's system settings page;
 * the cancel button can also finish the calling activity.
 */
package com.melnetia.smallDvr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 权限帮助
 */
public class PermissionHelpUtils {

    /**
     * 缺少权限时提示，"设置"打开本应用的设置页；isFinish 为 true 时"取消"会关闭页面
     */
    public static void showMissingPermissionDialog(final Activity activity, String message, final boolean isFinish) {
        // setCancelable(false) keeps back presses from closing the dialog, so the user must pick a
        // button; message goes verbatim into the prompt text.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前应用缺少必要权限：" + message + "。\n请点击\"设置\"-\"权限\"打开所需权限。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isFinish) {
                            activity.finish();
                        }
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package: URI scopes the details screen to this application's own
                        // package.
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
