/*
 * Mutable bean describing where a clicked message came from: the server id, the channel type and
 * id, and an SDKParams payload.
 */
package com.dalrolio.chat.common.model;

/**
 * 特殊消息点击时带给游戏的附加信息
 */
public class ECKClickExtraInfo {
    private int fromServerId;
    private int channelType;
    private String channelId;
    /**
     * Stays null until setSdkParams is called.
     */
    private SDKParams sdkParams;

    public int getFromServerId() {
        return fromServerId;
    }

    public void setFromServerId(int fromServerId) {
        this.fromServerId = fromServerId;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public SDKParams getSdkParams() {
        return sdkParams;
    }

    public void setSdkParams(SDKParams sdkParams) {
        this.sdkParams = sdkParams;
    }
}
