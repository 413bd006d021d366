/*
 * Parses a list reply into LiveBean rows, reading each object of its data array field by field
 * through JSONHelpUtil, including the string array imglist and the nested share object. Most
 * fields are strings taken as read; only comment_num, like_num and is_like have setters, so those
 * are the only values that can change after parsing. Both the bean and its ShareBean are
 * Serializable, so a whole row, share data included, can be put in an Intent extra.
 */
package com.melnetia.smallDvr.bean;

import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the live square, a watch record or a personal page: a live room, a video or a photo
 * set (live_type "0", "1", "2"). Passed between screens as the "bean" extra.
 */
public class LiveBean implements Serializable {
    private String id;
    private String user_id;
    private String nickname;
    private String photo;
    private String title;
    private String begin_time;
    private String image;
    private String video_url;
    private String comment_num;
    private String like_num;
    private String is_like;
    private String live_type;
    private String status;
    private String num;
    /**
     * Starts empty so every bean has a list; getImglist returns this same list, so a caller that
     * adds to it changes the bean.
     */
    private List<String> imglist = new ArrayList<>();
    /**
     * Created with the bean, so getShare never returns null; its fields stay null until parsing
     * fills them.
     */
    private ShareBean share = new ShareBean();

    /**
     * Reads the "data" array of a list reply. Never returns null; a JSON error returns the rows
     * read so far.
     */
    public static List<LiveBean> getLiveList(String json) {
        // A row is added only after its last field is read. When a row fails part-way it is
        // dropped, the rows before it are kept, and the rows after it are never read.
        List<LiveBean> list = new ArrayList<>();
        try {
            // Text that is not a JSON object makes the JSONObject constructor throw JSONException,
            // which lands in the catch and leaves the list empty.
            JSONArray array = new JSONHelpUtil(new JSONObject(json)).getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONHelpUtil item = new JSONHelpUtil(array.getJSONObject(i));
                LiveBean bean = new LiveBean();
                bean.id = item.getString("id");
                bean.user_id = item.getString("user_id");
                bean.nickname = item.getString("nickname");
                bean.photo = item.getString("photo");
                bean.title = item.getString("title");
                bean.begin_time = item.getString("begin_time");
                bean.image = item.getString("image");
                bean.video_url = item.getString("video_url");
                bean.comment_num = item.getString("comment_num");
                bean.like_num = item.getString("like_num");
                bean.is_like = item.getString("is_like");
                bean.live_type = item.getString("live_type");
                bean.status = item.getString("status");
                bean.num = item.getString("num");
                // Each string of imglist is copied, in order, into the bean's own list.
                JSONArray imgs = item.getJSONArray("imglist");
                for (int j = 0; j < imgs.length(); j++) {
                    bean.imglist.add(imgs.getString(j));
                }
                // The share object is read into the ShareBean made with the bean, which already
                // exists, so no new object is needed.
                JSONHelpUtil share = new JSONHelpUtil(item.getJSONObject("share"));
                bean.share.title = share.getString("title");
                bean.share.desc = share.getString("desc");
                bean.share.link = share.getString("link");
                bean.share.image = share.getString("image");
                list.add(bean);
            }
        } catch (JSONException e) {
            // The exception is only printed, so callers cannot tell a failed parse from a reply
            // with no rows.
            e.printStackTrace();
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public String getBegin_time() {
        return begin_time;
    }

    public String getImage() {
        return image;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getComment_num() {
        return comment_num;
    }

    /**
     * Counts stay strings, so a caller that adds to one must parse it first and write the result
     * back here.
     */
    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getLive_type() {
        return live_type;
    }

    public String getStatus() {
        return status;
    }

    public String getNum() {
        return num;
    }

    public List<String> getImglist() {
        // Returns the bean's own list, not a copy.
        return imglist;
    }

    public ShareBean getShare() {
        return share;
    }

    /**
     * Static and Serializable, so it is written along with its LiveBean; a field here that is not
     * serializable would make writing the whole row fail.
     */
    public static class ShareBean implements Serializable {
        private String title;
        private String desc;
        private String link;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getLink() {
            return link;
        }

        public String getImage() {
            return image;
        }
    }
}
