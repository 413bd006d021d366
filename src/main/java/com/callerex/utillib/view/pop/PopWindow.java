/*
 * A PopupWindow set up to be focusable, transparent and closed by a touch outside it. The nested
 * builder collects a layout id and a size, then inflates the layout and passes both to the private
 * constructor. Size defaults to WRAP_CONTENT in both directions when size is not called.
 */
package com.callerex.utillib.view.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow built through PopupWindowBuilder: content layout and size.
 */
public class PopWindow extends PopupWindow {

    private PopWindow(View contentView, int width, int height) {
        // The final true makes the popup focusable, so it takes key and touch focus while shown.
        super(contentView, width, height, true);
        // A background drawable is set, fully transparent, so outside touches can close the popup
        // without drawing any backdrop.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    public static class PopupWindowBuilder {

        private final Context context;
        /**
         * Defaults to 0, so setView must be called before create for inflation to have a layout to
         * load.
         */
        private int layoutId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public PopupWindowBuilder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public PopWindow create() {
            // Inflated with a null parent, so the layout root's own size attributes are ignored
            // and the builder's width and height apply.
            View contentView = LayoutInflater.from(context).inflate(layoutId, null);
            return new PopWindow(contentView, width, height);
        }
    }
}
