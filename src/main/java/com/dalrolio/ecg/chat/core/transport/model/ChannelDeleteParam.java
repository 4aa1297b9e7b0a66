/*
 * Gson request body for deleting one channel: the id and type are wrapped as a single-element list
 * serialized under the "roomsTimePoint" key.
 */
package com.dalrolio.ecg.chat.core.transport.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChannelDeleteParam {
    @Expose
    @SerializedName("roomsTimePoint")
    private List<ChannelOperationParam> channels;

    public ChannelDeleteParam(String channelId, int channelType) {
        channels = new ArrayList<>();
        channels.add(new ChannelOperationParam(channelId, channelType));
    }
}
