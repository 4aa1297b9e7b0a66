/*
 * Answers notch questions for the VIVO branch by reflectively asking a platform feature class
 * whether the notch feature bit is supported. When it is, a fixed dp-based size is converted to
 * pixels and returned. The switch is always reported closed.
 */
package com.android.os.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

class VivoOsUtil {
    private static String LogTag = "vivoOsUtils";

    static boolean hasNotchInScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class cls = cl.loadClass("android.util.FtFeature");
            Method get = cls.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is called as a static method, so the class object is passed as the
            // unused receiver. The int argument is the notch feature bit.
            Object hasNotch = get.invoke(cls, NOTCH_IN_SCREEN_VOIO);
            Log.i(LogTag, "obj : " + hasNotch.toString());
            if (hasNotch != null) {
                ret = hasNotch.toString().toUpperCase().equals("TRUE");
            }
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }
    private static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有刘海
    private static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角
    /**
     * int[0] 值为刘海宽度
     * int[1] 值为刘海高度
     */
    static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        if (hasNotchInScreen(context)) {
            ret = new int[]{
                    dip2px(context, 100),
                    dip2px(context, 27)
            };
            Log.d(LogTag, "NotchSize " + ret[0] + " " + ret[1]);
        }
        return ret;
    }
    /**
     * Rounds dp to pixels by adding 0.5 before truncation. At density 3.0, 100 dp gives 300.5 and
     * becomes 300, and 27 dp gives 81.5 and becomes 81.
     */
    static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    static boolean isNotchSwitchOpen(Context curContext) {
        return false;
    }
}
