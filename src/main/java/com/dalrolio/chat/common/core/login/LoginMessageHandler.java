/*
 * Picks login-related commands out of incoming WebSocket text messages and applies them to
 * LoginManager's state. handlerMessage parses the text as JSON and claims the message by returning
 * true only when its "cmd" is one of four login strings. It then queues the work on a
 * single-thread executor, so state changes run off the caller's thread in arrival order.
 * Unparseable text, a non-object, a missing or empty cmd, or any other cmd returns false.
 */
package com.dalrolio.chat.common.core.login;

import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.transport.WebSocketMessageHandler;
import com.dalrolio.chat.common.helper.TaskHelper;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class LoginMessageHandler implements WebSocketMessageHandler {

    private static final String TAG = "LoginMessageHandler";
    /**
     * Static and filled once, so every instance filters on the same four command strings.
     */
    private static final Set<String> sHandler = new HashSet<>();

    static {
        sHandler.add(LoginManager.LOGIN_CMD);
        sHandler.add(LoginManager.LOGIN_SUCCESS);
        sHandler.add(LoginManager.LOGIN_FAILED);
        sHandler.add(LoginManager.LOGIN_ANOTHER);
    }

    private final LoginManager mManager;
    private final Executor mExecutor;
    private final JsonParser mJsonParser;

    LoginMessageHandler(LoginManager mManager) {
        this.mManager = mManager;
        // A single thread keeps successive state changes in the order the messages arrived.
        mExecutor = Executors.newSingleThreadExecutor(TaskHelper.createThreadFactory("LoginMessageHandler"));
        mJsonParser = new JsonParser();
    }

    @Override
    public boolean handlerMessage(String message) {
        try {
            // Invalid JSON or a non-object root throws. The catch below logs it and the method
            // returns false.
            JsonObject result = mJsonParser.parse(message).getAsJsonObject();
            if (result != null && result.has("cmd")) {
                String cmd = result.get("cmd").getAsString();
                if (TextUtils.isEmpty(cmd)) {
                    return false;
                }
                if (sHandler.contains(cmd)) {
                    handlerMessage(cmd, result, message);
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage err:", e);
            }
        }
        return false;
    }

    private void handlerMessage(final String cmd, final JsonObject result, final String rawMessage) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "MessageHandler: " + this + ", handlerMessage: " + rawMessage);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handlerMessageOnBackground(cmd, result, rawMessage);
            }
        });
    }

    private void handlerMessageOnBackground(final String cmd, final JsonObject result, final String rawMessage) {
        // cmd.login messages pass the filter and are claimed, but change nothing here.
        if (LoginManager.LOGIN_SUCCESS.equals(cmd)) {
            mManager.setState(LoginManager.STATE_LOGIN_SUCCESS);
        } else if (LoginManager.LOGIN_FAILED.equals(cmd)) {
            mManager.setState(LoginManager.STATE_LOGIN_FAILED);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "login failed, retry login.");
            }
            ChatCommonManager.getInstance().tryLogin();
        } else if (LoginManager.LOGIN_CMD.equals(cmd)) {
        } else if (LoginManager.LOGIN_ANOTHER.equals(cmd)) {
            mManager.setState(LoginManager.STATE_LOGIN_ANOTHER);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "another login, retry login.");
            }
            // When this config flag is enabled, another login marks the transport and destroys the
            // whole common manager instead of retrying. Otherwise it retries; STATE_LOGIN_ANOTHER
            // is neither LOGIN_ING nor SUCCESS, so the retry's login is not ignored.
            if (ChatCommonManager.getInstance().getConfigManager().isEnable("android_another_login_enable")) {
                ChatCommonManager.getInstance().getTransport().setAnotherLogin(true);
                ChatCommonManager.getInstance().destroy();
            } else {
                ChatCommonManager.getInstance().tryLogin();
            }
        }
    }
}
