/*
 * Reads a narrower view of the live/index reply than MessageZhiboInfo: only the like flag and
 * count, the live type and the image list. getZhiBoInfos builds one VideoInfoBean from
 * data.video_info and returns it inside a list.
 */
package com.melnetia.smallDvr.bean;

import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The like state and photos of a room, read from its live/index reply.
 */
public class ZhiBoInfos {

    /**
     * Returns the reply's data.video_info as a one-item list (missing fields read as ""), or an
     * empty list when the reply is not JSON.
     */
    public static List<DataBean.VideoInfoBean> getZhiBoInfos(String json) {
        // Holds at most one item, the room described by the reply.
        List<DataBean.VideoInfoBean> list = new ArrayList<>();
        try {
            JSONHelpUtil data = new JSONHelpUtil(new JSONHelpUtil(new JSONObject(json)).getJSONObject("data"));
            JSONHelpUtil video = new JSONHelpUtil(data.getJSONObject("video_info"));
            DataBean.VideoInfoBean bean = new DataBean.VideoInfoBean();
            bean.like = video.getString("like");
            bean.like_count = video.getString("like_count");
            bean.live_type = video.getString("live_type");
            // An error while reading imglist or any of its items drops the whole bean, because
            // list.add comes after the loop.
            JSONArray imgs = video.getJSONArray("imglist");
            for (int i = 0; i < imgs.length(); i++) {
                // Appends to the list the bean already owns, so the images keep the reply's order.
                bean.imglist.add(imgs.getString(i));
            }
            list.add(bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static class DataBean {

        public static class VideoInfoBean {
            private String like;
            private String like_count;
            private String live_type;
            /**
             * Created empty, so getImglist is never null and the parser can append straight away.
             */
            private List<String> imglist = new ArrayList<>();

            public String getLike() {
                return like;
            }

            public String getLike_count() {
                return like_count;
            }

            public String getLive_type() {
                return live_type;
            }

            public List<String> getImglist() {
                return imglist;
            }
        }
    }
}
