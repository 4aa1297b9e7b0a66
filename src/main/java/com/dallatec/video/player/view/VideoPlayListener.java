/*
 * Callbacks for the stages of one video's playback; onPlayStop's flag says whether the video was
 * skipped.
 */
package com.dallatec.video.player.view;

/**
 * Playback events of FullScreenVideoFloatView.
 */
public interface VideoPlayListener {
    void onPlayPrepared();
    void onPlayStart();
    void onPlayStop(boolean skip);
    void onPlayComplete();
    void onPlayError();
}
