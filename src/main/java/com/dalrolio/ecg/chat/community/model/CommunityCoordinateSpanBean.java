/*
 * Serializable description of one coordinate span in a post's text. It holds the shown and the raw
 * text, replacement words, colour, a click flag and parameter, an index in the body, and a type.
 * The accessors do no checks or conversion, so values are kept exactly as set.
 */
package com.dalrolio.ecg.chat.community.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommunityCoordinateSpanBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps Java serialization matching this class for as long as the
     * value stays the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 坐标展示内容
     */
    private String content;
    /**
     * 坐标原始内容
     */
    private String templateValue;
    /**
     * 替换词列表
     */
    private List<CommunityReplaceWordBean> replaceWords = new ArrayList<>();
    /**
     * 显示颜色
     */
    private String displayColor;
    /**
     * 是否可点击
     */
    private int canClick;
    /**
     * 坐标跳转参数
     */
    private String clickParam;
    /**
     * 在正文中的索引
     */
    private int placeholderIndex;
    /**
     * 坐标类型
     */
    private int contentType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTemplateValue() {
        return templateValue;
    }

    public void setTemplateValue(String templateValue) {
        this.templateValue = templateValue;
    }

    /**
     * Returns the bean's own list, not a copy, so a caller's edits change the bean. The list
     * starts empty on construction, but setReplaceWords(null) makes this return null.
     */
    public List<CommunityReplaceWordBean> getReplaceWords() {
        return replaceWords;
    }

    public void setReplaceWords(List<CommunityReplaceWordBean> replaceWords) {
        this.replaceWords = replaceWords;
    }

    public String getDisplayColor() {
        return displayColor;
    }

    public void setDisplayColor(String displayColor) {
        this.displayColor = displayColor;
    }

    /**
     * Kept as an int flag; the class does not interpret its values.
     */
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

    public int getPlaceholderIndex() {
        return placeholderIndex;
    }

    /**
     * The index is not checked against the body text here; any range rule falls to the code that
     * uses it.
     */
    public void setPlaceholderIndex(int placeholderIndex) {
        this.placeholderIndex = placeholderIndex;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }
}
