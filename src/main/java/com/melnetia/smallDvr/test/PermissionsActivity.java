/*
 * Runs a camera permission check when the test_permission view is tapped, and also hosts
 * TestPermissionFrag in fl_main_content. A tap goes to PermissionsActivityPermissionsDispatcher.
 * It calls opLocation at once if the permission is held, shows the rationale dialog if the system
 * says to explain first, and otherwise asks the system. The system's answer comes back through
 * onRequestPermissionsResult and is handed to the same dispatcher, which picks opLocation,
 * onLocationDenied or onLocationNeverAskAgain. The annotated methods are package-private so that
 * the dispatcher in this package can call them.
 */
package com.melnetia.smallDvr.test;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.base.BaseActivity;
import com.callerex.utillib.utils.ToastUtil;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PermissionsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_permission);
    }

    @Override
    protected void initTitle(TitleViews mTitleViews) {
        mTitleViews.mBaseTitle.setText("权限测试类");
        // Hides iv_base_title_left in the shared title bar.
        viewHolder.setVisible(R.id.iv_base_title_left , false);
    }

    @Override
    protected void initView() {
        TestPermissionFrag testPermissionFrag = new TestPermissionFrag();
        testPermissionFrag.setUserVisibleHint(true);
        // commitAllowingStateLoss lets the fragment swap go through even after the activity state
        // has been saved, at the cost of that change being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content,testPermissionFrag).commitAllowingStateLoss();
    }

    @Override
    protected void initViewListener() {
        viewHolder.setOnClickListener(R.id.test_permission ,this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.test_permission) {
            // Goes through the dispatcher rather than calling opLocation directly, since only the
            // dispatcher checks for the permission and requests it.
            PermissionsActivityPermissionsDispatcher.opLocationWithPermissionCheck(PermissionsActivity.this);
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void opLocation() {
        ToastUtil.getInstance(this).showToast("执行需要权限运行的方法，目前每次都会弹窗，执行需要权限的方法后就不会");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this hand-off, a granted request would never reach opLocation and a refusal
        // would never reach the denied or settings handling.
        PermissionsActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void onLocationShowRationale(PermissionRequest request) {
        showRationaleDialog("使用该功能需要地理位置权限", request);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onLocationDenied() {
        ToastUtil.getInstance(this).showToast("您拒绝了地理位置权限，该功能不可用");
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onLocationNeverAskAgain() {
        // Reached only after a refusal when the system no longer offers a rationale, so asking
        // again in the app would show no prompt; the user is sent to the settings page instead.
        askForPermission();
    }

    private void askForPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PermissionsActivity.this);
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
                mIntent.setData(Uri.parse("package:" + getPackageName()));
                // The package: URI picks this app, so the system opens its own details page, where
                // the permission can be switched on by hand.
                startActivity(mIntent);
            }
        });
        builder.create().show();
    }

    /**
     * setCancelable(false) stops the back key or an outside tap from closing the dialog, so each
     * rationale ends in exactly one call to proceed or cancel on the request.
     */
    private void showRationaleDialog(String message, final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        // proceed asks the system for the permission again; cancel below routes to
                        // onLocationDenied.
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
