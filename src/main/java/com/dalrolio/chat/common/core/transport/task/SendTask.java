/*
 * Sends one command over ChatTransportV2 as a BaseTask, with delayed resends and a reply timeout.
 * The nested Convert chooses, by runtime type, how the command becomes a string and which request
 * id serves as the task id; inside this class the name Convert refers to that nested interface,
 * not to the package-level one. TaskManager runs the task on its dispatch queue. onStartTask sends
 * the command, and a failed send reposts the task with a growing delay until retries run out. The
 * task ends through onComplete (called from outside), onError or onTimeout, and each of these
 * removes it from TaskManager by task id.
 */
package com.dalrolio.chat.common.core.transport.task;

import android.os.SystemClock;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.ChatTransportV2;
import com.dalrolio.chat.common.core.transport.TransportListener;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTask<T> extends BaseTask {
    private final static String TAG = "SendTask";
    private final static long TIME_OUT = 35 * 1000;
    private final static int MAX_RETRY = 3;
    final ChatTransportV2 transport;
    final T chatCmd;
    final TransportListener listener;
    final AtomicInteger retryCount;
    final int maxRetry;
    /**
     * Both flags start false, so the first run never takes BaseTask's timeout path, and the timer
     * fires without effect until a send has succeeded or failed.
     */
    volatile boolean timeoutEnable;
    volatile boolean retryEnable;

    public SendTask(ChatTransportV2 transport, T chatCmd, TransportListener listener) {
        this(transport, chatCmd, TIME_OUT, MAX_RETRY, listener);
    }

    public SendTask(ChatTransportV2 transport, T chatCmd, final long timeout, int maxRetry, TransportListener listener) {
        // The task id is the command's request id; a command of any other type gets "" as its id.
        super(Convert.Factory.from(chatCmd).getTaskId(chatCmd), transport.getTaskManager().getDispatch(), timeout);
        this.transport = transport;
        this.chatCmd = chatCmd;
        this.listener = listener;
        this.maxRetry = maxRetry;
        // Starts at 1 because retry() compares before it increments.
        retryCount = new AtomicInteger(1);
    }

    @Override
    public boolean timeoutEnable() {
        return timeoutEnable;
    }

    /**
     * Returns whether the count before the increment is below maxRetry; each call uses up one
     * attempt.
     */
    boolean retry() {
        return retryCount.getAndIncrement() < maxRetry;
    }


    boolean retryEnable() {
        return retryEnable;
    }

    @Override
    public void onStartTask() {
        try {
            long startTime = SystemClock.elapsedRealtime();
            String jsonStr = Convert.Factory.from(chatCmd).convert(chatCmd);
            boolean sendResult = transport.send(jsonStr);
            if (sendResult) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "send taskId: " + taskId + ", chatCmd:" + jsonStr);
                }
                // With timeoutEnable true, the timer armed by onStartTaskInternal reports a
                // timeout unless onComplete or onError removes the task first.
                timeoutEnable = true;
                retryEnable = false;
            } else {
                // The first failure skips this check because retryEnable is still false. With
                // maxRetry 3: failure 1 resends after 5 s; failures 2 and 3 pass retry() (count
                // 1→2, then 2→3) and resend after 10 s and 15 s; failure 4 finds 3 < 3 false and
                // reports ERROR_RETRY_MAX_COUNT. That makes four sends in all.
                if (retryEnable() && !retry()) {
                    onErrorInternal(ERROR_RETRY_MAX_COUNT, "retry max count");
                } else {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "send taskId: " + taskId + " failed, add queue retry " + retryCount.get() + "!");
                    }

                    timeoutEnable = true;
                    retryEnable = true;
                    // Clears the timer armed for this attempt and resets startTime, so the rerun
                    // passes BaseTask.run's timeout check and arms a fresh window.
                    cancelTimer();
                    // The delay grows linearly, retryCount × 5000 ms, and addTaskDelay registers
                    // the same id again, replacing this entry.
                    transport.getTaskManager().addTaskDelay(this, retryCount.get() * 5 * 1000);
                }
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "send taskId: " + taskId + ", cost duration:" + (SystemClock.elapsedRealtime() - startTime));
            }
        } catch (Exception e) {
            // Exceptions are caught here, so BaseTask.run's own handler never sees them; the
            // message may be null.
            onErrorInternal(ERROR_UNKNOWN, e.getMessage());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "SendTask err: ", e);
            }
        }

    }

    /**
     * Called from outside when a reply arrives; seq is logged as the code. Cancelling the timer
     * first keeps timeoutTask from reporting a timeout after success.
     */
    public void onComplete(int seq, String cmd, JsonObject data) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onComplete taskId: " + taskId + ", code: " + seq + ", message: " + cmd + ", object: " + data.toString());
        }
        cancelTimer();
        transport.getTaskManager().removeTask(taskId);
        if (listener != null) {
            listener.onSuccess(cmd, data);
        }

    }

    @Override
    public void onError(int code, String err) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onError taskId: " + taskId + ", code: " + code + ", message: " + err);
        }
        // Also called directly by TaskManager.destroy, which has already cleared the map, so in
        // that case this removal finds nothing.
        transport.getTaskManager().removeTask(taskId);

        if (listener != null) {
            listener.onError(code, err);
        }
        // Every error is also reported as an ERROR-level dot tagged SendTask.
        DotParam dotParam = new DotParam(DotParam.ERROR, "SendTask", "SendTask onError", "code: " + code + ", message: " + err);
        ChatCommonManager.getInstance().getDot().dot(dotParam);
    }

    @Override
    public void onTimeout() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onTimeout taskId: " + taskId);
        }
        transport.getTaskManager().removeTask(taskId);

        if (listener != null) {
            // CODE_ERROR_TIMEOUT, -2, equals ERROR_RETRY_MAX_COUNT, so the listener gets the same
            // code for a timeout and for exhausted retries.
            listener.onError(TransportListener.CODE_ERROR_TIMEOUT, "request time out");
        }
        DotParam dotParam = new DotParam(DotParam.ERROR, "SendTask", "SendTask onTimeout");
        ChatCommonManager.getInstance().getDot().dot(dotParam);
    }

    interface Convert<T> {

        String convert(T t);

        String getTaskId(T t);

        class Factory {
            /**
             * Chosen by runtime type, checking ChatCmd and then String; anything else, null
             * included, gets DEFAULT.
             */
            public static <T> Convert from(T t) {
                if (t instanceof ChatCmd) {
                    return CHAT_CMD;
                } else if (t instanceof String) {
                    return STRING;
                } else {
                    return DEFAULT;
                }
            }
        }

        Convert CHAT_CMD = new Convert<ChatCmd>() {
            @Override
            public String convert(ChatCmd chatCmd) {
                return JSONHelper.toJsonRequireExpose(chatCmd, new TypeToken<ChatCmd<Object>>() {
                }.getType());
            }

            @Override
            public String getTaskId(ChatCmd chatCmd) {
                return chatCmd.getRequestId();
            }
        };

        Convert STRING = new Convert<String>() {
            @Override
            public String getTaskId(String jsonStr) {
                // Reads the requestId field from the JSON text. A missing field, or text that is
                // not a JSON object, gives "", which TaskManager.removeTask treats as no id.
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.has("requestId")) {
                        return jsonObject.optString("requestId");
                    } else {
                        return "";
                    }
                } catch (JSONException e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "getTaskId err: ", e);

                    }
                }
                return "";
            }

            @Override
            public String convert(String s) {
                return s;
            }
        };

        /**
         * Fallback for other types: it sends an empty string and reports an empty id.
         */
        Convert DEFAULT = new Convert() {
            @Override
            public String convert(Object o) {
                return "";
            }

            @Override
            public String getTaskId(Object o) {
                return "";
            }
        };

    }
}
