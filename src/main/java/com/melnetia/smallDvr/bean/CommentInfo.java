package com.melnetia.smallDvr.bean;

/**
 * EventBus event after a comment was added: the opener's list index of the room, the new comment
 * count and the room id.
 */
public class CommentInfo {
    private int pos;
    private int comm;
    private String roomId;

    public CommentInfo(int pos, int comm, String roomId) {
        this.pos = pos;
        this.comm = comm;
        this.roomId = roomId;
    }

    public int getPos() {
        return pos;
    }

    public int getComm() {
        return comm;
    }

    public String getRoomId() {
        return roomId;
    }
}
