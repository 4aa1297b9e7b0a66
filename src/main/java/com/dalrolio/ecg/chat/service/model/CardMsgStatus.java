/*
 * Read-only status of one card message, keyed by its game event id.
 */
package com.dalrolio.ecg.chat.service.model;

public class CardMsgStatus {
    private String gameEventId;
    private int status;

    public String getGameEventId() {
        return gameEventId;
    }

    public int getStatus() {
        return status;
    }
}
