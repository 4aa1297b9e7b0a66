/*
 * Runs one splash video at a time over a game activity and reports its end to a
 * VideoPlayerAPIImpl. The static entry points build a URI from a raw resource name, an assets file
 * under the content provider's authority, or a plain string, then forward it to the singleton.
 * Each instance method posts its work to a main-looper Handler. Playing checks that the URI can be
 * opened, releases any earlier player, fills the shared info and starts a SplashVideoPlayer. That
 * player calls back into onSplashVideoFinish, which posts the skip flag on to the API impl.
 */
package com.dallatec.video.player;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dallatec.video.comm.VideoPlayerAPIImpl;
import com.dallatec.video.log.SDKLog;
import com.dallatec.video.player.api.IVideoInfo;
import com.dallatec.video.player.api.IVideoPlayer;
import com.dallatec.video.player.api.impl.SplashVideoInfo;
import com.dallatec.video.player.api.impl.SplashVideoPlayer;
import com.dallatec.video.provider.VideoContentProvider;
import com.dalrolio.chat.common.unity.UnityFunManager;

public class VideoPlayerManager
{
    private static final String TAG = "VideoPlayerManager";

    private Activity mGameActivity;

    /**
     * One info object is reused for every play, and the live player keeps a reference to it, so it
     * is changed only after the previous player is released.
     */
    private final IVideoInfo mSplashInfo = new SplashVideoInfo();

    private IVideoPlayer mSplashPlayer;

    /**
     * Every instance method posts its work here, so player setup, pause, resume and release run on
     * the main thread in the order they were requested.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final UnityFunManager mUnityManager = new UnityFunManager();

    private final VideoPlayerAPIImpl mVideoPlayerAPI = new VideoPlayerAPIImpl();

    /**
     * Holder class: the singleton is built on the first getInstance call, and class initialisation
     * makes that creation happen once.
     */
    private static class Instance
    {
        public static final VideoPlayerManager instance = new VideoPlayerManager();
    }

    public static VideoPlayerManager getInstance() {
        return Instance.instance;
    }

