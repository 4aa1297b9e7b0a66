/*
 * Holds the settings for a cashier session (game id, environment, channel and package id) and lets
 * them travel between Android components as a Parcelable. Callers fill a Builder through chained
 * setters, and build copies its values into a new instance that exposes only getters.
 * writeToParcel and the Parcel constructor move the same four fields in one fixed order, so the
 * two must always change together.
 */
package com.dalrolio.sdk.unified.cashier;

import android.os.Parcel;
import android.os.Parcelable;

public class EPPayConfig implements Parcelable {
    /**
     * Android looks up this static field to rebuild instances from a Parcel; createFromParcel
     * hands the Parcel to the protected Parcel constructor.
     */
    public static final Creator<EPPayConfig> CREATOR = new Creator<EPPayConfig>() {
        @Override
        public EPPayConfig createFromParcel(Parcel in) {
            return new EPPayConfig(in);
        }

        @Override
        public EPPayConfig[] newArray(int size) {
            return new EPPayConfig[size];
        }
    };
    private int gameId;
    private int env;
    private String channel;
    private String pkgId;

    /**
     * Copies each builder value at build time, so setter calls made later on the same Builder do
     * not change a config already built.
     */
    private EPPayConfig(Builder builder) {
        this.gameId = builder.gameId;
        this.env = builder.env;
        this.channel = builder.channel;
        this.pkgId = builder.pkgId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * 获取游戏id
     *
     * @return 游戏id
     */
    public int getGameId() {
        return gameId;
    }

    /**
     * 获取环境
     *
     * @return 环境
     */
    public int getEnv() {
        return env;
    }

    /**
     * Always returns false, whatever values the stored fields hold.
     */
    public boolean isCNRegion() {
        return false;
    }

    /**
     * 获取渠道
     *
     * @return 渠道
     */
    public String getChannel() {
        return channel;
    }

    /**
     * @return 游戏包名
     */
    public String getPkgId() {
        return pkgId;
    }

    @Override
    public String toString() {
        return "EPPayConfig{" +
                "gameId='" + gameId + '\'' +
                ", env=" + env +
                ", channel='" + channel + '\'' +
                ", pkgId='" + pkgId + '\'' +
                '}';
    }

    /**
     * Leaves every field at its Java default: gameId and env are 0, channel and pkgId are null.
     */
    public EPPayConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes gameId, env, channel and pkgId in this order. The Parcel constructor reads them back
     * in the same order, so reordering only one side would misread the fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gameId);
        dest.writeInt(this.env);
        dest.writeString(this.channel);
        dest.writeString(this.pkgId);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; a null string written with
     * writeString comes back as null.
     */
    protected EPPayConfig(Parcel in) {
        this.gameId = in.readInt();
        this.env = in.readInt();
        this.channel = in.readString();
        this.pkgId = in.readString();
    }

    /**
     * EPPayConfig属性构建Builder类
     */
    public final static class Builder {
        private int gameId;
        private int env;
        private String channel;
        private String pkgId;

        /**
         * Private, so code outside EPPayConfig can get a Builder only through newBuilder.
         */
        private Builder() {
        }

        public Builder setGameId(int gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setEnv(int env) {
            this.env = env;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setPkgId(String pkgId) {
            this.pkgId = pkgId;
            return this;
        }

        /**
         * Each call creates a new EPPayConfig, so one Builder can produce several configs. Ints
         * never set stay 0 and strings never set stay null.
         */
        public EPPayConfig build() {
            return new EPPayConfig(this);
        }
    }
}
