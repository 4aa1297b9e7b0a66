/*
 * Sits between UnityFunAPIImpl and the game's UnityFunCall and routes each call by its return
 * type. Void calls never invoke the wrapped UnityFunCall: they are serialized as a UnityMethodInfo
 * and posted with UnityPlayer.UnitySendMessage to a fixed GameObject, and the wrapped instance
 * only has to be non-null. String calls invoke the wrapped UnityFunCall on the Android main
 * thread, directly when already there, otherwise by posting through mHandler and waiting up to one
 * second. Exceptions in callVoidFun and callStringFun are swallowed and logged only when debug
 * logging is on.
 */
package com.dalrolio.chat.unity.comm.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UnityFunCallWrapper implements UnityFunCall {
    private static final String TAG = "UnityFunCallWrapper";
    private UnityFunCall mFunCall;
    /**
     * Bound to the main looper at construction, so anything posted runs on the Android UI thread
     * no matter which thread built the wrapper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Name of the Unity GameObject that must exist in the running scene and expose a callVoidFun
     * method to receive every void call; UnitySendMessage addresses it by this exact string.
     */
    private static final String GAME_OBJECT = "[Temp]ECKChatSDKGameObject";

    public UnityFunCallWrapper(UnityFunCall funCall) {
        mFunCall = funCall;
    }

    @Override
    public void callVoidFun(final String function) {
        callVoidFun(function, null);
    }

    @Override
    public void callVoidFun(final String function, final String param) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "callVoidFun function:" + function + "，param:" + param + "，isPauseStatus" + ChatCommonManager.getInstance().isPauseStatus());
            }
            // An empty function name, for example from a failed stack lookup, ends the call
            // silently.
            if (TextUtils.isEmpty(function)) {
                return;
            }
            if (mFunCall == null) {
                SDKLog.e(TAG, "Unity fun call not set, please call setFunCall first!");
                return;
            }
            // A missing or empty param picks the one-argument UnityMethodInfo and leaves
            // methodParam null, so "" and null reach the game the same way.
            UnityPlayer.UnitySendMessage(GAME_OBJECT, "callVoidFun", JSONHelper.toJson(TextUtils.isEmpty(param) ? new UnityMethodInfo(function) : new UnityMethodInfo(function, param)));
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "callVoidFun err:", e);
            }
        }
    }

    @Override
    public String callStringFun(final String function) {
        return callStringFun(function, null);
    }

    @Override
    public String callStringFun(final String function, final String param) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "callStringFun function:" + function + "，param:" + param + "，isPauseStatus" + ChatCommonManager.getInstance().isPauseStatus());
            }
            if (TextUtils.isEmpty(function)) {
                return "";
            }
            if (mFunCall == null) {
                SDKLog.e(TAG, "Unity fun call not set, please call setFunCall first!");
                return "";
            }
            // On the main thread the call must be made directly: posting to the main looper and
            // then waiting on the latch would block the very thread that has to run the task,
            // costing the full second.
            if (isUIThread()) {
                if (mFunCall != null) {
                    String result = TextUtils.isEmpty(param) ? mFunCall.callStringFun(function) : mFunCall.callStringFun(function, param);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "callStringFun result:" + result);
                    }
                    return result;
                }
                return null;
            } else {
                // 切换到主线程调用，最多等待1秒
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // A one-element array lets the posted Runnable hand its result back to this frame;
                // it stays null if the Runnable has not finished in time.
                final String[] result = new String[1];
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFunCall != null) {
                            String r = TextUtils.isEmpty(param) ? mFunCall.callStringFun(function) : mFunCall.callStringFun(function, param);
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "callStringFun result:" + r);
                            }
                            result[0] = r;
                        }
                        // This is skipped when callStringFun throws inside the Runnable, because
                        // runOnUIThread's catch lies outside it, so the waiting thread then blocks
                        // the whole second and gets null.
                        countDownLatch.countDown();
                    }
                });
                // The await result is ignored: on timeout result[0] is still null and is returned,
                // and a late Runnable writes into an array nobody reads. An interrupt throws
                // InterruptedException and ends in "" below.
                countDownLatch.await(1, TimeUnit.SECONDS);
                return result[0];
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "callStringFun err:", e);
            }
            return "";
        }
    }

    private boolean isUIThread() {
        try {
            // A thread without a looper gets null from myLooper, which compares false.
            return Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "isUIThread-e:" + e);
            }
        }
        return false;
    }

    private void runOnUIThread(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Catching Throwable stops a failure in the game callback from escaping into
                    // the main looper, where it would crash the app.
                    runnable.run();
                } catch (Throwable e) {
                    SDKLog.e(TAG, "runOnUIThread err:", e);
                }
            }
        });
    }

    private static boolean isUnityNativeLoaded() {
        try {
            Class<?> unityClass = Class.forName("com.unity3d.player.n");
            Method loadedMethod = unityClass.getDeclaredMethod("c");
            return Boolean.TRUE.equals(loadedMethod.invoke(null));
        } catch (Throwable e) {
            return (UnityPlayer.currentActivity != null);
        }
    }

    private void invokeFunCallOnMainThread(final String function, final String param) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(param)) {
                    mFunCall.callVoidFun(function);
                } else {
                    mFunCall.callVoidFun(function, param);
                }
            }
        };
        if (isUIThread()) {
            runnable.run();
        } else {
            runOnUIThread(runnable);
        }
    }

    /**
     * The payload of each void call, turned into JSON by JSONHelper, which carries the target
     * function name and its optional parameter to the GameObject.
     */
    static class UnityMethodInfo {
        final String methodName;
        final String methodParam;

        public UnityMethodInfo(String methodName) {
            this(methodName, null);
        }

        public UnityMethodInfo(String methodName, String methodParam) {
            this.methodName = methodName;
            this.methodParam = methodParam;
        }
    }
}
