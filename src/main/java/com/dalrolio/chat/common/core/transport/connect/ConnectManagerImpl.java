/*
 * Manages one WebSocket connection through an ordered state value (none, connecting, reconnecting,
 * connected) and three timed tasks that run on a single dispatch queue. startConnect builds a
 * ConnectImpl, with signed login headers when a flag is on, and posts a ConnectTask. Success
 * arrives through ConnectListenerImpl, which marks the state connected, clears the retry count and
 * starts a heartbeat that reschedules itself after each completed keep-alive. Connect, reconnect
 * and keep-alive errors and timeouts, and socket close or error, drop the state to none and call
 * startConnectDelay, which waits a configured number of seconds and calls startConnect again.
 * Errors are also sent as dot events with app, user, device and network fields.
 */
package com.dalrolio.chat.common.core.transport.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.Statistics;
import com.dalrolio.chat.common.core.transport.internal.DispatchQueue;
import com.dalrolio.chat.common.core.transport.internal.WsListenerRegistry;
import com.dalrolio.chat.common.core.transport.task.BaseTask;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.common.helper.NetHelper;
import com.dalrolio.chat.common.helper.SDKInfoHelper;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.thread.AsyncWrapper;
import com.dalrolio.chat.thread.ChatThreadPoolManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.java_websocket.client.WebSocketClient;

/**
 * wsState, connect and the three task fields are shared with the inner task and listener classes,
 * which call back into the package-private methods below.
 */
public class ConnectManagerImpl implements ConnectManager {

    /**
     * Delay in ms before each heartbeat runs; since a completed keep-alive restarts the task,
     * keep-alives go out about every 10 s while connected.
     */
    private static final long KEEP_ALIVE_TIME = 10 * 1000;
    /**
     * 超时时间
     */
    private static final long TIME_OUT = 20 * 1000;
    private static final String TAG = "ConnectManagerImpl";
    /**
     * 未连接
     */
    static final int STATE_NO_CONNECT = 0;
    /**
     * 连接中
     */
    static final int STATE_CONNECTING = 1;
    /**
     * 重新连接中
     */
    static final int STATE_RECONNECTING = 2;
    /**
     * 已连接
     */
    static final int STATE_CONNECTED = 3;
    /**
     * 连接状态
     */
    private volatile int wsState;

    /**
     * 连接
     */
    private Connect connect;
    /**
     * 连接任务
     */
    private ConnectTask connectTask;
    /**
     * 重新连接任务
     */
    private ReconnectTask reconnectTask;
    /**
     * 心跳任务
     */
    private HeartBeatTask heartBeatTask;
    /**
     * 队列
     */
    private final DispatchQueue dispatch = new DispatchQueue("Transport-Connect-Queue");
    /**
     * 连接监听
     */
    private final ConnectListener listener;

    /**
     * Handed to every new ConnectImpl, so the same registry is kept across reconnects.
     */
    private final WsListenerRegistry wsListener;
    /**
     * Optional; when null, attempt counts are only kept in Statistics.
     */
    private ConnectRetryCountListener retryCountListener;

    /**
     * When true and android_another_login_enable is on, startConnectDelay schedules nothing and
     * its pending runs return early, so automatic reconnects stop.
     */
    private boolean isAnotherLogin = false;
    /**
     * Area selector passed to getWebSocketUrl; it is 0 until setAreaType is called and is read on
     * each connect and in every error report.
     */
    private int mAreaType;

    /**
     * The listener built here is a separate ConnectListenerImpl from the one given to each
     * ConnectImpl; both act on this object's state, and this one receives the calls made by
     * onConnectError, onReConnectError and onKeepAliveError.
     */
    public ConnectManagerImpl(Handler mainHandler, WsListenerRegistry wsListener) {
        this.wsListener = wsListener;
        listener = new ConnectListenerImpl();
    }

    /**
     * 设置重试计数的监听器
     *
     * @param listener 监听器
     */
    public void setRetryCountListener(ConnectRetryCountListener listener) {
        retryCountListener = listener;
    }

