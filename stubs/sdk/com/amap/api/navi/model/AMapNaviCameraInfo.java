// Stand-in for AMap navi's AMapNaviCameraInfo (no matching AMap navi is served): a camera ahead on
// the route (type: 0 speed, 1 surveillance, 2 red light, 3 violation, 4 bus lane).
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
