/*
 * Process-wide holder for shared chat UI services. It keeps one AvatarApiImpl and one
 * ChatSettingManager, built with the singleton, plus a context and the voice-unlock flag.
 * updateVoiceBtnStatus stores the flag and then pushes it to every listener still reachable
 * through its weak reference.
 */
package com.dalrolio.ecg.chatui.ui.manager;

import android.content.Context;

import com.dalrolio.ecg.chat.setting.ChatSettingManager;
import com.dalrolio.ecg.chatui.ui.api.AvatarApi;
import com.dalrolio.ecg.chatui.ui.api.impl.AvatarApiImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import skin.support.utils.ContextUtil;

public class ChatUIManager {
    /**
     * Weak references keep registered listeners from being held alive. Cleared entries are skipped
     * during notify but stay in the plain, unsynchronized list. Notify walks a copy, so a callback
     * may add or remove during onVoiceStateChange.
     */
    private List<WeakReference<VoiceStateChangeCallback>> callbacks = new ArrayList<>();
    private Context context;
    private boolean isVoiceUnlock = false;
    private final  AvatarApi mAvatarApi;
    private final ChatSettingManager settingManager;
    /**
     * The JVM initializes this nested class, and so builds the instance, only on the first call to
     * get().
     */
    private static class InstanceHolder {
        public static final ChatUIManager instance = new ChatUIManager();
    }

    public static ChatUIManager get() {
        return InstanceHolder.instance;
    }


    private ChatUIManager() {
        mAvatarApi = new AvatarApiImpl();
        settingManager = new ChatSettingManager();
    }

    private volatile ChatTabManager chatTabManager = ChatTabManager.get();

    /**
     * Until this is called, getContext falls back to the application context and keeps it.
     */
    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        if (context == null) {
            context = ContextUtil.getAppContext();
        }
        return context;
    }

    public ChatTabManager getChatTab() {
        return ChatTabManager.get();
    }

    public AvatarApi getAvatar() {
        return mAvatarApi;
    }

    public ChatSettingManager getSetting(){return settingManager;};

    public void updateVoiceBtnStatus(boolean isVoiceUnlock) {
        // The flag is stored before listeners run, so a listener that calls isVoiceUnlock already
        // sees the new value.
        setVoiceUnlock(isVoiceUnlock);
        if (callbacks != null && callbacks.size() > 0) {
            for (WeakReference<VoiceStateChangeCallback> callback : new ArrayList<>(callbacks)) {
                VoiceStateChangeCallback listener = callback != null ? callback.get() : null;
                if (listener != null) {
                    listener.onVoiceStateChange(isVoiceUnlock);
                }
            }
        }

    }

    /**
     * 语音功能是否已解锁
     *
     * @return 返回true表示已解锁，返回false表示未解锁
     *
     */

    public boolean isVoiceUnlock() {
        return isVoiceUnlock;
    }

    public void setVoiceUnlock(boolean VoiceUnlock) {
        isVoiceUnlock = VoiceUnlock;
    }

    public interface VoiceStateChangeCallback {
        void onVoiceStateChange(boolean isVoiceUnlock);
    }

    /**
     * Duplicates are not checked, so the same callback registered twice is notified twice. The
     * caller must hold its own strong reference, or the callback may be collected and silently
     * skipped.
     */
    public void addOnVoiceStateChangeCallback(VoiceStateChangeCallback callback) {
        WeakReference<VoiceStateChangeCallback> weakReference = new WeakReference<>(callback);
        callbacks.add(weakReference);
    }


    /**
     * Removes every matching entry, not just the first. Passing null also drops entries whose
     * referents were already collected, because their get() returns null.
     */
    public void removeOnVoiceStateChangeCallback(VoiceStateChangeCallback callback) {
        // WeakReference has identity equality, so match on the referenced callback
        Iterator<WeakReference<VoiceStateChangeCallback>> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            WeakReference<VoiceStateChangeCallback> weakReference = iterator.next();
            if (weakReference != null && weakReference.get() == callback) {
                iterator.remove();
            }
        }
    }
}
