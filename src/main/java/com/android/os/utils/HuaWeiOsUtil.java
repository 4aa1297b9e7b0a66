/*
 * Reads notch facts for the HuaWei branch. The switch state comes from a secure system setting,
 * while notch presence and size come from a vendor utility class that is loaded by name and whose
 * static methods are called reflectively. Both reflective methods return from a finally block, so
 * any lookup or invocation failure is logged and the default value is returned instead of an
 * exception.
 */
package com.android.os.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

class HuaWeiOsUtil {

    private static String LogTag = "huaWeiOsUtils";
    /**
     * 刘海屏全面屏显示开关
     */
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    /**
     * The setting defaults to 0 when absent, so only a stored value of exactly 1 counts as open.
     */
    static boolean isNotchSwitchOpen(Context curContext) {
        int result = Settings.Secure.getInt(curContext.getContentResolver(),
                DISPLAY_NOTCH_STATUS, 0);
        return result == 1;
    }
    static boolean hasNotchInScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            Object hasNotch = get.invoke(HwNotchSizeUtil);
            // This logs through hasNotch before the null check below, so a null result throws, is
            // caught by the generic handler and yields false.
            Log.i(LogTag, "obj : " + hasNotch.toString());
            if (hasNotch != null) {
                // The result is compared by its string form, so a Boolean true yields true and any
                // other value yields false.
                ret = hasNotch.toString().toUpperCase().equals("TRUE");
            }
            Log.i(LogTag, "ret : " + ret);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen Exception:" + e.getMessage());
        } finally {
            return ret;
        }
    }
    /**
     * 获取刘海尺寸：width(刘海宽度 px)、height(刘海高度 px);
     * int[0] 值为刘海宽度
     * int[1] 值为刘海高度
     */
    static int[] getNotchSize(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // If the class lookup, method lookup, call or cast fails, the assignment never happens
            // and ret keeps its {0, 0} default. ret[0] is the width and ret[1] the height, in
            // pixels.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            Log.i(LogTag, "NotchSize " + ret[0] + " " + ret[1]);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error getNotchSize Exception:" + e.getMessage());
        } finally {
            return ret;
        }
    }
}
