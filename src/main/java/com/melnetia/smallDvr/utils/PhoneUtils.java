/*
 * Builds and shows the app's alert dialogs and wires each button to its follow-up. A button may
 * start an activity with extras, sign out through LoginUtils, call a listener, or send a stop-live
 * request and close the live screen. Each method first checks its host, so no dialog is attached
 * to a screen that is closing. No state is kept between calls; each dialog captures its arguments
 * in its button listeners.
 */
package com.melnetia.smallDvr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.activity.DownloadActivity;
import com.melnetia.smallDvr.activity.IcarActivity;
import com.melnetia.smallDvr.activity.OtaDownloadActivity;
import com.melnetia.smallDvr.activity.live.ZhiBoIng;
import com.melnetia.smallDvr.bean.DataInfo;
import com.melnetia.smallDvr.bean.RoomBean;
import com.melnetia.smallDvr.data.SpUtils;
import com.melnetia.smallDvr.http.app.LoginInformation;
import com.melnetia.smallDvr.http.app.XfDvrHttp;
import com.melnetia.smallDvr.http.app.XfDvrHttpBean;
import com.melnetia.smallDvr.http.app.XfDvrHttpCallback;
import com.melnetia.smallDvr.http.network.ZhiBoApi;
import com.melnetia.smallDvr.login.LoginUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's prompt dialogs: app and firmware updates, the end of a firmware upload, forced
 * sign-out, GPS settings, ending a live and the report confirmation.
 */
public class PhoneUtils {

    /**
     * Called when the user confirms.
     */
    public interface OnSureListener {
        void onSure();
    }

    /**
     * Only an Activity can be finishing; any other context, null included, counts as not gone, so
     * the guard lets dialogs on non-activity contexts through.
     */
    private static boolean isGone(Context context) {
        return context instanceof Activity && ((Activity) context).isFinishing();
    }

