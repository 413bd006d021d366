/*
 * Gson fills the data list from the reply's array by field name. It starts empty, so a missing key
 * leaves an empty list. Each entry holds a picture, a nickname, the time as an unparsed string and
 * an id, all read-only after parsing.
 */
package com.melnetia.smallDvr.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson reply of follow_notice: who started following the user.
 */
public class GuanZhuInfo {
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String photo;
        private String nickname;
        private String add_time;
        private String id;

        public String getPhoto() {
            return photo;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getId() {
            return id;
        }
    }
}
