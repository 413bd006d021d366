package com.melnetia.smallDvr.bean;

import java.util.List;

/**
 * Reply of search_music: {"data":[{id, song_name, song_img, singer, song_url}]}. The row flags
 * (click, paly, download) are local state, not sent by the server.
 */
public class MusicInfo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String song_name;
        private String song_img;
        private String singer;
        private String song_url;
        /** "使用" can be tapped; false only while the song downloads. */
        private boolean click = true;
        private boolean paly;
        private boolean download;

        public String getId() {
            return id;
        }

        public String getSong_name() {
            return song_name;
        }

        public String getSong_img() {
            return song_img;
        }

        public String getSinger() {
            return singer;
        }

        public String getSong_url() {
            return song_url;
        }

        public boolean isClick() {
            return click;
        }

        public void setClick(boolean click) {
            this.click = click;
        }

        public boolean isPaly() {
            return paly;
        }

        public void setPaly(boolean paly) {
            this.paly = paly;
        }

        public void setDownload(boolean download) {
            this.download = download;
        }
    }
}
