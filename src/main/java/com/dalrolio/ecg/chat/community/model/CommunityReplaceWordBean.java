/*
 * Serializable holder of one replacement word inside a coordinate span. It has plain getters and
 * setters with no checks, so every value arrives here as the server or caller sent it.
 */
package com.dalrolio.ecg.chat.community.model;

import java.io.Serializable;

/**
 * 坐标中的替换词：内容、类型(1 原文, 2 多语言 key)、颜色与点击参数
 */
public class CommunityReplaceWordBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps instances serialized earlier readable for as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String content;
    private int contentType;
    /**
     * An int flag rather than a boolean; nothing in this class limits its values.
     */
    private int canClick;
    /**
     * Free text passed on when the word is clicked; it is not parsed here.
     */
    private String clickParam;
    private String color;
    private String backGroundColor;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getCanClick() {
        return canClick;
    }

    public void setCanClick(int canClick) {
        this.canClick = canClick;
    }

    public String getClickParam() {
        return clickParam;
    }

    public void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }
}
