/*
 * Shows a single play/pause button centred over an anchor ViewGroup and takes it off again once
 * SHOW_TIMEOUT passes without another show or click. setAnchorView must come before show has any
 * effect. setMediaPlayer must come before the first click, because doPauseResume reads the player
 * directly. Each click toggles the player, tells the listener, then calls show again, which
 * refreshes the icon and restarts the hide countdown.
 */
package com.dallatec.video.player.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

/**
 * A play/pause button shown over the anchor view for a few seconds. Starting or pausing from it
 * is told to the OnControlStatusListener.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Milliseconds the button stays up after the last show or click.
     */
    private static final int SHOW_TIMEOUT = 3000;

    public interface OnControlStatusListener {
        void onStart();
        void onPause();
    }

    private final ImageButton mPauseButton;
    private ViewGroup mAnchor;
    private MediaController.MediaPlayerControl mPlayer;
    private OnControlStatusListener mListener;
    private boolean mShowing;

    /**
     * Detaches this view from the anchor, so a later show can add it back; mShowing keeps it from
     * being removed twice.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            if (mShowing) {
                mAnchor.removeView(VideoControllerView.this);
                mShowing = false;
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        mPauseButton = new ImageButton(context);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
        addView(mPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAnchorView(ViewGroup view) {
        mAnchor = view;
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setOnControlStatusListener(OnControlStatusListener listener) {
        mListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        // Adding only when not already showing avoids a second addView of a view that already has
        // a parent, which ViewGroup rejects with an exception.
        if (!mShowing && mAnchor != null) {
            mAnchor.addView(this, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            mShowing = true;
        }
        updatePausePlay();
        // Cancelling the pending hide before reposting restarts the countdown, so a click 2.5 s
        // after showing keeps the button up until 5.5 s.
        removeCallbacks(mHide);
        postDelayed(mHide, SHOW_TIMEOUT);
    }

    public void updatePausePlay() {
        if (mPlayer != null) {
            // The icon shows the action a click will take: pause while playing, play while
            // stopped.
            mPauseButton.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mListener != null) {
                mListener.onPause();
            }
        } else {
            mPlayer.start();
            if (mListener != null) {
                mListener.onStart();
            }
        }
        // Refreshes the icon to the new state and keeps the button visible for a full timeout
        // after the click.
        show();
    }
}
