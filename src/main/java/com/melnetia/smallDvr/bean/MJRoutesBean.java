package com.melnetia.smallDvr.bean;

/**
 * One planned route in the route list: id, AMap label, time in seconds, length in metres, number
 * of traffic lights, and whether it is the selected one.
 */
public class MJRoutesBean {
    private String route_id;
    private String route_name;
    private int route_time;
    private int route_distance;
    private int trafficLightNumber;
    private boolean checked;

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getRoute_name() {
        return route_name;
    }

    public void setRoute_name(String route_name) {
        this.route_name = route_name;
    }

    public int getRoute_time() {
        return route_time;
    }

    public void setRoute_time(int route_time) {
        this.route_time = route_time;
    }

    public int getRoute_distance() {
        return route_distance;
    }

    public void setRoute_distance(int route_distance) {
        this.route_distance = route_distance;
    }

    public void setTrafficLightNumber(int trafficLightNumber) {
        this.trafficLightNumber = trafficLightNumber;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
