/*
 * Holds the four push-notification switches of the setting_list reply (call-me, comment, like and
 * follow), each a string flag.
 */
package com.melnetia.smallDvr.bean;

/**
 * 消息推送设置（Xiaofang/user/setting_list，Gson）："0" 为开启
 */
public class SetMessageBean {

    /**
     * Not initialized, so getData returns null when the reply has no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String call_me_notice;
        private String comment_notice;
        private String like_notice;
        private String follow_notice;

        public String getCall_me_notice() {
            return call_me_notice;
        }

        public String getComment_notice() {
            return comment_notice;
        }

        public String getLike_notice() {
            return like_notice;
        }

        public String getFollow_notice() {
            return follow_notice;
        }
    }
}
