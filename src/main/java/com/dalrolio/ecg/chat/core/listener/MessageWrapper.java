/*
 * Lazily created, process-wide dispatcher that fans each message event out to every registered
 * MessageListener in registration order. Dispatch, registration and removal all synchronize on the
 * instance, so callbacks run while the lock is held, and a registration from another thread waits
 * until the current dispatch finishes.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageWrapper {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile MessageWrapper sInstance = null;

    public static MessageWrapper getInstance() {
        if (sInstance == null) {
            synchronized (MessageWrapper.class) {
                if (sInstance == null) {
                    sInstance = new MessageWrapper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Duplicates are allowed: a listener registered twice is called twice per event.
     */
    private final List<MessageListener> mListeners = new ArrayList<>();

    private MessageWrapper() {

    }

    public void onReceive(ChannelInfo channelInfo) {
        synchronized (this) {
            for (MessageListener listener : mListeners) {
                if (listener != null) {
                    listener.onReceive(channelInfo);
                }
            }
        }
    }

    public void onReceive(ChannelInfo channelInfo, boolean fetchMode) {
        synchronized (this) {
            for (MessageListener listener : mListeners) {
                if (listener != null) {
                    listener.onReceive(channelInfo, fetchMode);
                }
            }
        }
    }

    public void onMessageDelete(MessageInfo message) {
        synchronized (this) {
            for (MessageListener listener : mListeners) {
                if (listener != null) {
                    listener.onMessageDelete(message);
                }
            }
        }
    }

    /**
     * null is ignored, so this path never adds null entries to the list.
     */
    public void registerMessageListener(MessageListener listener) {
        if (listener != null) {
            synchronized (this) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Compares by reference, not equals, and removes every copy, so one call undoes repeated
     * registrations of the same listener.
     */
    public void removeMessageListener(MessageListener listener) {
        if (listener != null) {
            synchronized (this) {
                for (Iterator<MessageListener> iter = mListeners.iterator(); iter.hasNext(); ) {
                    if (iter.next() == listener) {
                        iter.remove();
                    }
                }
            }
        }
    }
}
