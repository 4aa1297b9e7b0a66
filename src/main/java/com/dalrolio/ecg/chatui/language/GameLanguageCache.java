/*
 * A lazily created singleton that caches game-supplied text by id in two concurrent maps, one for
 * dialog text and one for XML text. Each lookup checks its map first and otherwise asks the Unity
 * API, storing the answer when the API is ready. When the API is not ready it returns an empty
 * string without caching, so a later call tries again. The dialog map is only read while the
 * SwitchManager language-cache flag is on, while the XML map is always read; clearCache empties
 * both.
 */
package com.dalrolio.ecg.chatui.language;

import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @desc: 游戏端多语言缓存
 */
class GameLanguageCache {
    private final Map<String, String> mDialogCache = new ConcurrentHashMap<>();
    private final Map<String, String> mXmlCache = new ConcurrentHashMap<>();

    public static GameLanguageCache getInstance() {
        return GameLanguageCache.Holder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class Holder {
        private static final GameLanguageCache INSTANCE = new GameLanguageCache();
    }
    private GameLanguageCache(){

    }

    public String getDialogFromGame(String id) {
        // With the flag off, every call goes to the game again, although the answer is still
        // stored.
        if (SwitchManager.get().isLanguageCacheEnable() && mDialogCache.containsKey(id)) {
            return mDialogCache.get(id);
        }
        if (UnityManager.get().isApiReady()) {
            String dialogGameText = UnityManager.get().getAPI().getDialogFromGame(id);
            mDialogCache.put(id, dialogGameText);
            return dialogGameText;
        }
        return "";
    }

    public String getDialogFromGameXml(String id) {
        if (mXmlCache.containsKey(id)) {
            return mXmlCache.get(id);
        }
        if (UnityManager.get().isApiReady()) {
            String dialogGameText = UnityManager.get().getAPI().getDialogFromGameXml(id);
            mXmlCache.put(id, dialogGameText);
            return dialogGameText;
        }
        return "";
    }

    public void clearCache() {
        mDialogCache.clear();
        mXmlCache.clear();
    }
}
