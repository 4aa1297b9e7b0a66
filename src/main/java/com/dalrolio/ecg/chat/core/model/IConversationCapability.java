/*
 * Reports, one boolean each, whether emoji, sending, voice, images, horn and deletion are enabled
 * for a conversation.
 */
package com.dalrolio.ecg.chat.core.model;

public interface IConversationCapability {
    boolean isEmojiEnable();

    boolean isSendEnable();

    boolean isVoiceEnable();

    boolean isSendImageEnable();

    boolean isHornEnable();

    boolean isDeleteEnable();
}
