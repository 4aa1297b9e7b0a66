/*
 * Static shortcuts over the ProgressManager singleton. The overloads default to a dialog that
 * can't be cancelled and to the widget_progress_dialog_tips string, then delegate to showLoading
 * and dismissLoading. ProgressManager.init must have run first, or getInstance throws
 * IllegalStateException.
 */
package com.dalrolio.sdk.unified.utils;

import android.app.Activity;

import com.dalrolio.sdk.unified.cashier.R;

public class ProgressHelper {

    public static void show(Activity activity) {
        show(activity, false);
    }

    public static void show(Activity activity, boolean cancelable) {
        show(activity, cancelable, activity.getString(R.string.widget_progress_dialog_tips));
    }

    public static void show(Activity activity, String message) {
        show(activity, false, message);
    }

    public static void show(Activity activity, boolean cancelable, String message) {
        ProgressManager.getInstance().showLoading(activity, cancelable, message);
    }

    public static void dismiss() {
        ProgressManager.getInstance().dismissLoading();
    }
}
