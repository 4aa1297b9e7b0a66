/*
 * Holds one video URI, set directly or parsed from a string; getVideoPath returns only that URI's
 * path part.
 */
package com.dallatec.video.player.api.impl;

import android.net.Uri;

import com.dallatec.video.player.api.IVideoStore;

public class SplashVideoStore implements IVideoStore
{
    private Uri mUri;

    public SplashVideoStore() {
    }

    @Override
    public void setVideoPath(String u) {
        mUri = Uri.parse(u);
    }

    @Override
    public String getVideoPath() {
        return mUri.getPath();
    }

    @Override
    public void setVideoUri(Uri uri) {
        mUri = uri;
    }

    @Override
    public Uri getVideoUri() {
        return mUri;
    }
}
