/*
 * Group of GIF emojis whose availability depends on an attached EmojiState. The group counts as
 * enabled once a state is set, and unlock and permanence come from that state's flags and its end
 * time, checked against game server time. Members map from "expressArray".
 */
package com.dalrolio.ecg.chatui.emoji.model.impl;

import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chatui.emoji.model.EmojiGroup;
import com.dalrolio.ecg.chatui.emoji.model.EmojiState;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * grid list 单组emoji的实现。
 */
public class GifEmojiGroup extends GifEmoji implements EmojiGroup {

    @Expose
    @SerializedName(value = "expressArray")
    protected ArrayList<GifEmoji> emojis;
    private EmojiState emojiState;
    @Expose
    protected int columnCount;

    @Override
    public List<GifEmoji> getEmojis() {
        return emojis == null ? new ArrayList<>() : emojis;
    }

    public EmojiState getEmojiState() {
        return emojiState;
    }

    public void setEmojiState(EmojiState emojiState) {
        this.emojiState = emojiState;
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    @Override
    public boolean isEnable() {
        return emojiState != null;
    }

    public void setEmojis(ArrayList<GifEmoji> emojis) {
        this.emojis = emojis;
    }

    public boolean isPermanentGif() {
        // Permanent means unlocked with no end time (0 or less).
        return emojiState != null && emojiState.getEndTime() <= 0 && isUnlock();
    }

    public boolean isUnlock() {
        // Unlocked needs the unlock flag equal to 1 and either no end time (0 or less) or an end
        // time still ahead of the server clock in milliseconds; for example, an end time of 1000
        // is unlocked at server time 900 but not at 1100.
        return emojiState != null && emojiState.getIsUnLock() == 1 && (emojiState.getEndTime() <= 0 || (emojiState.getEndTime() > 0 && emojiState.getEndTime() > TimeManager.getInstance().getCurrentGameServerTimeMS()));
    }

    public boolean isHaveProps() {
        return emojiState != null && emojiState.getIsHaveProps() == 1;
    }

    @Override
    public int getPrice() {
        return 0;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

}
