package com.melnetia.smallDvr.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.melnetia.smallDvr.R;

/**
 * Modal upload dialog: a spinner, "上传中" and a progress text such as "(2/3)" or "(40%)".
 * It cannot be closed by the user.
 */
public class QiniuLoading extends Dialog {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView progressView;
    private String progress = "";

    public QiniuLoading(Context context) {
        super(context, R.style.UtilsDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utils_dialog_qiniu);
        progressView = (TextView) findViewById(R.id.utils_qiniu_progress);
        progressView.setText(progress);
    }

    /**
     * Sets the progress text; may be called from the upload thread.
     */
    public void mSetText(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progress = text;
                if (progressView != null) {
                    progressView.setText(text);
                }
            }
        });
    }
}
