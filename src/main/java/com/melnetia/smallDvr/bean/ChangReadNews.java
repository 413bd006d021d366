/*
 * Holds one boolean read flag with a getter and setter; it starts false.
 */
package com.melnetia.smallDvr.bean;

public class ChangReadNews {
    private boolean isReadNews;

    public boolean isReadNews(){
        return isReadNews;
    }

    public void setReadNews(boolean readNews){
        isReadNews = readNews;
    }
}
