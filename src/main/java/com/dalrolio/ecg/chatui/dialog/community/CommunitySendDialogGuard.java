package com.dalrolio.ecg.chatui.dialog.community;

import android.app.Dialog;

import java.lang.ref.WeakReference;

/**
 * Ensures only one community send dialog is visible at a time.
 */
final class CommunitySendDialogGuard {

    /**
     * Weak, so a dismissed or leaked dialog is not kept alive by this static field.
     */
    private static WeakReference<Dialog> showingRef;

    private CommunitySendDialogGuard() {
    }

    /**
     * @return true when caller is allowed to show this dialog.
     */
    static boolean tryShow(Dialog dialog) {
        Dialog current = showingRef == null ? null : showingRef.get();
        if (current != null && current.isShowing()) {
            return false;
        }
        showingRef = new WeakReference<>(dialog);
        return true;
    }

    static void onDismiss(Dialog dialog) {
        Dialog current = showingRef == null ? null : showingRef.get();
        // Only the dialog that holds the slot can clear it. A refused dialog dismissing itself
        // leaves the showing one registered.
        if (current == dialog) {
            showingRef = null;
        }
    }
}