    public void playSplashVideoInterval(final Activity activity, final Uri uri, final boolean skipEnable, final boolean autoClose, final String unityObjectName, final int areaType) {
        // This registration runs on the calling thread before the post, so the API impl is set up
        // even if the posted setup later fails.
        mVideoPlayerAPI.initUnityFunCall(mUnityManager.register(unityObjectName));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null URI throws here, so the catch reports an unskipped finish instead of
                    // playing.
                    SDKLog.d(TAG, "playSplashVideoInterval videoUri: " + uri.toString()
                            + ", skipEnable: " + skipEnable
                            + ", autoClose: " + autoClose
                            + ", gameObject: " + unityObjectName
                            + ", areatype: " + areaType
                            + ", activity: " + activity);

                    if (!checkFile(activity, uri)) {
                        throw new IllegalArgumentException("Not found video or Permission denied!");
                    }

                    mGameActivity = activity;

                    // Stops and removes any player still showing, so two splash views never stack
                    // and the shared info is not changed under a running player.
                    releaseSplashPlayer();
                    mSplashInfo.setVideoUri(uri);
                    mSplashInfo.setSkipEnable(skipEnable);
                    mSplashInfo.setAutoClose(autoClose);

                    mSplashPlayer = new SplashVideoPlayer(VideoPlayerManager.this);
                    mSplashPlayer.setAreaType(areaType);
                    mSplashPlayer.showVideo(activity, mSplashInfo);
                    mSplashPlayer.playVideo();

                    SDKLog.d(TAG, "playSplashVideoInterval start.");
                } catch (Exception e) {
                    SDKLog.e(TAG, "playSplashVideoInterval err:", e);
                    // A setup failure reaches the API impl as a finish with skip false, the same
                    // report as an unskipped end.
                    onSplashVideoFinish(false);
                }
            }
        });
    }

    /**
     * Returns true only when the resolver opens the URI for reading. The descriptor is closed at
     * once because only access is checked, and a failure to close still counts as found.
     */
    private boolean checkFile(Activity activity, Uri uri) {
        try {
            AssetFileDescriptor assetFileDescriptor = null;
            assetFileDescriptor = activity.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (Exception closeErr) {
                    SDKLog.e(TAG, "checkFile close err:", closeErr);
                }
                return true;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "checkFile err:", e);
        }
        return false;
    }

    /**
     * Called by the player when playback ends and by the setup catch; posting keeps the API
     * callback on the main thread.
     */
    public void onSplashVideoFinish(final boolean skip) {
        SDKLog.d(TAG, "onSplashVideoFinish skip:" + skip);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoPlayerAPI != null) {
                    mVideoPlayerAPI.onPlayVideoFinish(skip);
                }
            }
        });
    }

    public void stopVideoInterval() {
        SDKLog.d(TAG, "stopVideoInterval");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseSplashPlayer();
            }
        });
    }

    public void onResumeInterval() {
        SDKLog.d(TAG, "onResumeInterval");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSplashPlayer != null) {
                    mSplashPlayer.onResume();
                }
            }
        });
    }

    public void onPauseInterval() {
        SDKLog.d(TAG, "onPauseInterval");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSplashPlayer != null) {
                    mSplashPlayer.onPause();
                }
            }
        });
    }

    /**
     * Nulling the field turns later posted pause and resume calls into no-ops. It is called only
     * from posted runnables, so it runs on the main thread.
     */
    private void releaseSplashPlayer() {
        if (mSplashPlayer != null) {
            mSplashPlayer.stopVideo();
            mSplashPlayer = null;
        }
    }

    /**
     * An unknown raw name gives a null URI, which ends in the unskipped finish reported by the
     * setup catch.
     */
    public static void playVideoFromRaw(Activity activity, String filename, boolean skipEnable, boolean autoClose, String unityObjectName, int areaType) {
        playVideo(activity, Utils.getRawUri(activity, filename), skipEnable, autoClose, unityObjectName, areaType);
    }

    /**
     * The content provider authority and the file name are joined with a slash, so the file is
     * read through that provider.
     */
    public static void playVideoFromAssets(Activity activity, String filename, boolean skipEnable, boolean autoClose, String unityObjectName, int areaType) {
        String authority = VideoContentProvider.getAuthority(activity);
        String uriPath = authority + "/" + filename;

        playVideo(activity, Uri.parse(uriPath), skipEnable, autoClose, unityObjectName, areaType);
    }

    public static void playVideo(Activity activity, String videoFilePath, boolean skipEnable, boolean autoClose, String unityObjectName, int areaType) {
        playVideo(activity, Uri.parse(videoFilePath), skipEnable, autoClose, unityObjectName, areaType);
    }

    public static void playVideo(Activity activity, Uri videoUri, boolean skipEnable, boolean autoClose, String unityObjectName, int areaType) {
        VideoPlayerManager.getInstance().playSplashVideoInterval(activity, videoUri, skipEnable, autoClose, unityObjectName, areaType);
    }

    public static void stopVideo() {
        VideoPlayerManager.getInstance().stopVideoInterval();
    }

    public static void onResume() {
        VideoPlayerManager.getInstance().onResumeInterval();
    }

    public static void onPause() {
        VideoPlayerManager.getInstance().onPauseInterval();
    }

    public static void copyToClipboard(Activity activity, String text) {
        try {
            if (text == null) {
                // A null text copies an empty string.
                text = "";
            }
            String packageName = activity.getPackageName();
            // The package name plus the current millis gives each copy's clip a different label.
            ClipData clip = ClipData.newPlainText(packageName+System.currentTimeMillis(), text);
            ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(clip);
        } catch (Exception e) {
            SDKLog.d(TAG, "");
        }
    }

}
