/*
 * Immutable value pairing an emoji with a start and end offset, where equality and hashing cover
 * all three fields.
 */
package com.dalrolio.ecg.chatui.emoji.model;

public final class EmojiRange {

    public final int start;
    public final int end;
    public final Emoji emoji;

    public EmojiRange(int start, int end, Emoji emoji) {
        this.start = start;
        this.end = end;
        this.emoji = emoji;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        EmojiRange that = (EmojiRange) o;

        // Equal only when both offsets match and the emojis are equal; a null emoji here throws
        // NullPointerException, as it does in hashCode below.
        return (!(start != that.start || end != that.end || !emoji.equals(that.emoji)));
    }

    @Override
    public int hashCode() {
        int result = start;
        result = 31 * result + end;
        result = 31 * result + emoji.hashCode();
        return result;
    }
}
