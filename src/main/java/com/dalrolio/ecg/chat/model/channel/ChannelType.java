/*
 * Maps each chat channel kind to a fixed integer code, which is used in three places: Gson reads
 * and writes the code as its string form through @SerializedName, fromInt turns a raw int back
 * into a constant, and value() and toString give the code back out. A new constant needs its
 * number in all of these places, and one left out of the fromInt switch decodes as DEFAULT.
 */
package com.dalrolio.ecg.chat.model.channel;

import com.google.gson.annotations.SerializedName;

public enum ChannelType {

    @SerializedName("0")
    DEFAULT(0),

    // Country Channel
    @SerializedName("1")
    COUNTRY(1),

    // Alliance Channel
    @SerializedName("2")
    ALLIANCE(2),

    // Global Channel
    @SerializedName("3")
    GLOBAL(3),

    // Local Channel
    @SerializedName("4")
    LOCAL(4),

    /**
     * Deprecated codes 501 and 502 are still listed in fromInt, so values carrying them keep
     * decoding to these constants instead of DEFAULT.
     */
    @SerializedName("501")
    @Deprecated
    DRAGON_MATE_COUNTRY(501),

    @SerializedName("502")
    @Deprecated
    DRAGON_MATE_ALLIANCE(502),

    // Private Channel
    @SerializedName("1000")
    SINGLE(1000),

    // Group Channel
    @SerializedName("2000")
    GROUP(2000),

    // Alliance Management Channel
    @SerializedName("2001")
    ALLIANCE_MANAGEMENT_GROUP(2001),

    // Battlefield KVK Channel
    @SerializedName("10000")
    BATTLEFIELD_KVK(10000),

    // Battlefield Corps Channel
    @SerializedName("10001")
    BATTLEFIELD_CORPS(10001),

    // Battlefield TVT Channel
    @SerializedName("10002")
    BATTLEFIELD_TVT(10002),

    // Battlefield Camp Channel
    @SerializedName("10003")
    BATTLEFIELD_CAMP(10003),

    // Plunder land Channel
    @SerializedName("10004")
    PLUNDER_LAND(10004),

    // TvTCreateRoom Channel
    @SerializedName("10005")
    TvTCreateRoom(10005),

    // Migrate Server Channel
    @SerializedName("10006")
    MigrateServer(10006),

    @SerializedName("10007")
    BATTLEFIELD_DTC(10007),

    @SerializedName("10008")
    BATTLEFIELD_QW(10008),

    // Battle Channel
    @SerializedName("3000")
    BATTLE(3000),

    /**
     * Declaration order sets ordinal() and values() order, and here that order is not numeric:
     * BATTLE (3000) comes after the 10000 range, so code that needs the channel number must use
     * value(), not ordinal().
     */
    @SerializedName("9000")
    @Deprecated
    DRAGON_MATE(9000);

    private int value;

    ChannelType(int value) {
        this.value = value;
    }

    /**
     * Decodes a raw code with an explicit switch rather than by scanning values(), so these cases
     * must be kept in step with the constants above.
     */
    public static ChannelType fromInt(int i) {
        switch (i) {
            case 0: // DEFAULT
                return ChannelType.DEFAULT;
            case 1: // COUNTRY
                return ChannelType.COUNTRY;
            case 2: // ALLIANCE
                return ChannelType.ALLIANCE;
            case 3: // GLOBAL
                return ChannelType.GLOBAL;
            case 4: // LOCAL
                return ChannelType.LOCAL;
            case 501:
                return ChannelType.DRAGON_MATE_COUNTRY;
            case 502:
                return ChannelType.DRAGON_MATE_ALLIANCE;
            case 1000: // private
                return ChannelType.SINGLE;
            case 3000: // battle
                return ChannelType.BATTLE;
            case 9000: // dragon mate
                return ChannelType.DRAGON_MATE;
            case 2000: // group
                return ChannelType.GROUP;
            case 2001:
                return ChannelType.ALLIANCE_MANAGEMENT_GROUP;
            case 10000:
                return ChannelType.BATTLEFIELD_KVK;
            case 10001:
                return ChannelType.BATTLEFIELD_CORPS;
            case 10002:
                return ChannelType.BATTLEFIELD_TVT;
            case 10003:
                return ChannelType.BATTLEFIELD_CAMP;
            case 10004:
                return PLUNDER_LAND;
            case 10005:
                return TvTCreateRoom;
            case 10006:
                return MigrateServer;
            case 10007:
                return BATTLEFIELD_DTC;
            case 10008:
                return BATTLEFIELD_QW;
            // Any unlisted code, negative numbers included, returns DEFAULT rather than null or an
            // exception. For example, fromInt(7) gives DEFAULT, the same as fromInt(0), so callers
            // cannot tell an unknown code from a real 0.
            default:
                return DEFAULT;
        }
    }

    public int value() {
        return this.value;
    }

    @Override
    public String toString() {
        // Returns the number, not the name: GLOBAL.toString() is "3", so
        // ChannelType.valueOf(GLOBAL.toString()) throws IllegalArgumentException; to go back,
        // parse the number and pass it to fromInt.
        return String.valueOf(this.value);
    }
}
