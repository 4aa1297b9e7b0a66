package com.dalrolio.ecg.chat.core.model.impl;

import com.dalrolio.ecg.chat.core.model.IInputContent;

/**
 * One @mention of the input: the mentioned user, the text shown and its position (one more than
 * the view's start).
 */
public class InputContent implements IInputContent {
    private String uid;
    private String atNameText;
    private int startPos;
    private String lang;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAtNameText() {
        return atNameText;
    }

    public void setAtNameText(String atNameText) {
        this.atNameText = atNameText;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
