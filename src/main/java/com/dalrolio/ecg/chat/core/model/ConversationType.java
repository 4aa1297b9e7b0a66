/*
 * Lists conversation kinds with their integer codes and converts between codes and constants in
 * both directions.
 */
package com.dalrolio.ecg.chat.core.model;

public enum ConversationType {
    /**
     * 未知类型
     */
    UNKNOWN(-1),
    /**
     * 国家
     */
    COUNTRY(1),
    /**
     * 联盟
     */
    ALLIANCE(2),
    /**
     * 世界
     */
    GLOBAL(3),
    /**
     * 本地
     */
    LOCAL(4),
    /**
     * 群组
     */
    GROUP(5),
    /**
     * 单聊
     */
    SINGLE(6),
    /**
     * 跨服
     */
    CROSS(7),
    /**
     * 战场频道
     */
    BATTLE(8),
    /**
     * 同伴
     */
    MATE(9),
    /**
     * 邀请龙伴说国家
     */
    DRAGON_MATE_COUNTRY(10),
    /**
     * 邀请龙伴说联盟
     */
    DRAGON_MATE_ALLIANCE(11),
    /**
     * 盟管群组
     */
    ALLIANCE_MANAGEMENT_GROUP(12),
    ;


    private int code;

    ConversationType(int code){
        this.code = code;
    }

    public int value() {
        return code;
    }

    /**
     * Maps codes 1 to 12 to their constants, and any other value, including -1 and 0, gives
     * UNKNOWN. So fromInt(7) is CROSS and fromInt(13) is UNKNOWN. A new constant needs a case here
     * as well as a code.
     */
    public static ConversationType fromInt(int value) {
        switch (value){
            case 1:
                return COUNTRY;
            case 2:
                return ALLIANCE;
            case 3:
                return GLOBAL;
            case 4:
                return LOCAL;
            case 5:
                return GROUP;
            case 6:
                return SINGLE;
            case 7:
                return CROSS;
            case 8:
                return BATTLE;
            case 9:
                return MATE;
            case 10:
                return DRAGON_MATE_COUNTRY;
            case 11:
                return DRAGON_MATE_ALLIANCE;
            case 12:
                return ALLIANCE_MANAGEMENT_GROUP;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Returns the numeric code, so GROUP prints as 5 in string concatenation, while name() still
     * gives the constant name.
     */
    @Override
    public String toString() {
        return String.valueOf(code);
    }

}
