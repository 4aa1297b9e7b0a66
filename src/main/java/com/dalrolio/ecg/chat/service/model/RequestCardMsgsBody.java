package com.dalrolio.ecg.chat.service.model;

import java.util.List;

/**
 * Body of card_message_get: the game event ids of the card messages to look up.
 */
public class RequestCardMsgsBody {
    private String appId;
    private String userId;
    private List<String> gameEventIds;

    public RequestCardMsgsBody(String appId, String userId, List<String> gameEventIds) {
        this.appId = appId;
        this.userId = userId;
        this.gameEventIds = gameEventIds;
    }
}
