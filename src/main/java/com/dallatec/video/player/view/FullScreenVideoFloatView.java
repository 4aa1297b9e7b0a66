/*
 * Hosts a full-screen video with a loading overlay, a play button, a skip control and a floating
 * VideoControllerView. Media player and controller callbacks update those widgets and are passed
 * on to a VideoPlayListener. Flags set through the setters decide which widgets may appear and
 * whether skipping stops playback or seeks to the end. The host must forward onPause and onResume
 * so the saved position is restored. mPlayToEnd keeps a finished or skipped video from starting
 * again on resume. The inflated layout must contain every child id, because initView registers
 * listeners on them directly.
 */
package com.dallatec.video.player.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bean.AreaType;
import com.dallatec.video.log.SDKLog;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.dot.impl.DotApiImpl;
import com.dalrolio.ecg.basecomponents.R;

public class FullScreenVideoFloatView extends FrameLayout {
    private static final String TAG = "FullScreenVideoFloatView";
    private Uri mUri;
    private FullScreenVideoView mVideoView;
    private FrameLayout mVideoOverlayView;
    private ImageView mPlayButton;
    private ProgressBar mLoadProgressBar;
    private FrameLayout mVideoSkipView;
    private TextView mSkipView;
    private VideoControllerView mController;
    private VideoPlayListener mListener;


    /**
     * Saved by onPause and restored by onResume; onResume seeks only when this is greater than
     * zero, so zero means no seek.
     */
    private int mCurrentPosition;
    private boolean mShowLoadEnable = true;
    private boolean mShowPlayEnable = true;
    private boolean mShowControllerEnable = true;
    /**
     * mShowSkipEnable decides whether the skip control can be seen; mSkipEnable separately decides
     * whether tapping it does anything.
     */
    private boolean mShowSkipEnable = false;
    private boolean mSkipEnable = false;
    /**
     * Chooses what a skip does: stop playback (true) or seek to the end (false).
     */
    private boolean mAutoCloseEnable = false;
    /**
     * Set on completion when auto close is off and a listener is present, and set by seekToEnd;
     * cleared by playVideo. While true, onResume does not call start.
     */
    private boolean mPlayToEnd = false;


    public FullScreenVideoFloatView(Context context) {
        super(context);
    }


