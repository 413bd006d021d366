// Stand-in for AMap navi's NextTurnTipView (no matching AMap navi is served): an ImageView that
// keeps the icon type of the next manoeuvre (AMap's IconType codes, e.g. 9 straight on,
// 15 destination); it has no arrow images to show.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NextTurnTipView extends ImageView {
    private int iconType;

    public NextTurnTipView(Context context) {
        super(context);
    }

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public int getIconType() {
        return iconType;
    }
}
