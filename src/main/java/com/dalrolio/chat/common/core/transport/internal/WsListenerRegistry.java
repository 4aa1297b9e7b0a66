/*
 * Fans every WebSocket event out to the registered lifecycle listeners, in the order they were
 * added, while holding one shared lock. Text messages are also handed to an internal
 * MessageHandlerRegistry, which later matches them to pending send tasks or message handlers on
 * the TaskManager dispatcher. Binary messages and other events go only to the lifecycle listeners.
 * Handler registration is passed straight through to that registry.
 */
package com.dalrolio.chat.common.core.transport.internal;

import com.dalrolio.chat.common.core.transport.WebSocketListener;
import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.core.transport.task.TaskManager;
import com.dalrolio.chat.log.SDKLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

/**
 * WebSocket 生命周期监听器注册表
 * 管理监听器（addWebSocketListener、removeWebSocketListener），
 * 转发 WebSocket 事件
 * 这个类 Implements WebSocketListener 接口，监听底层 WebSocket 事件，
 * 并通过内部 MessageHandlerRegistry 处理消息（如任务完成回调）。
 */
public class WsListenerRegistry implements WebSocketListener {

    private static final String TAG = "WsListenerRegistry";
    // 监听器列表, 用于动态注册/注销
    private final List<WebSocketListener> wsListeners = new ArrayList<>();
    // 线程安全的锁对象, 避免多线程修改 wsListeners 列表
    private final Object wsLock = new Object();
    /**
     * Created and owned here; no other class gets a reference to it from this one.
     */
    private final MessageHandlerRegistry registry;


    public WsListenerRegistry(TaskManager taskManager) {
        this.registry = new MessageHandlerRegistry(taskManager);
    }

    /**
     * 添加 WebSocket 生命周期监听器
     *
     * @param listener 生命周期监听器, 勿传空
     */
    public void addWebSocketListener(WebSocketListener listener) {
        if (listener == null) return;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "addWebSocketListener : " + listener);
        }
        // 避免新增重复的监听
        synchronized (wsLock) {
            // Duplicate adds are ignored, so a listener receives each event once.
            if (!wsListeners.contains(listener)) {
                wsListeners.add(listener);
            }
        }
    }

    /**
     * 移除 WebSocket 生命周期监听器
     *
     * @param listener 生命周期监听器, 勿传空
     */
    public void removeWebSocketListener(WebSocketListener listener) {
        if (listener == null) return;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "removeWebSocketListener : " + listener);
        }
        // 避免移除一个不存在的监听
        synchronized (wsLock) {
            if (wsListeners.contains(listener)) {
                wsListeners.remove(listener);
            }
        }
    }

    /**
     * 注册消息处理者
     *
     * @param handler 消息处理者, 勿传空
     */
    public void registerMessageHandler(WebSocketMessageHandler handler) {
        registry.registerMessageHandler(handler);
    }

    /**
     * 解除注册消息处理者
     *
     * @param handler 消息处理者, 勿传空
     */
    public void unRegisterMessageHandler(WebSocketMessageHandler handler) {
        registry.unRegisterMessageHandler(handler);
    }

    @Override
    public void onOpen(WebSocketClient client) {
        // The lock is held for the whole loop, so add/remove from other threads waits until every
        // listener has been called.
        synchronized (wsLock) {
            for (WebSocketListener listener : wsListeners) {
                listener.onOpen(client);
            }
        }
    }

    @Override
    public void onPong(Framedata f) {
        synchronized (wsLock) {
            for (WebSocketListener listener : wsListeners) {
                listener.onPong(f);
            }
        }
    }

    @Override
    public void onMessage(WebSocketClient client, String text) {
        synchronized (wsLock) {
            for (WebSocketListener listener : wsListeners) {
                listener.onMessage(client, text);
            }
        }
        // Called after the lock is released and after all listeners saw the text; handler dispatch
        // then happens asynchronously on the dispatcher.
        registry.handlerMessage(text);
    }

    @Override
    public void onMessage(WebSocketClient client, ByteBuffer bytes) {
        // Binary frames go only to lifecycle listeners; the message registry parses only text.
        synchronized (wsLock) {
            for (WebSocketListener listener : wsListeners) {
                listener.onMessage(client, bytes);
            }
        }
    }

    @Override
    public void onClose(WebSocketClient client, int code, String reason, boolean remote) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onClose code:" + code + ", reason:" + reason + ", remote:" + remote);
        }
        // Close is forwarded to listeners only; pending tasks in the registry are not touched
        // here.
        synchronized (wsLock) {
            for (WebSocketListener listener : wsListeners) {
                listener.onClose(client, code, reason, remote);
            }
        }
    }

    @Override
    public void onClosing(WebSocketClient client, int code, String reason, boolean remote) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onClosing code:" + code + ", reason:" + reason + ", remote:" + remote);
        }
        synchronized (wsLock) {
            for (WebSocketListener listener : wsListeners) {
                listener.onClosing(client, code, reason, remote);
            }
        }
    }

    @Override
    public void onError(WebSocketClient client, Exception e) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "onError:", e);
        }
        // An exception thrown by one listener stops the loop, so later listeners in the list miss
        // that event.
        synchronized (wsLock) {
            for (WebSocketListener listener : wsListeners) {
                listener.onError(client, e);
            }
        }
    }
}
