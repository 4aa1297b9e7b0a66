package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;

import com.dalrolio.ecg.chat.core.ApkChannelManager;
import com.dalrolio.ecg.chatui.language.LanguageManager;

/**
 * The one-store channel's notice, shown at most once in 30 days: the common dialog with one
 * button that closes it. Showing it records the time.
 */
public class OneStoreChannelDialog extends CommonDialog {
    private static final String KEY_TITLE = "oneStoreTipsTitle";
    private static final String KEY_CONTENT = "oneStoreTipsContent";

    public OneStoreChannelDialog(Activity activity) {
        super(activity);
        setDialogType(DIALOG_TYPE_SINGLE);
        setDialogTitle(LanguageManager.getLangKey(KEY_TITLE));
        setDialogContent(LanguageManager.getLangKey(KEY_CONTENT));
        setSinglePositive(LanguageManager.getLangKey("confirm"));
        setOnSingleButtonClickListener(new OnSingleButtonClickListener() {
            @Override
            public void onSinglePositiveClick() {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        ApkChannelManager.getInstance().setShowOneStoreDialogTime();
    }
}