    public FullScreenVideoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideoFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children exist only after inflation, so setup runs here; a view built in code without its
     * layout children keeps null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
    }

    private void initView() {
        mVideoView = (FullScreenVideoView) findViewById(R.id.screen_video_container);
        mVideoOverlayView = (FrameLayout) findViewById(R.id.screen_video_overlay_container);
        mPlayButton = (ImageView) findViewById(R.id.screen_video_play);
        mLoadProgressBar = (ProgressBar) findViewById(R.id.screen_video_progress_bar);
        mVideoSkipView = (FrameLayout) findViewById(R.id.screen_video_skip_container);
        mSkipView = (TextView) findViewById(R.id.screen_video_skip);


        // The controller is created in code rather than found in the layout, then anchored to this
        // view and bound to mVideoView.
        mController = new VideoControllerView(getContext());

        mController.setAnchorView(this);
        mController.setMediaPlayer(mVideoView);
        mVideoView.setOnCompletionListener(mCompletionListener);
        mVideoView.setOnErrorListener(mErrorListener);
        mVideoView.setOnInfoListener(mInfoListener);
        mVideoView.setOnPreparedListener(mPreparedListener);
        mController.setOnControlStatusListener(mControlStatusListener);

        mPlayButton.setOnClickListener(mClickListener);
        mVideoSkipView.setOnClickListener(mSkipListener);
        setOnTouchListener(mTouchListener);

    }

    /**
     * Returns true, so every touch is consumed. The controller is shown only while playing, not
     * already shown and enabled. Visibility of the skip control still depends on mShowSkipEnable.
     */
    private OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            SDKLog.d(TAG, "onTouch");
            if (mVideoView.isPlaying() && !mController.isShowing() && mShowControllerEnable) {
                mController.show();
            }
            setSkipViewVisibility(true);
            return true;
        }
    };

    private OnClickListener mSkipListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SDKLog.d(TAG, "skip click.");
            if (mSkipEnable) {
                skipVideo();
            }
        }
    };

    /**
     * The check stops repeated taps from calling start again while a video plays.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mVideoView.isPlaying()) {
                playVideo();
            }

        }
    };

    /**
     * mPlayToEnd is set only inside the listener check. With no listener set, a later onResume
     * starts playback again.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            updatePlayButton(false);
            updateLoadStatus(false);
            if (mListener != null) {
                mListener.onPlayComplete();
                if (!mAutoCloseEnable) {
                    mPlayToEnd = true;
                }

            }
        }
    };

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            updatePlayButton(false);
            updateLoadStatus(false);
            if (mListener != null) {
                mListener.onPlayError();
            }
            return true;
        }
    };

    /**
     * onPlayStart runs on rendering start and again after every buffering end, so a listener can
     * get it more than once per video.
     */
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            SDKLog.d(TAG, "onInfo what:" + what + ", extra:" + extra);
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    updateLoadStatus(true);
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    updateLoadStatus(false);
                    if (mListener != null) {
                        mListener.onPlayStart();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            SDKLog.d(TAG, "onPrepared duration:" + mp.getDuration() + ", currentPosition:" + mp.getCurrentPosition());
            if (mListener != null) {
                mListener.onPlayPrepared();
            }
        }
    };

    /**
     * Keeps the play button in step with play and pause actions taken through the controller.
     */
    private VideoControllerView.OnControlStatusListener mControlStatusListener = new VideoControllerView.OnControlStatusListener() {
        @Override
        public void onStart() {
            SDKLog.d(TAG, "onStart");
            updatePlayButton(true);
        }

        @Override
        public void onPause() {
            SDKLog.d(TAG, "onPause");
            updatePlayButton(false);
            updateLoadStatus(false);
        }
    };

    /**
     * A black overlay covers the video while loading; otherwise it is transparent. Any exception
     * is swallowed and reported through DotApiImpl only when the config manager has the named
     * switch enabled.
     */
    private void updateLoadStatus(boolean load) {
        try {
            if (load) {
                mVideoOverlayView.setBackgroundColor(Color.BLACK);
            } else {
                mVideoOverlayView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            if (mLoadProgressBar == null) {
                return;
            }
            // The spinner appears only when loading and mShowLoadEnable are both true.
            mLoadProgressBar.setVisibility(mShowLoadEnable && load ? View.VISIBLE : GONE);
        } catch (Exception e){
            if (ChatCommonManager.getInstance().getConfigManager().isEnable("android_is_dot_progressbar_thread_bug_enable")) {
                DotApiImpl.wrongThreadExceptionDot(TAG,"updateLoadStatus",e.getMessage());
            }
        }
    }

    /**
     * The button shows while stopped and hides while playing; with mShowPlayEnable false it is
     * always hidden.
     */
    private void updatePlayButton(boolean play) {
        if (mPlayButton == null) {
            return;
        }

        if (mShowPlayEnable) {
            mPlayButton.setVisibility(!play ? VISIBLE : GONE);
        } else {
            mPlayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Needs mVideoView, so it must be called after inflation has run initView.
     */
    public void setVideoURI(String uri) {
        mUri = Uri.parse(uri);
        mVideoView.setVideoURI(mUri);
        SDKLog.d(TAG, "setVideoURI Uri:" + mUri);
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        mVideoView.setVideoURI(mUri);
        SDKLog.d(TAG, "setVideoURI Uri:" + mUri);
    }

    /**
     * Loading is shown at once and cleared later by the info listener when rendering starts.
     * Clearing mPlayToEnd lets onResume restart playback.
     */
    public void playVideo() {

        SDKLog.d(TAG, "playVideo");
        mVideoView.requestFocus();
        mVideoView.start();

        mController.updatePausePlay();
        updatePlayButton(true);
        updateLoadStatus(true);
        mPlayToEnd = false;
    }

    public void stopVideo() {
        stopVideo(false);
    }

    /**
     * With auto close on, playback stops; otherwise it seeks to the end. Either way the listener
     * gets onPlayStop(true).
     */
    public void skipVideo() {
        if (mAutoCloseEnable) {
            stopVideo(true);
        } else {
            seekToEnd(true);
        }
    }

    /**
     * The duration is stored as the current position, so a later onResume seeks to the end rather
     * than to where playback was. The finally block reports the stop even if seeking throws.
     */
    private void seekToEnd(boolean skip) {
        try {
            if (mVideoView != null) {
                int duration = mVideoView.getDuration();
                setCurrentPosition(duration);
                SDKLog.d(TAG, "seekToEnd duration:" + duration);
                mVideoView.seekTo(mVideoView.getDuration());
                mPlayToEnd = true;
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "seekToEnd err:", e);
        } finally {
            if (mListener != null) {
                mListener.onPlayStop(skip);
            }
        }

    }

    /**
     * stopPlayback is called only while playing, but the listener is always told. The public
     * stopVideo() passes false, meaning the stop was not a skip.
     */
    private void stopVideo(boolean skip) {
        try {
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "stopVideo err:", e);
        } finally {
            if (mListener != null) {
                mListener.onPlayStop(skip);
            }
        }

    }

    public void setListener(VideoPlayListener listener) {
        mListener = listener;
    }

    /**
     * Example: paused at 12000 with mPlayToEnd false, this seeks to 12000 and starts. After a skip
     * the position equals the duration, so it seeks there but does not start.
     */
    public void onResume() {
        SDKLog.d(TAG, "onResume currentPosition:" + mCurrentPosition);

        if (mCurrentPosition > 0) {
            mVideoView.seekTo(mCurrentPosition);
        }

        if (!mPlayToEnd) {
            mVideoView.start();
        }

    }

    /**
     * After playing to the end, the duration is saved instead of the live position, so resume
     * keeps the video at its end.
     */
    public void onPause() {
        SDKLog.d(TAG, "onPause");

        if (mPlayToEnd) {
            setCurrentPosition(mVideoView.getDuration());
        } else {
            setCurrentPosition(mVideoView.getCurrentPosition());
        }

        if (mVideoView.isPlaying()) {
            mVideoView.pause();
        }

        updatePlayButton(false);
        updateLoadStatus(false);
    }

    private void setCurrentPosition(int position) {
        SDKLog.d(TAG, "setCurrentPosition: " + position);
        mCurrentPosition = position;
    }

    public void setShowLoadEnable(boolean enable) {
        mShowLoadEnable = enable;
    }

    public void setShowPlayEnable(boolean enable) {
        mShowPlayEnable = enable;
    }

    public void setShowSkipEnable(boolean enable) {
        mShowSkipEnable = enable;
    }

    public void setSkipEnable(boolean enable) {
        mSkipEnable = enable;
    }

    public void setAutoCloseEnable(boolean enable) {
        mAutoCloseEnable = enable;
    }

    /**
     * INVISIBLE keeps the control's layout space while hiding it. It shows only if mShowSkipEnable
     * is true as well.
     */
    public void setSkipViewVisibility(boolean visibility) {
        SDKLog.d(TAG, "setSkipViewVisibility mShowSkipEnable: " + mShowSkipEnable + ", visibility:" + visibility);
        mVideoSkipView.setVisibility(mShowSkipEnable && visibility ? VISIBLE : INVISIBLE);
    }

    public void setShowControllerEnable(boolean enable) {
        mShowControllerEnable = enable;
    }

    /**
     * AreaType.MainlandChina selects the _cn skip text; any other area value selects the _en text.
     */
    public void setAreaType(int areaType) {
        if (mSkipView != null) {
            if (areaType == AreaType.MainlandChina.value()) {
                mSkipView.setText(R.string.screen_video_skip_cn);
            } else {
                mSkipView.setText(R.string.screen_video_skip_en);
            }
        }
    }
}
