/*
 * Holds one channel's history as sent by the server: its id and type, the times of its first and
 * last messages, the user's read point, a total count, a list of messages, group details and a top
 * message. The JSON keys hasReadTimePoint and msgs are mapped by @SerializedName onto the
 * differently named fields readTimePoint and messages.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryChannel {

    /**
     * 频道id
     */
    String channelId;

    /**
     * 频道类型
     */
    int channelType;

    /**
     * 首条消息时间
     */
    long firstMsgTime;

    /**
     * 最后一条消息时间
     */
    long lastMsgTime;

    /**
     * 已读时间点
     */
    @SerializedName(value = "hasReadTimePoint")
    long readTimePoint;

    /**
     * 当前频道总消息数
     */
    int total;

    /**
     * 历史消息
     */
    @SerializedName(value = "msgs")
    List<MessageInfo> messages;

    /**
     * 群组信息对象
     */
    GroupInfo groupInfo;

    /**
     * Only this field has a setter, so it alone can be replaced after parsing; every other field
     * is read-only once filled.
     */
    @SerializedName(value = "topMessage")
    TopMsgInfo topMessage;

    public TopMsgInfo getTopMessage() {
        return topMessage;
    }

    public void setTopMessage(TopMsgInfo topMessage) {
        this.topMessage = topMessage;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public long getFirstMsgTime() {
        return firstMsgTime;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    /**
     * Filled from the JSON key hasReadTimePoint, not readTimePoint.
     */
    public long getReadTimePoint() {
        return readTimePoint;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Filled from the JSON key msgs; when the key is absent Gson leaves this null rather than an
     * empty list.
     */
    public List<MessageInfo> getMessages() {
        return messages;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    /**
     * Leaves out topMessage, so logged output never shows the top message.
     */
    @Override
    public String toString() {
        return "HistoryChannel{" +
                "channelId='" + channelId + '\'' +
                ", channelType=" + channelType +
                ", firstMsgTime=" + firstMsgTime +
                ", lastMsgTime=" + lastMsgTime +
                ", readTimePoint=" + readTimePoint +
                ", total=" + total +
                ", messages=" + messages +
                ", groupInfo=" + groupInfo +
                '}';
    }
}
