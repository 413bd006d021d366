// Stand-in for AMap navi's AMapNaviStep (no matching AMap navi is served): one leg of a path.
package com.amap.api.navi.model;

public class AMapNaviStep {
    private final int length;
    private final int trafficLightNumber;

    public AMapNaviStep(int length, int trafficLightNumber) {
        this.length = length;
        this.trafficLightNumber = trafficLightNumber;
    }

    public int getLength() {
        return length;
    }

    public int getTrafficLightNumber() {
        return trafficLightNumber;
    }
}
