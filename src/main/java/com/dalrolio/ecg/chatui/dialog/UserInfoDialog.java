/*
 * Wraps CommonDialog to show a message, translating its own OnClickBottomListener into the base
 * dialog's two listener types.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;

/**
 * The debug information dialog: the common dialog with a message and either one button or a
 * positive and a negative one.
 */
public class UserInfoDialog extends CommonDialog {

    public UserInfoDialog(Activity activity) {
        super(activity);
    }

    public UserInfoDialog setMessage(String message) {
        setDialogContent(message);
        return this;
    }

    public UserInfoDialog setSingle(boolean single) {
        // Two-button mode reuses the new-group form of the common dialog.
        setDialogType(single ? DIALOG_TYPE_SINGLE : DIALOG_TYPE_NEW_GROUP);
        return this;
    }

    /**
     * Registers both the two-button and the single-button listener, so whichever form is shown
     * reports to the same listener; the single button counts as positive. A null listener makes
     * any click throw NullPointerException.
     */
    public UserInfoDialog setOnClickBottomListener(final OnClickBottomListener listener) {
        setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void onNegtiveClick() {
                listener.onNegtiveClick();
            }

            @Override
            public void onPositiveClick() {
                listener.onPositiveClick();
            }
        });
        setOnSingleButtonClickListener(new CommonDialog.OnSingleButtonClickListener() {
            @Override
            public void onSinglePositiveClick() {
                listener.onPositiveClick();
            }
        });
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
