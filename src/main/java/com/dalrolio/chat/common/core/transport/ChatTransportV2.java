/*
 * Implements Transport by delegating to three collaborators. Listener and handler registration
 * goes to a WsListenerRegistry, the connection lifecycle goes to a ConnectManagerImpl built on
 * that registry, and outgoing messages are wrapped in SendTask objects and queued on a TaskManager
 * that the registry also holds. A connectivity broadcast receiver is registered on the main thread
 * by init and removed on the main thread by closeClient. The netStateRegistered flag makes
 * repeated registration a no-op. Failures in setup and teardown are logged and reported as error
 * dots with the stack trace rather than thrown.
 */
package com.dalrolio.chat.common.core.transport;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.connect.ConnectManagerImpl;
import com.dalrolio.chat.common.core.transport.connect.ConnectNetWorkStateReceiver;
import com.dalrolio.chat.common.core.transport.connect.ConnectRetryCountListener;
import com.dalrolio.chat.common.core.transport.internal.WsListenerRegistry;
import com.dalrolio.chat.common.core.transport.task.SendTask;
import com.dalrolio.chat.common.core.transport.task.TaskManager;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.google.gson.reflect.TypeToken;

public class ChatTransportV2 implements Transport {

    private static final String TAG = "ChatTransportV2";

    /**
     * Declared before wsListener because field initializers run in textual order; moving it below
     * would hand the registry a null TaskManager.
     */
    private final TaskManager taskManager = new TaskManager();

    private final ConnectNetWorkStateReceiver netStateReceiver = new ConnectNetWorkStateReceiver();

    /**
     * Set just before registerReceiver so a second init returns early. It is cleared only after a
     * successful unregister. Volatile because it is read inside posted main-thread runnables and
     * in debug logs.
     */
    private volatile boolean netStateRegistered;

    private final WsListenerRegistry wsListener = new WsListenerRegistry(taskManager);

    /**
     * Built after wsListener so it receives the initialized registry, which therefore gets the
     * connection callbacks.
     */
    private final ConnectManagerImpl connectManager = new ConnectManagerImpl(null, wsListener);

    @Override
    public void addWebSocketListener(WebSocketListener listener) {
        wsListener.addWebSocketListener(listener);
    }

    @Override
    public void setConnectRetryCountListener(final ConnectRetryCountListener listener) {
        if (connectManager != null) {
            connectManager.setRetryCountListener(listener);
        }
    }

    @Override
    public void removeWebSocketListener(WebSocketListener listener) {
        wsListener.removeWebSocketListener(listener);
    }

    @Override
    public void registerMessageHandler(WebSocketMessageHandler handler) {
        wsListener.registerMessageHandler(handler);
    }

    @Override
    public void unRegisterMessageHandler(WebSocketMessageHandler handler) {
        wsListener.unRegisterMessageHandler(handler);
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    @Override
    public void init(final Context context) {
        // Registration is posted to the main thread, so it has not necessarily happened when init
        // returns.
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                registerNetStateReceiver(context);
            }
        });
    }

    private void registerNetStateReceiver(Context context) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "registerNetStateReceiver netStateRegistered: " + netStateRegistered);
            }
            if (netStateRegistered) {
                return;
            }
            netStateRegistered = true;
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Uses the context passed to init, while unregistering later uses ChatCommonManager's
            // context.
            context.registerReceiver(netStateReceiver, intentFilter);
        } catch (Exception e) {
            SDKLog.e(TAG, "registerNetStateReceiver err: ", e);
            DotParam param = new DotParam(
                    DotParam.ERROR,
                    TAG,
                    "registerNetStateReceiver",
                    "err: " + android.util.Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(param);
        }
    }

    @Override
    public boolean isConnected() {
        return connectManager.isConnected();
    }

    @Override
    public void connect() {
        connectManager.startConnect();
    }

    @Override
    public void reconnect() {
        connectManager.startReConnect();
    }

    @Override
    public void closeClient() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "closeClient");
            }
            // Unregistering is posted to the main thread, but closeConnect and destroy run right
            // away on the caller's thread. The receiver can therefore still be registered for a
            // moment after the connection is closed.
            ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    unregisterNetStateReceiver();
                }
            });
            connectManager.closeConnect();
            taskManager.destroy();
        } catch (Exception e) {
            SDKLog.e(TAG, "closeClient err:", e);
            DotParam param = new DotParam(
                    DotParam.ERROR,
                    TAG,
                    "closeClient",
                    "err: " + android.util.Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(param);
        }
    }

    @Override
    public void onApplicationStatus(boolean isForeground) {
        connectManager.onApplicationStatus(isForeground);
    }

    @Override
    public void checkConnectStatus() {
        connectManager.checkConnectStatus();
    }


    @Override
    public void setAreaType(int areaType) {
        connectManager.setAreaType(areaType);
    }

    @Override
    public void setAnotherLogin(boolean anotherLogin) {
        if (connectManager != null) {
            connectManager.setAnotherLogin(anotherLogin);
        }
    }

    @Override
    public void sendMessage(String message, TransportListener listener) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "sendMessage text: " + message);
        }
        // Plain text is queued as a task rather than written to the socket here; the listener
        // learns the outcome through the task.
        taskManager.addTask(new SendTask<Object>(this,
                message,
                listener));
    }

    @Override
    public <T> void sendMessage(ChatCmd<T> chatCmd, TransportListener listener) {
        if (SDKLog.isDebugLoggable()) {
            // Serialization happens only when debug logging is on, and writes only @Expose fields,
            // so non-exposed data never reaches the log.
            SDKLog.d(TAG, "sendMessage chatCmd: " + JSONHelper.toJsonRequireExpose(chatCmd, new TypeToken<ChatCmd<Object>>() {
            }.getType()));
        }
        taskManager.addTask(new SendTask<>(this,
                chatCmd,
                listener));
    }

    /**
     * Writes straight through the connection manager and returns its success flag, bypassing the
     * task queue.
     */
    @Override
    public boolean send(String message) {
        return connectManager.send(message);
    }

    private void unregisterNetStateReceiver() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "unregisterNetStateReceiver netStateRegistered: " + netStateRegistered);
            }
            // Guard prevents unregistering a receiver that init never registered, which the
            // platform would reject with an exception.
            if (netStateRegistered) {
                ChatCommonManager.getInstance().getContext().unregisterReceiver(netStateReceiver);
                netStateRegistered = false;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "unregisterNetStateReceiver err: ", e);
            DotParam param = new DotParam(
                    DotParam.ERROR,
                    TAG,
                    "closeClient",
                    "err: " + android.util.Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(param);
        }
    }

    public void handlerPendingTask() {
    }

}
