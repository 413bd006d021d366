/*
 * Builds, in code, a vertically centred column with a fixed message and a reload button. The
 * button stays hidden until a click listener is given.
 */
package com.callerex.utillib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "No data" placeholder: a message and a button whose click is handed to the caller.
 */
public class NoDataView extends LinearLayout {

    private TextView tvNoData;
    private Button btnNoData;

    public NoDataView(Context context) {
        this(context, null);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Vertical orientation with centre gravity stacks the message above the button in the
        // middle of the view.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tvNoData = new TextView(context);
        tvNoData.setText("暂无数据");
        tvNoData.setGravity(Gravity.CENTER);
        addView(tvNoData, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        btnNoData = new Button(context);
        btnNoData.setText("重新加载");
        // GONE rather than INVISIBLE, so the hidden button takes no space and the message stays
        // centred on its own.
        btnNoData.setVisibility(GONE);
        addView(btnNoData, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the button and passes its clicks to the listener.
     */
    public void setNoDataButtonOnClickListener(OnClickListener listener) {
        // A null listener hides the button again and clears its click handler, so the same call
        // both shows and hides it.
        btnNoData.setVisibility(listener == null ? GONE : VISIBLE);
        btnNoData.setOnClickListener(listener);
    }
}
