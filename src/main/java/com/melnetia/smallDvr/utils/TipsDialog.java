package com.melnetia.smallDvr.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnetia.smallDvr.R;

/**
 * Two-button question dialog. Either button closes it and then calls its side of the listener.
 * <ul>
 * <li>(context, l): asks to switch the recorder to hotspot mode; left "取消", right "切换".</li>
 * <li>(context, message, l): confirmation; left "确定", right "取消".</li>
 * <li>(context, isShrink, l): the time-lapse recording notice (or, with false, the hotspot
 * question); left "确定", right "取消".</li>
 * <li>(context, message, left, right, l) and (context, message, title, left, right, l): own
 * texts.</li>
 * </ul>
 */
public class TipsDialog extends Dialog {

    private final String title;
    private final String message;
    private final String leftText;
    private final String rightText;
    private final IOnClickListener listener;

    public TipsDialog(Context context, IOnClickListener listener) {
        this(context, context.getString(R.string.utils_tips_wifi_to_ap), context.getString(R.string.utils_tips_title),
                context.getString(R.string.utils_cancel), context.getString(R.string.utils_tips_switch), listener);
    }

    public TipsDialog(Context context, String message, IOnClickListener listener) {
        this(context, message, context.getString(R.string.utils_tips_title),
                context.getString(R.string.utils_sure), context.getString(R.string.utils_cancel), listener);
    }

    public TipsDialog(Context context, boolean isShrink, IOnClickListener listener) {
        this(context,
                context.getString(isShrink ? R.string.utils_tips_shrink : R.string.utils_tips_wifi_to_ap),
                context.getString(isShrink ? R.string.utils_tips_shrink_title : R.string.utils_tips_title),
                context.getString(R.string.utils_sure), context.getString(R.string.utils_cancel), listener);
    }

    public TipsDialog(Context context, String message, String leftText, String rightText,
                      IOnClickListener listener) {
        this(context, message, context.getString(R.string.utils_tips_title), leftText, rightText, listener);
    }

    public TipsDialog(Context context, String message, String title, String leftText, String rightText,
                      IOnClickListener listener) {
        super(context, R.style.UtilsDialog);
        this.message = message;
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utils_dialog_tips);
        ((TextView) findViewById(R.id.utils_tips_title)).setText(title);
        ((TextView) findViewById(R.id.utils_tips_message)).setText(message);
        TextView left = (TextView) findViewById(R.id.utils_tips_left);
        TextView right = (TextView) findViewById(R.id.utils_tips_right);
        left.setText(leftText);
        right.setText(rightText);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.leftButton();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.rightButton();
                }
            }
        });
    }

    public interface IOnClickListener {
        void leftButton();

        void rightButton();
    }
}
