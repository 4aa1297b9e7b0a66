/*
 * Plays audio chat messages one at a time from their local file through a single shared instance,
 * and pauses the game's sound through UnityManager while playback runs. mMessage and mListener
 * identify the current playback. Each new playVoice first stops the previous one and tells its
 * listener it finished. MediaPlayer's completion and error callbacks clear mMessage, so a later
 * stop does not notify that listener twice.
 */
package com.dalrolio.ecg.chatui.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.model.IMessage;
import com.dalrolio.ecg.chatui.ui.manager.ChatUIManager;

import java.io.File;

public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final static String TAG = "VoicePlayer";
	/**
	 * Volatile, so the double-checked lock in getInstance never hands out a partly built instance.
	 */
	private static volatile VoicePlayer sInstance = null;
	private MediaPlayer mPlayer;
	private OnPlayListener mListener;
	private IMessage mMessage;
	private Context mContext;

	private VoicePlayer() {}

	public static VoicePlayer getInstance() {
		if (sInstance == null) {
			synchronized (VoicePlayer.class) {
				if (sInstance == null) {
					sInstance = new VoicePlayer();
				}
			}
		}
		return sInstance;
	}

	/**
	 * play voice
	 *
	 * @param msg
	 * @param listener
	 */
	public void playVoice(IMessage msg, OnPlayListener listener) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "playVoice");
		}
		// Runs before the new message is stored, so the previous listener gets onPlayFinish while
		// mMessage and mListener still describe the old playback.
		stopPreviousVoice();
		if (checkVoiceMessage(msg)) {
			mMessage = msg;
			mListener = listener;
			startVoice(listener);
		} else {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "playVoice check failed!");
			}
			if (listener != null) {
				// The only path that calls onPlayError on a listener: the message failed
				// checkVoiceMessage and no player was created.
				listener.onPlayError();
			}
		}
	}

	/**
	 * stop playing previous voice msg
	 */
	private void stopPreviousVoice() {
		// Copied into locals because stopVoice nulls both fields before the listener is notified.
		IMessage preMsg = mMessage;
		OnPlayListener preListener = mListener;
		if (preMsg != null) {
			stopVoice();
			if (preListener != null) {
				preListener.onPlayFinish();
			}
		}
	}

	/**
	 * Whether the message is playing
	 *
	 * @param msg
	 * @return
	 */
	public boolean isPlaying(IMessage msg) {
		// True only if the same message with the same local path is stored and the player is
		// really running; after completion mMessage is null, so this gives false.
		if ((msg != null) && (msg.isEqualsMessage(mMessage)) &&
						(msg.getLocalPath().equals(mMessage.getLocalPath())) &&
						isPlaying()) {
			return true;
		}
		return false;
	}

	private void startVoice(OnPlayListener listener) {
		if (SDKLog.isDebugLoggable()) {
			SDKLog.d(TAG, "startVoice");
		}
		try {
			String source = mMessage.getLocalPath();
			if (TextUtils.isEmpty(source)) {
				throw new IllegalArgumentException("Source is null!");
			}

			// Releases any leftover player before a new one is built, so two players never exist
			// at once.
			stopMediaPlayer();
			mPlayer = new MediaPlayer();
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setDataSource(ChatUIManager.get().getContext(), Uri.fromFile(new File(source)));
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare is synchronous, so start can follow right away; any failure lands in the
			// catch below.
			mPlayer.prepare();
			mPlayer.start();

			// Game sound is paused only after start succeeds.
			pauseGameMusic();
		} catch (Exception ex) {
			SDKLog.e(TAG, "prepare() failed");
			stopVoice();
			// Uses the listener argument because stopVoice has just set mListener to null.
			onPlayError(listener);
		}
	}

	/**
	 * stop to play voice message
	 */
	public void stopVoice() {
		SDKLog.d(TAG, "stopVoice");
		stopMediaPlayer();
		mMessage = null;
		mListener = null;

		resumeGameMusic();
	}

	/**
	 * stop MediaPlayer
	 */
	private void stopMediaPlayer() {
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			// reset and release always run, so the player is freed even if it was not playing;
			// setting the field to null makes repeat calls do nothing.
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
	}

	private boolean isPlaying() {
		return ((mPlayer != null) && mPlayer.isPlaying());
	}

	/**
	 * when onPause called, stop the playing
	 */
	public void onPause() {
		// Without active playback nothing is stopped, so no listener is told that it finished.
		if (isPlaying()) {
			stopPreviousVoice();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		SDKLog.i(TAG, "onCompletion");
		onPlayFinish(mListener);
		// mListener is kept, but with mMessage null stopPreviousVoice will not notify that
		// listener a second time.
		mMessage = null;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		SDKLog.i(TAG, "onError() " + "what:" + what + ", extra:" + extra);
		onPlayError(mListener);
		mMessage = null;
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	/**
	 * play finish
	 *
	 * @param listener
	 */
	private void onPlayFinish(OnPlayListener listener) {
		if (listener != null) {
			listener.onPlayFinish();
		}

		resumeGameMusic();
	}

	/**
	 * play error, reported to the listener as finished
	 *
	 * @param listener
	 */
	private void onPlayError(OnPlayListener listener) {
		if (listener != null) {
			listener.onPlayFinish();
		}

		resumeGameMusic();
	}

	/**
	 * Static so VoiceRecord can use it too; nothing happens while the Unity API is not ready.
	 */
	public static void resumeGameMusic() {
		if (UnityManager.get().isApiReady()) {
			UnityManager.get().getAPI().notifyRestoreGameSound();
		}
	}

	public static void pauseGameMusic() {
		if (UnityManager.get().isApiReady()) {
			UnityManager.get().getAPI().notifyPauseGameSound();
		}
	}

	/**
	 * whether is valid voice message
	 *
	 * @param msg
	 * @return
	 */
	private boolean checkVoiceMessage(final IMessage msg) {
		// Accepts only AUDIO messages that are not expired and are valid; null gives false.
		return ((msg != null)
						&& (IMessage.Type.AUDIO == msg.getType())
						&& !msg.isExpire()
						&& msg.isValid());
	}

	public interface OnPlayListener {
		void onPlayFinish();

		void onPlayError();
	}
}
