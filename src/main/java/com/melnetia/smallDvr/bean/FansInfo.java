/*
 * The data list starts empty, so a reply without data gives no rows rather than null. Gson fills
 * each DataBean by matching field names to the reply's keys.
 */
package com.melnetia.smallDvr.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson reply of fans_list: the fans of a user. together 0 = not followed back, 1 = followed,
 * any other value = mutual.
 */
public class FansInfo {
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String photo;
        private String nickname;
        private String signature;
        /**
         * An int, so a missing key reads as 0. Its setter is the only one in the class, so this is
         * the one field that can change after parsing.
         */
        private int together;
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

        public int getTogether() {
            return together;
        }

        public void setTogether(int together) {
            this.together = together;
        }

        public String getUserid() {
            return userid;
        }
    }
}
