/*
 * A CommonDialog variant for muting that reuses the rename-group form and fills that layout's
 * content text itself. Each chained setter returns MuteDialog instead of the base type, so a chain
 * of calls keeps its type.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;

/**
 * The mute dialog: the common dialog with a title, a styled explanation, and an input for the
 * reason. The listener decides when it closes.
 */
public class MuteDialog extends CommonDialog {
    private CharSequence content;

    public MuteDialog(Activity activity) {
        super(activity);
        setDialogType(DIALOG_TYPE_RENAME_GROUP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only after super.onCreate, and only here, so setDialogContent must be called
        // before the dialog is first created. A later call is not applied to the view, and a null
        // content leaves the view's text unchanged.
        TextView tvContent = findViewById(R.id.tv_new_group_conent);
        if (tvContent != null && content != null) {
            tvContent.setText(content);
        }
    }

    @Override
    public MuteDialog setDialogTitle(String dialogTitle) {
        super.setDialogTitle(dialogTitle);
        return this;
    }

    public MuteDialog setDialogContent(CharSequence dialogContent) {
        this.content = dialogContent;
        return this;
    }

    @Override
    public MuteDialog setPositive(String positive) {
        super.setPositive(positive);
        return this;
    }

    public MuteDialog setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        super.setOnButtonClickListener(onButtonClickListener);
        return this;
    }

    /**
     * An empty subtype, so callers can name the listener as MuteDialog.OnButtonClickListener; it
     * adds no methods.
     */
    public interface OnButtonClickListener extends CommonDialog.OnButtonClickListener {
    }
}
