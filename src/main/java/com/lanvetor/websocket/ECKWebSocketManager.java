/*
 * Process-wide singleton that owns one WebSocket client to the chat server. It connects only when
 * the app id, the current user id and the configured URL are all non-empty, and it reconnects
 * after errors or closes. Reconnects are debounced: a volatile flag drops new requests, a
 * main-thread handler waits one second, and a single-thread executor then runs the attempt and
 * clears the flag. On open it sends the login command; incoming text frames are parsed from JSON
 * into a map and forwarded to the transport manager. Static helpers trigger a reconnect check when
 * the app is not paused and record the connection state.
 */
package com.lanvetor.websocket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvetor.util.ECKMapJsonUtil;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.user.UserManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * webSocket
 * 该类已废弃。
 */
@Deprecated
public class ECKWebSocketManager implements ECKWebSocketClientDelegate {
    private static final String TAG = "ECKWebSocketManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static ECKWebSocketManager sInstance;
    /**
     * Replaced on each connectChatServer call and read from the main thread, the executor and
     * static helpers.
     */
    public ECKWebSocketClient eckWebSocketClient;
    //连接标志位。防止重复连接。
    private volatile boolean mReconnecting = false;
    /**
     * A single worker thread means reconnect attempts run one after another, never in parallel.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor(TaskHelper.createThreadFactory("ECKWebSocketManager-reconnect"));
    /**
     * Bound to the main looper and used only to delay the start of a reconnect.
     */
    private Handler mMainHandler;

