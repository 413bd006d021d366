// Stand-in for AMap navi's AMapNaviCameraInfo (no matching AMap navi is served): a camera ahead on
// the route (type: 0 speed, 1 surveillance, 2 red light, 3 violation, 4 bus lane), its speed limit
// (km/h) and distance (m).
package com.amap.api.navi.model;

public class AMapNaviCameraInfo {
    private final int cameraType;
    private final int cameraSpeed;
    private final int cameraDistance;

    public AMapNaviCameraInfo(int cameraType) {
        this(cameraType, 0, 0);
    }

    public AMapNaviCameraInfo(int cameraType, int cameraSpeed, int cameraDistance) {
        this.cameraType = cameraType;
        this.cameraSpeed = cameraSpeed;
        this.cameraDistance = cameraDistance;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getCameraSpeed() {
        return cameraSpeed;
    }

    public int getCameraDistance() {
        return cameraDistance;
    }
}
