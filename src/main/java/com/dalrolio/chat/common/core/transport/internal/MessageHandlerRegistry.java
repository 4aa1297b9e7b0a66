/*
 * Routes each inbound JSON text message either to the SendTask waiting on its requestId or,
 * failing that, to registered WebSocketMessageHandler instances in registration order. Parsing and
 * routing run on the TaskManager dispatcher, not the caller's thread. The handler list shares one
 * lock between register, unregister and dispatch, so it cannot change during a dispatch. A
 * login.success reply also makes taskManager.handlerTasks() run queued tasks.
 */
package com.dalrolio.chat.common.core.transport.internal;

import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.core.transport.task.BaseTask;
import com.dalrolio.chat.common.core.transport.task.SendTask;
import com.dalrolio.chat.common.core.transport.task.TaskManager;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息处理注册表
 * 管理消息处理器（registerMessageHandler、unRegisterMessageHandler），
 * 分发接收到的消息（handlerMessage、handlerMessageInterval），
 * 处理登录成功后的任务恢复
 */
class MessageHandlerRegistry {

    private static final String TAG = "MessageHandlerRegistry";
    // 消息处理器列表, 用于动态注册/注销
    private final List<WebSocketMessageHandler> handlers = new ArrayList<>();
    // 线程安全的锁对象, 避免多线程修改 handlers 列表
    private final Object handlerLock = new Object();
    /**
     * One parser instance is reused for every message.
     */
    private final JsonParser jsonParser = new JsonParser();
    /**
     * Supplies both the pending-task lookup and the dispatcher thread used for routing.
     */
    private final TaskManager taskManager;

    public MessageHandlerRegistry(TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    /**
     * 注册消息处理者
     *
     * @param handler 消息处理者, 勿传空
     */
    void registerMessageHandler(WebSocketMessageHandler handler) {
        if (handler == null) return;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "registerMessageHandler : " + handler);
        }
        // 避免重复添加 messageHandler
        synchronized (handlerLock) {
            // The contains check makes registering the same handler twice a no-op, so it is called
            // at most once per message.
            if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    /**
     * 解除注册消息处理者
     *
     * @param handler 消息处理者, 勿传空
     */
    void unRegisterMessageHandler(WebSocketMessageHandler handler) {
        if (handler == null) return;
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "unRegisterMessageHandler : " + handler);
        }
        // 避免移除一个不存在的 MessageHandler
        synchronized (handlerLock) {
            if (handlers.contains(handler)) {
                handlers.remove(handler);
            }
        }
    }

    /**
     * 接收到的消息前先做处理, 再分发消息
     *
     * @param message String json 字串
     */
    void handlerMessage(final String message) {
        // Returns right away; the message is handled later on the dispatcher, so callers must not
        // rely on handlers having run when this returns.
        taskManager.getDispatch().postRunnable(new Runnable() {
            @Override
            public void run() {
                handlerMessageInterval(message);
            }
        });
    }

    /**
     * 分发消息
     */
    private void handlerMessageInterval(String message) {
        try {
            // A message that is not a JSON object throws here and is dropped by the catch below
            // without reaching any handler.
            JsonObject data = jsonParser.parse(message).getAsJsonObject();
            /* 传入了 requestId, 需要自动分发消息给调用发送接口的使用者, 完成后直接 return */
            if (data.has("requestId")) {
                String requestId = data.get("requestId").getAsString();
                // The task is removed whatever its type; if it is not a SendTask it is gone from
                // the manager and the message falls through to the handlers.
                BaseTask task = taskManager.removeTask(requestId);
                if (task instanceof SendTask) {
                    ((SendTask) task).onComplete(0, message, data);
                    // 登录成功时直接执行任务队列中的任务
                    if (data.has("cmd") && "login.success".equals(data.get("cmd").getAsString())) {
                        // Runs after the login task's own completion, so the login caller is
                        // notified before queued tasks are sent.
                        taskManager.handlerTasks();
                    }
                    return;
                }
            }
            /* 没有 requestId, 或者未找到对应的 SendTask, 依次分发消息给 MessageHandlers,
               直到某个使用者处理了该消息
             */
            synchronized (handlerLock) {
                // Stops at the first handler returning true; later handlers never see that
                // message.
                for (WebSocketMessageHandler handler : handlers) {
                    if (handler.handlerMessage(message)) {
                        break;
                    }
                }
            }
        } catch (Exception err) {
            // Errors, including those thrown by a task or handler, are swallowed here and only
            // logged when debug logging is on.
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessageInterval err:", err);
            }
        }
    }
}
