/*
 * Shows toasts through one lazily created singleton that reuses a single Toast object, so a new
 * message replaces the text of the toast on screen instead of queueing another. Callers may pass
 * any Context, but only the application context is kept.
 */
package com.callerex.utillib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    private Context context;

    private Toast sToast = null;
    private static ToastUtil sInstance;

    private ToastUtil(Context context) {
        this.context = context;
        sToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    /**
     * Not synchronized; the context given on the first call builds the instance, and later
     * contexts are ignored.
     */
    public static ToastUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToastUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    public void showToast(String content) {
        // Null or empty text is skipped silently.
        if (!TextUtils.isEmpty(content)) {
            sToast.setText(content);
            sToast.setGravity(Gravity.CENTER, 0, 0);
            sToast.show();
        }
    }

    /**
     * Context.getString throws if resId is not a string resource.
     */
    public void showToast(int resId) {
        showToast(context.getString(resId));
    }

    public void showToastToBottom(String content) {
        if (!TextUtils.isEmpty(content)) {
            sToast.setText(content);
            // Gravity is set on every call because the shared toast keeps whatever position the
            // previous show used.
            sToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
            sToast.show();
        }
    }
}
