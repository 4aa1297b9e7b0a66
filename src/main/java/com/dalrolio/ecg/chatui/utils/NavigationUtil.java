/*
 * Detects the on-screen navigation bar, measures it and changes window flags around it. Detection
 * compares the real display height with the usable height on API 17 and up and falls back to
 * hardware key checks below that; another method asks the window manager service by reflection.
 * Heights come from a system dimension resource or from the same real-minus-usable difference. The
 * remaining methods set window flags or system UI visibility on the given activity.
 */
package com.dalrolio.ecg.chatui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dalrolio.chat.log.SDKLog;

import java.lang.reflect.Method;

import skin.support.utils.ContextUtil;

/**
 * 底部虚拟导航栏高度工具类
 */
public class NavigationUtil {
    private static final String TAG = "NavigationUtil";

    public static boolean isNavigationBarShow(Activity activity) {
        int version = Build.VERSION.SDK_INT;
        boolean show = false;
        if (version >= 17) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "isNavigationBarShow-realSize.y:" + realSize.y);
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "isNavigationBarShow-size.y:" + size.y);
            }
            // getSize leaves out the area taken by system decorations while getRealSize does not,
            // so any height difference is read as a visible bar; for example 2400 against 2274
            // gives true.
            show = realSize.y != size.y;
        } else {
            // Below API 17 there is no real size to compare, so a device with a hardware menu or
            // back key is taken to have no on-screen bar.
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            if (menu || back) {
                show = false;
            } else {
                show = true;
            }
        }
        return show;
    }

    /**
     * 通过反射机制 判断设备是否有导航栏
     */
    public static boolean deviceHasNavigationBar() {
        try {
            // Reaches the hidden WindowManagerGlobal class and the window manager service behind
            // it by reflection; any failure along the way is printed and yields false.
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWmServiceMethod = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService");
            getWmServiceMethod.setAccessible(true);
            Object iWindowManager = getWmServiceMethod.invoke(null);
            Method hasNavigationBarMethod = iWindowManager.getClass().getDeclaredMethod("hasNavigationBar");
            hasNavigationBarMethod.setAccessible(true);
            return (boolean) hasNavigationBarMethod.invoke(iWindowManager);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

    /**
     * 获取导航栏高度
     */
    public static int getNavigationBarHeight() {
        try {
            //获取系统获取导航栏高度
            Resources resources = ContextUtil.getAppContext().getResources();
            // getIdentifier returns 0 when the system has no such dimension, and looking up id 0
            // throws, which the catch turns into a height of 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            return resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            SDKLog.e(TAG, "getNavigationBarHeight-e:" + e.getMessage());
        }
        return 0;
    }

    /**
     * 通过反射获取屏幕真实高度，与可用高度之差即虚拟导航栏高度
     */
    public static int getVirtualBarHeight(Context context) {
        int vh = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // getRealMetrics is called by reflection; on success vh is the real height minus the
            // usable height, for example 2400 - 2274 = 126, and on failure it stays 0.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            vh = dm.heightPixels - display.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vh;
    }

    public static void avoidVirtualNavigationBarCoverLayout(Activity activity) {
        // Translucent status and navigation flags are added only from KitKat on, and only when
        // isNavigationBarShow reports a visible bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isNavigationBarShow(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static void hideVirtualNavigationBar(Activity activity) {
        try {
            // API 17 and 18 pass the hide-navigation flag; 19 and up hide the bar in
            // sticky immersive mode so it auto-hides after a swipe.
            if (Build.VERSION.SDK_INT > 16 && Build.VERSION.SDK_INT < 19) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= 19) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "hideVirtualNavigationBar-e:" + e.getMessage());
        }
    }

    public static int getNavigationBarShowHeight(Activity activity) {
        return 0;
    }
}
