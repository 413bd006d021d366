package com.melnetia.smallDvr.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnetia.smallDvr.R;

/**
 * Action sheet that rises from the bottom of the screen: a column of text items, with the
 * cancel-type items in a separate block below. A cancel item closes the sheet before its
 * listener runs; other items leave closing to their listener.
 */
public class BottomPopupWindow {

    private final Context context;
    private final View anchor;
    private final PopupWindow popupWindow;
    private final LinearLayout itemsLayout;
    private final LinearLayout cancelLayout;

    /**
     * @param titleRes a title shown above the items, 0 for none
     * @param anchor   any view of the window the sheet is shown over
     */
    public BottomPopupWindow(Context context, int titleRes, View anchor) {
        this.context = context;
        this.anchor = anchor;
        View root = LayoutInflater.from(context).inflate(R.layout.utils_popup_bottom, null);
        itemsLayout = (LinearLayout) root.findViewById(R.id.utils_popup_items);
        cancelLayout = (LinearLayout) root.findViewById(R.id.utils_popup_cancel);
        TextView title = (TextView) root.findViewById(R.id.utils_popup_title);
        if (titleRes != 0) {
            title.setText(titleRes);
            title.setVisibility(View.VISIBLE);
        }
        root.findViewById(R.id.utils_popup_shade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void addItem(String text, MyAPopupWindow.onClickItemListener listener, boolean isCancel) {
        addItem(text, listener, 0, 0, null, isCancel);
    }

    /**
     * @param iconRes    a picture left of the text, 0 for none
     * @param colorRes   the text colour, 0 for the default
     * @param background the item background, null for the default
     * @param isCancel   true puts the item in the bottom block and closes the sheet on click
     */
    public void addItem(String text, final MyAPopupWindow.onClickItemListener listener, int iconRes, int colorRes,
                        Drawable background, final boolean isCancel) {
        LinearLayout parent = isCancel ? cancelLayout : itemsLayout;
        if (parent.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(context.getResources().getColor(R.color.utils_line));
            parent.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        item.setTextColor(context.getResources().getColor(colorRes != 0 ? colorRes : R.color.utils_text));
        if (iconRes != 0) {
            item.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        if (background != null) {
            item.setBackgroundDrawable(background);
        }
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancel) {
                    dismiss();
                }
                if (listener != null) {
                    listener.clickItem(v);
                }
            }
        });
        parent.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        parent.setVisibility(View.VISIBLE);
    }

    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
