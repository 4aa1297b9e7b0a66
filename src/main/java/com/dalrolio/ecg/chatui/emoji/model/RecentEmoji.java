/*
 * Contract for tracking recently used emojis: add entries, read the list and persist it.
 */
package com.dalrolio.ecg.chatui.emoji.model;

import java.util.List;

public interface RecentEmoji {

    public void addEmoji(Emoji e);

    public List<Emoji> getRecentEmojis();

    public void persist();
}
