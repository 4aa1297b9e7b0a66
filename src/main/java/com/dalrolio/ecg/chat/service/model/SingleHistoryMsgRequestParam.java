/*
 * Describes one channel's history query inside a batch: channel type and id, a start and end, a
 * sort order and a limit. Each constructor sets a different optional field and leaves the others
 * at zero. The setters fill in end, order and limit afterwards.
 */
package com.dalrolio.ecg.chat.service.model;

public class SingleHistoryMsgRequestParam {
    private int channelType;
    private String channelId;
    private long start;
    private long end;
    /**
     * Defaults to asc. setOrder stores any string without checking it against asc or desc.
     */
    private String order = "asc";
    // order: asc(默认)/desc
    private int limit;

    public SingleHistoryMsgRequestParam(int channelType, String channelId) {
        this.channelType = channelType;
        this.channelId = channelId;
    }

    public SingleHistoryMsgRequestParam(int channelType, String channelId, int limit) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.limit = limit;
    }

    /**
     * The overload is picked by argument type: an int third argument selects the limit
     * constructor, a long selects this one. So a literal 20 sets limit, while 20L sets start.
     */
    public SingleHistoryMsgRequestParam(int channelType, String channelId, long start) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.start = start;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Returns start under a different name, so callers of getLastTime are reading the start bound.
     */
    public long getLastTime() {
        return start;
    }

    public String getOrder() {
        return order;
    }

    public long getEnd() {
        return end;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public String toString() {
        return "SingleHistoryMsgRequestParam{" +
                "channelType=" + channelType +
                ", channelId='" + channelId + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", order='" + order + '\'' +
                ", limit=" + limit +
                '}';
    }

}
