/*
 * A plain nested data holder for a video response: top-level code, info, now and status fields,
 * plus a data object with video info, share details and a comment list. Several nested objects are
 * created along with their field, so data, share, comment_list and url are non-null on a new
 * instance. video_info starts null and must be assigned before its fields are used.
 */
package com.melnetia.smallDvr.bean;

import java.util.ArrayList;
import java.util.List;

public class PlayVideoChatBean {
    public String code;
    public DataBean data = new DataBean();
    public String info;
    public int now;
    public int status;

    public static class DataBean {
        public VideoInfoBean video_info;
        public ShareBean share = new ShareBean();
        /**
         * Starts as an empty ArrayList, so comments can be appended without a null check.
         */
        public List<CommentList> comment_list = new ArrayList<>();

        public static class CommentList {
            public String add_time;
            public String content;
            public String id;
            public String nickname;
            public String photo;
            public String pid;
            public String recomment_nickname;
            public String recomment_photo;
            public String recomment_userid;
            public String room_id;
            public String user_id;
        }

        public static class VideoInfoBean {
            public String image;
            public String is_show;
            public String live_type;
            public String nickname;
            public String photo;
            public String status;
            public String title;
            public String user_id;
            public String video_url;
            public String view_num;
            /**
             * Created eagerly, so a new VideoInfoBean already has an empty set of stream
             * addresses.
             */
            public UrlBean url = new UrlBean();

            public static class UrlBean {
                public String hdl_url;
                public String hls_url;
                public String rtmp_url;
            }
        }

        public static class ShareBean {
            public String share_content;
            public String share_pic;
            public String share_title;
            public String share_url;
        }
    }
}
