/*
 * Turns the live/index reply of one room into a Serializable object graph. getZhiBoInfos reads
 * data.video_info and data.share through JSONHelpUtil and writes straight into the nested beans
 * that a new MessageZhiboInfo already holds. Every nested class implements Serializable, so the
 * whole graph can travel as an Intent extra. The beans expose only getters, and in the shown code
 * their fields are filled only by the static parser.
 */
package com.melnetia.smallDvr.bean;

import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live/index reply for one room (video_info and share), passed to ZhiBoPlayVideoActivity as
 * the "zhiBoInfo" extra when the caller has no LiveBean.
 */
public class MessageZhiboInfo implements Serializable {
    /**
     * Created together with its video_info and share beans, so the parser can assign fields
     * without null checks and getData never returns null.
     */
    private DataBean data = new DataBean();

    /**
     * Parses a live/index reply into a one-item list (missing fields read as ""). Only a reply
     * that is not JSON gives an empty list.
     */
    public static List<MessageZhiboInfo> getZhiBoInfos(String json) {
        // Holds at most one item, because one reply describes one room.
        List<MessageZhiboInfo> list = new ArrayList<>();
        try {
            JSONHelpUtil reply = new JSONHelpUtil(new JSONObject(json));
            JSONHelpUtil data = new JSONHelpUtil(reply.getJSONObject("data"));
            MessageZhiboInfo zhiboInfo = new MessageZhiboInfo();
            JSONHelpUtil video = new JSONHelpUtil(data.getJSONObject("video_info"));
            // Fills the VideoInfoBean the new object already owns instead of building a new one;
            // the outer class can reach the private fields of its nested classes.
            DataBean.VideoInfoBean videoInfo = zhiboInfo.data.video_info;
            videoInfo.photo = video.getString("photo");
            videoInfo.nickname = video.getString("nickname");
            videoInfo.add_time = video.getString("add_time");
            videoInfo.title = video.getString("title");
            videoInfo.like = video.getString("like");
            videoInfo.like_count = video.getString("like_count");
            videoInfo.comment_count = video.getString("comment_count");
            videoInfo.live_type = video.getString("live_type");
            videoInfo.status = video.getString("status");
            // The share block is read after video_info; a JSONException at either step ends
            // parsing before anything is added to the list.
            JSONHelpUtil share = new JSONHelpUtil(data.getJSONObject("share"));
            DataBean.ShareBean shareBean = zhiboInfo.data.share;
            shareBean.share_title = share.getString("share_title");
            shareBean.share_content = share.getString("share_content");
            shareBean.share_url = share.getString("share_url");
            shareBean.share_pic = share.getString("share_pic");
            // Added only after both blocks are read, so the list never holds a half-filled object.
            list.add(zhiboInfo);
        } catch (JSONException e) {
            // The error is only printed; the caller gets an empty list, not an exception.
            e.printStackTrace();
        }
        return list;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Serializable along with both nested classes, since one non-serializable field would make
     * serializing the whole MessageZhiboInfo fail.
     */
    public static class DataBean implements Serializable {
        private VideoInfoBean video_info = new VideoInfoBean();
        private ShareBean share = new ShareBean();

        public VideoInfoBean getVideo_info() {
            return video_info;
        }

        public ShareBean getShare() {
            return share;
        }

        /**
         * Every field is a string, counts and status included, because the parser copies each
         * value with getString.
         */
        public static class VideoInfoBean implements Serializable {
            private String photo;
            private String nickname;
            private String add_time;
            private String title;
            private String like;
            private String like_count;
            private String comment_count;
            private String live_type;
            private String status;

            public String getPhoto() {
                return photo;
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

            public String getLike() {
                return like;
            }

            public String getLike_count() {
                return like_count;
            }

            public String getComment_count() {
                return comment_count;
            }

            public String getLive_type() {
                return live_type;
            }

            public String getStatus() {
                return status;
            }
        }

        public static class ShareBean implements Serializable {
            private String share_title;
            private String share_content;
            private String share_url;
            private String share_pic;

            public String getShare_title() {
                return share_title;
            }

            public String getShare_content() {
                return share_content;
            }

            public String getShare_url() {
                return share_url;
            }

            public String getShare_pic() {
                return share_pic;
            }
        }
    }
}
