/*
 * Shows a video in a full-screen view added straight to the activity's WindowManager and turns the
 * view's playback events into one finish path. showVideo must run first: it stores the activity
 * and info, inflates and adds the view, sets its source, and registers this object as the
 * listener. playVideo, pause, resume, skip and stop act only while mPlayerView exists. Stop,
 * completion and error callbacks all go through release, which hides the skip button and removes
 * the view when auto-close is set. It then calls the onVideoPlayFinish hook and detaches the
 * listener.
 */
package com.dallatec.video.player.api.impl;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.dallatec.video.log.SDKLog;
import com.dallatec.video.player.Utils;
import com.dallatec.video.player.api.IVideoInfo;
import com.dallatec.video.player.api.IVideoPlayer;
import com.dallatec.video.player.view.FullScreenVideoFloatView;
import com.dallatec.video.player.view.VideoPlayListener;
import com.dalrolio.ecg.basecomponents.R;

public class BaseVideoPlayer implements IVideoPlayer, VideoPlayListener
{
    private static final String TAG = "BaseVideoPlayer";

    protected Activity mActivity;

    protected FullScreenVideoFloatView mPlayerView;

    protected IVideoInfo mIVideoInfo;

    private int areatype;
    /**
     * False once the view is added and true once it is removed; removeVideoFromWindow checks it so
     * the same view is never removed twice.
     */
    private boolean mViewRemove = false;

    @Override
    public void showVideo(Activity activity, IVideoInfo iVideoInfo) {
        mActivity = activity;
        mIVideoInfo = iVideoInfo;
        // The view must exist before initVideoPlayer sets its source, and the listener is attached
        // last, after both steps.
        addVideoToWindow();
        initVideoPlayer();

        addListener();
    }

    @Override
    public boolean playVideo() {
        try {
            if (mPlayerView != null) {
                mPlayerView.playVideo();
                return true;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "playVideo err:", e);
        }
        return false;
    }

    @Override
    public void skipVideo() {
        if (mPlayerView != null) {
            mPlayerView.skipVideo();
            removeVideoFromWindow();
        }
    }

    @Override
    public void stopVideo() {
        if (mPlayerView != null) {
            mPlayerView.stopVideo();
            removeVideoFromWindow();
        }
        // The view reference is dropped even when removal was skipped because the activity is
        // gone, so later calls do nothing.
        mPlayerView = null;
    }

    @Override
    public void onResume() {
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    public void setAreaType(int areaType) {
        this.areatype = areaType;
    }

    @Override
    public void onPlayPrepared() {
        SDKLog.d(TAG, "onPlayPrepared");
    }

    @Override
    public void onPlayStart() {
        SDKLog.d(TAG, "onPlayStart");
    }

    @Override
    public void onPlayStop(boolean skip) {
        SDKLog.d(TAG, "onPlayStop skip: " + skip);
        release(skip);
    }

    @Override
    public void onPlayComplete() {
        SDKLog.d(TAG, "onPlayComplete");
        release();
    }

    @Override
    public void onPlayError() {
        SDKLog.d(TAG, "onPlayError");
        release();
    }

    public void release() {
        release(false);
    }

    /**
     * Shared end path: release() passes false, so completion and errors report as not skipped,
     * while onPlayStop forwards the view's flag.
     */
    public void release(boolean skip) {
        SDKLog.d(TAG, "release");
        hideSkipView();
        // Without auto-close the finished view stays in the window until stopVideo removes it.
        if (mIVideoInfo.isAutoClose()) {
            removeVideoFromWindow();
        }
        // The subclass hook runs whether or not the view was removed.
        onVideoPlayFinish(skip);
        removeListener();
    }

    /**
     * Empty here; SplashVideoPlayer overrides it to tell its manager.
     */
    public void onVideoPlayFinish(boolean skip) {

    }

    private void addListener() {
        if (mPlayerView != null) {
            mPlayerView.setListener(this);
        }
    }

    private void removeListener() {
        if (mPlayerView != null) {
            mPlayerView.setListener(null);
        }
    }

    private void hideSkipView() {
        if (mPlayerView != null) {
            mPlayerView.setSkipViewVisibility(false);
        }
    }

    protected void addVideoToWindow() {
        try {
            // Returns without a view when the info is missing or cannot play, or when the activity
            // is null or finishing; mPlayerView then stays null.
            if (mIVideoInfo == null || !mIVideoInfo.isCanPlay() || !Utils.checkActivity(mActivity)) {
                return;
            }

            mPlayerView = createPlayView(mActivity, mIVideoInfo.isSkipEnable(), mIVideoInfo.isAutoClose());

            //add to window
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    PixelFormat.OPAQUE);
            // With the params above, the window is full size and opaque, never takes key focus,
            // and is pinned at the top-left corner.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            mActivity.getWindowManager().addView(mPlayerView, layoutParams);
            // Reset so a newly added view can be removed again.
            mViewRemove = false;
        } catch (Exception e) {
            SDKLog.e(TAG, "addVideoToWindow err:", e);
            // A failure while adding runs the error path, which releases and reports an unskipped
            // finish.
            onPlayError();
        }
    }

