package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class DialogUtils {

    /**
     * True when the context's activity can still show a dialog: found, not finishing, not
     * destroyed.
     */
    public static boolean checkActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
