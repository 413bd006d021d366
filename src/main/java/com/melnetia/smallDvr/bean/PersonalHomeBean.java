package com.melnetia.smallDvr.bean;

/**
 * Gson reply of my_index: the header of a personal page. is_fans 0 = the viewer does not follow
 * this user.
 */
public class PersonalHomeBean {
    private DataBean data = new DataBean();

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        private String signature;
        private String fans_num;
        private String follower_num;
        private String photo;
        private int is_fans;

        public String getNickname() {
            return nickname;
        }

        public String getSignature() {
            return signature;
        }

        public String getFans_num() {
            return fans_num;
        }

        public String getFollower_num() {
            return follower_num;
        }

        public String getPhoto() {
            return photo;
        }

        public int getIs_fans() {
            return is_fans;
        }
    }
}
