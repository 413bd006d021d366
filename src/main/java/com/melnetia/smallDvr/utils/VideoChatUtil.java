/*
 * Copies a live/index reply, field by field, into a new PlayVideoChatBean. It reads the top-level
 * status fields, then data.video_info with its nested url, then data.share into the bean's
 * existing share object, then appends each entry of data.comment_list to the bean's list. It
 * dereferences bean.data, share, comment_list and videoInfo.url without creating them, so the bean
 * classes must create these themselves. A JSONException ends the parse without returning a bean.
 */
package com.melnetia.smallDvr.utils;

import com.melnetia.smallDvr.bean.PlayVideoChatBean;
import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads a live/index reply (video_info, share, comment_list) into a PlayVideoChatBean. The
 * result always has a video_info; fields the reply lacks read as "".
 */
public class VideoChatUtil {

    public PlayVideoChatBean parseJson(JSONHelpUtil json) throws JSONException {
        PlayVideoChatBean bean = new PlayVideoChatBean();
        bean.code = json.getString("code");
        bean.info = json.getString("info");
        // now and status are read as ints; every other field is a string.
        bean.now = json.getInt("now");
        bean.status = json.getInt("status");
        JSONHelpUtil data = new JSONHelpUtil(json.getJSONObject("data"));

        // video_info is built as a new object and assigned below, whereas share is filled in
        // place.
        JSONHelpUtil video = new JSONHelpUtil(data.getJSONObject("video_info"));
        PlayVideoChatBean.DataBean.VideoInfoBean videoInfo = new PlayVideoChatBean.DataBean.VideoInfoBean();
        videoInfo.image = video.getString("image");
        videoInfo.is_show = video.getString("is_show");
        videoInfo.live_type = video.getString("live_type");
        videoInfo.nickname = video.getString("nickname");
        videoInfo.photo = video.getString("photo");
        videoInfo.status = video.getString("status");
        videoInfo.title = video.getString("title");
        videoInfo.user_id = video.getString("user_id");
        videoInfo.video_url = video.getString("video_url");
        videoInfo.view_num = video.getString("view_num");
        // The stream addresses sit in an object nested inside video_info.
        JSONHelpUtil url = new JSONHelpUtil(video.getJSONObject("url"));
        videoInfo.url.hdl_url = url.getString("hdl_url");
        videoInfo.url.hls_url = url.getString("hls_url");
        videoInfo.url.rtmp_url = url.getString("rtmp_url");
        bean.data.video_info = videoInfo;

        JSONHelpUtil share = new JSONHelpUtil(data.getJSONObject("share"));
        bean.data.share.share_content = share.getString("share_content");
        bean.data.share.share_pic = share.getString("share_pic");
        bean.data.share.share_title = share.getString("share_title");
        bean.data.share.share_url = share.getString("share_url");

        JSONArray comments = data.getJSONArray("comment_list");
        for (int i = 0; i < comments.length(); i++) {
            // getJSONObject on the array throws JSONException when an entry is not an object,
            // which aborts the whole parse.
            JSONHelpUtil item = new JSONHelpUtil(comments.getJSONObject(i));
            PlayVideoChatBean.DataBean.CommentList comment = new PlayVideoChatBean.DataBean.CommentList();
            comment.add_time = item.getString("add_time");
            comment.content = item.getString("content");
            comment.id = item.getString("id");
            comment.nickname = item.getString("nickname");
            comment.photo = item.getString("photo");
            comment.pid = item.getString("pid");
            comment.recomment_nickname = item.getString("recomment_nickname");
            comment.recomment_photo = item.getString("recomment_photo");
            comment.recomment_userid = item.getString("recomment_userid");
            comment.room_id = item.getString("room_id");
            comment.user_id = item.getString("user_id");
            // Comments are appended in the order of the reply.
            bean.data.comment_list.add(comment);
        }
        return bean;
    }
}
