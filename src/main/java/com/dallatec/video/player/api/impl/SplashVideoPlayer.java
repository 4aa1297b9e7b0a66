/*
 * A BaseVideoPlayer that reports its finish, with the skip flag, back to the VideoPlayerManager
 * that created it. A failed start also goes through the finish path.
 */
package com.dallatec.video.player.api.impl;

import android.app.Activity;

import com.dallatec.video.player.VideoPlayerManager;
import com.dallatec.video.player.api.IVideoInfo;

public class SplashVideoPlayer extends BaseVideoPlayer
{
    private static final String TAG = "SplashVideoPlayer";

    private VideoPlayerManager mManager;

    public SplashVideoPlayer(VideoPlayerManager manager) {
        mManager = manager;
    }

    @Override
    public void showVideo(Activity activity, IVideoInfo iVideoInfo) {
        super.showVideo(activity, iVideoInfo);
    }

    @Override
    public boolean playVideo() {
        boolean started = super.playVideo();
        // When there was no view to start, release runs the finish path anyway, so the manager
        // still hears of it with skip false.
        if (!started) {
            release();
        }

        return started;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPlayStart() {
        super.onPlayStart();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void onVideoPlayFinish(boolean skipFromUser) {
        if (mManager != null) {
            mManager.onSplashVideoFinish(skipFromUser);
        }
    }
}
