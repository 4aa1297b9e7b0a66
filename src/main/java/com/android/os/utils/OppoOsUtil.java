/*
 * Answers notch questions for the OPPO branch from a package-manager system feature flag. The size
 * is a fixed value returned only when that flag is set, and the switch is always reported closed.
 */
package com.android.os.utils;

import android.content.Context;
import android.util.Log;

class OppoOsUtil {
    private static String LogTag = "oppoOsUtils";
    static boolean hasNotchInScreen(Context context) {
        boolean ret = false;
        ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        Log.i(LogTag, "has notch in screen " + ret);
        return ret;
    }
    /**
     * 这里刘海屏给定一个参考值，和华为的获取不太一样
     * int[0] 值为刘海宽度
     * int[1] 值为刘海高度
     */
    static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        if (hasNotchInScreen(context)) {
            ret = new int[]{0, 80};
        }
        return ret;
    }

    static boolean isNotchSwitchOpen(Context context) {
        return false;
    }
}
