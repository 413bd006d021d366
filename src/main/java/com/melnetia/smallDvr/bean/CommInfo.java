/*
 * Gson maps the reply's data array into DataBean entries by field name, so each private field must
 * keep the JSON key's exact spelling, such as add_time or room_id. The list starts empty, so a
 * reply without data gives an empty list rather than null, unless the reply sends data as an
 * explicit null.
 */
package com.melnetia.smallDvr.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson reply of comment_list / inform_list: the comments and mentions on the user's rooms.
 */
public class CommInfo {
    private List<DataBean> data = new ArrayList<>();

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Static nested, so Gson can create it without an outer instance; every field has only a
     * getter, so entries are read-only after parsing.
     */
    public static class DataBean {
        private String photo;
        private String image;
        private String nickname;
        private String content;
        private String add_time;
        private String tag_name;
        private String title;
        private String user_id;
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

        public String getContent() {
            return content;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getTag_name() {
            return tag_name;
        }

        public String getTitle() {
            return title;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getId() {
            return id;
        }

        public String getRoom_id() {
            return room_id;
        }
    }
}
