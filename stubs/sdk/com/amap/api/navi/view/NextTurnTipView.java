// Stand-in for AMap navi's NextTurnTipView (no matching AMap navi is served): an ImageView; it has
// no arrow images to show for the next manoeuvre's icon type.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NextTurnTipView extends ImageView {
    public NextTurnTipView(Context context) {
        super(context);
    }

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconType(int iconType) {
    }
}