    /**
     * New app version: remembers it ("appgx", "appbb") for the About screen and offers the
     * download (DownloadActivity, extra "url"). A forced update has no "later" button and cannot
     * be dismissed.
     */
    public static void showDialog(final Context context, final DataInfo.DataBean bean, boolean force) {
        if (bean == null || isGone(context)) {
            return;
        }
        // The flags are written before the dialog is shown, so they are stored even if the user
        // never taps a button; a null version is stored as an empty string.
        SpUtils.put(context, "appgx", true);
        SpUtils.put(context, "appbb", bean.getVersion() == null ? "" : bean.getVersion());
        // A null or empty intro falls back to the generic update question.
        String intro = TextUtils.isEmpty(bean.getIntro()) ? context.getString(R.string.utils_update_ask) : bean.getIntro();
        // The version is appended to the title, and a null version gives the bare title.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.utils_update_title) + (bean.getVersion() == null ? "" : bean.getVersion()))
                .setMessage(intro)
                .setCancelable(!force)
                .setPositiveButton(R.string.utils_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // bean is captured, so the URL is read from the same object when the
                        // button is tapped.
                        Intent intent = new Intent(context, DownloadActivity.class);
                        intent.putExtra("url", bean.getUrl());
                        // Starting an activity from a non-activity context needs
                        // FLAG_ACTIVITY_NEW_TASK, or the platform rejects the start.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                });
        // For a forced update, having no negative button together with setCancelable(false) leaves
        // the download as the only way out of the dialog.
        if (!force) {
            builder.setNegativeButton(R.string.utils_later, null);
        }
        // The dialog is shown on context, which must be able to host a window, such as an
        // Activity.
        builder.show();
    }

    /**
     * The account was signed in elsewhere: the user is signed out here and may sign in again.
     */
    public static void showfinal(final Context context, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Both buttons sign the user out; they differ only in whether the login screen is opened
        // afterwards.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.utils_offline_title)
                .setMessage(R.string.utils_offline_message)
                .setCancelable(false)
                .setPositiveButton(R.string.utils_login_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginUtils.outLogin(context);
                        LoginUtils.jumpToLogin(activity);
                    }
                })
                .setNegativeButton(R.string.utils_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This path signs out locally and leaves the user on the current screen.
                        LoginUtils.outLogin(context);
                    }
                })
                .show();
    }

    /**
     * New recorder firmware: offers the download and upload (OtaDownloadActivity, extras
     * "otaurl2", "type", "otaversion", "isSettingActivity").
     */
    public static void showOtaDialog(final Context context, final boolean isSettingActivity, final String version,
                                     final String url, String intro, final String type) {
        if (isGone(context)) {
            return;
        }
        // Unlike the app update, this dialog stays cancellable and always has a later button; a
        // null version gives an empty title suffix and an empty intro gives the default question.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.utils_ota_title) + (version == null ? "" : version))
                .setMessage(TextUtils.isEmpty(intro) ? context.getString(R.string.utils_ota_ask) : intro)
                .setPositiveButton(R.string.utils_ota_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, OtaDownloadActivity.class);
                        // The extra keys must match what OtaDownloadActivity reads; type and
                        // version are passed through unchanged.
                        intent.putExtra("otaurl2", url);
                        intent.putExtra("type", type);
                        intent.putExtra("otaversion", version);
                        intent.putExtra("isSettingActivity", isSettingActivity);
                        // This start adds no FLAG_ACTIVITY_NEW_TASK, so context must be an
                        // Activity here.
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.utils_later, null)
                .show();
    }

    /**
     * A firmware file is already on the phone: offers to send it to the recorder (IcarActivity,
     * extra "file").
     */
    public static void showIcarDia(final Activity activity, final String path) {
        // The host is the activity itself, so no FLAG_ACTIVITY_NEW_TASK is needed when starting
        // IcarActivity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.utils_ota_title)
                .setMessage(R.string.utils_icar_ask)
                .setPositiveButton(R.string.utils_ota_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, IcarActivity.class);
                        // The path goes through as is, with no check that the file still exists.
                        intent.putExtra("file", path);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.utils_later, null)
                .show();
    }

    /**
     * The firmware reached the recorder. type "" (Novatek, upgrade started) and "1" (Mstar,
     * upgrade started) tell the user to wait; "2" to restart the recorder. OK closes the
     * upload screen.
     */
    public static void showDia(Context context, final Activity activity, String type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The message is picked by type: "2", for example, picks the restart text.
        int message;
        // equals is called on the literal, so a null type does not throw; null, "" and any other
        // value fall to the default message.
        if ("1".equals(type)) {
            message = R.string.utils_ota_done_mstar;
        } else if ("2".equals(type)) {
            message = R.string.utils_ota_done_restart;
        } else {
            message = R.string.utils_ota_done;
        }
        // The dialog is not cancellable, so the activity is finished only when the user taps OK.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.utils_tips_title)
                .setMessage(context.getString(message))
                .setCancelable(false)
                .setPositiveButton(R.string.utils_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * GPS is off: asks to open the location settings, which the listener does.
     */
    public static void permissionDialog(Context context, final OnSureListener listener) {
        // The check applies only when context is an Activity; the dialog is built on context
        // directly.
        if (isGone(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.utils_tips_title)
                .setMessage(R.string.utils_gps_ask)
                .setPositiveButton(R.string.utils_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null listener the positive button just closes the dialog.
                        if (listener != null) {
                            listener.onSure();
                        }
                    }
                })
                .setNegativeButton(R.string.utils_cancel, null)
                .show();
    }

    /**
     * Asks whether to end the live; on yes tells the server the room stopped and closes the
     * live screen (which opens the end page).
     */
    public static void showZhiboDialog(Context context, final RoomBean roomBean, final ZhiBoIng zhiBoIng) {
        if (isGone(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.utils_tips_title)
                .setMessage(R.string.utils_zhibo_end_ask)
                .setPositiveButton(R.string.utils_zhibo_end, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a room the server is not told, but the live screen is still
                        // closed below.
                        if (roomBean != null) {
                            Map<String, String> params = new HashMap<>();
                            params.put("id", roomBean.getRoom_id());
                            LoginInformation info = BaseApplication.getInstance().getLoginInfo();
                            // userid is sent only when someone is signed in; otherwise the request
                            // carries the room id alone.
                            if (info != null) {
                                params.put("userid", info.getUserId());
                            }
                            // The result is not awaited: both callbacks are empty, and closeZhibo
                            // runs right after the call is queued, whatever the server answers.
                            XfDvrHttp.create(ZhiBoApi.class).stopLive(params).enqueue(new XfDvrHttpCallback<XfDvrHttpBean>() {
                                @Override
                                public void onSuccess(XfDvrHttpBean data) {
                                }

                                @Override
                                public void onFail(XfDvrHttpBean data) {
                                }
                            });
                        }
                        // zhiBoIng is used without a check, so it must not be null.
                        zhiBoIng.closeZhibo();
                    }
                })
                .setNegativeButton(R.string.utils_cancel, null)
                .show();
    }

    /**
     * The report was sent: OK returns to the live.
     */
    public static void showZhiBo(Context context, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is built on context while the guard checks activity; OK finishes activity,
        // and the dialog cannot be dismissed any other way.
        new AlertDialog.Builder(context)
                .setTitle(R.string.utils_tips_title)
                .setMessage(R.string.utils_report_done)
                .setCancelable(false)
                .setPositiveButton(R.string.utils_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
