/*
 * Keeps one process-wide list of weakly held listeners and tells them when the chat switches
 * between full-screen and half-screen, but only while the half-screen switch is on. Registering
 * wraps each listener in a WeakReference, so the list does not keep listeners alive. Removing a
 * listener also prunes references whose targets are gone. Notifying walks a copy of the list, so a
 * listener may add or remove listeners from inside its own callback.
 */
package com.dalrolio.ecg.chatui.halfscreen;

import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatHalfScreenManager {

    private static final String TAG = "ChatHalfScreenManager";

    private List<WeakReference<OnScreenStatusCallback>> callbacks;

    /**
     * Holder-class idiom: the JVM creates the instance only when getInstance first loads this
     * nested class.
     */
    private static class Instance {
        public static final ChatHalfScreenManager instance = new ChatHalfScreenManager();
    }

    public static ChatHalfScreenManager getInstance() {
        return Instance.instance;
    }

    private ChatHalfScreenManager() {
        callbacks = new ArrayList<>();
    }

    /**
     * No duplicate check: if the same listener is added twice, it gets two entries and is notified
     * twice per change.
     */
    public void addOnScreenStatusCallback(OnScreenStatusCallback callback) {
        WeakReference<OnScreenStatusCallback> weakReference = new WeakReference<>(callback);
        callbacks.add(weakReference);
    }

    public void removeOnScreenStatusCallback(OnScreenStatusCallback callback) {
        if (callbacks != null) {
            // Walks backwards so that removing an entry does not shift an unvisited one into the
            // current slot. Each entry that points to the callback is removed, along with every
            // cleared reference.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                WeakReference<OnScreenStatusCallback> weakReference = callbacks.get(i);
                if (weakReference.get() == null) {
                    callbacks.remove(weakReference);
                } else if (weakReference.get() == callback) {
                    callbacks.remove(weakReference);
                }
            }
        }
    }

    // 通知全屏状态变化
    public void notifyScreenChanged(boolean isFullScreen) {
        // While the switch is off, no listener is called, and the change is not kept for later.
        if (SwitchManager.get().isHalfScreenOpEnable()) {
            if (callbacks != null && callbacks.size() > 0) {
                // Iterates a snapshot, so changing callbacks from inside onScreenStatus cannot
                // throw ConcurrentModificationException. Entries whose target has been collected
                // are skipped.
                for (WeakReference<OnScreenStatusCallback> weakReference : new ArrayList<>(callbacks)) {
                    OnScreenStatusCallback callback = weakReference != null ? weakReference.get() : null;
                    if (callback != null) {
                        callback.onScreenStatus(isFullScreen);
                    }
                }
            }
        }
    }

    public interface OnScreenStatusCallback {
        void onScreenStatus(boolean fullScreen);
    }

}
