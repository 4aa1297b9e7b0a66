/*
 * Implements the game interface by passing the given UnityFunCall straight to the object returned
 * by UnityManager.get().
 */
package com.dalrolio.ecg.chat.game.api.impl;

import com.dalrolio.chat.unity.comm.UnityFunCall;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.game.api.ChatGameApi;

public class ChatGameApiImpl implements ChatGameApi {

    @Override
    public void initUnityFun(UnityFunCall unityFunCall) {
        UnityManager.get().setFunCall(unityFunCall);
    }
}
