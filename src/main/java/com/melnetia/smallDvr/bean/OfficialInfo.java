/*
 * Holds the official videos of a search_video reply, each with a name, an image and a video URL.
 */
package com.melnetia.smallDvr.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson reply of search_video: the official videos.
 */
public class OfficialInfo {
    /**
     * Starts as an empty list, so getData can be iterated even when no data array replaces it.
     */
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String propaganda_name;
        private String img;
        private String propaganda_url;

        public String getPropaganda_name() {
            return propaganda_name;
        }

        public String getImg() {
            return img;
        }

        public String getPropaganda_url() {
            return propaganda_url;
        }
    }
}
