/*
 * Records microphone audio as AAC into a file path supplied by ChatApiManager, pausing game sound
 * while recording. mStartTime doubles as a state flag: -1 means no active recording, so stopRecord
 * and getDuration do nothing. stopRecord hands the file and elapsed milliseconds to the listener.
 * cancelRecord and a failed start delete the file instead.
 */
package com.dalrolio.ecg.chatui.voice;

import android.content.Context;
import android.media.MediaRecorder;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import java.io.File;
import java.io.IOException;

public class VoiceRecord implements MediaRecorder.OnErrorListener {
	private final static String TAG = "VoiceRecord";
	private MediaRecorder mMediaRecorder;
	private VoiceRecordListener mListener;
	private String mCurrentVoicePath;
	private long mStartTime;

	public interface VoiceRecordListener {
		void onRecordFinish(String voiceFile, long duration, boolean timeOut);
	}

	public void setVoiceRecordListener(VoiceRecordListener listener) {
		mListener = listener;
	}

	/**
	 * Begin audio recording
	 */
	public void startRecord(Context context) {
		try {
			// Drops any earlier recorder first; mStartTime is set again after this, because
			// release resets it to -1.
			release();
			VoicePlayer.pauseGameMusic();
			mStartTime = System.currentTimeMillis();
			// Set before create, which reads this path as the output file.
			mCurrentVoicePath = ChatApiManager.getInstance().getFileTransfer().getVoiceOutPath();
			mMediaRecorder = create();
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException | RuntimeException exception) {
			if (SDKLog.isDebugLoggable()) {
				SDKLog.d(TAG, "prepareMediaRecorder err:", exception);
			}
			release();
			clear();
			// Makes a later stopRecord return at once, so no listener gets a file that was
			// deleted.
			mStartTime = -1;
			VoicePlayer.resumeGameMusic();
		}
	}

	/**
	 * stop audio recording
	 *
	 * @param timeOut stop by timeOut check
	 */
	public void stopRecord(boolean timeOut) {
		String audioFile = mCurrentVoicePath;
		// A start that failed, or an earlier stop or release, leaves -1, so repeat calls neither
		// notify nor resume music again.
		if (mStartTime < 0) {
			return;
		}
		// Measured before release, which resets mStartTime.
		long recLen = System.currentTimeMillis() - mStartTime;
		release();
		if (mListener != null) {
			mListener.onRecordFinish(audioFile, recLen, timeOut);
		}

		VoicePlayer.resumeGameMusic();
	}

	/**
	 * cancel record
	 */
	public void cancelRecord() {
		release();
		clear();

		VoicePlayer.resumeGameMusic();
	}

	/*
	 * new MediaRecorder
	 *
	 * @return
	 */
	private MediaRecorder create() {
		MediaRecorder mediaRecorder = new MediaRecorder();
		mediaRecorder.setOutputFile(mCurrentVoicePath);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		return mediaRecorder;
	}

	/**
	 * release the resource of record
	 */
	public void release() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		mStartTime = -1;
	}

	/**
	 * get the duration time of recording
	 *
	 * @return
	 */
	public long getDuration() {
		if (mStartTime < 0) {
			return 0;
		} else {
			return (System.currentTimeMillis() - mStartTime);
		}
	}

	/**
	 * get volume
	 *
	 * @param maxLevel The Max rank
	 * @return
	 */
	public int getVoiceLevel(int maxLevel) {
		try {
			// Maps the amplitude to 1..maxLevel with integer math, e.g. maxLevel 7, amplitude
			// 16384: 7*16384/32768+1 = 4; amplitude 0 gives 1.
			if (mMediaRecorder != null) {
				//因为二进制最大值为为32768
				return maxLevel *
								mMediaRecorder.getMaxAmplitude() /
								32768 +
								1;
			}
		} catch (Exception ex) {
			SDKLog.e(TAG, "getVoiceLevel err:", ex);
		}
		return 1;
	}

	/**
	 * clear recording file
	 */
	private void clear() {
		if (mCurrentVoicePath != null) {
			File amrinput = new File(mCurrentVoicePath);
			// The path is nulled afterwards, so a second clear does nothing.
			amrinput.delete();
			mCurrentVoicePath = null;
		}
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {

	}
}
