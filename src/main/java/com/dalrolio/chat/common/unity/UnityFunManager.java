/*
 * Sends string messages from Java into Unity game objects. register creates a caller bound to one
 * game object name, stores it in a concurrent map keyed by that name, and returns it. unRegister
 * only drops the map entry, so a caller that was already returned keeps working. Each call wraps
 * the function name and parameter into JSON through JSONHelper and posts delivery to the main
 * looper, where UnitySendMessage invokes the Unity-side method callVoidFun on the target object.
 */
package com.dalrolio.chat.common.unity;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UnityFunManager {
    private static final String TAG = "UnityFunManager";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mUnityFunCallMap = new ConcurrentHashMap<>();

    public UnityFunCall register(final String gameObject) {
        UnityFunCallWrapper unityFunCallWrapper = new UnityFunCallWrapper(mMainHandler, gameObject);
        // Registering the same name again replaces the earlier map entry with a new wrapper.
        mUnityFunCallMap.put(gameObject, unityFunCallWrapper);
        return unityFunCallWrapper;
    }

    public void unRegister(String gameObject) {
        mUnityFunCallMap.remove(gameObject);
    }

    /**
     * Gson serializes this from its field names, so the Unity side receives an object with name
     * and args keys; renaming these fields changes the message format.
     */
    static class UnityMethodInfo {
        private final String name;
        private final String args;

        public UnityMethodInfo(String name, String args) {
            this.name = name;
            this.args = args;
        }
    }

    static class UnityFunCallWrapper implements UnityFunCall {

        private Handler mainHandler;
        private final String gameObject;

        public UnityFunCallWrapper(Handler mainHandler, String gameObject) {
            this.mainHandler = mainHandler;
            this.gameObject = gameObject;
        }

        @Override
        public void callVoidFun(String function, String param) {
            UnityMethodInfo unityMethodInfo = new UnityMethodInfo(function, param);
            String methodJson = JSONHelper.toJson(unityMethodInfo);
            callServiceOnMainThread(gameObject, methodJson);
        }

        /**
         * Posting lets callVoidFun be used from any thread, and the main looper delivers posted
         * messages in the order they were queued.
         */
        private void callServiceOnMainThread(final String gameObject, final String methodJson) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    Log.d(TAG, "invoke gameObject: " + gameObject + ", methodJson:" + methodJson);
                    UnityPlayer.UnitySendMessage(gameObject, "callVoidFun", methodJson);
                }
            });
        }
    }

}
