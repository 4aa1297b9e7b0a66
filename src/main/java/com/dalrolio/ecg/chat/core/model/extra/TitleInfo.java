/*
 * Holds a title that Gson fills from JSON: text with its type and colour, a list of ReplaceWord
 * fragments for inline emoji, and an optional right-hand text that callers may also set after
 * parsing. equals and hashCode cover all six fields. The list is compared element by element, in
 * order, through ReplaceWord.equals.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * TitleInfo；支持文字（+表情）
 */
public class TitleInfo {
    private static final String TAG = TitleInfo.class.getSimpleName();

    /**
     * 内容类型
     */
    @Expose
    private int contentType;

    /**
     * 正文
     */
    @Expose
    private String content;

    /**
     * 标题颜色
     */
    @Expose
    private String textColor;

    /**
     * 替换词(表情)集合
     */
    @Expose
    private List<ReplaceWord> replaceWords;
    
    /**
     * 右侧文字
     */
    @Expose
    private String rightText;
    
    /**
     * 右侧文字类型
     */
    @Expose
    private int rightTextType;

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public int getRightTextType() {
        return rightTextType;
    }

    public void setRightTextType(int rightTextType) {
        this.rightTextType = rightTextType;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getTextColor() {
        return textColor;
    }

    public List<ReplaceWord> getReplaceWords() {
        return replaceWords;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TitleInfo)) {
            return false;
        }

        final TitleInfo oth = (TitleInfo) obj;

        // Two titles with the same replacement words in a different order are unequal, and a null
        // list equals only another null list, not an empty one.
        return new EqualsBuilder()
                .append(this.contentType, oth.contentType)
                .append(this.content, oth.content)
                .append(this.textColor, oth.textColor)
                .append(this.rightText, oth.rightText)
                .append(this.rightTextType, oth.rightTextType)
                .append(this.replaceWords, oth.replaceWords)
                .isEquals();
    }

    @Override
    public int hashCode() {

        // Uses the same six fields as equals. The list's hash comes from List.hashCode, which
        // depends on each ReplaceWord hash and on their order.
        return new HashCodeBuilder(17, 37)
                .append(this.content)
                .append(this.contentType)
                .append(this.textColor)
                .append(this.rightText)
                .append(this.rightTextType)
                .append(this.replaceWords)
                .toHashCode();
    }
}
