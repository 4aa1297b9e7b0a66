/*
 * Process-wide singleton that maps user ids to note names. Lookups return an empty string when the
 * feature is switched off, when the id is empty, when no name is stored, or when the id is the
 * current user's own.
 */
package com.dalrolio.ecg.chat.user;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class UserNoteNameManager {
    private final String TAG = "UserNoteNameManager";
    private final ConcurrentMap<String, Object> noteNamesMap = new ConcurrentHashMap<>();
    private String currentUserId = "";

    private UserNoteNameManager() {}

    private static class Instance{
        /**
         * The holder class is initialized on the first getInstance call, so the instance is
         * created lazily and only once under JVM class-loading rules.
         */
        public static UserNoteNameManager instance = new UserNoteNameManager();
    }

    public static UserNoteNameManager getInstance() {
        return Instance.instance;
    }

    public void setNoteNamesMap(Map<String, Object> map) {
        // A non-empty map is merged in: existing keys are overwritten and others are kept. A null
        // or empty map clears every entry.
        if (map != null && !map.isEmpty()) {
            noteNamesMap.putAll(map);
        } else {
            noteNamesMap.clear();
        }
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public String getNoteNameByUid(String uid) {
        if (ChatCommonManager.getInstance().getConfigManager().isEnable("func_alias_name_disable")) {
            return "";
        }

        if (TextUtils.isEmpty(uid)) {
            return "";
        } else {
            Object noteName = noteNamesMap.get(uid);
            if (noteName != null && !uid.equals(currentUserId)) {
                // Stored values are Objects, so a non-string value comes back as its
                // String.valueOf text.
                return String.valueOf(noteName);
            } else {
                return "";
            }
        }
    }
}
