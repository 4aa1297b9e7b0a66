/*
 * Shows a video from an IVideoInfo in an Activity, with play, skip and stop controls, resume and
 * pause hooks, and an integer area type.
 */
package com.dallatec.video.player.api;

import android.app.Activity;

public interface IVideoPlayer {
    void showVideo(Activity activity, IVideoInfo videoInfo);
    boolean playVideo();
    void skipVideo();
    void stopVideo();
    void onResume();
    void onPause();
    void setAreaType(int type);
}
