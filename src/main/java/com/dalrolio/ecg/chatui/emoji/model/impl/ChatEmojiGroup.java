/*
 * Gson-mapped group of chat emojis that is itself an emoji, with its members read from the
 * "expressArray" key. The group is always enabled, never expired and priced at zero.
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * grid list 单组emoji的实现。
 */
public class ChatEmojiGroup extends ChatEmoji implements EmojiGroup {

    @Expose
    @SerializedName(value = "expressArray")
    protected ArrayList<ChatEmoji> emojis;

    @Expose
    protected int columnCount;

    @Override
    public List<ChatEmoji> getEmojis() {
        // Returns a fresh empty list when nothing was set or deserialized, so callers can iterate
        // without a null check; items added to that empty list are not kept.
        return emojis == null ? new ArrayList<>() : emojis;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setEmojis(ArrayList<ChatEmoji> emojis) {
        this.emojis = emojis;
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

}
