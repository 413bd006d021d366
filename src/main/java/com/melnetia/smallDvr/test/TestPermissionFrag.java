/*
 * Fragment version of the permission test. Tapping btn_test_permission sends TestPermissionFrag
 * through TestPermissionFragPermissionsDispatcher for the read external storage permission. The
 * dispatcher runs authorizeStorage directly, shows the rationale dialog, or requests the
 * permission from the fragment. That request makes the answer arrive in this fragment's
 * onRequestPermissionsResult, which passes it back to choose among authorizeStorage,
 * onStorageDenied and onStorageNeverAskAgain. Dialogs and toasts are built on the context field
 * from BaseFrag.
 */
package com.melnetia.smallDvr.test;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseFrag;
import com.callerex.utillib.utils.ToastUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class TestPermissionFrag extends BaseFrag {

    @Override
    protected int getLayoutResouceId() {
        return R.layout.frag_test_permission;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        viewHolder.setOnClickListener(R.id.btn_test_permission, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_test_permission) {
            // Calling authorizeStorage directly would skip both the permission check and the
            // request.
            TestPermissionFragPermissionsDispatcher.authorizeStorageWithPermissionCheck(this);
        }
    }

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void authorizeStorage() {
        ToastUtil.getInstance(context).showToast("执行需要权限运行的方法，目前每次都会弹窗，执行需要权限的方法后就不会");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Needed because the dispatcher requests through the fragment, so the system result lands
        // here and must be handed back to choose the follow-up.
        TestPermissionFragPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
    void showRationaleStorage(PermissionRequest request) {
        showRationaleDialog("使用该功能需要储存权限", request);
    }

    @OnPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onStorageDenied() {
        ToastUtil.getInstance(context).showToast("您拒绝了储存权限，该功能不可用");
    }

    @OnNeverAskAgain(Manifest.permission.READ_EXTERNAL_STORAGE)
    void onStorageNeverAskAgain() {
        // Reached after a refusal with no rationale available, so an in-app prompt would not
        // appear; the dialog offers the app's settings page instead.
        askForPermission();
    }

    private void askForPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("当前应用缺少地理信息权限,请去设置界面打开\n打开之后按两次返回键可回到该应用哦");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package name comes from the hosting context, so the settings page opened is
                // this app's own details page.
                mIntent.setData(Uri.parse("package:" + context.getPackageName()));
                startActivity(mIntent);
            }
        });
        builder.create().show();
    }

    /**
     * Not cancelable, so the back key or an outside tap cannot close it without calling proceed or
     * cancel on the request; cancel leads to onStorageDenied.
     */
    private void showRationaleDialog(String message, final PermissionRequest request) {
        new AlertDialog.Builder(context)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(message)
                .show();
    }
}
