/*
 * Carries what one purchase request needs: who pays, which product, where the result callback goes
 * and how the pay page opens. It can be made three ways: a Builder for callers, a Parcel form for
 * passing between Android components, and a JSON form. The same fifteen fields appear in the field
 * list, both non-default constructors, toString, toJson, writeToParcel and the Builder, so a new
 * field has to be added to each. After construction, only openMode can be changed, through
 * setOpenMode.
 */
package com.dalrolio.sdk.unified.cashier;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrolio.sdk.unified.utils.EPJson;

import org.json.JSONObject;

public class EPPayParams implements Parcelable {

    /**
     * Lets Android rebuild an instance from a Parcel through the protected Parcel constructor, and
     * allocate typed arrays of it.
     */
    public static final Creator<EPPayParams> CREATOR = new Creator<EPPayParams>() {
        @Override
        public EPPayParams createFromParcel(Parcel in) {
            return new EPPayParams(in);
        }

        @Override
        public EPPayParams[] newArray(int size) {
            return new EPPayParams[size];
        }
    };

    /**
     * The initial value 10 survives only in objects made with the no-arg constructor; the Parcel
     * and Builder constructors overwrite it.
     */
    private int payChannel = 10;//支付渠道
    private int payWay;//支付方式
    /**
     * A long, so it is moved with writeLong and readLong, unlike the other numeric fields, which
     * use the int calls.
     */
    private long userId;//用户ID
    private String playerId;//角色ID（游戏的角色ID）
    private String serverId;//服务器ID（游戏的区服ID）
    private String region; //用户区域code
    private String productId;//商品ID,与商品中配置的商品ID对应
    private String productName;//商品名
    private String productIcon;
    private String productDesc;
    private String language;//语言代码，示例：en
    private String payload;//自定义参数
    private String notifyUrl;//支付结果异步回调地址
    private String notifyUrlKey;//回调结果key
    /**
     * Like payChannel, this initial value survives only in the no-arg constructor. A built object
     * takes the Builder's openMode, which is 0 unless setOpenMode was called on the Builder.
     */
    private int openMode = EPOpenMode.Webview;//支付页面打开方式：1 CCT，2 WebView，其他 Browser

    public EPPayParams() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: two ints, one long, eleven
     * strings, then one int. A change to either sequence must be mirrored in the other, or every
     * later field is misread. Null strings come back as null.
     */
    protected EPPayParams(Parcel in) {
        this.payChannel = in.readInt();
        this.payWay = in.readInt();
        this.userId = in.readLong();
        this.playerId = in.readString();
        this.serverId = in.readString();
        this.region = in.readString();
        this.productId = in.readString();
        this.productName = in.readString();
        this.productIcon = in.readString();
        this.productDesc = in.readString();
        this.language = in.readString();
        this.payload = in.readString();
        this.notifyUrl = in.readString();
        this.notifyUrlKey = in.readString();
        this.openMode = in.readInt();
    }

