/*
 * Identifies one message to pin at the top of a channel by channel id, server uuid and channel
 * type.
 */
package com.dalrolio.ecg.chat.core.transport.model;

import com.google.gson.annotations.Expose;

public class TopMsgParam {

    @Expose
    private String channelId;
    @Expose
    private String serverUUid;
    @Expose
    private int channelType;

    /**
     * The server uuid comes second, before channelType, in the argument order.
     */
    public TopMsgParam(String channelId,String serverUUid,int channelType) {
        this.channelId = channelId;
        this.channelType = channelType;
        this.serverUUid = serverUUid;
    }


}
