/*
 * Wraps one websocket client: callers connect, send raw text or serialized command objects, and
 * register listeners and message handlers, while the transport registers itself as the client's
 * listener. Each socket event is passed to every listener, and text messages are then offered to
 * the handlers. When the socket closes for any reason other than this class's own closeClient
 * call, or reports an error, one reconnect is scheduled a second later on the main looper. That
 * reconnect is handed to a single background thread so that connecting never blocks the main
 * thread. mConnecting keeps connect calls from overlapping, and mReconnecting merges bursts of
 * close and error events into one attempt.
 */
package com.dalrolio.chat.common.core.transport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;

/**
 * 通讯组件
 *
 */
public class ChatTransport implements WebSocketListener, Transport {
    /**
     * Close code and reason that closeClient sends. onClose checks both, together with a local
     * (non-remote) close, to tell a deliberate shutdown from a dropped connection, and only the
     * dropped connection reconnects.
     */
    public static final int CLOSE_TRANSPORT = 4001;
    public static final String CLOSE_TRANSPORT_MESSAGE = "closeTransport";

    private static final String TAG = "ChatTransport";
    /**
     * Replaced by connect, created by reconnectImpl when null, and set to null by closeClient;
     * volatile so that isConnected and sendMessage on other threads see the latest instance.
     */
    private volatile ChatWebSocketClient mClient;
    /**
     * Guarded by mListenerLock. Every event dispatch holds the lock for its whole loop, so a
     * registration from another thread waits until the current dispatch has finished.
     */
    private final List<WebSocketListener> mListeners = new ArrayList<>();
    private final Object mListenerLock = new Object();
    /**
     * Offered each text message in registration order until one of them returns true.
     */
    private final List<WebSocketMessageHandler> mHandlers = new ArrayList<>();
    private final Object mHandlerLock = new Object();
    /**
     * Set when a delayed reconnect is posted and cleared after reconnectImpl returns on the
     * executor or by closeClient, so repeated onClose/onError calls within that window collapse
     * into one attempt.
     */
    private volatile boolean mReconnecting = false; // 重新连接标识
    /**
     * Posted by reconnect on the main handler with a one-second delay; it only hands the actual
     * work to the executor.
     */
    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "webSocket reconnecting");
            }
            reconnectOnBackgroundThread();
        }
    };
    private Executor mExecutor;
    private Handler mMainHandler;
    /**
     * Set just before a new client starts connecting, and cleared by onOpen, by closeClient, or
     * when connect throws; connect refuses to start while it is true.
     */
    public volatile boolean mConnecting;

    public ChatTransport() {
        // The executor has one worker thread, so queued reconnect attempts run one after another
        // and never on the main thread.
        mExecutor = Executors.newSingleThreadExecutor(TaskHelper.createThreadFactory(TAG));
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void addWebSocketListener(WebSocketListener listener) {
        if (listener != null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "addWebSocketListener : " + listener);
            }
            synchronized (mListenerLock) {
                // Duplicate registrations are ignored, so each listener gets each event once even
                // if it was added twice.
                if (!mListeners.contains(listener)) {
                    mListeners.add(listener);
                }
            }
        }
    }

    @Override
    public void removeWebSocketListener(WebSocketListener listener) {
        if (listener != null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "removeWebSocketListener : " + listener);
            }
            synchronized (mListenerLock) {
                if (mListeners.contains(listener)) {
                    mListeners.remove(listener);
                }
            }
        }
    }

    @Override
    public void registerMessageHandler(WebSocketMessageHandler handler) {
        if (handler != null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "registerMessageHandler : " + handler);
            }
            synchronized (mHandlerLock) {
                if (!mHandlers.contains(handler)) {
                    mHandlers.add(handler);
                }
            }
        }
    }

    @Override
    public void unRegisterMessageHandler(WebSocketMessageHandler handler) {
        if (handler != null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "unRegisterMessageHandler : " + handler);
            }
            synchronized (mHandlerLock) {
                if (mHandlers.contains(handler)) {
                    mHandlers.remove(handler);
                }
            }
        }
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void sendMessage(String message, TransportListener listener) {
        try {
            // With no client, or with a client that is not connected, the message is dropped
            // silently; the listener argument is not called on any path here.
            if (mClient != null && mClient.isConnected()) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "sendMessage message:" + message);
                }
                mClient.send(message);
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "sendMessage message err:", e);
            }
        }
    }

    @Override
    public <T> void sendMessage(ChatCmd<T> request, TransportListener listener) {
        try {
            // 序列化chatCmd
            Type requestType = new TypeToken<ChatCmd<Object>>() {
            }.getType();
            String messageJson = JSONHelper.toJsonRequireExpose(request, requestType);
            sendMessage(messageJson, listener);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "sendMessage message err:", e);
            }
        }
    }

    @Override
    public boolean isConnected() {
        // Reads the volatile field once into a local, so a concurrent closeClient setting it to
        // null between the null check and isConnected cannot cause a NullPointerException.
        ChatWebSocketClient client = mClient;
        return client != null && client.isConnected();
    }

    @Override
    public void checkConnectStatus() {
    }

    @Override
    public void connect() {
        try {
            // Skipped while an attempt is in flight or the current client is connected. A client
            // that exists but is disconnected is replaced with a fresh instance rather than
            // reconnected.
            if (!mConnecting && (mClient == null || !mClient.isConnected())) {
                // 从通用配置中获取webSocket地址
                String webSocketUrl = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWebSocketUrl();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "connect webSocketUrl: " + webSocketUrl);
                }
                // With no URL configured nothing changes and mConnecting stays false, so a later
                // call can try again.
                if (TextUtils.isEmpty(webSocketUrl)) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "connect not found webSocket url from config.");
                    }
                    return;
                }
                // Raised before the client is built so that a second call arriving meanwhile sees
                // it; if the constructor or connect throws, the catch lowers it again.
                mConnecting = true;
                mClient = new ChatWebSocketClient(webSocketUrl, this);
                mClient.connect();
            } else {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.e(TAG, "webSocket is connecting or connected.");
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "connect err:", e);
            mConnecting = false;
        }
    }

    /**
     * 关闭通讯组件
     */
    @Override
    public synchronized void closeClient() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "closeTransport");
            }
            // Removes the pending delayed reconnect runnable, and anything else posted on this
            // handler, so a drop just before closing cannot reopen the socket a second later.
            this.mMainHandler.removeCallbacksAndMessages(null);
            // reconnectImpl checks this flag after taking the same monitor, so an attempt already
            // queued on the executor returns without connecting.
            mReconnecting = false;
            mConnecting = false;
            if (mClient != null) {
                // Closing with the transport's own code and reason makes the resulting onClose
                // skip its reconnect.
                mClient.close(CLOSE_TRANSPORT, CLOSE_TRANSPORT_MESSAGE);
                mClient = null;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "close err:", e);
        }
    }

    /**
     * webSocket重新连接
     */
    @Override
    public void reconnect() {
        // Example: onError followed by onClose from the same drop gives two calls. The first sets
        // the flag and posts the runnable; the second is ignored, so a single attempt runs about
        // 1000 ms later.
        if (!this.mReconnecting) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "webSocket post delay reconnecting...");
            }
            mReconnecting = true;
            this.mMainHandler.postDelayed(this.mReconnectRunnable, 1000);
        } else {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "webSocket reconnecting, ignore...");
            }
        }
    }

    /**
     * webSocket重新连接
     */
    private void reconnectOnBackgroundThread() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared whether reconnectImpl connected, returned early or caught an
                // exception, so any later close or error can schedule a fresh attempt.
                reconnectImpl();
                mReconnecting = false;
            }
        });
    }

    /**
     * Synchronized on the transport, the same monitor as closeClient, so a close and a reconnect
     * never interleave.
     */
    private synchronized void reconnectImpl() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnectImpl...");
            }
            // False here means closeClient ran after this attempt was queued, so the attempt is
            // abandoned.
            if (!mReconnecting) {
                return;
            }
            // 从通用配置中获取webSocket地址
            String webSocketUrl = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWebSocketUrl();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnect webSocketUrl: " + webSocketUrl);
            }
            if (TextUtils.isEmpty(webSocketUrl)) {
                SDKLog.e(TAG, "reconnect not found webSocket url from config.");
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnectImpl WebSocketClient:" + mClient);
            }
            // After closeClient the field is null and a new client is built; otherwise the
            // existing client's reconnect is reused and its duration timed for the debug log.
            if (mClient == null) {
                // 创建Client
                mClient = new ChatWebSocketClient(webSocketUrl, this);
                mClient.connect();
            } else {
                long beginTime = System.currentTimeMillis();
                mClient.reconnect();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "reconnect cost duration:" + (System.currentTimeMillis() - beginTime));
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "reconnectImpl err:", e);
        }
    }

    @Override
    public void onApplicationStatus(boolean foreground) {
    }

    @Override
    public void onOpen(WebSocketClient webSocketClient) {
        // 建立连接后执行成功标识
        this.mConnecting = false;
        // Runs on whichever thread the websocket library calls back on, with the listener lock
        // held during the loop.
        synchronized (mListenerLock) {
            for (WebSocketListener tSocketListener : mListeners) {
                tSocketListener.onOpen(webSocketClient);
            }
        }
    }

    @Override
    public void onPong(Framedata framedata) {
        synchronized (mListenerLock) {
            for (WebSocketListener tSocketListener : mListeners) {
                tSocketListener.onPong(framedata);
            }
        }
    }

    @Override
    public void onMessage(WebSocketClient webSocketClient, String message) {
        synchronized (mListenerLock) {
            for (WebSocketListener tSocketListener : mListeners) {
                tSocketListener.onMessage(webSocketClient, message);
            }
        }
        // Handlers see a text message only after every listener has, and the first handler that
        // returns true claims it so later handlers are skipped. Binary messages go to listeners
        // only.
        synchronized (mHandlerLock) {
            for (WebSocketMessageHandler handler : mHandlers) {
                if (handler.handlerMessage(message)) {
                    break;
                }
            }
        }
    }

    @Override
    public void onMessage(WebSocketClient webSocketClient, ByteBuffer bytes) {
        synchronized (mListenerLock) {
            for (WebSocketListener tSocketListener : mListeners) {
                tSocketListener.onMessage(webSocketClient, bytes);
            }
        }
    }

    @Override
    public void onClose(WebSocketClient webSocketClient, int i, String s, boolean b) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onClose code:" + i + ", reason:" + s + ", remote:" + b);
        }
        synchronized (mListenerLock) {
            for (WebSocketListener tSocketListener : mListeners) {
                tSocketListener.onClose(webSocketClient, i, s, b);
            }
        }
        // Reconnect is skipped only when all three match: a local close (b false), code 4001 and
        // reason "closeTransport", which is what closeClient sends. A remote close with the same
        // code and reason still reconnects.
        if (!b && i == CLOSE_TRANSPORT && CLOSE_TRANSPORT_MESSAGE.equals(s)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "Client close transport not reconnecting, ignore...");
            }
        } else {
            this.reconnect();
        }
    }

    @Override
    public void onClosing(WebSocketClient webSocketClient, int i, String s, boolean b) {
        synchronized (mListenerLock) {
            for (WebSocketListener tSocketListener : mListeners) {
                tSocketListener.onClosing(webSocketClient, i, s, b);
            }
        }
    }

    @Override
    public void onError(WebSocketClient webSocketClient, Exception e) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "onError:", e);
        }
        synchronized (mListenerLock) {
            for (WebSocketListener tSocketListener : mListeners) {
                tSocketListener.onError(webSocketClient, e);
            }
        }
        // Every error schedules a reconnect, after the listeners have been told.
        this.reconnect();
    }

    @Override
    public boolean send(String s) {
        return false;
    }
}
