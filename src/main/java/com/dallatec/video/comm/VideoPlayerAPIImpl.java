package com.dallatec.video.comm;

import com.dallatec.video.log.SDKLog;
import com.dalrolio.chat.common.unity.UnityFunCall;

/**
 * Tells the game how a video ended, through the Unity object VideoPlayerManager registered.
 */
public class VideoPlayerAPIImpl {
    private static final String TAG = "VideoPlayerAPIImpl";
    private UnityFunCall unityFunCall;

    /**
     * Until this is called, a finished video is logged but not told to Unity.
     */
    public void initUnityFunCall(UnityFunCall unityFunCall) {
        this.unityFunCall = unityFunCall;
    }

    public void onPlayVideoFinish(boolean skip) {
        SDKLog.d(TAG, "onPlayVideoFinish skip:" + skip);
        if (unityFunCall != null) {
            unityFunCall.callVoidFun("onPlayVideoFinish", String.valueOf(skip));
        }
    }
}
