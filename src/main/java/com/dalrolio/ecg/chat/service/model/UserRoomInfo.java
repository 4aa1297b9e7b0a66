/*
 * Describes one room a user belongs to: its channel type and id, the read point, the last message
 * time and an unread count. Fields are read-only through getters; values come either from the full
 * constructor or from deserialization using the empty one.
 */
package com.dalrolio.ecg.chat.service.model;

public class UserRoomInfo {
    private int channelType;
    private String channelId;
    private long hasReadTimePoint;
    private long lastMessageTime;
    private int unreadCount;

    public UserRoomInfo() {
    }

    /**
     * Arguments are stored as given; nothing checks that hasReadTimePoint is at or before
     * lastMessageTime or that unreadCount is non-negative.
     */
    public UserRoomInfo(int channelType, String channelId, long hasReadTimePoint, long lastMessageTime, int unreadCount) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.hasReadTimePoint = hasReadTimePoint;
        this.lastMessageTime = lastMessageTime;
        this.unreadCount = unreadCount;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public long getHasReadTimePoint() {
        return hasReadTimePoint;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
