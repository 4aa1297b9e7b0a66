/*
 * Process-wide singleton that keeps the game's UnityFunCall and an API wrapper built around it.
 */
package com.dalrolio.chat.unity.comm;

import com.dalrolio.chat.unity.comm.impl.UnityFunAPIImpl;

/**
 * 持有游戏传入的 UnityFunCall，并提供调用游戏的 UnityFunAPI
 */
public class UnityManager {
    private static final UnityManager sInstance = new UnityManager();

    private UnityFunCall mFunCall;
    /**
     * Starts as a wrapper around null, so getAPI never returns null; isApiReady tells whether a
     * real callback has been set.
     */
    private UnityFunAPI mAPI = new UnityFunAPIImpl(null);

    public static UnityManager get() {
        return sInstance;
    }

    public void setFunCall(UnityFunCall funCall) {
        mFunCall = funCall;
        mAPI = new UnityFunAPIImpl(funCall);
    }

    public UnityFunAPI getAPI() {
        return mAPI;
    }

    public boolean isApiReady() {
        return mFunCall != null;
    }
}
