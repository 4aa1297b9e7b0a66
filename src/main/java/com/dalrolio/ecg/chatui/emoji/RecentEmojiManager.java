/*
 * Keeps an in-memory list of recent emojis, loaded from shared preferences on the first
 * getRecentEmojis call. The list is written back only when persist is called; addEmoji changes
 * memory alone. Every public method is synchronized on the instance.
 */
package com.dalrolio.ecg.chatui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrolio.ecg.chatui.emoji.model.Emoji;
import com.dalrolio.ecg.chatui.emoji.model.RecentEmoji;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently used emojis, newest first, at most MAX_RECENT. persist saves their codes in the
 * shared preferences; they are read back, through EmojiManager's table, on first use.
 */
public class RecentEmojiManager implements RecentEmoji {
    private static final String PREFERENCE_NAME = "ecg_recent_emoji";
    private static final String KEY_RECENT = "recent_emojis";
    private static final String SEPARATOR = "\n";
    private static final int MAX_RECENT = 24;

    private final Context context;
    private List<Emoji> recentEmojis;

    public RecentEmojiManager(Context context) {
        // The application context is kept, so the manager does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized void addEmoji(Emoji e) {
        if (e == null) {
            return;
        }
        List<Emoji> emojis = getRecentEmojis();
        // The loop runs from the end so that a removal does not shift indices not yet visited.
        // Every earlier copy with the same unicode is removed, then the emoji goes to the front.
        // Example: [a,b,c] plus b gives [b,a,c].
        for (int i = emojis.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(emojis.get(i).getUnicode(), e.getUnicode())) {
                emojis.remove(i);
            }
        }
        emojis.add(0, e);
        // Trims from the end: with 24 entries, adding a new emoji drops the oldest one, which is
        // now the 25th.
        while (emojis.size() > MAX_RECENT) {
            emojis.remove(emojis.size() - 1);
        }
    }

    @Override
    public synchronized List<Emoji> getRecentEmojis() {
        if (recentEmojis == null) {
            recentEmojis = new ArrayList<>();
            String saved = getPreferences().getString(KEY_RECENT, "");
            if (!TextUtils.isEmpty(saved)) {
                // Codes that findEmoji does not resolve are skipped. Because the loaded list is
                // cached, codes skipped on the first load never come back in this instance, and
                // the next persist drops them from preferences.
                for (String code : saved.split(SEPARATOR)) {
                    Emoji emoji = EmojiManager.getInstance().findEmoji(code);
                    if (emoji != null) {
                        recentEmojis.add(emoji);
                    }
                }
            }
        }
        return recentEmojis;
    }

    @Override
    public synchronized void persist() {
        // Nothing loaded means nothing changed, so the saved list is left as it is.
        if (recentEmojis == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (Emoji emoji : recentEmojis) {
            if (builder.length() > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(emoji.getUnicode());
        }
        getPreferences().edit().putString(KEY_RECENT, builder.toString()).apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