    private ECKWebSocketManager() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static ECKWebSocketManager getInstance() {
        if (sInstance == null) {
            synchronized (ECKWebSocketManager.class) {
                if (sInstance == null) {
                    sInstance = new ECKWebSocketManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * connect the ECK Chat remote server
     */
    public void connectChatServer() {
        try {
            String appId = ChatCommonManager.getInstance().getAppId();
            String userUId = UserManager.getInstance().getCurrentUserId();
            String serverUrl = ChatApiManager.getInstance().getConfigManager().getConfig().getWebSocketUrl();
            // If any value is empty, no client is created, so the later reconnect checks in
            // reconnectWebSocket, which require a non-null client, do nothing.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userUId) || TextUtils.isEmpty(serverUrl)) {
                return;
            }

            // Each call builds a fresh client and overwrites the field; any previous client is not
            // closed here.
            eckWebSocketClient = new ECKWebSocketClient(serverUrl);
            eckWebSocketClient.setDelegate(this);

            eckWebSocketClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WebSocket链接断开后重连接。
     */
    public void reconnectChatServer() {
        // While a reconnect is pending or running, further requests are dropped, for example an
        // error callback followed by a close callback for the same failure.
        if (mReconnecting) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnectChatServer reconnecting, ignore...");
            }
            return;
        }
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reconnectChatServer...");
        }
        // Set before posting and cleared only by the executor task after the attempt, so requests
        // are ignored for roughly one second plus the time the attempt takes.
        mReconnecting = true;
        //防抖动处理。
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "之前的Socket已关闭，等待1秒后，重新建立连接...reconnectChatServerOptimize");
                }
                // Hands the work from the main thread to the executor so connecting does not block
                // the UI.
                reconnectChatServerOnBackgroundThread();
            }
        }, 1000);
    }

    /**
     * 在后台线程进行重连接Web Socket
     */
    private void reconnectChatServerOnBackgroundThread() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reconnectChatServerOptimize();
                // Runs even when the attempt returned early or logged a caught exception, because
                // reconnectChatServerOptimize catches Exception itself.
                mReconnecting = false;
            }
        });
    }

    /**
     * 已有客户端时直接重连，否则新建连接。
     */
    private synchronized void reconnectChatServerOptimize() {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "reconnectChatServerOptimize...");
        }
        try {

            String appId = ChatCommonManager.getInstance().getAppId();
            String userUId = UserManager.getInstance().getCurrentUserId();
            String serverUrl = ChatApiManager.getInstance().getConfigManager().getConfig().getWebSocketUrl();
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(userUId) || TextUtils.isEmpty(serverUrl)) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnectChatServerOptimize...eckWebSocketClient:" + eckWebSocketClient);
            }
            // If no client exists yet, for example because connectChatServer bailed out, a new one
            // is created; otherwise the existing client is reused through reconnect().
            if (eckWebSocketClient == null) {
                eckWebSocketClient = new ECKWebSocketClient(serverUrl);
                eckWebSocketClient.setDelegate(this);
                eckWebSocketClient.connect();
            } else {
                // Timing is taken only to log how long reconnect() blocked.
                long lastTime = System.currentTimeMillis();
                eckWebSocketClient.reconnect();
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "reconnect duration:" + (System.currentTimeMillis() - lastTime));
                }

            }
        } catch (Exception e) {
            SDKLog.e(TAG, "reconnectChatServerOptimize err:", e);
        }
    }

    @Override
    public void onWebSocketDidOpen() {
        //调用初始化消息
        ECKInitCommandManager.userLogin();
    }

    /**
     * Not an interface override; the string overload below calls it once parsing succeeds.
     */
    public void onWebSocketReceiveMessage(Map<String, Object> map) {
        ChatTransportManager.getInstance().onWebSocketReceiveMessage(map);
    }


    @Override
    public void onWebSocketReceiveMessage(String message) {
        try {
            // A frame that is not a JSON object throws here and is dropped, and it is logged only
            // when debug logging is on.
            JSONObject jsonObject = new JSONObject(message);
            Map<String, Object> map = ECKMapJsonUtil.mapForJsonObject(jsonObject);
            onWebSocketReceiveMessage(map);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "onWebSocketReceiveMessage err:", e);
            }
        }
    }

    @Override
    public void onWebSocketDidError(Exception ex) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onWebSocketDidError:" + ex);
        }
        // Both error and close request a reconnect, and the debounce flag collapses the pair into
        // one attempt.
        reconnectChatServer();

    }

    @Override
    public void onWebSocketDidClose(int code, String reason, boolean remote) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onWebSocketDidClose!code:" + code + ", reason:" + reason + ", isServerClose:" + remote);
        }
        //无论是否由服务器关闭，都尝试重新连接。
        reconnectChatServer();
    }

    public boolean isConnect() {
        // Reports false when no client has been created yet.
        return (eckWebSocketClient != null && eckWebSocketClient.isConnect());
    }

    /**
     * 检测Socket的状态。
     */
    public static void checkSocketStatus(boolean pauseStatus) {
        // Runs the reconnect check first, but that reconnect starts about a second later, so the
        // state reported below is the state before any reconnect.
        reconnectWebSocket(pauseStatus);
        if (getInstance().eckWebSocketClient != null) {
            Map map = new HashMap();
            map.put("pauseStatus", pauseStatus);
            map.put("eckWebSocketClient.isConnect", getInstance().isConnect());
            // Records an event under the foreground tag with the pause flag and the current
            // connection state.
            ChatApiManager.getInstance().getChatDotManager().dot("TAG_IS_APP_FOREGROUND", new JSONObject(map));
        }
    }

    /**
     * App不处于暂停状态的情况下，检测WebSocket的链接，断开则重连。
     */
    public static void reconnectWebSocket(boolean mIsApplicationPause) {
        try {
            // This block only logs; it changes no state.
            if (getInstance().eckWebSocketClient != null) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "ChatSDKManager-reconnectWebSocket-pauseStatus:" + mIsApplicationPause);
                }
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "ChatSDKManager-reconnectWebSocket-eckWebSocketClient:" + getInstance().eckWebSocketClient);
                }

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "ChatSDKManager-reconnectWebSocket-isConnect:" + getInstance().isConnect());
                }

            }
            // A paused app never reconnects, and only an existing disconnected client triggers a
            // reconnect; no client is created here.
            if (!mIsApplicationPause) {
                if (getInstance().eckWebSocketClient != null && !getInstance().isConnect()) {
                    getInstance().reconnectChatServer();
                }
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "reconnectWebSocket-e:" + e.getMessage());
            }
        }
    }

}
