/*
 * Holds share title, text, picture and link, plus a view count and a duration, all as strings.
 * getShareBean builds one from a JSON response: it reads data.share for the four share fields and,
 * unless type is "1", also reads data.data for view_num and duration.
 */
package com.melnetia.smallDvr.bean;

import com.melnetia.smallDvr.http.app.JSONHelpUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, so Java serialization of this bean needs no further Serializable types.
 */
public class ShareBean implements Serializable {
    private String share_title;
    private String share_content;
    private String share_pic;
    private String share_url;
    private String view_num;
    private String duration;

    public String getView_num() {
        return view_num;
    }

    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public String getShare_pic() {
        return share_pic;
    }

    public void setShare_pic(String share_pic) {
        this.share_pic = share_pic;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    /**
     * With type "1", only the four share fields are set, and view_num and duration stay null. Any
     * other type reads the nested object too; because equals is called on the literal, a null type
     * also takes that branch.
     */
    public static ShareBean getShareBean(String result,String type) {
        ShareBean bean = new ShareBean();
        try {
            JSONHelpUtil jsonHelpUtil = new JSONHelpUtil(new JSONObject(result));
            // The top-level "data" object holds both "share" and a second "data" object.
            JSONHelpUtil jsonHelpUtil1 = new JSONHelpUtil(jsonHelpUtil.getJSONObject("data"));
            JSONHelpUtil jsonHelpUtil2 = new JSONHelpUtil(jsonHelpUtil1.getJSONObject("share"));
            bean.setShare_title(jsonHelpUtil2.getString("share_title"));
            bean.setShare_content(jsonHelpUtil2.getString("share_content"));
            bean.setShare_pic(jsonHelpUtil2.getString("share_pic"));
            bean.setShare_url(jsonHelpUtil2.getString("share_url"));
            if(!"1".equals(type)){
                JSONHelpUtil jsonHelpUtil3 = new JSONHelpUtil(jsonHelpUtil1.getJSONObject("data"));
                bean.setView_num(jsonHelpUtil3.getString("view_num"));
                bean.setDuration(jsonHelpUtil3.getString("duration"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the list parsers, a failure yields null rather than a partly filled bean, so
            // callers must check for null.
            bean = null;
        }
        return bean;
    }
}
