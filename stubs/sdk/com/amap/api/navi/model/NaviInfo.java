// Stand-in for AMap navi's NaviInfo (no matching AMap navi is served): the guidance state sent
// with each navigation update (distances in m, times in s, speed in km/h).
package com.amap.api.navi.model;

/**
 * Carries only the seven values AMapNavi here sets, unlike the SDK's NaviInfo, which exposes more
 * of the guidance state.
 */
public class NaviInfo {
    private int iconType;
    private int pathRetainDistance;
    private int pathRetainTime;
    private int curStepRetainDistance;
    private int currentSpeed;
    private String currentRoadName;
    private String nextRoadName;

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    public void setPathRetainDistance(int pathRetainDistance) {
        this.pathRetainDistance = pathRetainDistance;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public void setPathRetainTime(int pathRetainTime) {
        this.pathRetainTime = pathRetainTime;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public void setCurStepRetainDistance(int curStepRetainDistance) {
        this.curStepRetainDistance = curStepRetainDistance;
    }

    public int getCurrentSpeed() {
        return currentSpeed;
    }

    public void setCurrentSpeed(int currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public String getCurrentRoadName() {
        return currentRoadName;
    }

    public void setCurrentRoadName(String currentRoadName) {
        this.currentRoadName = currentRoadName;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public void setNextRoadName(String nextRoadName) {
        this.nextRoadName = nextRoadName;
    }
}
