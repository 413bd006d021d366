/*
 * Holds one int selectItem, set at construction and changeable through the setter.
 */
package com.melnetia.smallDvr.bean;

public class SquareBean {
    private int selectItem;

    public SquareBean(int selectItem) {
        this.selectItem = selectItem;
    }

    public int getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }
}
