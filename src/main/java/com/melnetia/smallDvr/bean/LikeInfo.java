/*
 * The reply's data array becomes DataBean entries by matching field names, so a renamed field
 * would quietly stay null. The list starts empty, so a reply without data gives no rows instead of
 * null.
 */
package com.melnetia.smallDvr.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson reply of like_list: who liked which of the user's rooms.
 */
public class LikeInfo {
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Every field is a string with only a getter, so an entry cannot change after parsing, and
     * add_time stays unparsed text.
     */
    public static class DataBean {
        private String photo;
        private String image;
        private String nickname;
        private String add_time;
        private String title;
        private String message;
        private String tag_name;
        private String id;
        private String room_id;

        public String getPhoto() {
            return photo;
        }

        public String getImage() {
            return image;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getTag_name() {
            return tag_name;
        }

        public String getId() {
            return id;
        }

        public String getRoom_id() {
            return room_id;
        }
    }
}
