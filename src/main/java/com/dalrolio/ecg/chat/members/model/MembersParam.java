/*
 * Holds the four fields of a channel member list request, each set once by the constructor and
 * exposed by no getter.
 */
package com.dalrolio.ecg.chat.members.model;

/**
 * Request body of the channel member list.
 */
public class MembersParam {
    private String channelId;
    private int channelType;
    private String userId;
    private int serverId;

    public MembersParam(String channelId, int channelType, String userId, int serverId) {
        this.channelId = channelId;
        this.channelType = channelType;
        this.userId = userId;
        this.serverId = serverId;
    }
}
