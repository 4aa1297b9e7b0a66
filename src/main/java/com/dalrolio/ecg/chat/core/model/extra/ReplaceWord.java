/*
 * Holds one replacement word that Gson fills from JSON: a styled text or emoji fragment with
 * colour, underline, click and image-size settings. The color and backGroundColor JSON keys fill
 * textColor and backgroundColor. Flag fields are ints read through canClick and showUnderline.
 * equals and hashCode cover all nine fields, so lists of these words compare by content inside
 * TitleInfo.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ReplaceWord {
    private static final String TAG = ReplaceWord.class.getSimpleName();

    public static final int IMAGE_SIZE_SMALL = 1;
    public static final int IMAGE_SIZE_MEDIUM = 2;
    public static final int IMAGE_SIZE_LARGE = 3;

    /**
     * 表情宽高(dp)：small 为 12，large 为 24，其余为 16
     */
    public static int resolveImageSizeDp(int size) {
        // Starts at 16, so medium, zero and any unknown size all get 16 dp; an imageSize missing
        // from JSON leaves the int at 0. For example, 3 gives 24 and 7 gives 16.
        int out = 16;
        switch (size) {
            case IMAGE_SIZE_SMALL:
                out = 12;
                break;
            case IMAGE_SIZE_LARGE:
                out = 24;
                break;
            case IMAGE_SIZE_MEDIUM:
            default:
                break;
        }
        return out;
    }

    /**
     * 替换词是否可点击
     */
    @Expose
    private int canClick;
    /**
     * 被点击后需要跳转的参数
     */
    @Expose
    private String clickParam;
    /**
     * 正文
     */
    @Expose
    private String content;

    /**
     * 内容类型
     */
    @Expose
    private int contentType;

    /**
     * 文本色值（如:#FF0000）
     */
    @Expose
    @SerializedName("color")
    private String textColor;

    /**
     * 背景色值（如:#FF0000）
     */
    @Expose
    @SerializedName("backGroundColor")
    private String backgroundColor;

    /**
     * 表情名称
     */
    @Expose
    private String imageName;
    /**
     * 表情大小 1 small  2 medium    3 large
     */
    @Expose
    private int imageSize;
    /**
     * 是否显示下划线 0不显示 1显示
     */
    @Expose
    private int showUnderline;

    /**
     * Only the exact value 1 counts as clickable; 0, 2 or a missing field all read as false.
     * showUnderline follows the same rule.
     */
    public boolean canClick() {
        return canClick == 1;
    }

    public boolean showUnderline() {
        return showUnderline == 1;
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

    public String getImageName() {
        return imageName;
    }

    public int getImageSize() {
        return imageSize;
    }
    
    @Override
    public String toString() {
        return "ReplaceWord{" +
                "canClick=" + canClick +
                ", clickParam='" + clickParam + '\'' +
                ", content='" + content + '\'' +
                ", contentType=" + contentType +
                ", textColor='" + textColor + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", imageName='" + imageName + '\'' +
                ", imageSize=" + imageSize +
                ", showUnderline=" + showUnderline +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ReplaceWord)) {
            return false;
        }

        final ReplaceWord oth = (ReplaceWord) obj;

        // Compares all nine fields. String fields match when both are null or when they are equal
        // by equals, so two words that differ only in colour are unequal.
        return new EqualsBuilder()
                .append(this.canClick, oth.canClick)
                .append(this.contentType, oth.contentType)
                .append(this.imageSize, oth.imageSize)
                .append(this.showUnderline, oth.showUnderline)
                .append(this.clickParam, oth.clickParam)
                .append(this.content, oth.content)
                .append(this.textColor, oth.textColor)
                .append(this.backgroundColor, oth.backgroundColor)
                .append(this.imageName, oth.imageName)
                .isEquals();
    }

    @Override
    public int hashCode() {

        // Hashes the same nine fields that equals compares, so equal objects keep equal hash
        // codes. The seeds 17 and 37 must stay odd, because HashCodeBuilder rejects even ones.
        return new HashCodeBuilder(17, 37)
                .append(this.canClick)
                .append(this.clickParam)
                .append(this.content)
                .append(this.contentType)
                .append(this.textColor)
                .append(this.backgroundColor)
                .append(this.imageName)
                .append(this.imageSize)
                .append(this.showUnderline)
                .toHashCode();
    }
}
