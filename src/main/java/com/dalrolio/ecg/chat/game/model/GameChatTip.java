/*
 * Keeps one unread count per channel id in a map; setting the same channel again overwrites its
 * earlier count.
 */
package com.dalrolio.ecg.chat.game.model;

import java.util.HashMap;
import java.util.Map;

public class GameChatTip {

    private Map<String, Integer> unreadCount = new HashMap<>();

    public void setUnreadCount(String channelId, int unread) {
        unreadCount.put(channelId, unread);
    }
}
