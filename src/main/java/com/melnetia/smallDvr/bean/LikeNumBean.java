package com.melnetia.smallDvr.bean;

/**
 * EventBus event after a successful like: the new like count, the room id and the opener's list
 * index of that room.
 */
public class LikeNumBean {
    private String data;
    private String roomId;
    private int pos;

    public LikeNumBean(String data, String roomId, int pos) {
        this.data = data;
        this.roomId = roomId;
        this.pos = pos;
    }

    public String getData() {
        return data;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getPos() {
        return pos;
    }
}