    @Override
    public boolean isConnected() {
        // Only state 3 counts; connecting and reconnecting both give false, so send refuses
        // messages until onConnectComplete sets the state.
        return wsState == STATE_CONNECTED;
    }

    @Override
    public void startConnect() {
        try {
            // States are ordered 0 to 3, so any state above none (connecting, reconnecting or
            // connected) turns a further call into a no-op that is only counted.
            if (wsState > STATE_NO_CONNECT) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "webSocket state " + wsState + ", is connecting or connected.");
                }
                Statistics.sIgnoreConnectCount.incrementAndGet();
                return;
            }
            // Set before reset and the URL lookup so that a call arriving meanwhile sees a busy
            // state; the catch below puts it back to none if any later step throws.
            wsState = STATE_CONNECTING;
            // Stops the old tasks and closes the previous connection before a new one replaces it.
            reset();
            String url = ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWebSocketUrl(mAreaType);
            Map<String, String> headers = null;
            // Login headers are sent only when android_new_login_enable is on; otherwise headers
            // stays null and dumpHeaders logs null.
            if (ChatCommonManager.getInstance().getConfigManager().isEnable("android_new_login_enable")) {
                headers = getLoginHeaders();
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "startConnect url" + '\uFF1A' + url + ", \nheaders: " + dumpHeaders(headers));
            }
            // A fresh listener instance is passed, but it writes the same wsState, so its
            // callbacks drive this manager as well.
            connect = new ConnectImpl(url, headers, wsListener, new ConnectListenerImpl());
            startConnectTask();
            Statistics.sConnectCount.incrementAndGet();
            // The tip count grows on each attempt and is set back to 0 in
            // onConnectCompleteInternal, so it counts attempts since the last success: two
            // failures then a third try report 3, and a success then reports 0.
            Statistics.sConnectTipCount.incrementAndGet();
            if (retryCountListener != null) {
                retryCountListener.onRetryCount(Statistics.sConnectTipCount.get());
            }
        } catch (Exception e) {
            wsState = STATE_NO_CONNECT;
            SDKLog.e(TAG, "connect err" + '\uFF1A', e);
            DotParam dot = new DotParam(DotParam.ERROR, TAG, "startConnect", "err: " + Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(dot);
        }
    }

    @Override
    public void startReConnect() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reconnect");
        }
        // Reconnecting or connected: ignore. Connecting: switch to a reconnect task on the current
        // connect object. None: fall back to a full startConnect.
        if (wsState > STATE_CONNECTING) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "webSocket state " + wsState + ", is reconnecting or connected.");
            }
            Statistics.sIgnoreReConnectCount.incrementAndGet();
            return;
        } else if (wsState == STATE_CONNECTING) {
            wsState = STATE_RECONNECTING;
            startReConnectTask();
            Statistics.sReConnectCount.incrementAndGet();
        } else {
            startConnect();
        }
    }

    @Override
    public void closeConnect() {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "closeConnect");
            }
            // The state is set to none before reset stops every task and clears the queue; an
            // error dot is sent even on a normal close, with an empty description since no
            // exception is passed.
            wsState = STATE_NO_CONNECT;
            reset();
            failDot(null);
        } catch (Exception e) {
            SDKLog.e(TAG, "closeConnect err:", e);
            failDot(e);
        }
    }

    /**
     * Builds the error report for closeConnect; with e null the description is empty and
     * Log.getStackTraceString returns an empty string, so the message is just "err: ".
     */
    private void failDot(Exception e) {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", ChatCommonManager.getInstance().getAppId());
        if (ChatCommonManager.getInstance().getUser() != null) {
            map.put("serverId", ChatCommonManager.getInstance().getUser().getServerId());
            map.put("userId", ChatCommonManager.getInstance().getUser().getUserId());
        }
        map.put("time", System.currentTimeMillis());
        // domain is added only when both the config manager and its common config exist; otherwise
        // the key is left out.
        if (ChatCommonManager.getInstance().getConfigManager() != null && ChatCommonManager.getInstance().getConfigManager().getCommonConfig() != null) {
            map.put("domain", ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWebSocketUrl(mAreaType));
        }
        map.put("deviceId", ChatCommonManager.getInstance().getDeviceId());
        map.put("description", e != null ? e.getMessage() : "");
        try {
            // Any failure while reading connectivity, including a null context or service, is
            // swallowed so the report is still sent without the net fields.
            ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
            }
            if (networkInfo != null) {
                // netType is the numeric ConnectivityManager type as a decimal string, e.g. 1
                // becomes "1"; netStatus holds the NetworkInfo.State value itself.
                int type = networkInfo.getType();
                String typeName = type + "";
                map.put("netType", typeName);
                NetworkInfo.State netState = networkInfo.getState();
                map.put("netStatus", netState);
            }
        } catch (Exception e1) {
        }
        DotParam dot = new DotParam(DotParam.ERROR, TAG, "closeConnect", "err: " + Log.getStackTraceString(e), map);
        ChatCommonManager.getInstance().getDot().dot(dot);
    }

    @Override
    public void onApplicationStatus(boolean foreground) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onApplicationStatus foreground: " + foreground);
        }
        try {
            checkConnectStatus();
        } catch (Exception e) {
            SDKLog.e(TAG, "onApplicationStatus err: ", e);
            DotParam dot = new DotParam(DotParam.ERROR, TAG, "onApplicationStatus", "err: " + Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(dot);
        }
    }

    @Override
    public void checkConnectStatus() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "checkConnectStatus");
        }
        try {
            // Connected: replace the heartbeat with a new one due after KEEP_ALIVE_TIME. Not
            // connected: startReConnect chooses between a reconnect and a fresh connect by state.
            if (this.isConnected()) {
                startKeepAlive();
            } else {
                startReConnect();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "checkConnectStatus err: ", e);
            DotParam dot = new DotParam(DotParam.ERROR, TAG, "checkConnectStatus", "err: " + Log.getStackTraceString(e));
            ChatCommonManager.getInstance().getDot().dot(dot);
        }
    }

    @Override
    public void setAnotherLogin(boolean isAnotherLogin) {
        this.isAnotherLogin = isAnotherLogin;
    }

    @Override
    public boolean send(String message) {
        // Returns false without queuing when there is no connection or the state is not connected,
        // so the caller decides whether to retry or drop the message.
        if (connect != null && isConnected()) {
            connect.send(message);
            return true;
        }
        return false;
    }

    /**
     * 获取登录的请求头
     */
    private Map<String, String> getLoginHeaders() {
        // One timestamp feeds sendTime, signTime and the sign, so all three agree.
        long sendTime = System.currentTimeMillis();
        String appId = ChatCommonManager.getInstance().getAppId();
        UserInfo userInfo = ChatCommonManager.getInstance().getUser();
        Map<String, String> map = new HashMap<>();
        map.put("requestId", ChatCmd.generateRequestId());
        map.put("sendTime", sendTime + "");
        map.put("appId", appId);
        // Without a user, roleId, serverId and sign are left out, but the other headers are still
        // sent.
        if (userInfo != null) {
            map.put("roleId", userInfo.getUserId());
            map.put("serverId", userInfo.getServerId() + "");
            // MD5 applied twice: first to appId joined with userId, then to that result joined
            // with sendTime; for appId a, user u and time 1000 this is stringMD5(stringMD5("au") +
            // "1000").
            String sign = EncryptHelper.stringMD5(EncryptHelper.stringMD5(appId + userInfo.getUserId()) + sendTime);
            map.put("sign", sign);
        }
        map.put("signTime", sendTime + "");
        map.put("newLogin", "true");
        // Device type and the three SDK version fields are added unless
        // android_admin_permission_burying_point_disable is set.
        if (!ChatCommonManager.getInstance().getConfigManager().isDisable("android_admin_permission_burying_point_disable")) {
            map.put("deviceType", "android");
            SDKInfo chatSdkInfo = SDKInfoHelper.getChatSDKInfo();
            SDKInfo commonSdkInfo = SDKInfoHelper.getCommonSDKInfo();
            SDKInfo mailSdkInfo = SDKInfoHelper.getMailSDKInfo();
            String chatSdkAndroidVersion = chatSdkInfo.getAndroidVersion() + "";
            String commonSdkAndroidVersion = commonSdkInfo.getAndroidVersion() + "";
            String mailSdkAndroidVersion = mailSdkInfo.getAndroidVersion() + "";
            map.put("commonSdkVersion", commonSdkAndroidVersion);
            map.put("chatSdkVersion", chatSdkAndroidVersion);
            map.put("mailSdkVersion", mailSdkAndroidVersion);
        }
        return map;
    }

    /**
     * Formats headers one per line as key : value inside braces for debug logging, printing an
     * empty value for null and returning null when headers is null.
     */
    private static String dumpHeaders(Map<String, String> headers) {
        if (headers != null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("{\n");
            Set<Map.Entry<String, String>> entries = headers.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                buffer.append(entry.getKey())
                        .append(" : ")
                        .append((entry.getValue() == null) ? "" : entry.getValue())
                        .append("\n");
            }
            buffer.append("}");
            return buffer.toString();
        }
        return null;
    }

    /**
     * 延迟启动连接
     */
    void startConnectDelay() {
        // Checked here and again inside each scheduled runnable, since the another-login state can
        // change during the wait.
        if(ChatCommonManager.getInstance().getConfigManager().isEnable("android_another_login_enable") && isAnotherLogin){
            return;
        }
        // With opt_base_mod_load_process_disable set, the wait is a delayed post to the main
        // thread; otherwise a thread from the initialization pool sleeps for the wait and then
        // connects.
        if (ChatCommonManager.getInstance().getConfigManager().isDisable("opt_base_mod_load_process_disable")) {
            // Falls back to 5 if reading the configured wait time throws; the value is in seconds,
            // so a configured 3 becomes a 3000 ms delay.
            int waitTime = 5;
            try {
                waitTime = (ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWaitTime());
            } catch (Exception e) {
            }
            ChatThreadPoolManager.getInstance().runOnMainThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if(ChatCommonManager.getInstance().getConfigManager().isEnable("android_another_login_enable") && isAnotherLogin){
                        return;
                    }
                    boolean isNetworkConnected = true;
                    // The network check runs only when reconnect_websocket_check_net_status is on;
                    // otherwise the connect is tried whatever the network state.
                    if (ChatCommonManager.getInstance().getConfigManager().isEnable("reconnect_websocket_check_net_status")) {
                        isNetworkConnected = NetHelper.isNetworkConnected();
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "startConnectDelay isNetworkConnected: " + isNetworkConnected);
                    }
                    if (isNetworkConnected) {
                        // startConnect ignores a run that finds the state above none, so
                        // overlapping delayed runs do not replace a connection already in
                        // progress.
                        startConnect();
                    }
                }
            }, waitTime * 1000L);
        } else {
            AsyncWrapper.runAsyncSafe(new Runnable() {
                @Override
                public void run() {
                    if(ChatCommonManager.getInstance().getConfigManager().isEnable("android_another_login_enable") && isAnotherLogin){
                        return;
                    }
                    int waitTime = 5;
                    try {
                        waitTime = (ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWaitTime());
                    } catch (Exception e) {
                    }
                    try {
                        // Blocks this pool thread for the whole wait; an interrupt is rethrown as
                        // RuntimeException, so the connect after it is skipped.
                        Thread.sleep(waitTime * 1000L);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    boolean isNetworkConnected = true;
                    if (ChatCommonManager.getInstance().getConfigManager().isEnable("reconnect_websocket_check_net_status")) {
                        isNetworkConnected = NetHelper.isNetworkConnected();
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "startConnectDelay isNetworkConnected: " + isNetworkConnected);
                    }
                    if (isNetworkConnected) {
                        startConnect();
                    }
                }
            }, ChatThreadPoolManager.getInstance().getInitializationPool(), "ConnectDelay");
        }
    }

    /**
     * 启动连接任务
     */
    void startConnectTask() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "startConnectTask");
        }
        // The earlier connect task is stopped first so that its timer and queued run are dropped
        // before the replacement is posted.
        if (connectTask != null) {
            connectTask.stop();
        }
        // The task runs connect.connect() on the queue; stopConnectTask cancels its timer on
        // success, otherwise its onTimeout hook reports "Connect Timeout" after TIME_OUT (20 s).
        connectTask = new ConnectTask(dispatch, TIME_OUT);
        connectTask.start();
    }

    /**
     * 设置连接状态
     *
     * @param state 状态
     */
    void setWsState(int state) {
        wsState = state;
    }

    /**
     * 停止连接任务
     */
    void stopConnectTask() {
        // The field is nulled after stopping so later stops and reset skip the finished task.
        if (connectTask != null) {
            connectTask.stop();
            connectTask = null;
        }
    }

    /**
     * 连接成功回调
     */
    void onConnectCompleteInternal() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onConnectCompleteInternal");
        }
        // Success clears the count of attempts since the last success and reports 0 to the
        // listener.
        Statistics.sConnectTipCount.set(0);
        if (retryCountListener != null) {
            retryCountListener.onRetryCount(Statistics.sConnectTipCount.get());
        }
        // Both pending tasks are stopped so their timers cannot report a timeout for a connection
        // that has already succeeded; the heartbeat then starts counting from this point.
        stopConnectTask();
        stopReConnectTask();
        startKeepAlive();
    }

    /**
     * 连接错误回调
     *
     * @param timeout 是否超时
     * @param err     描述
     */
    void onConnectError(int code, boolean timeout, String err) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onConnectError timeout: " + timeout + ", err: " + err);
        }
        // The task is stopped before the listener drops the state to none and schedules
        // startConnectDelay; the report is sent last.
        stopConnectTask();
        if (listener != null) {
            listener.onConnectError(true, err);
        }
        failDot(timeout, err, code);
    }

    /**
     * Same fields as the close report plus erroCode, which is -1 for a ConnectTask timeout or else
     * the code passed to its onError.
     */
    private void failDot(boolean timeout, String err, int code) {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", ChatCommonManager.getInstance().getAppId());
        if (ChatCommonManager.getInstance().getUser() != null) {
            map.put("serverId", ChatCommonManager.getInstance().getUser().getServerId());
            map.put("userId", ChatCommonManager.getInstance().getUser().getUserId());
        }
        map.put("time", System.currentTimeMillis());
        if (ChatCommonManager.getInstance().getConfigManager() != null && ChatCommonManager.getInstance().getConfigManager().getCommonConfig() != null) {
            map.put("domain", ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWebSocketUrl(mAreaType));
        }
        map.put("erroCode", code);
        map.put("deviceId", ChatCommonManager.getInstance().getDeviceId());
        map.put("description", err);
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
            }
            if (networkInfo != null) {
                int type = networkInfo.getType();
                String typeName = type + "";
                map.put("netType", typeName);
                NetworkInfo.State netState = networkInfo.getState();
                map.put("netStatus", netState);
            }
        } catch (Exception e) {
        }
        DotParam dot = new DotParam(DotParam.ERROR, TAG, "onConnectError", "timeout: " + timeout + ", err: " + err, map);
        ChatCommonManager.getInstance().getDot().dot(dot);
    }

    /**
     * 启动重新连接任务
     */
    void startReConnectTask() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "startReConnectTask");
        }
        // The earlier reconnect task is stopped so that only the new one's timer can report a
        // reconnect timeout.
        if (reconnectTask != null) {
            reconnectTask.stop();
        }
        // Runs connect.reconnect() on the connection object created by startConnect, so connect
        // must already be set when this task runs.
        reconnectTask = new ReconnectTask(dispatch, TIME_OUT);
        reconnectTask.start();
    }

    /**
     * 停止重新连接任务
     */
    void stopReConnectTask() {
        if (reconnectTask != null) {
            reconnectTask.stop();
            reconnectTask = null;
        }
    }

    /**
     * 重新连接错误回调
     *
     * @param timeout 是否超时
     * @param err     描述
     */
    void onReConnectError(boolean timeout, String err) {
        // Same steps as onConnectError, but the report is built here and carries no error code.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onReConnectError timeout: " + timeout + ", err: " + err);
        }
        stopReConnectTask();
        if (listener != null) {
            listener.onReConnectError(true, err);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("appId", ChatCommonManager.getInstance().getAppId());
        if (ChatCommonManager.getInstance().getUser() != null) {
            map.put("serverId", ChatCommonManager.getInstance().getUser().getServerId());
            map.put("userId", ChatCommonManager.getInstance().getUser().getUserId());
        }
        map.put("time", System.currentTimeMillis());
        if (ChatCommonManager.getInstance().getConfigManager() != null && ChatCommonManager.getInstance().getConfigManager().getCommonConfig() != null) {
            map.put("domain", ChatCommonManager.getInstance().getConfigManager().getCommonConfig().getWebSocketUrl(mAreaType));
        }
        map.put("deviceId", ChatCommonManager.getInstance().getDeviceId());
        map.put("description", err);
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ChatCommonManager.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "onReceive networkInfo: " + networkInfo);
            }
            if (networkInfo != null) {
                int type = networkInfo.getType();
                String typeName = type + "";
                map.put("netType", typeName);
                NetworkInfo.State netState = networkInfo.getState();
                map.put("netStatus", netState);
            }
        } catch (Exception e) {
        }
        DotParam dot = new DotParam(DotParam.ERROR, TAG, "onReConnectError", "timeout: " + timeout + ", err: " + err, map);
        ChatCommonManager.getInstance().getDot().dot(dot);
    }

    /**
     * 启动心跳任务
     */
    void startKeepAlive() {
        // Replaces any heartbeat with a new one whose first run comes KEEP_ALIVE_TIME after this
        // call.
        if (heartBeatTask != null) {
            heartBeatTask.stop();
        }
        heartBeatTask = new HeartBeatTask(dispatch, TIME_OUT);
        heartBeatTask.start();
    }

    /**
     * 停止心跳任务
     */
    void stopKeepAlive() {
        if (heartBeatTask != null) {
            heartBeatTask.stop();
            heartBeatTask = null;
        }
    }

    /**
     * 重启心跳任务
     */
    void restartKeepAlive() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "restartKeepAlive");
        }
        // Does nothing when no heartbeat exists, e.g. after stopKeepAlive on socket close, so a
        // late keep-alive completion cannot bring the heartbeat back.
        if (heartBeatTask != null) {
            heartBeatTask.restart();
        }
    }

    /**
     * 心跳错误回调
     *
     * @param timeout 是否超时
     * @param err     描述
     */
    private void onKeepAliveError(boolean timeout, String err) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onKeepAliveError timeout: " + timeout + ", err: " + err);
        }
        // The heartbeat is stopped before the listener drops the state to none and schedules a
        // delayed connect; this report carries no network fields.
        stopKeepAlive();
        if (listener != null) {
            listener.onKeepAliveError(true, err);
        }
        DotParam dot = new DotParam(DotParam.ERROR, TAG, "onKeepAliveError", "timeout: " + timeout + ", err: " + err);
        ChatCommonManager.getInstance().getDot().dot(dot);
    }

    /**
     * 重置
     */
    private void reset() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reset ");
        }
        // Tasks are stopped first, then the connection is closed and nulled, and the queue is
        // cleaned last to drop runs still pending on it.
        if (connectTask != null) {
            connectTask.stop();
            connectTask = null;
        }
        if (reconnectTask != null) {
            reconnectTask.stop();
            reconnectTask = null;
        }
        if (heartBeatTask != null) {
            heartBeatTask.stop();
            heartBeatTask = null;
        }
        if (connect != null) {
            connect.close();
            connect = null;
        }
        dispatch.cleanupQueue();
    }

    /**
     * Takes effect on the next startConnect; the open connection keeps the URL it was built with.
     */
    public void setAreaType(int type) {
        mAreaType = type;
    }

    /**
     * 连接任务的抽象类
     */
    abstract class BaseConnectTask extends BaseTask {

        public BaseConnectTask(DispatchQueue dispatch, long overTime) {
            super(dispatch, overTime);
        }

        /**
         * Posts this task to the dispatch queue right away; HeartBeatTask overrides this with a
         * delayed post.
         */
        public void start() {
            dispatch.postRunnable(this);
        }

        /**
         * Stopping before starting cancels the pending post and timer, so repeated restarts leave
         * one pending run.
         */
        public void restart() {
            stop();
            start();
        }

        /**
         * Cancels the timeout timer first, then removes this task's pending post from the queue.
         */
        public void stop() {
            cancelTimer();
            dispatch.cancelRunnable(this);
        }
    }

    /**
     * 重连任务
     */
    class ReconnectTask extends BaseConnectTask {

        public ReconnectTask(DispatchQueue dispatch, long overTime) {
            super(dispatch, overTime);
        }

        @Override
        public void onStartTask() throws Exception {
            connect.reconnect();
        }

        @Override
        public void onTimeout() {
            // Both timeout and error end in onReConnectError, whose listener schedules a fresh
            // connect rather than another reconnect.
            onReConnectError(true, "Reconnect Timeout");
        }

        @Override
        public void onError(int code, String err) {
            onReConnectError(false, err);
        }
    }

    /**
     * 连接任务
     */
    class ConnectTask extends BaseConnectTask {

        public ConnectTask(DispatchQueue dispatch, long overTime) {
            super(dispatch, overTime);
        }

        @Override
        public void onStartTask() throws Exception {
            connect.connect();
        }

        @Override
        public void onTimeout() {
            // A timeout has no code of its own, so -1 is reported as erroCode.
            onConnectError(-1, true, "Connect Timeout");
        }

        @Override
        public void onError(int code, String err) {
            onConnectError(code, false, err);
        }
    }

    /**
     * 心跳任务
     */
    class HeartBeatTask extends BaseConnectTask {

        public HeartBeatTask(DispatchQueue dispatch, long overTime) {
            super(dispatch, overTime);
        }

        @Override
        public void start() {
            // Delayed post: each run waits KEEP_ALIVE_TIME, and onKeepAliveComplete restarts the
            // task, giving one keep-alive every 10 s plus reply time.
            dispatch.postRunnable(this, KEEP_ALIVE_TIME);
        }

        @Override
        public void onStartTask() throws Exception {
            connect.keepAlive();
        }

        @Override
        public void onTimeout() {
            onKeepAliveError(true, "KeepAlive Timeout");
        }

        @Override
        public void onError(int code, String err) {
            onKeepAliveError(false, err);
        }
    }

    /**
     * 连接监听类
     */
    class ConnectListenerImpl implements ConnectListener {

        @Override
        public void onConnectComplete() {
            // The state is set to connected before onConnectCompleteInternal, so send and the new
            // heartbeat see a connected manager.
            setWsState(STATE_CONNECTED);
            onConnectCompleteInternal();
        }

        @Override
        public void onConnectError(boolean timeout, String err) {
            // Each failure callback drops the state to none so that the startConnect reached after
            // the delay passes its busy-state check.
            setWsState(STATE_NO_CONNECT);
            startConnectDelay();
            Statistics.sConnectErrorCount.incrementAndGet();
        }

        @Override
        public void onReConnectError(boolean timeout, String err) {
            setWsState(STATE_NO_CONNECT);
            startConnectDelay();
            Statistics.sReConnectErrorCount.incrementAndGet();
        }

        @Override
        public void onKeepAliveComplete() {
            // Each successful keep-alive schedules the next one.
            restartKeepAlive();
        }

        @Override
        public void onKeepAliveError(boolean timeout, String err) {
            setWsState(STATE_NO_CONNECT);
            startConnectDelay();
            Statistics.sKeepAliveErrorCount.incrementAndGet();
        }

        @Override
        public void onWebSocketClose(WebSocketClient websocket, int code, String reason, boolean remote) {
            // The heartbeat is stopped here as well, so restartKeepAlive is a no-op until a new
            // connection starts one; the old connection object is left for the next startConnect's
            // reset to close.
            setWsState(STATE_NO_CONNECT);
            stopKeepAlive();
            startConnectDelay();
        }

        @Override
        public void onWebSocketError(WebSocketClient websocket, Exception e) {
            setWsState(STATE_NO_CONNECT);
            startConnectDelay();
            // Socket errors go through the same delayed reconnect path as the other failures,
            // counted separately in Statistics.
            Statistics.sWebSocketError.incrementAndGet();
        }
    }
}
