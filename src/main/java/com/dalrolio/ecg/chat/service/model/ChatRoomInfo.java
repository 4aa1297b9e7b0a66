package com.dalrolio.ecg.chat.service.model;

import java.util.List;

/**
 * One room of the room status reply: the room id and its member ids.
 */
public class ChatRoomInfo {
    private String roomId;
    private List<String> members;

    public ChatRoomInfo(String roomId, List<String> members) {
        this.roomId = roomId;
        this.members = members;
    }
}
