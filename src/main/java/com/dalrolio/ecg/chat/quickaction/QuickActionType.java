/*
 * Lists the quick actions with fixed int codes. value() and toString() give the code, and fromInt
 * maps a code back to a constant.
 */
package com.dalrolio.ecg.chat.quickaction;

public enum QuickActionType {
    /**
     * This is the result fromInt returns for any code it does not match, including -1 itself.
     */
    UNKONWN(-1),
    COPY(0),
    BAN(1),
    UNBAN(2),
    TRANSLATE(3),
    SHIELD(4),
    UNSHIELD(5),
    REPORT_PHOTO(6),
    REPORT_MESSAGE(7),
    RECALL(8),
    SAVE_PICTURE(9),
    FORWARD(10),
    MUTILPLE_FORWARD(11),
    REPLY(12),
    MUTE(13),
    TOP(14),
    ;
    private int action;

    QuickActionType(int i) {
        action = i;
    }

    public int value() {
        return action;
    }

    /**
     * This mirrors the constructor codes case by case. For example, 8 gives RECALL, while 15 or -7
     * gives UNKONWN, so it never returns null.
     */
    public static QuickActionType fromInt(int value) {
        switch (value) {
            case 0:
                return COPY;
            case 1:
                return BAN;
            case 2:
                return UNBAN;
            case 3:
                return TRANSLATE;
            case 4:
                return SHIELD;
            case 5:
                return UNSHIELD;
            case 6:
                return REPORT_PHOTO;
            case 7:
                return REPORT_MESSAGE;
            case 8:
                return RECALL;
            case 9:
                return SAVE_PICTURE;
            case 10:
                return FORWARD;
            case 11:
                return MUTILPLE_FORWARD;
            case 12:
                return REPLY;
            case 13:
                return MUTE;
            case 14:
                return TOP;
            default:
                return UNKONWN;
        }
    }

    @Override
    public String toString() {
        // This returns the code rather than the constant name, so concatenation or logging shows
        // "8" for RECALL. Use name() to get the name.
        return String.valueOf(action);
    }
}
