/*
 * Describes a video to play, by path string or Uri, with a skip setting and duration, an
 * auto-close flag, and read-only playability and landscape checks.
 */
package com.dallatec.video.player.api;

import android.net.Uri;

public interface IVideoInfo {
    void setVideoPath(String path);
    String getVideoPath();
    void setVideoUri(Uri uri);
    Uri getVideoUri();
    boolean isSkipEnable();
    void setSkipEnable(boolean isSkipEnable);
    boolean isAutoClose();
    void setAutoClose(boolean auto);
    int getSkipDuration();
    boolean isCanPlay();
    boolean isLandscape();
}
