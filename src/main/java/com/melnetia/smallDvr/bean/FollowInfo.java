/*
 * Gson fills the data list from the reply by field name. It starts empty, so a reply without data
 * gives no rows rather than null. Each entry's four strings have only getters, so they stay as
 * read.
 */
package com.melnetia.smallDvr.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson reply of follower_list: the users someone follows.
 */
public class FollowInfo {
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String photo;
        private String nickname;
        private String signature;
        private String userid;

        public String getPhoto() {
            return photo;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSignature() {
            return signature;
        }

        public String getUserid() {
            return userid;
        }
    }
}
