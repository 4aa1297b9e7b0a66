/*
 * Answers notch questions for the XiaoMi branch. The switch state is a global setting, and
 * presence is a system property read through reflection. The size reads two framework dimension
 * resources, and only after presence is confirmed.
 */
package com.android.os.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

class XiaomiOsUtill {

    private static String LogTag = "xiaomiOsUtills";

    static boolean isNotchSwitchOpen(Context curContext) {
        // A missing setting reads as 0, so only a stored 1 counts as open.
        int result = Settings.Global.getInt(curContext.getContentResolver(),"force_black", 0);

        return result == 1;
    }

    static int[] getNotchSize(Context context) {
        int[] result = new int[]{0, 0};
        if (hasNotchInScreen(context)) {
            // 通过系统资源获取刘海尺寸
            int resourceId = context.getResources().getIdentifier("notch_width","dimen","android");
            // getIdentifier returns 0 when the resource does not exist, so that element keeps its
            // 0 default instead of causing a lookup failure.
            if (resourceId > 0) {
                result[0] = context.getResources().getDimensionPixelSize(resourceId);
            }
            // The height comes from the status bar height resource, not from a notch-specific one.
            resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result[1] = context.getResources().getDimensionPixelSize(resourceId);
            }
            Log.d(LogTag, "NotchSize " + result[0] + " " + result[1]);
        } else {
            Log.d(LogTag, "Not Notch Device");
        }
        return result;
    }

    static boolean hasNotchInScreen(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // getInt is static, so the class object is the ignored receiver. With the default of
            // 0, an unset property reports no notch, and any reflection failure leaves ret false.
            ret = ((int) get.invoke(SystemProperties, "ro.miui.notch", 0)) == 1;
            Log.d(LogTag, "curResult:" + ret);
        } catch (ClassNotFoundException e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi NoSuchMethodException");
        } catch (Exception e) {
            Log.e(LogTag, "error hasNotchInScreen_Xiaomi Exception:" + e.getMessage());
        } finally {
            return ret;
        }
    }
}
