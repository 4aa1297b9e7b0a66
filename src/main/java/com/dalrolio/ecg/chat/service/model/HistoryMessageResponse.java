/*
 * Top-level reply to a history query: a list of per-channel histories, each a HistoryChannel, plus
 * a map of UserInfo keyed by string that sits beside the channels rather than inside them.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.model.UserInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class HistoryMessageResponse {

    @SerializedName(value = "channelMessageList")
    private List<HistoryChannel> channelMessageList;

    /**
     * Despite the name this is a Map, so the JSON value must be an object whose keys become the
     * string keys here.
     */
    @SerializedName(value = "userInfoList")
    private Map<String, UserInfo> userInfoList;

    public List<HistoryChannel> getChannelMessageList() {
        return channelMessageList;
    }

    public void setChannelMessageList(List<HistoryChannel> channelMessageList) {
        this.channelMessageList = channelMessageList;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up in this response.
     */
    public Map<String, UserInfo> getUserInfoList() {
        return userInfoList;
    }

    public void setUserInfoList(Map<String, UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }

    @Override
    public String toString() {
        return "HistoryMessageResponse{" +
                "channelMessageList=" + channelMessageList +
                ", userInfoList=" + userInfoList +
                '}';
    }
}
