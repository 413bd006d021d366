package com.melnetia.smallDvr.bean;

/**
 * Gson reply of the follow / unfollow and delete calls: only the status ("1" = done) and the
 * server's message are read.
 */
public class GzFansInfo {
    private String status;
    private String info;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
