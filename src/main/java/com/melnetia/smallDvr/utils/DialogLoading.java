package com.melnetia.smallDvr.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.melnetia.smallDvr.R;

/**
 * Small modal "please wait" dialog: a spinner over a line of text. The back key closes it
 * unless it was made with cancelable false; touching outside never does.
 */
public class DialogLoading extends Dialog {

    private TextView textView;
    private String message;

    public DialogLoading(Context context) {
        this(context, context.getString(R.string.utils_loading));
    }

    public DialogLoading(Context context, String message) {
        this(context, message, true);
    }

    public DialogLoading(Context context, String message, boolean cancelable) {
        super(context, R.style.UtilsDialog);
        this.message = message;
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utils_dialog_loading);
        textView = (TextView) findViewById(R.id.utils_loading_text);
        textView.setText(message);
    }

    /**
     * Replaces the text, also while the dialog is showing.
     */
    public void setTextMessage(String message) {
        this.message = message;
        if (textView != null) {
            textView.setText(message);
        }
    }
}
