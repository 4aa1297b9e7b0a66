/*
 * Lets any number of listeners subscribe to red-packet messages and fans each incoming message out
 * to them through one process-wide instance. Listeners register and unregister at any time, and
 * each message is delivered to every listener registered when delivery starts.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.ecg.chat.core.listener.ReceiveRedPackageListener;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 红包消息分发管理类，通知已注册的监听者
 */
public class RedPackageDispatcherManager {

    private static final String TAG = "RedPackageDispatcherManager";

    /**
     * Copy-on-write list: the delivery loop walks a snapshot, so a listener that adds or removes
     * listeners while handling a message changes only later deliveries.
     */
    private final List<ReceiveRedPackageListener> redPackageListeners = new CopyOnWriteArrayList<>();

    private static RedPackageDispatcherManager sInstance;


    public static RedPackageDispatcherManager getInstance() {
        if (sInstance == null) {
            synchronized (RedPackageDispatcherManager.class) {
                if (sInstance == null) {
                    sInstance = new RedPackageDispatcherManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null is ignored, and a listener already in the list by equals is not added a second time, so
     * each one is called once per message.
     */
    public void addListener(ReceiveRedPackageListener listener) {
        if (listener == null) {
            return;
        }
        if (!redPackageListeners.contains(listener)) {
            redPackageListeners.add(listener);
        }
    }

    public void removeListener(ReceiveRedPackageListener listener) {
        redPackageListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread, in registration order; an exception thrown by one listener
     * propagates and skips the listeners after it.
     */
    public void notifyListenerReceiveMessage(MessageInfo msgInfo) {
        for (ReceiveRedPackageListener listener : redPackageListeners) {
            listener.receiveRedPackageMessage(msgInfo);
        }
    }
}
