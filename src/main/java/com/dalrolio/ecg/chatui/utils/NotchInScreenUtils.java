/*
 * Reads and adapts to a display cutout. From API 28 the methods use the platform DisplayCutout:
 * one logs cutout details once the decor view is attached, one returns the height of the first
 * cutout rectangle at once, and one lets the window extend into short-edge cutouts. Two more
 * methods query a vendor class by reflection and fall back to a zero size or false when it is
 * absent.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.dalrolio.chat.log.SDKLog;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 刘海屏处理
 */
public class NotchInScreenUtils {

    private static final String TAG = "NotchUtil";

    /**
     * 打印屏幕刘海信息
     */
    public static int getNotchInfo(final Activity activity) {
        // Only logs: the insets are read in a Runnable posted to the decor view so they exist
        // after attachment, and the method returns 0 at once without waiting for it.
        if (Build.VERSION.SDK_INT >= 28) { //刘海屏API
            final View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        if (rootWindowInsets != null) {
                            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                List<Rect> rects = displayCutout.getBoundingRects();
                                // A null or empty list of bounding rects is logged as no notch;
                                // otherwise the count, each rect and the height of the first rect
                                // are logged.
                                if (rects == null || rects.size() == 0) {
                                    SDKLog.e(TAG, "不是刘海屏");
                                } else {
                                    SDKLog.e(TAG, "刘海屏数量:" + rects.size());
                                    for (Rect rect : rects) {
                                        SDKLog.e(TAG, "刘海屏区域：" + rect);
                                    }
                                    SDKLog.e(TAG, "" + rects.get(0).height());
                                }
                            }
                        }
                    }
                });
            }
        }
        return 0;
    }

    /**
     * Reads the insets synchronously, so it returns 0 when called before the decor view is
     * attached and root insets are null. It also returns 0 below API 28, with no cutout, or with
     * an empty rect list; otherwise it returns the first bounding rect's height, e.g. a rect from
     * (0,0) to (300,80) gives 80.
     */
    public static int getCutoutHeightSync(final Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) { //刘海屏API
            final View decorView = activity.getWindow().getDecorView();
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
                DisplayCutout displayCutout = null;
                try {
                    // A failure reading the cutout is only logged and leaves displayCutout null,
                    // which leads to a return of 0 below.
                    displayCutout = rootWindowInsets.getDisplayCutout();
                } catch (Exception e) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "-onViewCreated:" + e.getMessage());
                    }
                }
                if (displayCutout != null) {
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "安全区域距离屏幕左边的距离 SafeInsetLeft:" + displayCutout.getSafeInsetLeft());
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "安全区域距离屏幕右部的距离 SafeInsetRight:" + displayCutout.getSafeInsetRight());
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "安全区域距离屏幕顶部的距离 SafeInsetTop:" + displayCutout.getSafeInsetTop());
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "安全区域距离屏幕底部的距离 SafeInsetBottom:" + displayCutout.getSafeInsetBottom());
                    }

                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects == null || rects.size() == 0) {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "不是刘海屏");
                        }
                    } else {
                        if (SDKLog.isDebugLoggable()) {
                            SDKLog.d(TAG, "刘海高度：" + rects.get(0).height());
                        }
                        return rects.get(0).height();
                    }
                } else {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * 进行全屏适配
     */
    public static void notchAdapt(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) { //刘海屏API
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // SHORT_EDGES lets the window's content extend into the cutout area on the short edges
            // of the screen; the change takes effect when written back through setAttributes.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 通过反射获取华为设备的刘海尺寸
     */
    public static int[] getNotchSize(Context context) {
        // Defaults to {0, 0}; the return in finally hands back this default when the class or
        // method is missing or the call fails, and it also replaces any exception, so callers
        // never see one.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // The class object is passed as the receiver, which invoke ignores for a static
            // method; the result is cast to int[].
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            SDKLog.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            SDKLog.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            SDKLog.e(TAG, "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 通过反射判断华为设备是否有刘海
     */
    public static boolean hasNotchInScreen(Context context) {
        // Same reflective pattern as getNotchSize: the result is false unless the vendor class
        // exists and its hasNotchInScreen returns true, and the return in finally suppresses any
        // exception.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            SDKLog.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            SDKLog.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            SDKLog.e(TAG, "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }
}
