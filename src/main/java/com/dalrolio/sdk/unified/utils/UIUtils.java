/*
 * Screen-size and unit-conversion helpers built on DisplayMetrics. The "Abs" getters report the
 * shorter side as width and the longer as height, so portrait and landscape give the same answer.
 * The first call to either one caches both sides in static fields. The plain getters query the
 * display every time and follow the current orientation. The px, dp and sp conversions scale by
 * the context's density or scaledDensity.
 */
package com.dalrolio.sdk.unified.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class UIUtils {
    /**
     * Cache shared by both Abs getters; 0 means not measured yet.
     */
    private static int mPhoneWidthPixels = 0;
    private static int mPhoneHeightPixels = 0;

    public static int getAbsPhoneWidthPixels(Context context) {
        int retPhoneWidthPixels = 0;
        if (mPhoneWidthPixels != 0) {
            retPhoneWidthPixels = mPhoneWidthPixels;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            // With no WindowManager the metrics stay zero, so the result is 0 and the cache stays
            // empty for a retry.
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
            // For example, a landscape 2400×1080 display still gives width 1080, and height 2400
            // is cached alongside it.
            retPhoneWidthPixels = Math.min(metrics.widthPixels, metrics.heightPixels);
            mPhoneWidthPixels = retPhoneWidthPixels;
            mPhoneHeightPixels = Math.max(metrics.widthPixels, metrics.heightPixels);
        }
        return retPhoneWidthPixels;
    }

    /**
     * Mirrors getAbsPhoneWidthPixels and fills the same two cache fields.
     */
    public static int getAbsPhoneHeightPixels(Context context) {
        int retPhoneHeightPixels = 0;
        if (mPhoneHeightPixels != 0) {
            retPhoneHeightPixels = mPhoneHeightPixels;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
            }
            mPhoneWidthPixels = Math.min(metrics.widthPixels, metrics.heightPixels);
            retPhoneHeightPixels = Math.max(metrics.widthPixels, metrics.heightPixels);
            mPhoneHeightPixels = retPhoneHeightPixels;
        }
        return retPhoneHeightPixels;
    }

    /**
     * For example, 1080 px at density 2.75 gives 392.7, which rounds to 393 dp.
     */
    public static int getAbsPhoneWidthDp(Context context) {
        return px2dp(context, getAbsPhoneWidthPixels(context));
    }

    public static int getAbsPhoneHeightDp(Context context) {
        return px2dp(context, getAbsPhoneHeightPixels(context));
    }

    public static int getScreenOrientation(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration();
        return mConfiguration.orientation;
    }

    /**
     * Follows the current orientation, unlike the Abs getters, and returns 0 when no WindowManager
     * is available.
     */
    public static int getPhoneWidthPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
    }

    public static int getPhoneHeightPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer.
        return (int) (pxValue / scale + 0.5f);

    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 16 dp at density 2.75 is 44.0, plus 0.5, which truncates to 44.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * No rounding is applied; the float result is returned as is.
     */
    public static float px2sp(Context context, float pxVal) {
        return (pxVal / context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * applyDimension multiplies by scaledDensity, so this undoes px2sp.
     */
    public static float sp2px(Context context, float spVal) {
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources().getDisplayMetrics()));
    }

    /**
     * Returns the current Configuration orientation constant, whichever it is, or -1 for a null
     * activity.
     */
    public static int getLandscapeScreenOrientation(Activity activity) {
        int orientation = -1;
        if (activity != null) {
            orientation = activity.getResources().getConfiguration().orientation;
        }
        return orientation;
    }
}
