/*
 * Answers notch questions about the current device by picking a manufacturer branch from
 * Build.MANUFACTURER and forwarding the call to the matching helper class. Each public method
 * detects the branch again on every call and switches on the AndroidPhoneType result. When no
 * branch matches, it falls back to false or a {0, 0} size, so callers always get a usable value.
 */
package com.android.os.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class AndroidOsUtil{

    private static String LogTag = "AndroidOsUtil";

    /**
     * Reports whether the device-level notch display switch is on. Only the helper for the
     * detected branch decides, and unmatched devices report false.
     */
    public static boolean isNotchSwitchOpen(Context curContext)
    {
        AndroidPhoneType type = GetAndroidPhoneType();
        switch (type) {
            case NONE:
                break;
            case HuaWei:
                return HuaWeiOsUtil.isNotchSwitchOpen(curContext);
            case XiaoMi:
                return XiaomiOsUtill.isNotchSwitchOpen(curContext);
            case OPPO:
                return OppoOsUtil.isNotchSwitchOpen(curContext);
            case VIVO:
                return VivoOsUtil.isNotchSwitchOpen(curContext);
            default:
                break;
        }
        return false;
    }

    // 判断是否为刘海屏
    public static boolean hasNotchInScreen(Context curContext) {
        Log.i(LogTag, "curContext:" + curContext);
        AndroidPhoneType type = GetAndroidPhoneType();
        switch (type) {
            case NONE:
                break;
            case HuaWei:
                return HuaWeiOsUtil.hasNotchInScreen(curContext);
            case XiaoMi:
                return XiaomiOsUtill.hasNotchInScreen(curContext);
            case OPPO:
                return OppoOsUtil.hasNotchInScreen(curContext);
            case VIVO:
                return VivoOsUtil.hasNotchInScreen(curContext);
            default:
                break;
        }
        return false;
    }

    // 获取刘海尺寸：width、height
    // result[0]值为刘海宽度 int值
    // result[1]值为刘海高度 int值
    public static int[] getNotchSize(Context curContext) {
        Log.i(LogTag, "curContext:" + curContext);
        AndroidPhoneType type = GetAndroidPhoneType();
        switch (type) {
            case NONE:
                break;
            case HuaWei:
                return HuaWeiOsUtil.getNotchSize(curContext);
            case XiaoMi:
                return XiaomiOsUtill.getNotchSize(curContext);
            case OPPO:
                return OppoOsUtil.getNotchSize(curContext);
            case VIVO:
                return VivoOsUtil.getNotchSize(curContext);
            default:
                break;
        }
        // Unmatched devices get a zero width and height rather than null, so callers can index
        // both elements.
        return new int[]{0, 0};
    }

    /**
     * Matches the uppercased manufacturer against four substrings in a fixed order, and the first
     * hit wins. For example "Xiaomi" becomes "XIAOMI", misses the first check, matches the second
     * and yields XiaoMi, while an unmatched name stays NONE.
     */
    private static AndroidPhoneType GetAndroidPhoneType()
    {
        String manufacturer = GetManufature();
        AndroidPhoneType type = AndroidPhoneType.NONE;
        if(manufacturer.toUpperCase().contains("HUAWEI"))
            type = AndroidPhoneType.HuaWei;
        else if(manufacturer.toUpperCase().contains("XIAOMI"))
            type = AndroidPhoneType.XiaoMi;
        else if(manufacturer.toUpperCase().contains("OPPO"))
            type = AndroidPhoneType.OPPO;
        else if(manufacturer.toUpperCase().contains("VIVO"))
            type = AndroidPhoneType.VIVO;

        Log.i(LogTag, "type:" + type);
        return type;
    }
    /*
     * 获取手机型号
     */
    private static String GetModel()
    {
        return Build.MODEL;
    }
    /*
     * 获取生产厂商
     */
    private static String GetManufature()
    {
        return Build.MANUFACTURER;
    }

    /**
     * Branch keys used by the three public dispatch methods. NONE covers every manufacturer that
     * none of the substring checks match.
     */
    public enum AndroidPhoneType
    {
        NONE,
        HuaWei,
        XiaoMi,
        OPPO,
        VIVO
    }
}
