/*
 * Decides, for PermissionsActivity, whether the camera permission is held, should be explained
 * first, or must be requested. It then maps the system's answer back to one of the activity's
 * annotated methods. Request code 0 ties a request made here to the result handled here.
 */
package com.melnetia.smallDvr.test;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionsActivityPermissionsDispatcher {
    /**
     * Identifies this request in onRequestPermissionsResult; results with any other code fall into
     * the empty default branch.
     */
    private static final int REQUEST_OPLOCATION = 0;

    private static final String[] PERMISSION_OPLOCATION = new String[]{"android.permission.CAMERA"};

    private PermissionsActivityPermissionsDispatcher() {
    }

    static void opLocationWithPermissionCheck(PermissionsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPLOCATION)) {
            target.opLocation();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPLOCATION)) {
            target.onLocationShowRationale(new PermissionsActivityOpLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPLOCATION, REQUEST_OPLOCATION);
        }
    }

    /**
     * A grant means verifyPermissions accepted the grantResults. After a refusal, a false
     * rationale flag is read as the user having chosen not to be asked again, which leads to the
     * settings dialog; a true flag counts as a plain denial.
     */
    static void onRequestPermissionsResult(PermissionsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.opLocation();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPLOCATION)) {
                        target.onLocationNeverAskAgain();
                    } else {
                        target.onLocationDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handed to the rationale dialog. It holds the activity only through a weak reference, so a
     * dialog listener that outlives the activity does not keep it alive. Both calls do nothing
     * once the activity has been collected.
     */
    private static final class PermissionsActivityOpLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<PermissionsActivity> weakTarget;

        private PermissionsActivityOpLocationPermissionRequest(PermissionsActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            PermissionsActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_OPLOCATION, REQUEST_OPLOCATION);
        }

        @Override
        public void cancel() {
            PermissionsActivity target = weakTarget.get();
            if (target == null) return;
            target.onLocationDenied();
        }
    }
}
