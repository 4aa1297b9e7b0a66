/*
 * Detects whether the device screen has a display cutout and, on some devices, reports the
 * cutout's size in pixels. hasNotchInScreen is the entry point: on API 28 and later it asks the
 * window insets, and on older releases it compares Build.MANUFACTURER case-insensitively against
 * four vendor names to pick a vendor-specific check. Those vendor checks reach hidden system
 * classes or properties through reflection, catch every exception and then report false. The
 * public size getters rerun the matching check first and return 0 when it fails. One lazily
 * created instance is shared through getInstance.
 */
package com.dalrolio.plugin.tools.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;

import java.lang.reflect.Method;

public class DeviceInfo {
    private static final String TAG = DeviceInfo.class.getSimpleName();

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile DeviceInfo _instance;

    private DeviceInfo() {

    }

    /**
     * The unsynchronized null test skips the lock once the instance exists, and the second test
     * inside the lock stops two racing threads from each creating one.
     */
    public static DeviceInfo getInstance() {
        if (_instance == null) {
            synchronized (DeviceInfo.class) {
                if (_instance == null) {
                    _instance = new DeviceInfo();
                }
            }
        }
        return _instance;
    }

    /**
     * 判断是否有刘海屏
     *
     * @param mActivity
     * @return 是否有刘海屏
     */
    @TargetApi(Build.VERSION_CODES.P)
    public boolean hasNotchInScreen(Activity mActivity) {
        // The cutout API exists only from API 28, so the vendor branches below cover older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The decor view must already be attached for its root insets to exist, so call this
            // after the activity window is shown; any non-null cutout counts as a notch.
            DisplayCutout displayCutout = mActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            Log.d(TAG, "Check hasNotchInScreen displayCutout=" + displayCutout);
            if (displayCutout != null) {
                return true;
            }
            return false;
        } else {
            String manufacturer = Build.MANUFACTURER;
            // A null or empty manufacturer can match no vendor name, so it returns false at once.
            if(TextUtils.isEmpty(manufacturer)) {
                return false;
            }
            if(manufacturer.equalsIgnoreCase("HUAWEI")) {
                return hasNotchHw(mActivity);
            } else if(manufacturer.equalsIgnoreCase("xiaomi")) {
                return hasNotchXiaoMi(mActivity);
            } else if(manufacturer.equalsIgnoreCase("oppo")) {
                return hasNotchOPPO(mActivity);
            } else if(manufacturer.equalsIgnoreCase("vivo")) {
                return hasNotchVIVO(mActivity);
            }
        }
        // Reached only by manufacturers that match none of the four names.
        return false;
    }
 
    /**
     * 判断vivo是否有刘海屏
     *
     * @param mActivity
     * @return
     */
    private boolean hasNotchVIVO(Activity mActivity) {
        boolean ret = false;
        try {
            // The feature class and its query method are not in the public SDK, so they are found
            // by reflection; a missing class, method or a failed cast leaves ret false.
            Class<?> cls = Class.forName("android.util.FtFeature");
            Method getFeature = cls.getMethod("isFeatureSupport", int.class);
            Object invoke = getFeature.invoke(cls, 0x00000020);
            ret = (Boolean) invoke;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
 
    /**
     * 判断OPPO是否有刘海屏
     *
     * @param mActivity
     * @return
     */
    private boolean hasNotchOPPO(Activity mActivity) {
        // Relies on a system feature string the device image declares, so no reflection or
        // exception handling is needed.
        return mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 获取刘海屏的高度
     *
     * @param mActivity
     * @return
     */
    public int getNotchOPPOHeight(Activity mActivity) {
        if (!hasNotchOPPO(mActivity)) {
            return 0;
        }
        // The same fixed 80 is returned whenever the feature exists; the device is never measured.
        return 80;
    }

    /**
     * 小米手机设备是否有刘海屏
     *
     * @return
     */
    private boolean hasNotchXiaoMi(Activity mActivity) {
        boolean ret = false;
        try {
            // android.os.SystemProperties
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getInt = cls.getMethod("getInt", String.class, int.class);
            // getInt returns the supplied default 1 when the property is absent, and the device
            // counts as notched only when the value equals 1.
            Object invoke = getInt.invoke(cls, "ro.miui.notch", 1);
            ret = (Integer) invoke == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取小米刘海屏高度
     *
     * @param mActivity
     * @return
     */
    public int getNotchXiaoMiHeight(Activity mActivity) {
        if (!hasNotchXiaoMi(mActivity)) {
            return 0;
        }
        // Should use id instead of name
        int notchHeight = 0;
        // The dimension is looked up by name in the android package; getIdentifier returns 0 when
        // no such resource exists, which leaves the height 0.
        int resId = mActivity.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resId > 0) {
            notchHeight = mActivity.getResources().getDimensionPixelSize(resId);
        }
        return notchHeight;
    }

    /**
     * 获取小米刘海屏宽度
     *
     * @param mActivity
     * @return
     */
    public int getNotchXiaoMiWidth(Activity mActivity) {
        if (!hasNotchXiaoMi(mActivity)) {
            return 0;
        }
        // Should use id instead of name
        int notchWidth = 0;
        // Same lookup as the height getter, with 0 when the width resource is missing.
        int resId = mActivity.getResources().getIdentifier("notch_width", "dimen", "android");
        if (resId > 0) {
            notchWidth = mActivity.getResources().getDimensionPixelSize(resId);
        }
        return notchWidth;
    }

    /**
     * 判断华为是否有刘海屏
     *
     * @param mActivity
     * @return
     */
    private boolean hasNotchHw(Activity mActivity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = mActivity.getClassLoader();
            // Loaded through the activity's class loader; where the class does not exist loadClass
            // throws and the catch leaves ret false.
            Class<?> cls = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (cls != null) {
                Method hasNotchInScreen = cls.getMethod("hasNotchInScreen");
                Object invoke = hasNotchInScreen.invoke(cls);
                ret = (Boolean) invoke;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 通过反射获取华为刘海屏的高度
     *
     * @param mActivity
     */
    public int getNotchHwHeight(Activity mActivity) {
        if (!hasNotchHw(mActivity)) {
            return 0;
        }
        // The {0, 0} default means a failed reflective call still yields 0 from index 1.
        int[] ret = new int[]{0, 0};
        try {
            Window window = mActivity.getWindow();
            Context context = window.getContext();
            ClassLoader classLoader = context.getClassLoader();
            Class<?> cls = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = cls.getMethod("getNotchSize");
            Object invoke = getNotchSize.invoke(cls);
            // The vendor call returns an int array, and its element at index 1 is what this method
            // reports as the height.
            ret = (int[]) invoke;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A return in finally runs after the catch, so the method returns ret[1] even when the
            // reflective call threw.
            return ret[1];
        }
    }
}
