/*
 * An immutable holder for a music path, a name and an id. The constructor takes them in that
 * order, and they are exposed through getters only.
 */
package com.melnetia.smallDvr.bean;

public class MusicPathBean {
    private String musicPath;
    private String musicName;
    private String musicid;

    public MusicPathBean(String musicPath, String musicName, String musicid) {
        this.musicPath = musicPath;
        this.musicName = musicName;
        this.musicid = musicid;
    }

    public String getMusicid() {
        return musicid;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getMusicPath() {
        return musicPath;
    }
}
