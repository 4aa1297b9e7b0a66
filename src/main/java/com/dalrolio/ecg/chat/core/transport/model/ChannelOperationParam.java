/*
 * Holds a channel's id and numeric type, set once by the constructor, as a body for Gson
 * serialization.
 */
package com.dalrolio.ecg.chat.core.transport.model;

import com.google.gson.annotations.Expose;

public class ChannelOperationParam {

    @Expose
    private String channelId;
    @Expose
    private int channelType;

    public ChannelOperationParam(String channelId,int channelType) {
        this.channelId = channelId;
        this.channelType = channelType;
    }
}
