/*
 * Shows a toast message centred on the screen from any thread, keeping at most one on screen by
 * cancelling the previous one before showing a new one. Calls made off the main thread are posted
 * to the main looper, so the shared toast field is only touched on the main thread.
 */
package com.dalrolio.ecg.chatui.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dalrolio.chat.log.SDKLog;

import skin.support.utils.ContextUtil;

public class ToastUtil {

    /**
     * The toast last shown, which each new call cancels and replaces.
     */
    private static Toast toast;

    public static void showShortToastCenter(String msg){
        showToastCenter(msg,false);
    }

    public static void showToastCenter(final String msg, final boolean isLong) {
        try {
            // A null or empty message shows nothing.
            if(TextUtils.isEmpty(msg)) return;
            if (toast != null && isInMainThread()) {
                toast.cancel();
                toast = null;
            }
            if(isInMainThread()){
                toast = Toast.makeText(ContextUtil.getAppContext(), null, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                // A y offset of -280 pixels lifts the toast above the exact centre.
                toast.setGravity(Gravity.CENTER, 0, -280);
                toast.setText(msg);
                toast.show();
            }else{
                // Posting to the main looper runs the same cancel-and-show steps on the main
                // thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(ContextUtil.getAppContext(), null, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, -280);
                        toast.setText(msg);
                        toast.show();
                    }
                });
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers never see a failure.
            SDKLog.e("ToastUtils","showShortToastCenter-e:"+e.getMessage());
        }
    }

    private static boolean isInMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
