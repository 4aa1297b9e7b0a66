package com.dalrolio.ecg.chat.translate.model;

/**
 * One translated text: the translation and the detected source language.
 */
public class TranslateData {
    private String text;
    private String source;

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }
}
