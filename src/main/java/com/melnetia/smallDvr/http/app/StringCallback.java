/*
 * Adapts Retrofit's Callback into success and failure hooks for calls whose body is expected to be
 * a String, with an optional loading dialog around the request. The constructor shows the dialog.
 * onResponse or onFailure then runs the subclass hooks, then onFinish, and finally dismisses the
 * dialog. Network failures are split into timeout, unknown host and other errors, and each gets
 * its own hook before the shared onFail.
 */
package com.melnetia.smallDvr.http.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.callerex.utillib.utils.ToastUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: 接收string返回值<br/>
 */

public abstract class StringCallback<T> implements Callback<T> {

    private Context context;
    private boolean isLoading;//是否在界面正中间显示加载状态
    private String loadingMsg;//"加载中..."
    /**
     * When showView is set, no dialog is shown even if isLoading is true.
     */
    private View showView;//界面滚动显示出来的
    /**
     * tipView is only checked for null, which decides whether the default onTimeout and
     * onDisconnect show a toast.
     */
    private View tipView;//无网络显示界面

    private DialogLoading loading;

    public StringCallback() {
        this(null, false);
    }

    public StringCallback(Context context, boolean isLoading) {
        this(context, isLoading, null);
    }

    public StringCallback(Context context, boolean isLoading, String loadingMsg) {
        this(context, isLoading, loadingMsg, null, null);
    }

    /**
     * onStart runs before these fields are set and before the subclass constructor body, so an
     * override cannot rely on fields the subclass initialises. The dialog is shown only after all
     * fields are assigned.
     */
    public StringCallback(Context context, boolean isLoading, String loadingMsg, View tipView, View showView) {
        onStart();
        this.context = context;
        this.isLoading = isLoading;
        this.loadingMsg = loadingMsg;
        this.showView = showView;
        this.tipView = tipView;
        showLoading();
    }

    /**
     * The dialog is created once and reused; a null or empty loadingMsg selects the one-argument
     * DialogLoading constructor.
     */
    private void showLoading() {
        if (isLoading && showView == null) {
            if (loading == null) {
                if (TextUtils.isEmpty(loadingMsg)) {
                    loading = new DialogLoading(context);
                } else {
                    loading = new DialogLoading(context, loadingMsg);
                }
            }
            loading.show();
        }
    }

    private void dismissLoading() {
        // This uses the same condition as showLoading, so it only dismisses a dialog that
        // showLoading created.
        if (isLoading && showView == null && loading != null) {
            loading.dismiss();
        }
    }


    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // Only a String body reaches onSuccess. An error status calls onFail. Otherwise a null body,
        // or any other body type, calls neither onSuccess nor onFail, but onFinish still runs.
        if (response.body() instanceof String) {
            onSuccess((String) response.body());
        } else if (!response.isSuccessful()) {
            // An error status reports the network_time_out text, not the HTTP status code.
            onFail(BaseApplication.getInstance().getResources().getString(R.string.network_time_out));
        }
        // onFinish runs before dismissLoading, so the dialog is still showing while onFinish
        // executes.
        onFinish();
        dismissLoading();
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        Debug.e("http", "onFailure:" + t.getMessage());
        String failMsg;

        // E.g. a read timeout raises SocketTimeoutException and gets the time_out text and
        // onTimeout, and a host name that cannot be resolved raises UnknownHostException and goes
        // to onDisconnect. Anything else goes to onError, and all three then share onFail,
        // onFinish and the dismissal.
        if (t instanceof SocketTimeoutException) {
            failMsg = BaseApplication.getInstance().getResources().getString(R.string.time_out);
            onTimeout();
        } else if (t instanceof UnknownHostException) {
            failMsg = BaseApplication.getInstance().getResources().getString(R.string.network_time_out);
            onDisconnect();
        } else {
            failMsg = BaseApplication.getInstance().getResources().getString(R.string.network_time_out);
            onError(t);
        }

        onFail(failMsg);
        onFinish();
        dismissLoading();
    }

    public abstract void onSuccess(String s);

    public abstract void onFail(String failMsg);

    public void onStart(){}

    public void onFinish(){}

    public void onError(Throwable t) {}

    public void onTimeout() {
        // The default only shows a toast when a tipView was given, using the same time_out text
        // that onFailure then passes to onFail.
        if (tipView != null) {
            ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.time_out));
        }
    }

    public void onDisconnect() {
        if (tipView != null) {
            ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.network_time_out));
        }
    }

}