    /**
     * Copies every Builder field as it is, zero defaults included, so the field initializers above
     * play no part in objects built this way.
     */
    private EPPayParams(Builder builder) {
        this.payChannel = builder.payChannel;
        this.payWay = builder.payWay;
        this.userId = builder.userId;
        this.playerId = builder.playerId;
        this.serverId = builder.serverId;
        this.region = builder.region;
        this.productId = builder.productId;
        this.productName = builder.productName;
        this.productIcon = builder.productIcon;
        this.productDesc = builder.productDesc;
        this.language = builder.language;
        this.payload = builder.payload;
        this.notifyUrl = builder.notifyUrl;
        this.notifyUrlKey = builder.notifyUrlKey;
        this.openMode = builder.openMode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getPayChannel() {
        return payChannel;
    }

    public int getPayWay() {
        return payWay;
    }

    public long getUserId() {
        return userId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRegion() {
        return region;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductIcon() {
        return productIcon;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getLanguage() {
        return language;
    }

    public String getPayload() {
        return payload;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public int getOpenMode() {
        return openMode;
    }

    /**
     * The only setter on the class. A change here shows up from then on in getOpenModeStr,
     * toString, toJson and writeToParcel.
     */
    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    /**
     * Checks CCT first and then Webview; any other value yields "Browser". That includes 0, the
     * Builder's default, unless one of those two constants is itself 0.
     */
    public String getOpenModeStr() {
        if (openMode == EPOpenMode.CCT) {
            return "CCT";
        }

        if (openMode == EPOpenMode.Webview) {
            return "WebView";
        }

        return "Browser";
    }

    public String getNotifyUrlKey() {
        return notifyUrlKey;
    }

    /**
     * Lists all fifteen fields, with null strings printed as null. Numeric userId and openMode are
     * also wrapped in quotes, so the text cannot be read back as typed values.
     */
    @Override
    public String toString() {
        return "EPPayParams{" +
                "payChannel=" + payChannel +
                ", payWay=" + payWay +
                ", userId='" + userId + '\'' +
                ", playerId='" + playerId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", region='" + region + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productIcon='" + productIcon + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", language='" + language + '\'' +
                ", payload='" + payload + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", notifyUrlKey='" + notifyUrlKey + '\'' +
                ", openMode='" + openMode + '\'' +
                '}';
    }

    /**
     * Puts all fifteen fields under keys equal to their field names, with no null checks here, so
     * how a null string is stored is left to EPJson.put. Unlike EPPayEvent.toJson, this method
     * never skips a key.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        EPJson.put(jsonObject, "payChannel", payChannel);
        EPJson.put(jsonObject, "payWay", payWay);
        EPJson.put(jsonObject, "userId", userId);
        EPJson.put(jsonObject, "playerId", playerId);
        EPJson.put(jsonObject, "serverId", serverId);
        EPJson.put(jsonObject, "region", region);
        EPJson.put(jsonObject, "productId", productId);
        EPJson.put(jsonObject, "productName", productName);
        EPJson.put(jsonObject, "productIcon", productIcon);
        EPJson.put(jsonObject, "productDesc", productDesc);
        EPJson.put(jsonObject, "language", language);
        EPJson.put(jsonObject, "payload", payload);
        EPJson.put(jsonObject, "notifyUrl", notifyUrl);
        EPJson.put(jsonObject, "notifyUrlKey", notifyUrlKey);
        EPJson.put(jsonObject, "openMode", openMode);
        return jsonObject;

    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the contract with the Parcel constructor; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(this.payChannel);
        dest.writeInt(this.payWay);
        dest.writeLong(this.userId);
        dest.writeString(this.playerId);
        dest.writeString(this.serverId);
        dest.writeString(this.region);
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.productIcon);
        dest.writeString(this.productDesc);
        dest.writeString(this.language);
        dest.writeString(this.payload);
        dest.writeString(this.notifyUrl);
        dest.writeString(this.notifyUrlKey);
        dest.writeInt(this.openMode);
    }

    /**
     * 构建EPPayParams的Builder
     */
    public final static class Builder {
        /**
         * Every Builder field starts at its Java default, 0 or null. For payChannel and openMode
         * this differs from the initial values the outer class gives its own fields.
         */
        private int payChannel;
        private int payWay;
        private long userId;
        private String playerId;
        private String serverId;
        private String region;
        private String productId;
        private String productName;
        private String productIcon;
        private String productDesc;
        private String language;
        private String payload;
        private String notifyUrl;
        private String notifyUrlKey;
        private int openMode;


        /**
         * Private, so code outside EPPayParams can obtain a Builder only through newBuilder.
         */
        private Builder() {

        }

        public Builder setPayChannel(int payChannel) {
            this.payChannel = payChannel;
            return this;
        }

        public Builder setPayWay(int payWay) {
            this.payWay = payWay;
            return this;
        }

        public Builder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setPlayerId(String playerId) {
            this.playerId = playerId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder setProductIcon(String productIcon) {
            this.productIcon = productIcon;
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            this.productDesc = productDesc;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public Builder setNotifyUrlKey(String notifyUrlKey) {
            this.notifyUrlKey = notifyUrlKey;
            return this;
        }

        // 设置支付页打开方式
        public Builder setOpenMode(int openMode) {
            this.openMode = openMode;
            return this;
        }

        /**
         * Each call returns a new EPPayParams from the current values. The Builder can be changed
         * and reused afterwards without affecting objects already built.
         */
        public EPPayParams build() {
            return new EPPayParams(this);
        }
    }
}
