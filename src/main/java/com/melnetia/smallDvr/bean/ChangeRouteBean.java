/*
 * Holds one public int position, set through the constructor and freely reassignable.
 */
package com.melnetia.smallDvr.bean;

public class ChangeRouteBean {
    public int position;

    public ChangeRouteBean(int position) {
        this.position = position;
    }
}
