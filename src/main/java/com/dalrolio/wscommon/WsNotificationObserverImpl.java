/*
 * Forwards connection events to Unity: each notify method logs in debug builds, then calls the
 * Unity function named after itself with the string unchanged. Until initUnityFunCall supplies a
 * callback, events are only logged and then dropped.
 */
package com.dalrolio.wscommon;

import com.dalrolio.chat.common.unity.UnityFunCall;
import com.dalrolio.chat.log.SDKLog;

/**
 * 观察者实现类
 */
public class WsNotificationObserverImpl implements WsNotificationObserver {
    private static final String TAG = "WsNotificationObserverImpl";
    private UnityFunCall unityFunCall;

    /**
     * Replaces any earlier callback; CommonWsManager calls this on each init, so results go to the
     * most recently registered Unity function.
     */
    public void initUnityFunCall(UnityFunCall unityFunCall) {
        this.unityFunCall = unityFunCall;
    }

    @Override
    public void notifyWsMessage(String message) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyWsMessage MESSAGE:" + message);
        }
        if (unityFunCall == null) {
            return;
        }
        unityFunCall.callVoidFun("notifyWsMessage", message);
    }

    @Override
    public void notifyLoginResult(String result) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyLoginResult result:" + result);
        }
        if (unityFunCall != null) {
            unityFunCall.callVoidFun("notifyLoginResult", result);
        }
    }

    @Override
    public void notifyCloseResult(String result) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "notifyCloseResult result:" + result);
        }
        if (unityFunCall != null) {
            unityFunCall.callVoidFun("notifyCloseResult", result);
        }
    }
}
