package com.melnetia.smallDvr.bean;

/**
 * One cell of the emoji panel: the drawable to show.
 */
public class PhotoBean {
    private int img;

    public PhotoBean(int img) {
        this.img = img;
    }

    public int getImg() {
        return img;
    }
}
