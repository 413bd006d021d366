/*
 * Plain holder for one chat message: the sender's picture, name and user id, the send time, the
 * text, and the recipient's id and name. Every field starts null and is filled through setters.
 * role can be set but has no getter here, so it is never read through this class.
 */
package com.melnetia.smallDvr.bean;

/**
 * One group_chat message of a live room, as read from the chat socket. Form holds the sender's
 * user id ("from").
 */
public class ChatBean {
    private String photo;
    private String name;
    private String time;
    private String content;
    /**
     * The accessors keep this spelling, so callers use getForm and setForm.
     */
    private String form;
    private String to;
    private String toName;
    private String role;

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
