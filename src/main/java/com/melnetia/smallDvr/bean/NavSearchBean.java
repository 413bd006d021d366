package com.melnetia.smallDvr.bean;

/**
 * One saved navigation search, as getSearchList returns it in its "data" array.
 */
public class NavSearchBean {
    private String destination;

    public String getDestination() {
        return destination;
    }
}
