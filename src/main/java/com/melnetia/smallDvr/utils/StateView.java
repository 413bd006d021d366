/*
 * Builds its children in code: a vertical, centred layout holding a 64 dp square ImageView and, a
 * quarter of that size below it, a white centred TextView. setImg fills both: the url goes to
 * GlideUtils.loadContextCircleBitmap with the image view, and the text is set as given.
 */
package com.melnetia.smallDvr.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetia.smallDvr.utils.glide.GlideUtils;

/**
 * Placeholder shown in place of the player while a room is not playing yet: the anchor's round
 * avatar above a line of text ("主播正在来的路上..." etc.).
 */
public class StateView extends LinearLayout {
    private ImageView photo;
    private TextView text;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 64 dp in pixels, for example 128 px at density 2, which makes the gap above the text 32
        // px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
        photo = new ImageView(context);
        addView(photo, new LayoutParams(size, size));
        text = new TextView(context);
        text.setTextColor(0xFFFFFFFF);
        text.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = size / 4;
        addView(text, params);
    }

    /**
     * Each call replaces both the picture and the text; the context argument is used only for the
     * image load.
     */
    public void setImg(Context context, String url, String state) {
        GlideUtils.getInstance().loadContextCircleBitmap(context, url, photo);
        text.setText(state);
    }
}
