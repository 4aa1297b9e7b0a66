/*
 * Contract for objects that carry the origin server id, channel id and channel type attached to a
 * community click, as getter and setter pairs.
 */
package com.dalrolio.ecg.chat.community.model;

/**
 * 社区点击附加信息：来源服务器、频道 ID 与频道类型。
 */
public interface CommunityClickExtraHolder {
    int getFromServerId();
    String getChannelId();
    int getChannelType();
    void setFromServerId(int serverId);
    void setChannelId(String channelId);
    void setChannelType(int channelType);
}
