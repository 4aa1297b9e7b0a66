/*
 * Records a voice message from a panel whose record button gives way to send and cancel buttons
 * while a countdown timer advances an elapsed-time label. Every button click and the timer's end
 * post a message to one Handler, which dispatches to start, cancel, stop or timeout routines in
 * the order posted. A normal stop hands the recorder's result straight to the registered listener.
 * After a timeout the result is held in fields until the user taps send. The fields hasResetUI,
 * isTimeout, voicePath and voiceDuration carry state between these routines, and onFinishInflate
 * must run before any click because it binds the views and the recorder callback.
 */
package com.dalrolio.ecg.chatui.view.audiorecord;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.manager.PermissionManager;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.view.OuterStrokeTextView;
import com.dalrolio.ecg.chatui.voice.VoicePlayer;
import com.dalrolio.ecg.chatui.voice.VoiceRecord;

import pub.devrel.easypermissions.EasyPermissions;

import skin.support.widget.SkinCompatRelativeLayout;

public class AudioRecordPanel extends SkinCompatRelativeLayout {

    private static final String TAG = "AudioRecordPanel";
    /**
     * Static, and overwritten from the chat config each time a panel is constructed, so every
     * instance uses the value most recently loaded, in seconds.
     */
    private static int MAX_DURATION = 60;
    //录音开始
    private static final int WHAT_START_RECORD = 0;
    //录音取消
    private static final int WHAT_CANCEL_RECORD = 1;
    //录音结束
    private static final int WHAT_STOP_RECORD = 2;
    //录音超时
    private static final int WHAT_RECORD_TIMEOUT = 3;
    //音量更新
    private static final int WHAT_VOLUME_UPDATE = 4;

    private Context mContext;

    private TextView mTvRecordDuration;
    private OuterStrokeTextView mRecordingButton;
    private OuterStrokeTextView mCancelButton;
    private OuterStrokeTextView mSendButton;

    private LinearLayout llSendButtonsContainer;

    private VoiceRecordListener mListener;

    private CountDownTimer mCountDownTimer;

    private VoiceRecord mVoiceRecord;
    private int mCurrentNum = 0;

    public AudioRecordPanel(Context context) {
        this(context,null);
    }

    public AudioRecordPanel(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AudioRecordPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        mContext =context;
        init();
    }

    private void init(){
        MAX_DURATION = ChatApiManager.getInstance().getConfigManager().getConfig().getAudioMaxDuration();
        // Runs MAX_DURATION seconds plus 50 ms, ticking each second; with 60 s the first tick sees
        // 60050 ms, giving countDown 60 and label "0:00", so integer division does not lose a
        // second early.
        mCountDownTimer = new CountDownTimer(MAX_DURATION * 1000 + 50, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 59050 ms gives 59.
                int countDown = (int) (millisUntilFinished / 1000);
                SDKLog.d(TAG, "onTick:" + countDown);
                onCountDownInterval(countDown);
            }

            @Override
            public void onFinish() {
                // Routed through the Handler so the timeout is processed in order with pending
                // button messages.
                mHandler.sendEmptyMessage(WHAT_RECORD_TIMEOUT);
            }
        };
        mVoiceRecord = new VoiceRecord();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout; resetUI below dereferences every one of
        // them.
        mTvRecordDuration = findViewById(R.id.ecg_chatuichat_record_duration);
        mRecordingButton = findViewById(R.id.ecg_chatuichat_recording_button);
        mSendButton = findViewById(R.id.ecg_chatuichat_record_send_button);
        mCancelButton = findViewById(R.id.ecg_chatuichat_record_cancel_button);
        llSendButtonsContainer = findViewById(R.id.ecg_chatuichat_send_cancel_buttons);
        resetUI();

