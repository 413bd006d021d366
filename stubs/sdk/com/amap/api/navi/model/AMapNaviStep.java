// Stand-in for AMap navi's AMapNaviStep (no matching AMap navi is served): one leg of a path, and
// the manoeuvre at its end (AMap's IconType: 2 left, 3 right, 4/5 front left/right, 6/7 back
// left/right, 9 straight, 10 way point, 15 destination).
package com.amap.api.navi.model;

public class AMapNaviStep {
    private final int length;
    private final int trafficLightNumber;
    private final int iconType;

    public AMapNaviStep(int length, int trafficLightNumber, int iconType) {
        this.length = length;
        this.trafficLightNumber = trafficLightNumber;
        this.iconType = iconType;
    }

    public int getLength() {
        return length;
    }

    public int getTrafficLightNumber() {
        return trafficLightNumber;
    }

    public int getIconType() {
        return iconType;
    }
}
