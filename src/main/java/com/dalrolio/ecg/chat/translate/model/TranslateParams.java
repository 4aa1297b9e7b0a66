/*
 * Holds the arguments of a translation call: app and user identity, server id, target language,
 * and the texts to translate. It can carry one text or a list of texts.
 */
package com.dalrolio.ecg.chat.translate.model;

import java.util.ArrayList;
import java.util.List;

public class TranslateParams {
    private String appId;
    private String userId;
    private int serverId;
    private String targetLanguage;
    private List<String> texts;

    public TranslateParams(String appId, String userId, int serverId, String targetLanguage, String text) {
        this.appId = appId;
        this.userId = userId;
        this.serverId = serverId;
        this.targetLanguage = targetLanguage;
        // The single-text form wraps the text in a new one-element ArrayList, so getTexts is never
        // null here. A null text still becomes one null element.
        texts = new ArrayList<>();
        texts.add(text);
    }

    public TranslateParams(String appId, String userId, int serverId, String targetLanguage, List<String> texts) {
        this.appId = appId;
        this.userId = userId;
        this.serverId = serverId;
        this.targetLanguage = targetLanguage;
        // The list is kept by reference, not copied. Later changes by the caller show through
        // getTexts, and a null list stays null.
        this.texts = texts;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public int getServerId() {
        return serverId;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public List<String> getTexts() {
        return texts;
    }
}
