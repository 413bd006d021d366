package com.melnetia.smallDvr.dialog;

import android.view.View;

/**
 * Holds the item click callback of the app's action popups (see BottomPopupWindow).
 */
public class MyAPopupWindow {

    public interface onClickItemListener {
        void clickItem(View v);
    }
}
