/*
 * Groups the image payloads for three kinds of card messages, each a nested class of image-name
 * strings that Gson fills from @Expose fields. Any of the three objects may be absent from the
 * JSON; it then stays null, and its getter hands that null to the caller. equals and hashCode
 * delegate to the nested classes. toString joins their own toString output inside a try, so a
 * failure there still yields a string.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ImageInfo {
    private static final String TAG = "ImageInfo";
    /**
     * 龙交配
     */
    @Expose
    private DragonMatingMessage dragonMatingMessage;
    /**
     * 游戏分享
     */
    @Expose
    private GameShareMessage gameShareMessage;

    /**
     * Null unless the JSON carries a mineWarKillMVPMessage object, since Gson maps this field by
     * its own name.
     */
    @Expose
    private MineWarKillMVPMessage mineWarKillMVPMessage;

    public DragonMatingMessage getDragonMatingMessage() {
        return dragonMatingMessage;
    }

    public GameShareMessage getGameShareMessage() {
        return gameShareMessage;
    }

    public MineWarKillMVPMessage getMineWarKillMVPMessage() {
        return mineWarKillMVPMessage;
    }

    @Override
    public String toString() {
        // Concatenation calls toString on each non-null nested object, while a null field prints
        // as the text null; an exception from any of those calls drops to Object's
        // class-name-and-hash form.
        try {
            return "ImageInfo{" +
                    "dragonMatingMessage=" + dragonMatingMessage +
                    ", gameShareMessage=" + gameShareMessage +
                    ", mineWarKillMVPMessage=" + mineWarKillMVPMessage +
                    '}';
        } catch (Exception e) {
            return super.toString();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageInfo)) return false;
        ImageInfo imageInfo = (ImageInfo) o;
        // Each nested term uses its type's own equals, which compares the parsed content.
        return new EqualsBuilder()
            .append(dragonMatingMessage, imageInfo.dragonMatingMessage)
            .append(gameShareMessage, imageInfo.gameShareMessage)
            .append(mineWarKillMVPMessage, imageInfo.mineWarKillMVPMessage)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // 17 and 37 are the odd seed and multiplier HashCodeBuilder requires, since it throws
        // IllegalArgumentException for even values; each hashCode in these files uses the same
        // pair.
        return new HashCodeBuilder(17, 37)
            .append(dragonMatingMessage)
            .append(gameShareMessage)
            .append(mineWarKillMVPMessage)
            .toHashCode();
    }

    /**
     * 游戏分享的数据
     */
    public static class GameShareMessage {
        /**
         * 气泡的上半部分
         */
        @Expose
        private String bubbleTopImage;

        /**
         * 气泡的下半部分
         */
        @Expose
        private String bubbleBottomImage;

        /**
         * The whole bubble image, as opposed to the split top and bottom halves; it is the only
         * field of this class with a setter.
         */
        @Expose
        private String bubbleImage;

        /**
         * rightIconImageName joins the two bubble halves as the fields that equals and hashCode
         * read; its left and right variants are printed but not compared.
         */
        @Expose
        private String rightIconImageName;

        @Expose
        private String rightIconRightImageName;

        @Expose
        private String rightIconLeftImageName;

        public String getBubbleTopImage() {
            return bubbleTopImage;
        }

        public String getBubbleBottomImage() {
            return bubbleBottomImage;
        }

        public String getBubbleImage() {
            return bubbleImage;
        }

        /**
         * Neither equals nor hashCode reads bubbleImage, so setting it leaves an instance's hash
         * unchanged, and an instance already held in a hash set can still be found after this
         * call.
         */
        public void setBubbleImage(String bubbleImage) {
            this.bubbleImage = bubbleImage;
        }

        public String getRightIconImageName() {
            return rightIconImageName;
        }

        public String getRightIconRightImageName() {
            return rightIconRightImageName;
        }

        public String getRightIconLeftImageName() {
            return rightIconLeftImageName;
        }

        @Override
        public String toString() {
            // Prints every field, including those outside equality, each wrapped in single quotes,
            // so a null shows as 'null'.
            return "GameShareMessage{" +
                    "bubbleTopImage='" + bubbleTopImage + '\'' +
                    ", bubbleBottomImage='" + bubbleBottomImage + '\'' +
                    ", bubbleImage='" + bubbleImage + '\'' +
                    ", rightIconImageName='" + rightIconImageName + '\'' +
                    ", rightIconRightImageName='" + rightIconRightImageName + '\'' +
                    ", rightIconLeftImageName='" + rightIconLeftImageName + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof GameShareMessage)) return false;
            GameShareMessage that = (GameShareMessage) o;
            // Compares top, bottom and rightIconImageName only, and hashCode below reads the same
            // three, which keeps the two in agreement.
            return new EqualsBuilder()
                .append(bubbleTopImage, that.bubbleTopImage)
                .append(bubbleBottomImage, that.bubbleBottomImage)
                .append(rightIconImageName, that.rightIconImageName)
                .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                .append(bubbleTopImage)
                .append(bubbleBottomImage)
                .append(rightIconImageName)
                .toHashCode();
        }
    }

    /**
     * 龙交配数据
     */
    public static class DragonMatingMessage {
        /**
         * 我方的龙
         */
        @Expose
        @SerializedName("selfDragonImageName")
        private String dragonOwner;
        /**
         * 对方的龙
         */
        @Expose
        @SerializedName("otherDragonImageName")
        private String dragonMate;

        /**
         * 对方龙的背景图
         */
        @Expose
        @SerializedName("otherDragonBgImageName")
        private String dragonMateBg;

        /**
         * 战争图片
         */
        @Expose
        @SerializedName("warImageName")
        private String dragonType;

        /**
         * 问号标示
         */
        @Expose
        @SerializedName("questionImageName")
        private String dragonIcon;

        /**
         * Returns the value Gson read from selfDragonImageName; the Java names differ from the
         * JSON keys, so trace data by key. Renaming a field leaves parsing intact, but changing an
         * annotation value breaks it.
         */
        public String getDragonOwner() {
            return dragonOwner;
        }

        public String getDragonMate() {
            return dragonMate;
        }

        public String getDragonMateBg() {
            return dragonMateBg;
        }

        /**
         * Returns the value mapped from warImageName.
         */
        public String getDragonType() {
            return dragonType;
        }

        /**
         * Returns the value mapped from questionImageName.
         */
        public String getDragonIcon() {
            return dragonIcon;
        }

        @Override
        public String toString() {
            // Prints the Java field names, not the JSON keys they were read from.
            return "DragonMatingMessage{" +
                    "dragonOwner='" + dragonOwner + '\'' +
                    ", dragonMate='" + dragonMate + '\'' +
                    ", dragonMateBg='" + dragonMateBg + '\'' +
                    ", dragonType='" + dragonType + '\'' +
                    ", dragonIcon='" + dragonIcon + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DragonMatingMessage)) return false;
            DragonMatingMessage that = (DragonMatingMessage) o;
            // All five fields take part, in the same order hashCode uses.
            return new EqualsBuilder()
                .append(dragonOwner, that.dragonOwner)
                .append(dragonMate, that.dragonMate)
                .append(dragonMateBg, that.dragonMateBg)
                .append(dragonType, that.dragonType)
                .append(dragonIcon, that.dragonIcon)
                .isEquals();
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 37)
                .append(dragonOwner)
                .append(dragonMate)
                .append(dragonMateBg)
                .append(dragonType)
                .append(dragonIcon)
                .toHashCode();
        }
    }

    /**
     * Holds the MVP kill image names plus an achievement title. It has no toString of its own,
     * so printing falls back to Object.
     */
    public static class MineWarKillMVPMessage {
        /**
         * 背景图片
         */
        @Expose
        private String bgImageName;


        /**
         * 左侧英雄
         */
        @Expose
        private String leftHeroImageName;
        /**
         * 中间英雄
         */
        @Expose
        private String middleHeroImageName;
        /**
         * 叠加图
         */
        @Expose
        private String overlayImageName;
        /**
         * 右侧英雄
         */
        @Expose
        private String rightHeroImageName;
        /**
         * 荣耀徽章
         */
        @Expose
        private String honorBadgeImageName;

        /**
         * A nested TitleInfo object and the only non-string field here; TitleInfo's own equals and
         * hashCode decide how it contributes below.
         */
        @Expose
        private TitleInfo achievementInfo;

        public String getBgImageName() {
            return bgImageName;
        }

        public String getLeftHeroImageName() {
            return leftHeroImageName;
        }

        public String getMiddleHeroImageName() {
            return middleHeroImageName;
        }

        public String getOverlayImageName() {
            return overlayImageName;
        }

        public String getRightHeroImageName() {
            return rightHeroImageName;
        }

        public String getHonorBadgeImageName() {
            return honorBadgeImageName;
        }

        public TitleInfo getAchievementInfo() {
            return achievementInfo;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MineWarKillMVPMessage)) return false;
            MineWarKillMVPMessage that = (MineWarKillMVPMessage) o;
            // Compares all seven fields; EqualsBuilder counts two nulls as equal, so an unset
            // achievementInfo on both sides does not break equality.
            return new EqualsBuilder()
                .append(bgImageName, that.bgImageName)
                .append(leftHeroImageName, that.leftHeroImageName)
                .append(middleHeroImageName, that.middleHeroImageName)
                .append(overlayImageName, that.overlayImageName)
                .append(rightHeroImageName, that.rightHeroImageName)
                .append(honorBadgeImageName, that.honorBadgeImageName)
                .append(achievementInfo, that.achievementInfo)
                .isEquals();
        }

        @Override
        public int hashCode() {
            // Reads the same seven fields as equals, so equal instances hash alike as long as
            // TitleInfo's hashCode agrees with its equals.
            return new HashCodeBuilder(17, 37)
                .append(bgImageName)
                .append(leftHeroImageName)
                .append(middleHeroImageName)
                .append(overlayImageName)
                .append(rightHeroImageName)
                .append(honorBadgeImageName)
                .append(achievementInfo)
                .toHashCode();
        }
    }
}
