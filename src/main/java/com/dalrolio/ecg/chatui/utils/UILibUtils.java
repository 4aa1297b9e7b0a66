/*
 * Converts between dp and pixels and reads screen size and orientation. Sizes come from the
 * resources' display metrics, or from the system's when the context is null. The real width and
 * total height come from the default display's real metrics, which cover the whole screen.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalrolio.chat.log.SDKLog;

public class UILibUtils {
    private static final String TAG="UILibUtils";

    /**
     * Truncates the float from dip2pxF, which already holds the +0.5, so the result is rounded: 6
     * dp at density 3 gives 18.5, then 18.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) dip2pxF(context,  dpValue);
    }

    //像素密度转换
    public static float dip2pxF(Context context, float dpValue) {
        try {
            // Adds 0.5 so the int cast in dip2px rounds instead of truncating, e.g. 10 dp at
            // density 2.75 gives 28.0, cast to 28; note the float result keeps the extra 0.5.
            return dpValue * context.getResources().getDisplayMetrics().density + 0.5f;
        } catch (Exception e) {
            SDKLog.e(TAG,"dip2pxF", e);
        }
        // On failure the dp value is returned unscaled.
        return dpValue;
    }

    // 高密度屏幕（densityDpi >= 480）返回0.8的缩放系数
    public static double getScreenCorrectionFactor(Context context){
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // 480 dpi is the xxhdpi bucket; anything at or above it is scaled by 0.8, everything
            // else, and any failure, by 1.
            if (dm.densityDpi >= 480) {
                return 0.8;
            }
        } catch (Exception e) {
            SDKLog.e(TAG,"getScreenCorrectionFactor", e);
        }
        return 1;
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int px2dip(Context context, int pxValue) {
        // Rounds the same way: 28 px at density 2.75 is about 10.18, plus 0.5 gives 10.68, cast to
        // 10.
        return (int) (pxValue / displayMetrics(context).density + 0.5f);
    }

    private static DisplayMetrics displayMetrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    /**
     * The whole display, system bars included.
     */
    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        // A null context or a missing window service falls back to displayMetrics, so the result
        // is then the resources' or system metrics rather than the real size.
        WindowManager wm = context != null ? (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) : null;
        if (wm == null) {
            return displayMetrics(context);
        }
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static int getScreenWidth(Context context) {
        return displayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return displayMetrics(context).heightPixels;
    }

    public static int getScreenRealWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    public static int getScreenTotalHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    public static boolean isActivityLandscape(Activity activity) {
        // A null activity gives false; an orientation other than landscape or portrait makes both
        // checks false.
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isActivityPortrait(Activity activity) {
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
