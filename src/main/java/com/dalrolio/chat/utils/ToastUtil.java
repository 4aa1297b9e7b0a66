/*
 * Shows a text toast centred on screen and shifted 280 pixels up, keeping the latest toast in a
 * static field so that a new call cancels the one before it. A call from a background thread is
 * posted to the main looper, and the toast is built and shown there.
 */
package com.dalrolio.chat.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dalrolio.chat.log.SDKLog;

public class ToastUtil {
    /**
     * The last toast shown, kept only so that the next call can cancel it.
     */
    private static Toast toast = null;

    public static void showToastCenter(final String message, final boolean isLong) {
        try {
            // Null or empty text shows nothing and leaves any current toast alone.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            if (toast != null && isInMainThread()) {
                toast.cancel();
                toast = null;
            }
            if (isInMainThread()) {
                toast = Toast.makeText(ContextUtil.getAppContext(), null, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, -280);
                toast.setText(message);
                toast.show();
            } else {
                // Off the main thread, the cancel, create and show steps all run later on the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(ContextUtil.getAppContext(), null, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, -280);
                        toast.setText(message);
                        toast.show();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure is logged here rather than thrown to the caller.
            SDKLog.e("ToastUtils", "showShortToastCenter-e:" + e.getMessage());
        }
    }

    /**
     * Short-duration form of showToastCenter.
     */
    public static void showShortToastCenter(final String message) {
        showToastCenter(message, false);
    }

    private static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
