/*
 * Holds a video location as a path string or a Uri, each with its own getter and setter.
 */
package com.dallatec.video.player.api;

import android.net.Uri;

public interface IVideoStore {
    void setVideoPath(String path);
    String getVideoPath();
    void setVideoUri(Uri uri);
    Uri getVideoUri();
}
