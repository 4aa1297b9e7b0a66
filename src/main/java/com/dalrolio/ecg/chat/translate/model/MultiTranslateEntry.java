/*
 * Holds one translation batch for a channel in final fields set once by the constructor; the
 * messages list itself is kept by reference. getTexts builds a new list of the original texts in
 * the same order as messages, so index i in both lists refers to the same message.
 */
package com.dalrolio.ecg.chat.translate.model;

import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One auto-translate batch of a channel: the messages with their original texts, in request
 * order, and the target language.
 */
public class MultiTranslateEntry {
    public final int channelType;
    public final String channelId;
    public final List<Param> messages;
    public final String dstLang;
    public final boolean isAuto;

    public MultiTranslateEntry(int channelType, String channelId, List<Param> messages, String dstLang, boolean isAuto) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.messages = messages;
        this.dstLang = dstLang;
        this.isAuto = isAuto;
    }

    public List<String> getTexts() {
        // messages must not be null; an empty batch gives an empty list.
        List<String> texts = new ArrayList<>(messages.size());
        for (Param param : messages) {
            texts.add(param.originText);
        }
        return texts;
    }

    public static class Param {
        public final MessageInfo message;
        public final String originText;

        public Param(MessageInfo message, String originText) {
            this.message = message;
            this.originText = originText;
        }
    }
}
