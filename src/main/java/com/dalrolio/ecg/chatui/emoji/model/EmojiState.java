package com.dalrolio.ecg.chatui.emoji.model;

/**
 * The game's state of one paid GIF emoji group, from the JSON list the game sends: id is the GIF
 * group id, endTime the unlock's end in ms (0 or less: permanent), isUnLock and isHaveProps 1 for
 * yes.
 */
public class EmojiState {
    private String id;
    private long endTime;
    private int isUnLock;
    private int isHaveProps;

    public String getId() {
        return id;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getIsUnLock() {
        return isUnLock;
    }

    public int getIsHaveProps() {
        return isHaveProps;
    }
}
