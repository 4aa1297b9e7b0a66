/*
 * Tracks login state for the chat connection and drives the login exchange. The constructor adds
 * an AutoLoginListener, so connection events trigger login and logout, and a LoginMessageHandler,
 * so pushed login commands update the state. login builds a signed LoginParameter and sends it as
 * a cmd.login ChatCmd. The state then moves from logging-in to success or failure according to the
 * reply, and every failure path calls ChatCommonManager.tryLogin to retry. Listeners sit in a
 * lock-guarded list and are notified only on success or failure transitions.
 */
package com.dalrolio.chat.common.core.login;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.model.ChatCmd;
import com.dalrolio.chat.common.core.transport.Transport;
import com.dalrolio.chat.common.core.transport.TransportListener;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.helper.SDKInfoHelper;
import com.dalrolio.chat.common.model.SDKInfo;
import com.dalrolio.chat.log.LogUtils;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginManager {
    /**
     * State values 0 to 4 live in mLoginState. Only STATE_LOGIN_SUCCESS counts as logged in, and
     * STATE_LOGIN_ANOTHER is set only by the message handler.
     */
    public static final int STATE_NOT_LOGIN = 0;
    public static final int STATE_LOGIN_ING = 1;
    public static final int STATE_LOGIN_SUCCESS = 2;
    public static final int STATE_LOGIN_FAILED = 3;
    public static final int STATE_LOGIN_ANOTHER = 4;
    /**
     * These strings are compared with the "cmd" field of server messages. LOGIN_CMD is also the
     * name of the outgoing login command.
     */
    public static final String LOGIN_SUCCESS = "login.success";
    public static final String LOGIN_CMD = "cmd.login";
    public static final String LOGIN_FAILED = "login.failed";
    public static final String LOGIN_ANOTHER = "another.login";
    private static final String TAG = "LoginManager";
    private final Transport mTransport;
    /**
     * volatile, so writes made from transport callbacks and the handler's executor thread are seen
     * by isLogin and login on other threads without locking.
     */
    private volatile int mLoginState;
    /**
     * Guarded by mListenerLock. registerListener skips a listener already present, so each one is
     * notified at most once per transition.
     */
    private List<LoginListener> mListeners;
    private Object mListenerLock = new Object();

    public LoginManager(Transport mTransport) {
        this.mTransport = mTransport;
        mTransport.addWebSocketListener(new AutoLoginListener(this));
        mTransport.registerMessageHandler(new LoginMessageHandler(this));
        mListeners = new ArrayList<>();
    }

    public void registerListener(LoginListener listener) {
        if (listener == null)
            return;
        synchronized (mListenerLock) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void unregisterListener(LoginListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mListenerLock) {
            if (mListeners.contains(listener)) {
                mListeners.remove(listener);
            }
        }
    }

    public boolean isLogin() {
        return mLoginState == STATE_LOGIN_SUCCESS;
    }

    /**
     * Writes the state first, then copies the listeners under the lock and calls them outside it.
     * A callback can therefore register or unregister without modifying the list mid-iteration or
     * re-entering the lock. NOT_LOGIN, LOGIN_ING and ANOTHER update the state silently.
     */
    protected void setState(int state) {
        mLoginState = state;
        List<LoginListener> listeners;
        synchronized (mListenerLock) {
            listeners = new ArrayList<>(mListeners);
        }
        if (state == STATE_LOGIN_SUCCESS) {
            for (LoginListener it : listeners) {
                it.onLoginSuccess();
            }
        } else if (state == STATE_LOGIN_FAILED) {
            for (LoginListener it : listeners) {
                it.onLoginFailed();
            }
        }
    }

    /**
     * synchronized, so two concurrent calls cannot both pass the state check. A call made while
     * logging in or already logged in only writes a debug dot log and returns without sending
     * anything.
     */
    public synchronized void login(String appId, String userId, int serverId) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "login appId: " + appId + ", userId: " + userId+", serverId:"+serverId);
        }
        Map<String, String> dotData = new HashMap<>();
        dotData.put("loginUid", userId);
        dotData.put("loginServerId", String.valueOf(serverId));
        dotData.put("loginAppId", appId);
        dotData.put("systemCurrentTime", String.valueOf(System.currentTimeMillis()));
        // The "pid" entry records the calling thread's id.
        dotData.put("pid",String.valueOf(Thread.currentThread().getId()));
        if (STATE_LOGIN_ING == mLoginState) {
            DotParam tmpDotParam = new DotParam(DotParam.DEBUG, TAG, "正在登录，不用重复调用", "", dotData);
            LogUtils.writeLog(ChatCommonManager.getInstance().getContext(), tmpDotParam.toString());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "login state is logining, ignore this login");
            }
        } else if (STATE_LOGIN_SUCCESS == mLoginState) {
            DotParam tmpDotParam = new DotParam(DotParam.DEBUG, TAG, "登录已经成功,不要重复登录", "", dotData);
            LogUtils.writeLog(ChatCommonManager.getInstance().getContext(), tmpDotParam.toString());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "login success, ignore this login");
            }
        } else {
            // The state is set to logging-in before sending, so connection events that call login
            // again are ignored until a reply arrives.
            setState(STATE_LOGIN_ING);
            // A single timestamp feeds both the parameter (its time and sign) and the ChatCmd.
            long time = System.currentTimeMillis();
            LoginParameter parameter;
            // Unless this config flag is disabled, the common, chat and mail SDK versions are
            // included in the request; otherwise the four-argument constructor leaves them null.
            if (!ChatCommonManager.getInstance().getConfigManager().isDisable("android_admin_permission_burying_point_disable")) {
                SDKInfo chatSDKInfo = SDKInfoHelper.getChatSDKInfo();
                SDKInfo commonSDKInfo = SDKInfoHelper.getCommonSDKInfo();
                SDKInfo mailSDKInfo = SDKInfoHelper.getMailSDKInfo();
                String commonSdkVersion = "" + commonSDKInfo.getAndroidVersion();
                String chatSdkVersion = "" + chatSDKInfo.getAndroidVersion();
                String mailSdkVersion = "" + mailSDKInfo.getAndroidVersion();
                parameter = new LoginParameter(appId, userId, serverId, time, commonSdkVersion, chatSdkVersion, mailSdkVersion);
            } else {
                parameter = new LoginParameter(appId, userId, serverId, time);
            }
            ChatCmd<LoginParameter> cmd = new ChatCmd<>(LOGIN_CMD, time, parameter);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "login cmd: " + LOGIN_CMD + ", parameter: " + parameter);
            }
            dotData.put("loginCmd", LOGIN_CMD);
            dotData.put("loginParams", parameter.toString());
            DotParam tmpDotParam = new DotParam(DotParam.DEBUG, TAG, "开始登录", "", dotData);
            LogUtils.writeLog(ChatCommonManager.getInstance().getContext(), tmpDotParam.toString());
            // The reply is mapped as follows: "login.success" sets success, "login.failed" sets
            // failure and retries. A missing result, missing or empty cmd, or any other cmd throws
            // and is routed to onError.
            ChatCommonManager.getInstance().getTransport().sendMessage(cmd, new TransportListener() {
                @Override
                public void onSuccess(String raw, JsonObject result) {
                    try {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "login send request onSuccess.");
                        }
                        if (result != null && result.has("cmd")) {
                            String cmd = result.get("cmd").getAsString();
                            if (TextUtils.isEmpty(cmd)) {
                                throw new NullPointerException("Cmd is null!");
                            }
                            if (LOGIN_SUCCESS.equals(cmd)) {
                                setState(STATE_LOGIN_SUCCESS);
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "login success.");
                                }
                            } else if (LOGIN_FAILED.equals(cmd)) {
                                setState(STATE_LOGIN_FAILED);
                                ChatCommonManager.getInstance().tryLogin();
                                if (SDKLog.isDebugLoggable()) {
                                    SDKLog.d(TAG, "login failed, retry login.");
                                }
                            } else {
                                throw new IllegalStateException("Cmd not support!");
                            }
                        } else {
                            throw new Exception("result err!");
                        }
                    } catch (Exception e) {
                        // A malformed reply is treated like a transport failure: the state becomes
                        // failed, a retry starts, and an error dot is recorded.
                        onError(TransportListener.CODE_ERROR_UNKNOWN, e.getMessage());
                        SDKLog.e(TAG, "onSuccess err:", e);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "login send request failed!");
                    }
                    setState(STATE_LOGIN_FAILED);
                    // The state is already FAILED when tryLogin runs, and login's guard rejects
                    // only LOGIN_ING and SUCCESS, so the retry is let through.
                    ChatCommonManager.getInstance().tryLogin();
                    DotParam errorParam = new DotParam(DotParam.ERROR, TAG, "login onError", "errCode: " + errCode + ", errMessage: " + errMsg);
                    ChatCommonManager.getInstance().getDot().dot(errorParam);
                }
            });
        }
    }

    /**
     * Only resets the state. No listener hears about it, because setState notifies only on success
     * or failure.
     */
    public void logout() {
        setState(STATE_NOT_LOGIN);
    }

    /**
     * Empties the listener list but leaves the state and the transport registrations made in the
     * constructor unchanged.
     */
    public void destroy() {
        synchronized (mListenerLock) {
            if (mListeners != null) {
                mListeners.clear();
            }
        }
    }
}