    /**
     * Skipping is always enabled on the view. showSkipEnable only controls whether the skip button
     * is shown. Returns null if inflation fails.
     */
    protected FullScreenVideoFloatView createPlayView(Activity activity, boolean showSkipEnable, boolean autoClose) {
        try {
            SDKLog.d(TAG, "createPlayView shoSkinEnable: " + showSkipEnable + ", autoClose:" + autoClose);
            FullScreenVideoFloatView playView = (FullScreenVideoFloatView) LayoutInflater.from(activity).inflate(R.layout.chat_ui_full_screen_video, null);
            // Load and play indicators and the playback controller are turned off for this view.
            playView.setShowLoadEnable(false);
            playView.setShowPlayEnable(false);
            playView.setSkipEnable(true);

            playView.setAutoCloseEnable(autoClose);
            playView.setShowSkipEnable(showSkipEnable);
            playView.setAreaType(areatype);
            playView.setShowControllerEnable(false);
            return playView;
        } catch (Exception e) {
            SDKLog.e(TAG, "createPlayView err:", e);
        }
        return null;
    }

    private void initVideoPlayer() {
        try {
            if (mIVideoInfo == null || !mIVideoInfo.isCanPlay()) {
                return;
            }

            //set play path
            final Uri uri = mIVideoInfo.getVideoUri();
            // A URI wins; the path string is used only when no URI is set, and an empty path goes
            // to the error path.
            if (uri == null) {
                String path = mIVideoInfo.getVideoPath();
                if (TextUtils.isEmpty(path)) {
                    throw new IllegalArgumentException("Not found video!");
                }

                SDKLog.d(TAG, "path:" + path);
                mPlayerView.setVideoURI(path);
            } else {
                SDKLog.d(TAG, "uri:" + uri);
                mPlayerView.setVideoURI(uri);
            }
        } catch (Exception e) {
            SDKLog.d(TAG, "initVideoPlayer err:", e);
            onPlayError();
        }
    }

    protected void removeVideoFromWindow() {
        SDKLog.d(TAG, "removeVideoFromWindow");
        try {
            // Skips removal when the activity is null or finishing or the view was already
            // removed, leaving mPlayerView as it is.
            if (!Utils.checkActivity(mActivity) || mViewRemove) {
                return;
            }
            if (mPlayerView != null) {
                SDKLog.d(TAG, "removeVideoFromWindow");
                mActivity.getWindowManager().removeViewImmediate(mPlayerView);
                //release view
                mViewRemove = true;
                mPlayerView = null;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "removeVideoFromWindow err:", e);
        }
    }
}
