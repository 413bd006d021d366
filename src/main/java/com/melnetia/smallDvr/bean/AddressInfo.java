/*
 * Holds one address picked level by level: an id and a name for each of four levels, plus a flag
 * telling whether the chosen city has a lower level. Every field is a plain getter/setter pair
 * with no checks. Being Serializable, the whole object can be put in an Intent or Bundle extra.
 */
package com.melnetia.smallDvr.bean;

import java.io.Serializable;

/**
 * 地址选择：省、市、区（县）、第四级（街道）的名称和编号
 */
public class AddressInfo implements Serializable {

    /**
     * Fixed, so serialized copies stay readable after compatible changes to the class, such as
     * added fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ids and names are kept as the strings given; nothing here checks that an id matches its name
     * or that a lower level is set only after the levels above it.
     */
    private String provice_id;
    private String provice_name;
    private String city_id;
    private String city_name;
    private String area_id;
    private String area_name;
    private String forth_id;
    private String forth_name;
    /** 城市下有没有区县 */
    private boolean hasArae;

    public String getProvice_id() {
        return provice_id;
    }

    public void setProvice_id(String provice_id) {
        this.provice_id = provice_id;
    }

    public String getProvice_name() {
        return provice_name;
    }

    public void setProvice_name(String provice_name) {
        this.provice_name = provice_name;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getForth_id() {
        return forth_id;
    }

    public void setForth_id(String forth_id) {
        this.forth_id = forth_id;
    }

    public String getForth_name() {
        return forth_name;
    }

    public void setForth_name(String forth_name) {
        this.forth_name = forth_name;
    }

    /**
     * Defaults to false until set, so a new object reads as a city with no lower level.
     */
    public boolean isHasArae() {
        return hasArae;
    }

    public void setHasArae(boolean hasArae) {
        this.hasArae = hasArae;
    }
}