        // The recorder reports back here; a timed-out result is only stored until send is tapped,
        // while any other result is delivered at once.
        mVoiceRecord.setVoiceRecordListener(new VoiceRecord.VoiceRecordListener() {
            @Override
            public void onRecordFinish(String voicePath, long voiceDuration, boolean timeout) {
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "voicePath = " + voicePath + ",voiceDuration = " + voiceDuration + ",timeout = " + timeout);
                }
                if (timeout) {
                    AudioRecordPanel.this.voicePath = voicePath;
                    isTimeout = timeout;
                    AudioRecordPanel.this.voiceDuration = voiceDuration;
                } else {
                    onVoiceRecordFinish(voicePath, voiceDuration, timeout);
                }
            }
        });

        mRecordingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks never act directly; they queue messages so start, stop and cancel run one
                // at a time on the Handler's thread.
                mHandler.sendEmptyMessage(WHAT_START_RECORD);
            }
        });

        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(WHAT_STOP_RECORD);
            }
        });

        mCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(WHAT_CANCEL_RECORD);
            }
        });
    }

    /**
     * The listener receives the file path and the duration in whole seconds.
     */
    public void setVoiceRecordListener(VoiceRecordListener listener){
        mListener =listener;
    }

    private void startRecord() {
        SDKLog.d(TAG, "startRecord");
        Context context = getContext();
        // Only an Activity context can record; for any other context the click does nothing.
        if (!(context instanceof Activity)) return;
        Activity activity = (Activity) context;
        if (activity != null && !activity.isFinishing()) {
            //动态权限申请
            Fragment nowFragment = ChatFragmentManager.get().getNowFragment();
            // Permission requests need the current fragment; when there is none, neither recording
            // nor a request happens.
            if (nowFragment != null) {
                    boolean hasPermissions = EasyPermissions.hasPermissions(context, PermissionManager.VOICE_PERMISSION);
                    // Above API 28 the microphone permission alone is enough, even if the full
                    // VOICE_PERMISSION set is not granted.
                    boolean sufficient = Build.VERSION.SDK_INT > Build.VERSION_CODES.P && EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO);
                    if (hasPermissions || sufficient) {
                        startRecordInterval();
                        mRecordingButton.setVisibility(GONE);
                        llSendButtonsContainer.setVisibility(VISIBLE);
                        mTvRecordDuration.setAlpha(1.0f);
                        // Marks a recording in progress so cancelRecord knows the recorder must be
                        // cancelled.
                        hasResetUI = false;
                    } else {
                        // Asks for one permission per click, microphone first and then storage, so
                        // after granting the user has to tap record again.
                        if (!EasyPermissions.hasPermissions(context, Manifest.permission.RECORD_AUDIO)) {
                            EasyPermissions.requestPermissions(
                                    nowFragment,
                                    LanguageManager.getLangKey("670599"),
                                    PermissionManager.VOICE_PERMISSION_REQUEST_CODE,
                                    Manifest.permission.RECORD_AUDIO);
                        } else if (!EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            EasyPermissions.requestPermissions(
                                    nowFragment,
                                    LanguageManager.getLangKey("670598"),
                                    PermissionManager.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                // Pauses voice playback whenever a current fragment exists, whether or not
                // recording actually started.
                VoicePlayer.getInstance().onPause();

            }
        }
    }

    private void startRecordInterval() {
        mVoiceRecord.startRecord(getContext());
        startCountDownTimer();
    }

    private void startCountDownTimer() {
        // The timer start is posted rather than called, so stopCountDownTimer can still remove it
        // before it runs.
        mHandler.post(mTimer);
    }

    private Runnable mTimer  = new Runnable() {
        public void run() {
            mCountDownTimer.start();
        }
    };

    /**
     * Public so outside code can abort; clearing isTimeout discards any result stored after a
     * timeout, and the UI is reset afterwards.
     */
    public void cancelRecord() {
        SDKLog.d(TAG, "cancelRecord");
        isTimeout = false;
        //按住录音 取消时 状态是未改变需要手动判断是否停止录音
        stopCountDownTimer();
        stopUpdateVolume();
        // When the panel is already idle the recorder is left untouched.
        if (!hasResetUI) {
            mVoiceRecord.cancelRecord();
        }
        resetUI();
    }

    private void stopRecord() {
        SDKLog.d(TAG, "stopRecord");
        // After a timeout the recorder has already been stopped, so the stored result is delivered
        // here instead of stopping again.
        if (isTimeout) {
            isTimeout = false;
            onVoiceRecordFinish(voicePath, voiceDuration, true);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "stopRecord voicePath = " + voicePath + ", voiceDuration = " + voiceDuration);
            }
        } else {
            stopCountDownTimer();
            stopUpdateVolume();
            // Passing false makes the result come back through the recorder callback's
            // immediate-delivery branch.
            mVoiceRecord.stopRecord(false);
        }
        resetUI();
    }

    /**
     * True while the panel shows the idle record button; startRecord clears it and resetUI sets it
     * again.
     */
    private boolean hasResetUI = true;

    /**
     * Restores the idle look, including undoing the red send button that onRecordTimeout applies,
     * and reloads fonts and localized labels.
     */
    private void resetUI() {
        hasResetUI = true;
        mTvRecordDuration.setText("0:00");
        llSendButtonsContainer.setVisibility(GONE);
        mRecordingButton.setVisibility(VISIBLE);
        mTvRecordDuration.setAlpha(0.5f);
        mRecordingButton.setOutlineColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_discard_stroke));
        mCancelButton.setOutlineColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_cancel_stroke));
        mSendButton.setOutlineColor(getContext().getResources().getColor(R.color.ecg_audio_record_send_stroke_color));
        mRecordingButton.setTextColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_discard_color));
        mCancelButton.setTextColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_cancel_color));
        mSendButton.setTextColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_ok_color));
        mSendButton.setBackground(getContext().getResources().getDrawable(R.drawable.ecg_chatui_button_bg_green));

        TypeFaceUtil.setTypeface(mTvRecordDuration, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mRecordingButton, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mCancelButton, TypeFaceUtil.getFontPath_DroidSansFallbackBd());
        TypeFaceUtil.setTypeface(mSendButton, TypeFaceUtil.getFontPath_DroidSansFallbackBd());

        mCancelButton.setText(LanguageManager.getLangKey("cancel_btn_label"));
        mSendButton.setText(LanguageManager.getLangKey("name_send_record_audio"));
        mRecordingButton.setText(LanguageManager.getLangKey("name_record_audio"));


    }

    private boolean isTimeout = false; // 是否录音超时
    private String voicePath; // 录音文件路径
    private long voiceDuration; // 录音时长

    /**
     * Converts milliseconds to whole seconds by integer division, e.g. 5999 ms becomes 5.
     */
    private void onVoiceRecordFinish(String voicePath, long voiceDuration, boolean timeout) {
        if (checkVoiceDuration(voiceDuration)) {
            if (mListener != null) {
                mListener.onRecordFinish(voicePath,(int)voiceDuration/1000);
            }
        } else {
            ToastUtil.showShortToastCenter(LanguageManager.getLangKey("tip_audio_record_duration_too_shot"));
        }
    }

    /**
     * 检测语音时长
     */
    private boolean checkVoiceDuration(long duration) {
        SDKLog.d(TAG, "duration:" + duration);
        // Strictly greater, so a recording of exactly 1000 ms is rejected as too short.
        if (duration > 1000) {
            return true;
        }
        return false;
    }

    /**
     * Leaves the send and cancel buttons showing and turns send red, so the user still chooses
     * whether to send the capped recording.
     */
    private void onRecordTimeout() {
        stopUpdateVolume();
        mVoiceRecord.stopRecord(true);
        mSendButton.setOutlineColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_discard_stroke));
        mSendButton.setTextColor(getContext().getResources().getColor(R.color.ecg_new_group_dialog_discard_color));
        mSendButton.setBackground(getContext().getResources().getDrawable(R.drawable.ecg_chatui_button_bg_red));
    }

    /**
     * 外部调用还需要重置UI
     */
    private void stopCountDownTimer() {
        // Removes a still-pending timer start as well as cancelling a running countdown.
        mHandler.removeCallbacks(mTimer);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void stopUpdateVolume() {
        mHandler.removeMessages(WHAT_VOLUME_UPDATE);
    }

    /**
     * Any queued volume-update messages are dropped on each tick.
     */
    private void onCountDownInterval(int countDown) {
        mHandler.removeMessages(WHAT_VOLUME_UPDATE);
        // Shows elapsed rather than remaining time: with MAX_DURATION 60 and countDown 45 the
        // label reads "0:15"; minutes stay at 0 and seconds are zero-padded to two digits.
        mTvRecordDuration.setText("0:" + String.format("%02d", (MAX_DURATION - countDown)));
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread constructing the
     * panel.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_START_RECORD:
                    startRecord();
                    break;
                case WHAT_CANCEL_RECORD:
                    cancelRecord();
                    break;
                case WHAT_STOP_RECORD:
                    stopRecord();
                    break;
                case WHAT_RECORD_TIMEOUT:
                    onRecordTimeout();
                    break;
            }
        }
    };

    /**
     * Implemented by the owner of the panel to receive finished recordings.
     */
    public interface VoiceRecordListener {

        void onRecordFinish(String voicePath, int voiceDuration);

        void onRecordCancel();
    }

}
