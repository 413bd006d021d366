/*
 * Holds the unread counts of a getNoticeNum reply; the outer bean only wraps the DataBean that
 * carries one count per message kind.
 */
package com.melnetia.smallDvr.bean;

/**
 * Gson reply of getNoticeNum: unread counts per message kind, as numeric strings.
 */
public class MessageNumberBean {
    /**
     * Starts as an empty DataBean, so a bean built from a reply without a data object still
     * returns non-null from getData, with every count null.
     */
    private DataBean data = new DataBean();

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String notice;
        private String comment;
        private String call_me;
        private String follow;
        private String like;

        public String getNotice() {
            return notice;
        }

        public String getComment() {
            return comment;
        }

        public String getCall_me() {
            return call_me;
        }

        public String getFollow() {
            return follow;
        }

        public String getLike() {
            return like;
        }
    }
}
