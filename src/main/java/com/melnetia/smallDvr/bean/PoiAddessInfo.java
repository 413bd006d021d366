/*
 * Immutable row for a POI result list: all four values come in through the constructor and are
 * only read back.
 */
package com.melnetia.smallDvr.bean;

import com.amap.api.maps.model.LatLng;

/**
 * One POI row: numbered title ("1、name"), address, distance text and the POI's position.
 */
public class PoiAddessInfo {
    private String title;
    private String address;
    private String distance;
    /**
     * The POI's map position, the only value here that is not text.
     */
    private LatLng endLatlng;

    /**
     * Takes the title already numbered and the distance already formatted; no formatting happens
     * in this class.
     */
    public PoiAddessInfo(String title, String address, String distance, LatLng endLatlng) {
        this.title = title;
        this.address = address;
        this.distance = distance;
        this.endLatlng = endLatlng;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public LatLng getEndLatlng() {
        return endLatlng;
    }
}
