/*
 * Holds one int isOpen, fixed at construction and only readable afterwards.
 */
package com.melnetia.smallDvr.bean;

public class IsLzBean {
    private int isOpen;

    public IsLzBean(int isOpen) {
        this.isOpen = isOpen;
    }

    public int getIsOpen() {
        return isOpen;
    }
}
