/*
 * Carries the result of createRoom between the live screens. Every field has a setter, and the
 * nested share block has setters of its own, so the bean can be filled field by field. Because it
 * and its nested class are Serializable, it can travel as an Intent extra.
 */
package com.melnetia.smallDvr.bean;

import java.io.Serializable;

/**
 * The room made by createRoom: where to push the stream, the room id and what to share. Passed to
 * the live screens as the "bean" / "roomBean" extra.
 */
public class RoomBean implements Serializable {
    private String publish_url;
    private String room_id;
    /**
     * Has a setter but no getter in this class, so the value is stored but not read back here.
     */
    private String stream_key;
    /**
     * Null until setShare is called; it is not created up front, so code that reads getShare must
     * handle null.
     */
    private ShareZhiboBean share;

    public String getPublish_url() {
        return publish_url;
    }

    public void setPublish_url(String publish_url) {
        this.publish_url = publish_url;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setStream_key(String stream_key) {
        this.stream_key = stream_key;
    }

    public ShareZhiboBean getShare() {
        return share;
    }

    public void setShare(ShareZhiboBean share) {
        this.share = share;
    }

    /**
     * Must stay Serializable, or serializing the enclosing RoomBean fails once share is set.
     */
    public static class ShareZhiboBean implements Serializable {
        private String share_title;
        private String share_content;
        private String share_pic;
        private String share_url;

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
    }
}
