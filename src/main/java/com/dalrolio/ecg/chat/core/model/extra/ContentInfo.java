/*
 * Describes how a chat message's content is shown: its type, text and background colours, a click
 * parameter and click flag, lists of special and replacement words, and a background image name.
 * All fields are Gson-exposed and are read only through getters. Equality and hashing use every
 * field except contentBgName, so two instances that differ only in that name compare equal and
 * share a hash.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ContentInfo {
    private static final String TAG = "ContentInfo";
    @Expose
    private int contentType;//0-plainText, 1-richText
    @Expose
    private String textColor;//十六进制,聊天内容文字颜色
    @Expose
    private String backgroundColor;//十六进制,聊天内容背景色
    @Expose
    private String clickParam;//玩家ID：12345
    @Expose
    private int canClick;//聊天内容是否可以点击
    @Expose
    private List<SpecialWord> specialWords;
    @Expose
    private List<ReplaceWord> replaceWords;
    @Expose
    private String contentBgName;//聊天内容背景图名

    public int getContentType() {
        return contentType;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getClickParam() {
        return clickParam;
    }

    /**
     * Only the exact value 1 enables clicking. A 0, any other number, or a field absent from the
     * JSON (which leaves the default 0) gives false.
     */
    public boolean canClick() {
        return canClick == 1;
    }

    public List<SpecialWord> getSpecialWords() {
        return specialWords;
    }

    public List<ReplaceWord> getReplaceWords() {
        return replaceWords;
    }

    public String getContentBgName() {
        return contentBgName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContentInfo)) return false;

        ContentInfo that = (ContentInfo) o;

        // The word lists are compared with List.equals, so the same words in a different order
        // make the instances unequal. A null list equals only another null list.
        return new EqualsBuilder()
            .append(contentType, that.contentType)
            .append(canClick, that.canClick)
            .append(textColor, that.textColor)
            .append(backgroundColor, that.backgroundColor)
            .append(clickParam, that.clickParam)
            .append(specialWords, that.specialWords)
            .append(replaceWords, that.replaceWords)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(contentType)
            .append(textColor)
            .append(backgroundColor)
            .append(clickParam)
            .append(canClick)
            .append(specialWords)
            .append(replaceWords)
            .toHashCode();
    }
}
