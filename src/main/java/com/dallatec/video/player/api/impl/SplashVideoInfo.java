/*
 * Mutable settings for one splash video: a URI, set directly or parsed from a string, plus skip
 * and auto-close flags. The remaining answers are fixed: no skip delay (0), landscape, and always
 * playable.
 */
package com.dallatec.video.player.api.impl;

import android.graphics.Rect;
import android.net.Uri;

import com.dallatec.video.player.api.IVideoInfo;

public class SplashVideoInfo implements IVideoInfo
{
    private static final String TAG = "SplashVideoInfo";

    private boolean mSkipEnable;

    private boolean mAutoClose;

    private Uri mUri;
    private Rect mRect;

    public SplashVideoInfo() {
    }

    @Override
    public Uri getVideoUri() {
        return mUri;
    }

    @Override
    public void setVideoPath(String uri) {
        mUri = Uri.parse(uri);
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
    public boolean isSkipEnable() {
        return mSkipEnable;
    }

    @Override
    public void setSkipEnable(boolean skipEnable) {
        this.mSkipEnable = skipEnable;
    }

    @Override
    public boolean isAutoClose() {
        return mAutoClose;
    }

    @Override
    public void setAutoClose(boolean close) {
        this.mAutoClose = close;
    }

    @Override
    public int getSkipDuration() {
        return 0;
    }

    @Override
    public boolean isLandscape() {
        return true;
    }

    @Override
    public boolean isCanPlay() {
        return true;
    }
}
