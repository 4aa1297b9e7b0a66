package com.dalrolio.ecg.chat.service.model;

import java.util.List;

/**
 * Reply of card_message_get: the status of each asked card message.
 */
public class CardMsgStatusList {
    public List<CardMsgStatus> messagesStatus;
}
