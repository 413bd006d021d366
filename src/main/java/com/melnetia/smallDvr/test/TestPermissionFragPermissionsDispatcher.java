/*
 * Permission logic for TestPermissionFrag's storage request. It works like the activity dispatcher
 * but asks through the fragment, so the result returns to the fragment. Request code 1 keeps its
 * results apart from the activity's code 0.
 */
package com.melnetia.smallDvr.test;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TestPermissionFragPermissionsDispatcher {
    private static final int REQUEST_AUTHORIZESTORAGE = 1;

    private static final String[] PERMISSION_AUTHORIZESTORAGE = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

    private TestPermissionFragPermissionsDispatcher() {
    }

    static void authorizeStorageWithPermissionCheck(TestPermissionFrag target) {
        // Whether the permission is held is checked on the host activity, while the rationale flag
        // and the request go through the fragment itself.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_AUTHORIZESTORAGE)) {
            target.authorizeStorage();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_AUTHORIZESTORAGE)) {
                target.showRationaleStorage(new TestPermissionFragAuthorizeStoragePermissionRequest(target));
            } else {
                // Fragment.requestPermissions routes the answer to this fragment's
                // onRequestPermissionsResult, which hands it back to the method below.
                target.requestPermissions(PERMISSION_AUTHORIZESTORAGE, REQUEST_AUTHORIZESTORAGE);
            }
        }
    }

    static void onRequestPermissionsResult(TestPermissionFrag target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_AUTHORIZESTORAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.authorizeStorage();
                } else {
                    // After a refusal, a missing rationale means the user chose not to be asked
                    // again, so the settings dialog is offered; otherwise the refusal counts as a
                    // plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_AUTHORIZESTORAGE)) {
                        target.onStorageNeverAskAgain();
                    } else {
                        target.onStorageDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment only through a weak reference. If the fragment has been collected before
     * the user answers the rationale dialog, proceed and cancel return without effect.
     */
    private static final class TestPermissionFragAuthorizeStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<TestPermissionFrag> weakTarget;

        private TestPermissionFragAuthorizeStoragePermissionRequest(TestPermissionFrag target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            TestPermissionFrag target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_AUTHORIZESTORAGE, REQUEST_AUTHORIZESTORAGE);
        }

        @Override
        public void cancel() {
            TestPermissionFrag target = weakTarget.get();
            if (target == null) return;
            target.onStorageDenied();
        }
    }
}
