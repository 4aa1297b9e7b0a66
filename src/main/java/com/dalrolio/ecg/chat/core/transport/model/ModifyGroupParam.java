/*
 * Carries a group's channel id and the user to make its new founder; unlike the other models here
 * it has getters and setters, so either value can be read or replaced after construction.
 */
package com.dalrolio.ecg.chat.core.transport.model;

import com.google.gson.annotations.Expose;

public class ModifyGroupParam {

    @Expose
    private String channelId;

    @Expose
    private String newFounder;

    public ModifyGroupParam(String channelId, String newFounder) {
        this.channelId = channelId;
        this.newFounder = newFounder;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getNewFounder() {
        return newFounder;
    }

    public void setNewFounder(String newFounder) {
        this.newFounder = newFounder;
    }
}
