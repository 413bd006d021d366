/*
 * Turns Retrofit results into app-level callbacks: a response whose body is an XfDvrHttpBean is
 * routed by its status string to onSuccess, onFail, a version-update path or a forced logout, and
 * transport failures are classified before onFail. Both Retrofit entry points are final, so
 * subclasses only override the hooks. An optional loading dialog is shown when the callback is
 * constructed and dismissed after onFinish on every path. The Context and tipView given at
 * construction are shared by the dialog, the toasts and the update and logout handling.
 */
package com.melnetia.smallDvr.http.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.melnetia.smallDvr.BaseApplication;
import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.bean.DataInfo;
import com.melnetia.smallDvr.login.LoginUtils;
import com.melnetia.smallDvr.utils.DialogLoading;
import com.melnetia.smallDvr.utils.PhoneUtils;
import com.callerex.utillib.utils.ToastUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 项目名称：smallDvr
 * 类描述：http请求回调
 */
public abstract class XfDvrHttpCallback<T> implements Callback<T> {

    /**
     * May be null with the no-argument constructor; the dialog, the default toasts and the update
     * dialog all need it, and the logout path falls back to the current activity when it is
     * absent.
     */
    private Context context;
    private boolean isLoading;
    private String loadingMsg;
    private DialogLoading loading;
    /**
     * Only checked for null: a non-null view turns on the default timeout, disconnect and logout
     * toasts and is never otherwise used.
     */
    private View tipView;


    public XfDvrHttpCallback() {
        this(null, false);
    }

    public XfDvrHttpCallback(Context context, boolean isLoading) {
        this(context, isLoading, null);
    }

    public XfDvrHttpCallback(Context context, boolean isLoading, String loadingMsg) {
        this(context, isLoading, loadingMsg, null);
    }

    public XfDvrHttpCallback(Context context, boolean isLoading, String loadingMsg, View tipView) {
        // Runs before the fields below are assigned, so an override of onStart sees context,
        // tipView and loadingMsg as null.
        onStart();
        this.context = context;
        this.isLoading = isLoading;
        this.loadingMsg = loadingMsg;
        this.tipView = tipView;
        // The dialog is shown during construction, so it appears as soon as the callback object is
        // created.
        showLoading();
    }

    /**
     * 网络请求开始
     */
    public void onStart() {

    }

    /**
     * 显示正在加载框
     */
    private void showLoading() {
        if (isLoading) {
            // Builds the dialog once and reuses it, choosing the constructor with a custom message
            // only when loadingMsg is non-empty.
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

    /**
     * 隐藏正在加载框
     */
    private void dismissLoading() {
        if (isLoading) {
            // Covers the case where isLoading is true but showLoading never created a dialog.
            if (loading != null) {
                loading.dismiss();
            }
        }
    }

    /**
     * 成功回调
     *
     * @param data
     */
    public abstract void onSuccess(XfDvrHttpBean data);

    /**
     * 低端APP版本号回调
     *
     * @param data
     */
    public void onLowVersion(XfDvrHttpBean data) {

    }

    /**
     * 失败回调
     *
     * @param data
     */
    public abstract void onFail(XfDvrHttpBean data);

    /**
     * 错误回调
     *
     * @param error
     */
    public void onError(Throwable error) {

    }

    /**
     * 请求超时调用方法
     */
    public void onTimeout() {
        //默认弹窗提示
        if (tipView != null) {
            ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.time_out));
        }
    }

    /**
     * 连接断开调用方法
     */
    public void onDisconnect() {
        //默认弹窗提示
        if (tipView != null) {
            ToastUtil.getInstance(context).showToast(context.getResources().getString(R.string.network_time_out));
        }
    }

    /**
     * 结束回调
     */
    public void onFinish() {

    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // A null body fails instanceof, so an empty response takes the else branch and reaches
        // onFail with a fixed server-data-error message.
        if (response.body() instanceof XfDvrHttpBean) {
            XfDvrHttpBean data = (XfDvrHttpBean) response.body();
            // Status is null when the converter could not parse the JSON, and onFail then receives
            // a fresh bean instead of the partial one.
            if (data == null || data.getStatus() == null) {
                onFail(new XfDvrHttpBean());
            } else {
                switch (data.getStatus()) {
                    case "1":
                        onSuccess(data);
                        break;
                    case "0":
                        onFail(data);
                        break;
                    case "-2":
                        if (context != null) {
                            try {
                                // Reads the raw JSON kept by the converter and expects
                                // {"data":{"version","url","intro"}}. A parse error skips the
                                // update dialog, but onLowVersion below still runs, and so does it
                                // when context is null.
                                JSONHelpUtil helper = new JSONHelpUtil(new JSONObject(data.getJsonStr()));
                                JSONHelpUtil json = new JSONHelpUtil(helper.getJSONObject("data"));

                                DataInfo.DataBean dataBean = new DataInfo.DataBean();
                                dataBean.setVersion(json.getString("version"));
                                dataBean.setUrl(json.getString("url"));
                                dataBean.setIntro(json.getString("intro"));
                                PhoneUtils.showDialog(context, dataBean, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        onLowVersion(data);
                        break;
                    // The "-1" status shows the server's info text if toasts are enabled and then
                    // forces a login-conflict logout; this is the only status that reaches neither
                    // onSuccess nor onFail.
                    case "-1":
                        if (tipView != null) {
                            ToastUtil.getInstance(context).showToast(data.getInfo());
                        }
                        //登录界面
                        LoginUtils.conflictLoginOut(context != null ? context : AppManager.getAppManager().currentActivity());
                        break;
                    default:
                        onFail(data);
                        break;
                }
            }
        } else {
            XfDvrHttpBean data = new XfDvrHttpBean();
            data.setInfo("服务端数据错误");
            onFail(data);
        }
        // Every response path calls onFinish and then hides the dialog, whichever callback ran
        // before.
        onFinish();
        dismissLoading();
    }


    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        Debug.e("http", "onFailure:" + t.getMessage());

        XfDvrHttpBean data = new XfDvrHttpBean();

        // A timeout and an unknown host each get their own message and hook, and all other errors
        // reuse the disconnect text but call onError instead.
        if (t instanceof SocketTimeoutException) {
            //请求超时
            data.setInfo(BaseApplication.getInstance().getResources().getString(R.string.time_out));
            onTimeout();
        } else if (t instanceof UnknownHostException) {
            //网络连接断开
            data.setInfo(BaseApplication.getInstance().getResources().getString(R.string.network_time_out));
            onDisconnect();
        } else {
            //其他错误
            data.setInfo(BaseApplication.getInstance().getResources().getString(R.string.network_time_out));
            onError(t);
        }

        // onFail runs after the specific hook in every case, so subclasses can handle every
        // failure in one place using the message set above.
        onFail(data);
        onFinish();
        dismissLoading();
    }
}
