/*
 * Hosts a GameTimePickerView in a centered, full-width modal dialog and reports the chosen instant
 * to a confirm callback. The chainable setters store the title, range, interval, server-time flag
 * and initial selection in fields, because the picker view exists only after onCreate inflates the
 * layout. applyPickerConfig then pushes those fields to the view, and setters called after
 * onCreate push them immediately. The confirm button hands the picker's epoch millis and formatted
 * text to the listener and then dismisses. Both buttons end in dismiss, which also fires the
 * optional dismiss callback.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.community.widget.CommunityDialogUiHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;

public class GameTimePickerDialog extends Dialog {

    public interface OnTimeConfirmListener {
        void onTimeConfirmed(long selectedEpochMs, String formattedTime);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private TextView titleView;
    private TextView confirmView;
    private ImageView closeView;
    private GameTimePickerView pickerView;

    private OnTimeConfirmListener confirmListener;
    private OnDismissListener dismissListener;

    private CharSequence title;
    private long initialSelectedEpochMs;
    private boolean hasInitialSelectedEpochMs;
    private long baseTimestamp = GameTimePickerView.resolveBaseTimestampMs();
    // three days
    private long futureDurationMs = GameTimePickerView.DEFAULT_FUTURE_DURATION_MS;
    private int intervalMinutes = 5;
    private boolean initialUseServerTime;
    /**
     * Tells "never set" apart from false, so setUseServerTime(false) is still forwarded, while a
     * dialog that never called it forwards nothing.
     */
    private boolean hasInitialUseServerTime;

    public GameTimePickerDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public GameTimePickerDialog setPickerTitle(CharSequence title) {
        this.title = title;
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        return this;
    }

    public GameTimePickerDialog setBaseTimestamp(long baseTimestamp) {
        // A non-positive value falls back to GameTimePickerView.resolveBaseTimestampMs(), the same
        // source the field initializer uses; configure applies the same rule.
        this.baseTimestamp = baseTimestamp > 0 ? baseTimestamp : GameTimePickerView.resolveBaseTimestampMs();
        applyPickerConfig();
        return this;
    }

    public GameTimePickerDialog setFutureDurationMs(long futureDurationMs) {
        this.futureDurationMs = futureDurationMs;
        applyPickerConfig();
        return this;
    }

    public GameTimePickerDialog setIntervalMinutes(int intervalMinutes) {
        this.intervalMinutes = intervalMinutes;
        applyPickerConfig();
        return this;
    }

    public GameTimePickerDialog configure(long baseTimestamp, long futureDurationMs, int intervalMinutes) {
        this.baseTimestamp = baseTimestamp > 0 ? baseTimestamp : GameTimePickerView.resolveBaseTimestampMs();
        this.futureDurationMs = futureDurationMs;
        this.intervalMinutes = intervalMinutes;
        applyPickerConfig();
        return this;
    }

    public GameTimePickerDialog setOnTimeConfirmListener(OnTimeConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    /**
     * Takes the nested OnDismissListener, so it overloads the platform Dialog.setOnDismissListener
     * instead of replacing it, and the two callbacks are stored separately.
     */
    public GameTimePickerDialog setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public GameTimePickerDialog setInitialSelectedEpochMillis(long selectedEpochMs) {
        this.initialSelectedEpochMs = selectedEpochMs;
        // Only a positive value counts as a selection. Passing 0 or less clears the flag, so
        // nothing is sent to the picker now or by later applyPickerConfig calls.
        this.hasInitialSelectedEpochMs = selectedEpochMs > 0L;
        if (pickerView != null && hasInitialSelectedEpochMs) {
            pickerView.setSelectedEpochMillis(selectedEpochMs);
        }
        return this;
    }

    public GameTimePickerDialog setUseServerTime(boolean useServerTime) {
        this.initialUseServerTime = useServerTime;
        this.hasInitialUseServerTime = true;
        if (pickerView != null) {
            pickerView.setUseServerTime(useServerTime);
        }
        return this;
    }

    public GameTimePickerView getPickerView() {
        return pickerView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecg_chatui_dialog_game_time_picker);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        CommunityDialogUiHelper.applyModalOverlay(this);

        titleView = findViewById(R.id.ecg_chatui_game_time_picker_dialog_title);
        // The localized default title is set first. Any non-empty title given through
        // setPickerTitle before the dialog was created replaces it below.
        titleView.setText(LanguageManager.getLangKey("zmxt_community_32"));
        confirmView = findViewById(R.id.ecg_chatui_game_time_picker_dialog_confirm);
        closeView = findViewById(R.id.ecg_chatui_game_time_picker_dialog_close);
        pickerView = findViewById(R.id.ecg_chatui_game_time_picker_view);


        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is read before dismiss, so the confirm listener always runs before
                // the dismiss listener.
                dispatchConfirmResult();
                dismiss();
            }
        });

        // Settings made before show were only stored until now; this is the first point where the
        // picker can receive them.
        applyPickerConfig();
    }

    /**
     * Does nothing until onCreate has found the picker. The server-time flag and the selected
     * instant are re-sent after every configure call, so each range setter also re-applies them,
     * always in this order.
     */
    private void applyPickerConfig() {
        if (pickerView == null) {
            return;
        }
        pickerView.configure(baseTimestamp, futureDurationMs, intervalMinutes);
        if (hasInitialUseServerTime) {
            pickerView.setUseServerTime(initialUseServerTime);
        }
        if (hasInitialSelectedEpochMs) {
            pickerView.setSelectedEpochMillis(initialSelectedEpochMs);
        }
    }

    private void dispatchConfirmResult() {
        if (confirmListener == null || pickerView == null) {
            return;
        }
        confirmListener.onTimeConfirmed(pickerView.getSelectedEpochMillis(), pickerView.getFormattedSelectedTime());
    }

    /**
     * Both the close and the confirm button reach here, and the callback runs after
     * super.dismiss() on every call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Builds, configures and shows the dialog in one call, then returns it so the caller can still
     * add an initial selection or a dismiss listener.
     */
    public static GameTimePickerDialog show(Context context,
                                            CharSequence title,
                                            long baseTimestamp,
                                            long futureDurationMs,
                                            int intervalMinutes,
                                            OnTimeConfirmListener listener) {
        GameTimePickerDialog dialog = new GameTimePickerDialog(context)
                .setPickerTitle(title)
                .configure(baseTimestamp, futureDurationMs, intervalMinutes)
                .setOnTimeConfirmListener(listener);
        dialog.show();
        return dialog;
    }

    public long getSelectedEpochMillis() {
        // Before onCreate there is no picker, so this returns GameTimePickerCompat.nowMillis()
        // rather than any stored initial selection.
        return pickerView != null ? pickerView.getSelectedEpochMillis() : GameTimePickerCompat.nowMillis();
    }
}
