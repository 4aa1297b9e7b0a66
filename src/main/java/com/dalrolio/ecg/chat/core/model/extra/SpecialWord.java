/*
 * Describes one styled run of text as read or written by Gson: its content, an integer content
 * type, text and background colours bound to the JSON keys color and backGroundColor, and a click
 * flag with its parameter. Equality and hashing both cover all six fields, so two instances match
 * only when every value matches.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SpecialWord {

    private static final String TAG = "SpecialWord";

    /**
     * Stored as an int; canClick() treats only the value 1 as clickable, so 0, 2 or -1 all read as
     * false.
     */
    @Expose
    private int canClick;
    @Expose
    private String clickParam;
    @Expose
    private String content;
    @Expose
    private int contentType;
    /**
     * The JSON key differs from the field name, so renaming the field keeps the wire format.
     */
    @Expose
    @SerializedName("color")
    private String textColor;
    @Expose
    @SerializedName("backGroundColor")
    private String backgroundColor;

    public boolean canClick() {
        return canClick == 1;
    }

    public String getClickParam() {
        return clickParam;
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

    public String getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public String toString() {
        return "SpecialWord{" + "canClick=" + canClick +
                ", clickParam='" + clickParam + '\'' +
                ", content='" + content + '\'' +
                ", contentType=" + contentType +
                ", textColor='" + textColor + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than getClass, so a subclass instance can compare equal to a
        // SpecialWord.
        if (!(o instanceof SpecialWord)) return false;

        SpecialWord that = (SpecialWord) o;

        return new EqualsBuilder()
                .append(canClick, that.canClick)
                .append(contentType, that.contentType)
                .append(clickParam, that.clickParam)
                .append(content, that.content)
                .append(textColor, that.textColor)
                .append(backgroundColor, that.backgroundColor)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Covers the same six fields as equals, keeping equal objects at equal hash codes; 17 and
        // 37 are the builder's seed and multiplier.
        return new HashCodeBuilder(17, 37)
                .append(canClick)
                .append(clickParam)
                .append(content)
                .append(contentType)
                .append(textColor)
                .append(backgroundColor)
                .toHashCode();
    }
}
