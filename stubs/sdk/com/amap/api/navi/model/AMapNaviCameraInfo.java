// Stand-in for AMap navi's AMapNaviCameraInfo (no matching AMap navi is served).
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
    private final int cameraType;

    public AMapNaviCameraInfo(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getCameraType() {
        return cameraType;
    }
}
