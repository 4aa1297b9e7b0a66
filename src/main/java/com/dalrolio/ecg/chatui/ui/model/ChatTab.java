package com.dalrolio.ecg.chatui.ui.model;

/**
 * The tabs of the main chat screen. A tab's value is the value of the channel type it shows
 * (ChannelType), and CUSTOM, the private and group conversation list, takes SINGLE's. The server
 * config's tabTypeArray and the game's gameTag use these values.
 */
public enum ChatTab {
    MATE(9000),
    LOCAL(4),
    GLOBAL(3),
    COUNTRY(1),
    ALLIANCE(2),
    BATTLEFIELD(10000),
    BATTLEFIELD_CAMP(10003),
    BATTLEFIELD_CORPS(10001),
    BATTLEFIELD_TVT(10002),
    BATTLEFIELD_DTC(10007),
    BATTLEFIELD_QW(10008),
    BATTLEFIELD_TVT_CREATE_ROOM(10005),
    MIGRATE_SERVER_ROOM(10006),
    PLUNDER_LAND(10004),
    CUSTOM(1000);

    private final int value;

    ChatTab(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Null for a null or unknown value.
     */
    public static ChatTab getChatTabByValue(Integer value) {
        if (value == null) {
            return null;
        }
        for (ChatTab tab : values()) {
            if (tab.value == value) {
                return tab;
            }
        }
        return null;
    }
}
