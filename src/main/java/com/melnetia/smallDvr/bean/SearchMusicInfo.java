/*
 * Holds the music styles of a music_style reply, one entry per style with its id, image and name.
 */
package com.melnetia.smallDvr.bean;

import java.util.List;

/**
 * Reply of music_style: {"data":[{id, img, style_name}]}.
 */
public class SearchMusicInfo {
    /**
     * Has no initial value, so getData returns null when the reply has no data.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String img;
        private String style_name;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public String getStyle_name() {
            return style_name;
        }
    }
}
