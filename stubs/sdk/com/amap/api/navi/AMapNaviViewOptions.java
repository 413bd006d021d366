// Stand-in for AMap navi's AMapNaviViewOptions (no matching AMap navi is served).
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private boolean layoutVisible = true;

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }
}
