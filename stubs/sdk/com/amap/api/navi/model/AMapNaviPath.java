// Stand-in for AMap navi's AMapNaviPath (no matching AMap navi is served): a planned route, its
// points, legs, length (m) and time (s).
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private final List<NaviLatLng> coordList;
    private final List<AMapNaviStep> steps;
    private final int allLength;
    private final int allTime;
    private final String labels;
    private final AMapRestrictionInfo restrictionInfo = new AMapRestrictionInfo("");

    public AMapNaviPath(List<NaviLatLng> coordList, List<AMapNaviStep> steps, int allLength, int allTime, String labels) {
        this.coordList = coordList;
        this.steps = steps;
        this.allLength = allLength;
        this.allTime = allTime;
        this.labels = labels;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public String getLabels() {
        return labels;
    }

    public AMapRestrictionInfo getRestrictionInfo() {
        return restrictionInfo;
    }
}
