/*
 * Holds the extra data of a text announcement: content type, text colour, coordinate spans and
 * content info, plus the source server and channel used when it is clicked. The click fields come
 * from CommunityClickExtraHolder, so click handling can work through that interface. Only the
 * coordinate spans can be read back here.
 */
package com.dalrolio.ecg.chat.community.model;

import com.dalrolio.ecg.chat.core.model.extra.ContentInfo;

import java.util.ArrayList;

/**
 * 文字公告的附加信息：内容类型、文字颜色、坐标列表，以及点击时的来源服务器与频道
 */
public class CommunityAnnouncementContentExtra implements CommunityClickExtraHolder {
    private int contentType;
    private String textColor;
    private ArrayList<CommunityCoordinateSpanBean> coordinateSpans;
    private ContentInfo contentInfo;
    /**
     * Starts at -1 so an unset source server differs from a real one; channelType starts at 0 and
     * channelId at null until set.
     */
    private int fromServerId = -1;
    private int channelType;
    private String channelId;

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public ArrayList<CommunityCoordinateSpanBean> getCoordinateSpans() {
        return coordinateSpans;
    }

    public void setCoordinateSpans(ArrayList<CommunityCoordinateSpanBean> coordinateSpans) {
        // The list is stored by reference, so later changes made by the caller show up here.
        this.coordinateSpans = coordinateSpans;
    }

    public void setContentInfo(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }

    @Override
    public int getFromServerId() {
        return fromServerId;
    }

    @Override
    public void setFromServerId(int serverId) {
        this.fromServerId = serverId;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    @Override
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public int getChannelType() {
        return channelType;
    }

    @Override
    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }
}
